package com.calranix.easydash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calranix.easydash.database.DatabaseMethods;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Reacts to boot, time and timezone changes. Each path re-arms element reminders from the stored
 * calendar values.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {
    private boolean mDebug = false;
    private static final String TAG = "AppBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){

            // get all elements to prepare to reset reminders set to the cleared alarms
            List<DashboardElement> dl = new DatabaseMethods(context).queryAllElemenets();

            for (DashboardElement dE: dl) {
                // A calendar value of 0 means no reminder, so those elements are skipped.
                if(dE.getCalendar() != 0){

                    // handle expired reminders with no repeat
                    if(dE.getCalendar() < System.currentTimeMillis() && dE.noRepeat()){
                        // clear expired reminders
                        dE.setCalendar(0);
                        // An expired reminder that doesn't repeat is cleared, acknowledged and
                        // saved, and no alarm is set for it.
                        dE.setRemAck("Y");
                        new DatabaseMethods(context).updateDatabaseElement(dE);
                    }

                    // repeating reminder that was missed, acknowledge it and set the next alarm
                    else if(dE.getCalendar() < System.currentTimeMillis()){
                        // A missed repeating reminder reaches setNextAlarm with remAck already
                        // "Y".
                        dE.setRemAck("Y");
                        new ReminderMethods(context).setNextAlarm(dE);
                    }
                    else {
                        // reminder still in the future
                        new ReminderMethods(context).setNextAlarm(dE);
                    }
                }
            }

        }
        else if(intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED") ||
                intent.getAction().equals("android.intent.action.TIME_SET")){
            String oldTZID;

            // get old TZ ID from db
            oldTZID = new DatabaseMethods(context).querySettings(new StringMethods().getOldTZ());

            // One instant serves both offsets, so daylight saving is judged at the same moment for
            // the old and new zones.
            long currenTime = System.currentTimeMillis();

            // get previous timezone offset
            long oldTZOffset = TimeZone.getTimeZone(oldTZID).getOffset(currenTime);

            // get new timezone offset
            long newTZOffset = Calendar.getInstance().getTimeZone().getOffset(currenTime);

            // Example: old offset +1h (3,600,000) and new offset -5h (-18,000,000) give
            // 21,600,000. The stored time moves 6h later and keeps the same wall-clock time. An
            // unrecognized stored zone ID gives GMT, offset 0. A plain clock change in the same
            // zone gives 0.
            long milliSecDiff = oldTZOffset - newTZOffset;

            if (mDebug) {Log.d(TAG, "onReceive: +++ old TZ: " + oldTZID + " , new TZ: " + Calendar.getInstance().getTimeZone().getID());}

            if (mDebug) {Log.d(TAG,"onReceive: +++ old TZ offset: "+oldTZOffset + " , new TZ Offset: "+newTZOffset);}

            if (mDebug) {Log.d(TAG, "onReceive: ++++ MilliSecDiff:  " + milliSecDiff);}

            // get all elements for preparing reset of repeat reminders
            List<DashboardElement> dl = new DatabaseMethods(context).queryAllElemenets();

            // Every element's alarm is cancelled, even when the calendar is 0. The old-zone
            // setting is overwritten only after this loop.
            for (DashboardElement dE: dl) {

                // cancel current reminders
                new ReminderMethods(context).cancelReminder(dE, false);

                if(dE.getCalendar() != 0){
                    // shift the cal by the timezone diff
                    long originalCal = dE.getCalendar();
                    long newCal = originalCal + milliSecDiff;

                    // update cal in db and remack
                    if(newCal < Calendar.getInstance().getTimeInMillis()){
                        // A reminder the shift pushes into the past is acknowledged but still
                        // saved and passed to setNextAlarm.
                        dE.setRemAck("Y");
                    }
                    dE.setCalendar(newCal);
                    new DatabaseMethods(context).updateDatabaseElement(dE);

                    // update the reminder with newCal and handle repeats
                    new ReminderMethods(context).setNextAlarm(dE);
                }
            }// end for


            // update the old TZ Setting with new TZ
            new DatabaseMethods(context).updateDatabaseSetting(new StringMethods().getOldTZ(),
                    Calendar.getInstance().getTimeZone().getID());

            // check options, if override notification is on
            String visible = new DatabaseMethods(context).querySettings(new StringMethods().getVISIBLE_SETTING());
            if (visible.equalsIgnoreCase("Y")) {
                // Open app to launch activity
                Intent a = new Intent(context, MainDashboardTabbed.class);

                // a receiver has no task of its own, so the dashboard needs the new task flag
                a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(a);
            } // end if for open dashboard
        }
    }
}
