/*
 * Robolectric tests for reminders on the Reminders tab's sample item: setting dates and repeats
 * from the item dialog and row icons, completing and cancelling, an alarm raising a notification
 * and moving a repeat on, the notification's buttons, opening an item from a notification, and the
 * boot, time and time-zone broadcasts. remind writes a reminder to the database and arms it
 * through ReminderMethods, so tests can start from an existing reminder without using the dialogs.
 * Alarms are checked through Reminders' alarms and request codes; the codes asserted are the item
 * id times ten, plus the Calendar weekday for weekday repeats, and plus eight for an hour
 * interval. One test changes the default time zone, and restoreZone puts it back after every test.
 */
package com.calranix.easydash;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import static com.calranix.easydash.Phone.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 to 17: reminders, repeats, alarms, notifications, boot and time-zone change. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    private static final String SAMPLE = "Add reminders in this tab.";
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;
    /**
     * JUnit builds a new instance for each test, so this holds the zone in force before that test
     * ran.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefaultZone);
    }

    /**
     * Read back from the database on each call, so it reflects the latest writes.
     */
    private DashboardElement sample() {
        return db().queryElementsByTab("Reminders").get(0);
    }

    /** Stores a reminder on the sample item the way the app stores one, and arms it. */
    private DashboardElement remind(long calendar, String radioRepeat) {
        // The reminder is stored first and then armed from the same element; the copy returned is
        // reloaded by id, so it holds what was actually saved.
        DashboardElement elem = sample();
        elem.setCalendar(calendar);
        elem.setRadioRepeat(radioRepeat);
        db().updateDatabaseElement(elem);
        new ReminderMethods(Phone.app()).setNextAlarm(elem);
        return db().queryElementById(String.valueOf(elem.getID()));
    }

    private void openItem(MainDashboardTabbed activity) {
        Phone.tap(Phone.row(activity, SAMPLE).findViewById(R.id.noteTextView));
    }

    /** Moves the open reminder dialog's date by the given days from today. */
    private void pickDay(MainDashboardTabbed activity, int days) {
        // Only the DatePicker's date changes; the time fields stay as they are. Days count from
        // today in the default zone, so -1 picks yesterday.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        Phone.<DatePicker>inDialog(activity, "DialogDate", R.id.reminderDatePicker)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Adds one calendar day in the default zone, which differs from a fixed 24 hours across a
     * daylight-saving change.
     */
    private long dayAfter(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day.getTimeInMillis();
    }

    private NotificationManager notifications() {
        return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void setReminderFromItemDialog() {
        MainDashboardTabbed activity = Phone.start();
        openItem(activity);
        Phone.tap(Phone.<Button>inDialog(activity, "DialogDate", R.id.addReminderButton));
        pickDay(activity, -1);
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveReminderButton));
        // A date in the past is refused with the PAST_DATE toast and the item keeps no reminder,
        // so its calendar stays 0.
        assertEquals(new StringMethods().getPAST_DATE(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sample().getCalendar());

        pickDay(activity, 1);
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveReminderButton));
        DashboardElement elem = sample();
        assertTrue(elem.getCalendar() > System.currentTimeMillis());
        // A one-off is armed once with request code id times ten, for example 30 for id 3, at
        // exactly the stored time.
        assertEquals(Collections.singletonList((int) elem.getID() * 10), Reminders.requestCodes());
        assertEquals(elem.getCalendar(), Reminders.alarms().get(0).triggerAtTime);
    }

    @Test
    public void setReminderFromRowIcon() {
        Phone.start();
        // The first start lets the reminder be stored; the second builds the list after it exists,
        // before the row's reminder icon is tapped.
        remind(System.currentTimeMillis() + HOUR, "");
        MainDashboardTabbed activity = Phone.start();
        Phone.tap(Phone.row(activity, SAMPLE).findViewById(R.id.reminderImageView));
        pickDay(activity, 2);
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveReminderButton));
        assertEquals("Reminder Saved!", ShadowToast.getTextOfLatestToast());
        long picked = sample().getCalendar();
        // Picking two days ahead must land more than a day from now, and the single alarm left is
        // the new time, not the earlier one.
        assertTrue(picked > System.currentTimeMillis() + 24 * HOUR);
        assertEquals(1, Reminders.alarms().size());
        assertEquals(picked, Reminders.alarms().get(0).triggerAtTime);
    }

    @Test
    public void setRepeatFromReminderDialog() {
        MainDashboardTabbed activity = Phone.start();
        openItem(activity);
        Phone.tap(Phone.<Button>inDialog(activity, "DialogDate", R.id.addReminderButton));
        pickDay(activity, 1);
        // The repeat dialog opens over the reminder dialog; its weekly choice is saved when the
        // reminder itself is saved.
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.addRepeatButton));
        Phone.tap(Phone.<RadioButton>inDialog(activity, "DialogDate", R.id.weeklyRadioButton));
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveRepeatImageButton));
        assertEquals("Repeat Added", ShadowToast.getTextOfLatestToast());
        // the reminder dialog is still open under the closed repeat dialog
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveReminderButton));
        DashboardElement elem = sample();
        assertEquals("Weekly", elem.getRadioRepeat());
        assertEquals(View.VISIBLE, Phone.row(activity, SAMPLE).findViewById(R.id.repeatImageView).getVisibility());
    }

    @Test
    public void setRepeatFromRowIcon() {
        Phone.start();
        remind(System.currentTimeMillis() + HOUR, "Daily");
        MainDashboardTabbed activity = Phone.start();
        Phone.tap(Phone.row(activity, SAMPLE).findViewById(R.id.repeatImageView));
        // Tapping Monday and Friday turns the Daily repeat into a weekday repeat: the radio repeat
        // becomes empty and the day flags, Sunday to Saturday, read 0,1,0,0,0,1,0.
        Phone.tap(Phone.<ToggleButton>inDialog(activity, "DialogDate", R.id.monButton));
        Phone.tap(Phone.<ToggleButton>inDialog(activity, "DialogDate", R.id.friButton));
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveRepeatImageButton));
        assertEquals("Repeat Saved!", ShadowToast.getTextOfLatestToast());
        DashboardElement elem = sample();
        assertEquals("", elem.getRadioRepeat());
        assertEquals(Arrays.asList(0, 1, 0, 0, 0, 1, 0), Arrays.asList(elem.getSun(), elem.getMon(),
                elem.getTue(), elem.getWed(), elem.getThur(), elem.getFri(), elem.getSat()));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(elem.getCalendar());
        // Only the next chosen weekday is armed, with code id times ten plus Calendar's weekday,
        // for example Monday (2) on id 3 gives 32.
        int weekday = next.get(Calendar.DAY_OF_WEEK);
        assertTrue(weekday == Calendar.MONDAY || weekday == Calendar.FRIDAY);
        assertEquals(Collections.singletonList((int) elem.getID() * 10 + weekday), Reminders.requestCodes());

        // every 3 hours
        activity = Phone.start();
        Phone.tap(Phone.row(activity, SAMPLE).findViewById(R.id.repeatImageView));
        Phone.tap(Phone.<ToggleButton>inDialog(activity, "DialogDate", R.id.monButton));
        Phone.tap(Phone.<ToggleButton>inDialog(activity, "DialogDate", R.id.friButton));
        // An interval of 3 with spinner position 0 is expected to store as Hours; settle lets the
        // spinner's selection callback run before the save.
        Phone.<EditText>inDialog(activity, "DialogDate", R.id.repeatNumberEditText).setText("3");
        Phone.<Spinner>inDialog(activity, "DialogDate", R.id.repeatSpinner).setSelection(0);
        Phone.settle();
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveRepeatImageButton));
        elem = sample();
        assertEquals(3, elem.getIntervalFreq());
        assertEquals("Hours", elem.getInterval());
        assertTrue(Reminders.requestCodes().contains((int) elem.getID() * 10 + 8));
    }

    @Test
    public void completeAndCancelFromItemDialog() {
        Phone.start();
        // The Daily reminder is armed and then backdated an hour in the database only, so
        // completing acts on a due repeat and moves it exactly one calendar day past the due time.
        DashboardElement elem = remind(System.currentTimeMillis() + HOUR, "Daily");
        long due = System.currentTimeMillis() - HOUR;
        elem.setCalendar(due);
        db().updateDatabaseElement(elem);
        MainDashboardTabbed activity = Phone.start();
        openItem(activity);
        Phone.tap(Phone.<Button>inDialog(activity, "DialogDate", R.id.completeReminderButton));
        assertEquals("a repeat moves to its next time", dayAfter(due), sample().getCalendar());

        openItem(activity);
        // Cancelling clears the time, the repeat and every alarm.
        Phone.tap(Phone.<Button>inDialog(activity, "DialogDate", R.id.cancelReminderButton));
        assertEquals("Reminder Canceled!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sample().getCalendar());
        assertEquals("", sample().getRadioRepeat());
        assertEquals(0, Reminders.alarms().size());

        // a passed one-off is completed and, with auto-delete on, removed
        elem = sample();
        elem.setCalendar(System.currentTimeMillis() - HOUR);
        db().updateDatabaseElement(elem);
        activity = Phone.start();
        openItem(activity);
        Phone.tap(Phone.<Button>inDialog(activity, "DialogDate", R.id.completeReminderButton));
        assertEquals(0, db().queryElementsByTab("Reminders").size());
        assertEquals(Collections.emptyList(), Phone.rows(activity));
    }

    @Test
    public void alarmFiresNotificationAndNextRepeat() throws Exception {
        MainDashboardTabbed activity = Phone.start();
        // The Daily reminder is backdated a minute after arming, and sending the armed
        // PendingIntent plays the alarm going off.
        DashboardElement elem = remind(System.currentTimeMillis() + HOUR, "Daily");
        int requestCode = (int) elem.getID() * 10;
        long due = System.currentTimeMillis() - 60_000L; // its time has come
        elem.setCalendar(due);
        db().updateDatabaseElement(elem);
        Reminders.alarms().get(0).operation.send();
        Phone.settle();

        // The alarm marks the item acknowledged, posts a notification under the request code with
        // the note as text and two actions, moves the repeat a day past due, and starts the
        // dashboard with the item's id under elemID.
        assertEquals("Y", sample().getRemAck());
        Notification notification = shadowOf(notifications()).getNotification(requestCode);
        assertNotNull(notification);
        assertEquals(SAMPLE, shadowOf(notification).getContentText());
        assertEquals(2, notification.actions.length);
        assertEquals(dayAfter(due), sample().getCalendar());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainDashboardTabbed.class.getName(), opened.getComponent().getClassName());
        assertEquals(elem.getID(), opened.getLongExtra("elemID", -1));
    }

    @Test
    public void notificationButtons() throws Exception {
        Phone.start();
        DashboardElement elem = remind(System.currentTimeMillis() + HOUR, "");
        int requestCode = (int) elem.getID() * 10;
        Reminders.alarms().get(0).operation.send();
        Phone.settle();

        // The notification's intents are rebuilt by hand with the same two extras; DISMISS is
        // expected to finish the activity during setup, cancel the notification under that code
        // and mark the item acknowledged.
        Intent dismiss = new Intent(Phone.app(), NotificationActivity.class).setAction("DISMISS")
                .putExtra("elemID", elem.getID()).putExtra("requestCode", requestCode);
        ActivityController<NotificationActivity> controller = Robolectric.buildActivity(NotificationActivity.class, dismiss).setup();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(notifications()).getNotification(requestCode));
        assertEquals("Y", sample().getRemAck());

        // COMPLETE on a one-off deletes it, because auto-delete is on.
        Intent complete = new Intent(dismiss).setAction("COMPLETE");
        Robolectric.buildActivity(NotificationActivity.class, complete).setup();
        assertEquals("a one-off is auto-deleted", 0, db().queryElementsByTab("Reminders").size());
    }

    @Test
    public void openFromNotificationShowsTheItem() {
        Phone.start();
        // Opening the dashboard with a Notes item's id acknowledges it, switches the tab spinner
        // to Notes and shows that tab's single note at the top of the list.
        DashboardElement note = db().queryElementsByTab("Notes").get(0);
        Intent intent = new Intent(Phone.app(), MainDashboardTabbed.class).putExtra("elemID", note.getID());
        MainDashboardTabbed activity = Phone.start(intent);
        assertEquals("Y", db().queryElementById(String.valueOf(note.getID())).getRemAck());
        assertEquals("Notes", ((Spinner) activity.findViewById(R.id.spinner_nav)).getSelectedItem());
        assertEquals(Arrays.asList("Add Notes in this tab."), Phone.rows(activity));
        assertEquals(0, ((LinearLayoutManager) Phone.list(activity).getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void bootClearsExpiredAndRearmsTheRest() {
        Phone.start();
        // Both times are written to the database without arming, one an hour past and one an hour
        // ahead.
        DashboardElement expired = sample();
        expired.setCalendar(System.currentTimeMillis() - HOUR);
        db().updateDatabaseElement(expired);
        DashboardElement future = db().queryElementsByTab("Notes").get(0);
        future.setCalendar(System.currentTimeMillis() + HOUR);
        db().updateDatabaseElement(future);

        // After boot the past reminder is cleared and acknowledged, and only the future one is
        // armed, at its stored time with code id times ten.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.settle();
        assertEquals(0, sample().getCalendar());
        assertEquals("Y", sample().getRemAck());
        assertEquals(Collections.singletonList((int) future.getID() * 10), Reminders.requestCodes());
        assertEquals(future.getCalendar(), Reminders.alarms().get(0).triggerAtTime);
    }

    @Test
    public void timeZoneChangeShiftsReminders() {
        // The reminder is armed in GMT+1, then the zone becomes GMT-5, six hours west. Keeping the
        // same wall-clock time moves the instant forward six hours, so a reminder 10 hours ahead
        // becomes 16 hours ahead, both in the database and in the alarm. The new zone's id is
        // stored as the old-zone setting.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        Phone.start();
        long at = System.currentTimeMillis() + 10 * HOUR;
        remind(at, "");
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));

        Phone.app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        Phone.settle();
        assertEquals(at + 6 * HOUR, sample().getCalendar());
        assertEquals(at + 6 * HOUR, Reminders.alarms().get(0).triggerAtTime);
        assertEquals("GMT-05:00", db().querySettings(new StringMethods().getOldTZ()));

        // A time change with the zone unchanged leaves the stored reminder time as it was.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Phone.settle();
        assertEquals("same zone, no shift", at + 6 * HOUR, sample().getCalendar());
    }
}
