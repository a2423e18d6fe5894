package com.calranix.easydash;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calranix.easydash.database.DatabaseMethods;

import java.util.Calendar;

/**
 * Runs when a reminder alarm fires. It marks the element acknowledged, posts a notification keyed
 * by the request code, schedules the next repeat, and may bring the dashboard forward.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        // grab data from alarm manager
        int request_code = intent.getIntExtra("requestCode", 0);
        String text = "";
        DashboardElement elem;
        long elemID = intent.getLongExtra("elemID", 0L);


        // grab the element from database, set the string text to a note for the notification text
        elem = new DatabaseMethods(context).queryElementById(String.valueOf(elemID));
        // A stored note wins. An empty note falls back to the "elemNote" extra, and a missing
        // element leaves the text as "".
        if(elem!=null){if(!elem.getNote().isEmpty()){text = elem.getNote();}else{text = intent.getStringExtra("elemNote");}}

        // update that element's remAck to "Y"
        if(elem!=null){
            elem.setRemAck("Y");
            new DatabaseMethods(context).updateDatabaseElement(elem);
        }

        int cHour;
        int cMinute;
        String am_pm;


        Calendar calander = Calendar.getInstance();
        // HOUR is the 12-hour field (0-11) and pairs with the AM/PM marker below, so 9:05 in the
        // evening shows as "09:05 PM"; hour 0 shows as 12.
        cHour = calander.get(Calendar.HOUR) == 0 ? 12 : calander.get(Calendar.HOUR);
        cMinute = calander.get(Calendar.MINUTE);

        // check between AM or PM
        am_pm = (calander.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";


        // default notification sound
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // used to open app, set the elemID and reqCode in the intent
        Intent notificationIntent = new Intent(context, MainDashboardTabbed.class);
        notificationIntent.putExtra("elemID", elemID);
        notificationIntent.putExtra("requestCode", request_code);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All three pending intents share request_code. The content intent is kept apart by its
        // target class. FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that
        // already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, request_code,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Dismiss button goes to NotificationActivity, and set the elemID and reqCode in intent
        Intent dismissIntent = new Intent(context, NotificationActivity.class);
        // Dismiss and complete share the same class and request code, so the action is the only
        // thing keeping them separate pending intents. With equal actions, both buttons would fire
        // whichever extras were set last.
        dismissIntent.setAction("DISMISS");
        dismissIntent.putExtra("elemID", elemID);
        dismissIntent.putExtra("requestCode", request_code);
        dismissIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dismissIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PendingIntent piDismiss = PendingIntent.getActivity(context, request_code,
                dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Complete button goes to NotificationActivity, and set the elemID and reqCode in intent
        Intent completeIntent = new Intent(context, NotificationActivity.class);
        completeIntent.setAction("COMPLETE");
        completeIntent.putExtra("elemID", elemID);
        completeIntent.putExtra("requestCode", request_code);
        completeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        completeIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PendingIntent piComplete = PendingIntent.getActivity(context, request_code,
                completeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // notification manager and channel names
        NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String chanName = "EasyDash";
        // The channel ID must stay fixed. A new ID creates a second channel and leaves the user's
        // settings on the old one.
        String chanID = "EasyDash_0";

        // create the notification channel on API 26 and up
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            NotificationChannel chan = notificationManager.getNotificationChannel(chanID);

            // The channel is created only when missing. An existing channel keeps its importance
            // and other settings, so changing these values has no effect where it already exists.
            if (chan == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                chan = new NotificationChannel(chanID, chanName, importance);
                chan.setLightColor(Color.GREEN);
                chan.enableVibration(true);
                notificationManager.createNotificationChannel(chan);
            }
        }


        // build the notification
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, chanID)
                .setContentTitle(String.format("%02d:%02d", cHour, cMinute) + " " + am_pm)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .addAction(R.drawable.ic_action_delete, "Dismiss", piDismiss)
                .addAction(R.drawable.ic_action_save_check, "Complete", piComplete)
                .setDeleteIntent(piDismiss)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Notification notify = notification.build();


        // cancel any previous notification for this request code
        notificationManager.cancel(request_code);

        // create the notification
        notificationManager.notify(request_code, notify);



        // set the next alarm rems, for repeats
        new ReminderMethods(context).setNextAlarm(new DatabaseMethods(context).queryElementById(String.valueOf(elemID)));

        // check options, if override notification is on
        String visible = new DatabaseMethods(context).querySettings(new StringMethods().getVISIBLE_SETTING());
        // Only a setting of "Y" (any case) opens the dashboard. Other values just leave the
        // notification.
        if(visible.equalsIgnoreCase("Y")){
            Intent a = new Intent(context, MainDashboardTabbed.class);

            a.putExtra("elemID", elemID);

            // a receiver has no task of its own, so the dashboard needs the new task flag
            a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            context.startActivity(a);
        }
    }
}
