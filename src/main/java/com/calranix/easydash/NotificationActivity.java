package com.calranix.easydash;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calranix.easydash.database.DatabaseMethods;

/*
Custom Notification LifeCycle for Notification Buttons
get extras data from intent
determine if button was clicked
close notification
update the database
finish the activity
 */

public class NotificationActivity extends AppCompatActivity {

    /**
     * Stays 0 when the intent carries no elemID, and the lookup then uses "0".
     */
    private long mNotifyElemID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getExtras() != null) {

            // get extra data from intent
            Bundle extras = getIntent().getExtras();
            if(extras.containsKey("elemID")) {
                mNotifyElemID = getIntent().getExtras().getLong("elemID");

            }
            // handle the notification button that was clicked
            if(getIntent().getAction() != null && extras.containsKey("requestCode")) {
                /**
                 * get notification ID from intent to cancel matching notification
                 */
                int id = extras.getInt("requestCode");

                // Actions match ignoring case. Any action other than COMPLETE or DISMISS leaves
                // the notification shown and the activity open.
                if(getIntent().getAction().equalsIgnoreCase("COMPLETE")) {

                    //cancel/dismiss notification
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // requestCode must be the same id the notification was posted with, or nothing
                    // is cancelled.
                    notificationManager.cancel(id);

                    // update Database Element
                    // retrieve element based on id
                    DashboardElement tEl = new DatabaseMethods(getApplicationContext()).queryElementById(String.valueOf(mNotifyElemID));
                    // reset ack
                    tEl.setRemAck("N");
                    // The element is saved with "N" before the auto-delete check, so a non-deleted
                    // element keeps this reset.
                    new DatabaseMethods(getApplicationContext()).updateDatabaseElement(tEl);

                    // if Autodelete is selected and app is not repeating
                    // Delete element from Database
                    String autoDeleteSetting = new DatabaseMethods(getApplicationContext()).querySettings
                            (new StringMethods().getAUTODELETE_SETTING());

                    // Deletion happens only when the setting is "Y" in any case and the element
                    // does not repeat. Repeating elements are always kept.
                    if(autoDeleteSetting.equalsIgnoreCase("Y") && tEl.noRepeat()){
                        // delete the notification element from the database
                        new DatabaseMethods(getApplicationContext()).deleteDatabaseElement(tEl);

                    }


                    // close activity
                    finish();
                }
                else if(getIntent().getAction().equalsIgnoreCase("DISMISS")) {
                    //cancel/dismiss notification
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(id);

                    // update Database Element
                    // retrieve element based on id
                    DashboardElement tEl = new DatabaseMethods(getApplicationContext()).queryElementById(String.valueOf(mNotifyElemID));
                    // set ack
                    tEl.setRemAck("Y");
                    // Dismiss keeps the element and marks the reminder acknowledged with "Y", the
                    // opposite of Complete.
                    new DatabaseMethods(getApplicationContext()).updateDatabaseElement(tEl);


                    // close activity
                    finish();
                }
            }
        }
    }
}
