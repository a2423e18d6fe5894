/*
 * Reads back what the app scheduled, using Robolectric's shadows of the test application's system
 * services. alarms copies the scheduled alarms into a new list. requestCodes maps each alarm, in
 * the same order, to the request code of its PendingIntent.
 */
package com.calranix.easydash;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the phone's alarm service holds. */
final class Reminders {
    private Reminders() {
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager am = (AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE);
        return new ArrayList<>(shadowOf(am).getScheduledAlarms());
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Integer> requestCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // The request code is what tells the tests which reminder slot an alarm belongs to.
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }
}
