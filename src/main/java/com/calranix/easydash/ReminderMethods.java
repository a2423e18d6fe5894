/*
 * Schedules and cancels AlarmManager broadcasts to AlarmReceiver for dashboard items, and saves
 * each computed next reminder time back through DatabaseMethods. Each item owns nine request
 * codes, elemID*10 plus a slot 0 to 8. Slot 0 is used for one-off, daily, weekly, monthly and
 * yearly reminders, slots 1-7 for weekday repeats (Calendar's SUNDAY=1 to SATURDAY=7), and slot 8
 * for interval repeats. setNextAlarm checks the named repeat mode first, then the weekday flags,
 * then the interval count, and otherwise treats the reminder as one-off. cancelReminder clears all
 * nine slots.
 */
package com.calranix.easydash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calranix.easydash.database.DatabaseMethods;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReminderMethods {


    private static final String TAG = "ReminderMethods";
    private Context mContext;

    private long mElemCalOrig = 0;
    private long mElemCalNew = 48282185543000L;
    /**
     * When true, setNextAlarm logs the computed times.
     */
    private boolean mDebug = false;

    public ReminderMethods(Context context) {
        // Holding the application context keeps this object from keeping an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Cancel single reminder or repeating reminders - cancel any alarms for this dash item
     */
    public void cancelReminder(DashboardElement elem, boolean writetoDB) {
        // With writetoDB the item's reminder fields are reset and saved; without it, only the
        // scheduled alarms are cancelled.
        if (writetoDB) {
            elem.setCalendar(0);
            elem.setRadioRepeat("");
            elem.setSun(0);
            elem.setMon(0);
            elem.setTue(0);
            elem.setWed(0);
            elem.setThur(0);
            elem.setFri(0);
            elem.setSat(0);
            elem.setRemAck("N");
            elem.setInterval(new StringMethods().getREPEAT_DAY());
            elem.setIntervalFreq(0);
            new DatabaseMethods(mContext).updateDatabaseElement(elem);
        }

        long elemID = elem.getID();
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // All nine slots for the item; elemID 12 gives codes 120 to 128.
        int[] requestCodes = new int[]{(int) (elemID * 10), (int) (elemID * 10 + 1)
                , (int) (elemID * 10 + 2), (int) (elemID * 10 + 3), (int) (elemID * 10 + 4)
                , (int) (elemID * 10 + 5), (int) (elemID * 10 + 6), (int) (elemID * 10 + 7)
                , (int) (elemID * 10 + 8)};

        for (int i : requestCodes) {
            Intent intent = new Intent(mContext, AlarmReceiver.class);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so only slots
            // that were scheduled get cancelled. Intent matching ignores extras, so this plain
            // intent matches the ones setNextAlarm built with extras.
            if (PendingIntent.getBroadcast(mContext, i, intent, PendingIntent.FLAG_NO_CREATE) != null) {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, i,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.cancel(pendingIntent);
                // Cancelling the PendingIntent itself as well means a later FLAG_NO_CREATE lookup
                // for this slot returns null.
                pendingIntent.cancel();
            }
        }
    }

    /**
     * Gets the next actual alarm time for this item - use the repeat mode if set, otherwise look
     * for days to repeat, then if none selected use the interval provided
     *
     * @param elem Dashboard element to set alarm for
     */
    public void setNextAlarm(DashboardElement elem) {

        // The last millisecond of yesterday; any stored time not after it belongs to an earlier
        // day.
        Calendar todayStart = Calendar.getInstance();
        todayStart.add(Calendar.DAY_OF_MONTH, -1);
        todayStart.set(Calendar.HOUR_OF_DAY, 23);
        todayStart.set(Calendar.MINUTE, 59);
        todayStart.set(Calendar.SECOND, 59);
        todayStart.set(Calendar.MILLISECOND, 999);

        int requestC = 0;
        long elemID = elem.getID();
        Calendar currentCal = Calendar.getInstance();
        Map<Integer, Integer> dayMap = new HashMap<>();

        long remindCal = elem.getCalendar();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(remindCal);
        // A stored time from a past day is moved onto today, keeping its time of day, before any
        // repeat step is applied. Weekly, monthly and yearly repeats step from the stored date.
        if (!cal.after(todayStart)) {
            cal.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
            cal.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
            if (mDebug) {
                Log.d(TAG, "setNextAlarm: +++ Calendar moved to today: " + cal.getTime());
            }
        }
        int nextday = 0;

        if (mDebug) {
            Log.d(TAG, "setNextAlarm: +++ cal date: " + cal.getTime()
                    + " , elem Note: " + elem.getNote());
        }

        String radioRepeat = elem.getRadioRepeat();

        int sun = elem.getSun();
        int mon = elem.getMon();
        int tue = elem.getTue();
        int wed = elem.getWed();
        int thur = elem.getThur();
        int fri = elem.getFri();
        int sat = elem.getSat();

        String interval = elem.getInterval();
        int intervalFreq = elem.getIntervalFreq();

        // Maps Calendar's day-of-week constants (1 to 7) to the item's weekday flags, for the
        // weekday search below.
        dayMap.put(Calendar.SUNDAY, sun);
        dayMap.put(Calendar.MONDAY, mon);
        dayMap.put(Calendar.TUESDAY, tue);
        dayMap.put(Calendar.WEDNESDAY, wed);
        dayMap.put(Calendar.THURSDAY, thur);
        dayMap.put(Calendar.FRIDAY, fri);
        dayMap.put(Calendar.SATURDAY, sat);

        // Any set flag makes this positive; the weekday search then matches flags equal to 1.
        int hasDayRepeat = sun + mon + tue + wed + thur + fri + sat;

        boolean firstDay = true;
        int i = 0;

        // Two seconds of slack, so a time within the next two seconds counts as past and is moved
        // on.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.SECOND, 2);

        if (mDebug) {
            Log.d(TAG, "setNextAlarm: now: " + now.getTime());
        }
        // Adds at most one day. A stored 08:00 from last week, with now at 10:00, has been moved
        // to today 08:00; that is before now, so it becomes tomorrow 08:00. A stored future date
        // is left as it is.
        if (radioRepeat.equalsIgnoreCase("Daily")) {
            if (cal.before(now)) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            elem.setCalendar(cal.getTimeInMillis());
            new DatabaseMethods(mContext).updateDatabaseElement(elem);
            requestC = (int) elemID * 10;

        } else if (radioRepeat.equalsIgnoreCase("Weekly")) {
            cal.setTimeInMillis(remindCal);
            while (cal.before(now)) {
                // Stored Monday 09:00 three weeks ago, with now on Wednesday: steps of 7 days land
                // on next Monday 09:00.
                cal.add(Calendar.DAY_OF_MONTH, 7);
            }
            elem.setCalendar(cal.getTimeInMillis());
            new DatabaseMethods(mContext).updateDatabaseElement(elem);
            requestC = (int) elemID * 10;

        } else if (radioRepeat.equalsIgnoreCase("Monthly")) {
            cal.setTimeInMillis(remindCal);
            while (cal.before(now)) {
                // Calendar.add clamps the day, so Jan 31 plus one month is Feb 28 or 29, and later
                // steps stay on that day.
                cal.add(Calendar.MONTH, 1);
            }
            elem.setCalendar(cal.getTimeInMillis());
            new DatabaseMethods(mContext).updateDatabaseElement(elem);
            requestC = (int) elemID * 10;

        } else if (radioRepeat.equalsIgnoreCase("Yearly")) {
            cal.setTimeInMillis(remindCal);
            while (cal.before(now)) {
                // Feb 29 plus one year becomes Feb 28.
                cal.add(Calendar.YEAR, 1);
            }
            elem.setCalendar(cal.getTimeInMillis());
            new DatabaseMethods(mContext).updateDatabaseElement(elem);
            requestC = (int) elemID * 10;

        } else if (hasDayRepeat > 0) {
            int calDay = cal.get(Calendar.DAY_OF_WEEK);
            // Checks up to eight days, wrapping the day number into 1 to 7. Each match adds i to
            // cal. For Wednesday only, at 08:00 on a Wednesday with now at 10:00: i=0 matches but
            // is not after now, and i=7 matches again, adding 7 days for next Wednesday 08:00. If
            // no day qualifies, the stored time is left unchanged.
            while (firstDay && i < 8) {
                nextday = (calDay + i);
                if (nextday > 7) {
                    nextday -= 7;
                }
                if (dayMap.get(nextday) == 1) {
                    cal.add(Calendar.DAY_OF_MONTH, i);
                    if (cal.after(now)) {
                        elem.setCalendar(cal.getTimeInMillis());
                        new DatabaseMethods(mContext).updateDatabaseElement(elem);
                        firstDay = false;
                    }

                }
                ++i;
            }
            // nextday still holds the matched weekday after the loop, so each weekday uses its own
            // slot, e.g. elemID*10+4 for Wednesday.
            requestC = (int) (elemID * 10 + nextday);
        } else if (intervalFreq > 0) {
            if (cal.before(now)) {
                if (interval.equalsIgnoreCase(new StringMethods().getREPEAT_HOUR())) {
                    // One step of hours from today's time of day may still be past.
                    while (cal.before(now)) {
                        cal.add(Calendar.HOUR, intervalFreq);
                    }
                } else if (interval.equalsIgnoreCase(new StringMethods().getREPEAT_DAY())) {
                    // Applied once, from the time already moved onto today: a three-day interval
                    // stored at 08:00 last week, with now at 10:00, becomes three days from today
                    // at 08:00.
                    cal.add(Calendar.DAY_OF_MONTH, intervalFreq);
                } else if (interval.equalsIgnoreCase(new StringMethods().getREPEAT_WEEK())) {
                    int next = intervalFreq * 7;
                    cal.add(Calendar.DAY_OF_MONTH, next);
                } else if (interval.equalsIgnoreCase(new StringMethods().getREPEAT_MONTH())) {
                    cal.add(Calendar.MONTH, intervalFreq);
                }

            }

            elem.setCalendar(cal.getTimeInMillis());
            new DatabaseMethods(mContext).updateDatabaseElement(elem);
            requestC = (int) (elemID * 10 + 8);
        } else {
            // A one-off reminder whose stored time has passed is cleared to 0, so no alarm is set
            // below.
            if (remindCal != 0) {
                if (remindCal < now.getTimeInMillis()) {
                    elem.setCalendar(0);
                }
                // Slot 0 is set even when the time was cleared; no alarm is scheduled below in
                // that case.
                requestC = (int) (elemID * 10);
                new DatabaseMethods(mContext).updateDatabaseElement(elem);
            } else {
                elem.setCalendar(0);
                new DatabaseMethods(mContext).updateDatabaseElement(elem);
            }
        }

        Calendar newNow = Calendar.getInstance();
        Calendar elemCal = Calendar.getInstance();
        elemCal.setTimeInMillis(elem.getCalendar());
        long alarmCal = elem.getCalendar();

        if (mDebug) {
            Log.d(TAG, "setNextAlarm: ++++ Setting calendar for: " + elemCal.getTime()
                    + " , " + elem.getNote());
        }

        // Checked against a fresh now, so a cleared (0) or still-past time, e.g. from an unmatched
        // weekday search, schedules nothing.
        if (elem.getCalendar() != 0 && elemCal.after(newNow)) {
            // Falls back to slot 0 when no branch set a code.
            if (requestC == 0) {
                requestC = (int) (elemID * 10);
            }
            AlarmManager am = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(mContext, AlarmReceiver.class);

            // Extras carried to AlarmReceiver when the alarm fires.
            intent.putExtra("elemID", elemID);
            intent.putExtra("elemNote", elem.getNote());
            intent.putExtra("requestCode", requestC);

            // FLAG_UPDATE_CURRENT reuses a PendingIntent with this code and replaces its extras.
            // Setting an alarm with the same PendingIntent replaces the earlier one, so
            // rescheduling does not add a second alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                    requestC, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // setAndAllowWhileIdle, from API 23, lets the alarm fire while the device is in Doze;
            // older releases use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCal, pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, alarmCal, pendingIntent);
            }
        }

    }
}
