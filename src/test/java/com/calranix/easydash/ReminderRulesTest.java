/*
 * Checks the reminder rules through ReminderMethods, the alarm and boot broadcasts, the COMPLETE
 * action and the repeat dialog. Results are read back from the database and from Robolectric's
 * shadow alarm and notification services via Reminders. Most tests store an element whose time is
 * ten seconds past and set a repeat on it. They then call setNextAlarm through next() and compare
 * the stored time with a Calendar step from plus(). The assertions fix one request-code pattern:
 * element ID times ten, plus nothing for a period repeat, the weekday number for a weekday repeat
 * and 8 for an interval repeat.
 */
package com.calranix.easydash;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.calranix.easydash.Phone.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the reminder jobs rest on: next alarms, cancelling, repeats, receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {
    private static final long HOUR = 3600_000L;
    /**
     * Captured when JUnit builds the test instance, before any test moves the zone, so restoreZone
     * can put it back.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this the fixed 15h zone set in bootStepsAMissedHourlyRepeatIntoTheFuture would
        // stay the default for later tests in the same JVM.
        TimeZone.setDefault(mDefaultZone);
    }

    /** A stored element whose reminder was due ten seconds ago. */
    private DashboardElement due() {
        DashboardElement elem = new DashboardElement();
        // Ten seconds in the past makes the reminder already due, so each test sees how a missed
        // time is moved on or cleared.
        elem.setCalendar(System.currentTimeMillis() - 10_000L);
        // The value returned by the insert becomes the element's ID, which next() uses to find the
        // row and the tests use to build request codes.
        elem.setID(db().createDatabaseElementRetID(elem));
        return elem;
    }

    private long next(DashboardElement elem) {
        new ReminderMethods(Phone.app()).setNextAlarm(elem);
        // The result is the time read back from the stored row, so tests check what setNextAlarm
        // persisted, not the in-memory element.
        return db().queryElementById(String.valueOf(elem.getID())).getCalendar();
    }

    private long plus(long time, int field, int amount) {
        // Steps are taken on a Calendar in the default zone, so a day step keeps the wall-clock
        // time and a month step clamps the day, e.g. Jan 31 plus one month gives Feb 28 or 29.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(field, amount);
        return cal.getTimeInMillis();
    }

    @Test
    public void periodRepeatsStepOnceForward() {
        String[] repeats = {"Daily", "Weekly", "Monthly", "Yearly"};
        // Each row is the Calendar field and amount its repeat name is expected to advance; Weekly
        // is seven days of DAY_OF_MONTH.
        int[][] steps = {{Calendar.DAY_OF_MONTH, 1}, {Calendar.DAY_OF_MONTH, 7}, {Calendar.MONTH, 1}, {Calendar.YEAR, 1}};
        for (int i = 0; i < repeats.length; i++) {
            DashboardElement elem = due();
            long was = elem.getCalendar();
            elem.setRadioRepeat(repeats[i]);
            // The repeat name is the assertion message, so a failure names the period that stepped
            // wrongly.
            assertEquals(repeats[i], plus(was, steps[i][0], steps[i][1]), next(elem));
            // A period repeat uses the bare slot: element 4 gives request code 40.
            assertTrue(Reminders.requestCodes().contains((int) elem.getID() * 10));
        }
    }

    @Test
    public void weeklyRepeatMissedForDaysKeepsItsWeekday() {
        DashboardElement elem = due();
        // Nine days back, one week on is still two days in the past, so the first weekly time
        // after now is two weeks on, on the same weekday.
        long was = plus(elem.getCalendar(), Calendar.DAY_OF_MONTH, -9);
        elem.setCalendar(was);
        elem.setRadioRepeat("Weekly");
        assertEquals(plus(was, Calendar.DAY_OF_MONTH, 14), next(elem));
    }

    @Test
    public void weekdayRepeatWrapsToTheFlaggedDayAndItsSlot() {
        DashboardElement elem = due();
        long was = elem.getCalendar();
        Calendar yesterday = Calendar.getInstance();
        // The flagged weekday is the one before was, so the next matching day after now is six
        // days after was.
        yesterday.setTimeInMillis(plus(was, Calendar.DAY_OF_MONTH, -1));
        int day = yesterday.get(Calendar.DAY_OF_WEEK);
        // Indexed by Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to SATURDAY = 7, so slot 0
        // stays unused and the setters map 1..7 to Sun..Sat.
        int[] flags = new int[8];
        flags[day] = 1;
        elem.setSun(flags[1]);
        elem.setMon(flags[2]);
        elem.setTue(flags[3]);
        elem.setWed(flags[4]);
        elem.setThur(flags[5]);
        elem.setFri(flags[6]);
        elem.setSat(flags[7]);
        // E.g. if was falls on a Wednesday, only Tuesday is flagged and the alarm is expected the
        // next Tuesday at the same time.
        assertEquals(plus(was, Calendar.DAY_OF_MONTH, 6), next(elem));
        // Exactly one alarm, whose code adds the weekday number to ID times ten: Tuesday (3) on
        // element 4 gives 43.
        assertEquals(Collections.singletonList((int) elem.getID() * 10 + day), Reminders.requestCodes());
    }

    @Test
    public void intervalRepeatsUseTheirUnitAndSlotEight() {
        String[] units = {"Hours", "Days", "Weeks", "Months"};
        // Weeks at frequency 3 is 21 days; Hours uses Calendar.HOUR, which adds three elapsed
        // hours.
        int[][] steps = {{Calendar.HOUR, 3}, {Calendar.DAY_OF_MONTH, 3}, {Calendar.DAY_OF_MONTH, 21}, {Calendar.MONTH, 3}};
        for (int i = 0; i < units.length; i++) {
            DashboardElement elem = due();
            long was = elem.getCalendar();
            elem.setInterval(units[i]);
            elem.setIntervalFreq(3);
            // With frequency 3 from ten seconds ago, a single step already lands in the future, so
            // one step is expected.
            assertEquals(units[i], plus(was, steps[i][0], steps[i][1]), next(elem));
            // Slot 8 lies past the weekday slots 1 to 7, so an interval alarm does not share a
            // code with a weekday one: element 4 gives 48.
            assertTrue(Reminders.requestCodes().contains((int) elem.getID() * 10 + 8));
        }
    }

    @Test
    public void passedOneOffIsCleared() {
        DashboardElement elem = due();
        // With no repeat set, a passed one-off time is expected to be stored as 0 with nothing
        // scheduled.
        assertEquals(0, next(elem));
        assertEquals(0, Reminders.alarms().size());
    }

    @Test
    public void cancelReminderResetsFieldsAndEveryAlarm() {
        DashboardElement elem = due();
        // Three arming passes on the same element: a one-off an hour ahead, then an interval at
        // frequency 2, then Monday with the interval off. Each pass uses a different request code
        // (ID*10, ID*10+8, ID*10+2).
        elem.setCalendar(System.currentTimeMillis() + HOUR);
        next(elem);
        elem.setIntervalFreq(2);
        next(elem);
        elem.setIntervalFreq(0);
        elem.setMon(1);
        next(elem);
        // All three alarms are still held because their codes differ, so cancelReminder has to
        // clear every slot, not only the current repeat's.
        assertEquals(3, Reminders.alarms().size());

        new ReminderMethods(Phone.app()).cancelReminder(elem, true);
        assertEquals(0, Reminders.alarms().size());
        DashboardElement stored = db().queryElementById(String.valueOf(elem.getID()));
        assertEquals(0, stored.getCalendar());
        assertEquals(0, stored.getMon());
        assertEquals(0, stored.getIntervalFreq());
        // Besides the zeroed fields, the interval unit is expected to read Days after the cancel.
        assertEquals("Days", stored.getInterval());
        assertTrue(stored.noRepeat());
    }

    @Test
    public void noRepeatNeedsNoDayNoPeriodNoInterval() {
        DashboardElement elem = new DashboardElement();
        // Each repeat kind is turned on alone and then off again, so each assertFalse shows that
        // one kind by itself counts as a repeat.
        assertTrue(elem.noRepeat());
        elem.setSat(1);
        assertFalse(elem.noRepeat());
        elem.setSat(0);
        elem.setRadioRepeat("Yearly");
        assertFalse(elem.noRepeat());
        // The period repeat is cleared with an empty string before the interval is tested alone.
        elem.setRadioRepeat("");
        elem.setIntervalFreq(1);
        assertFalse(elem.noRepeat());
    }

    @Test
    public void repeatDialogWeekdayFlagAndFrequencyRange() {
        Phone.start();
        // The row is edited and written between two starts, so the second activity lists it with
        // an hour-ahead time and a Daily repeat.
        DashboardElement elem = db().queryElementsByTab("Reminders").get(0);
        elem.setCalendar(System.currentTimeMillis() + HOUR);
        elem.setRadioRepeat("Daily");
        db().updateDatabaseElement(elem);

        MainDashboardTabbed activity = Phone.start();
        Phone.tap(Phone.row(activity, elem.getNote()).findViewById(R.id.repeatImageView));
        // Monday is ticked on a row that already repeats Daily, and the toast shows the single
        // weekday is taken as a repeat.
        Phone.tap(Phone.<ToggleButton>inDialog(activity, "DialogDate", R.id.monButton));
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveRepeatImageButton));
        assertTrue("a single weekday is a repeat", ShadowToast.showedToast("Repeat Added"));
        assertEquals(1, db().queryElementsByTab("Reminders").get(0).getMon());

        activity = Phone.start();
        Phone.tap(Phone.row(activity, elem.getNote()).findViewById(R.id.repeatImageView));
        // Second pass: Monday is toggled back off and the frequency set to 150, which the test
        // treats as out of range.
        Phone.tap(Phone.<ToggleButton>inDialog(activity, "DialogDate", R.id.monButton));
        Phone.<EditText>inDialog(activity, "DialogDate", R.id.repeatNumberEditText).setText("150");
        // Counting toasts before save lets the check require exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        Phone.tap(Phone.inDialog(activity, "DialogDate", R.id.saveRepeatImageButton));
        assertEquals("only Repeat Saved!, no Repeat Added", toasts + 1, ShadowToast.shownToastCount());
        assertEquals(0, db().queryElementsByTab("Reminders").get(0).getIntervalFreq());
        // After this save the row is expected to keep no repeat of any kind, the earlier Daily
        // included.
        assertTrue(db().queryElementsByTab("Reminders").get(0).noRepeat());
    }

    @Test
    public void alarmOpensDashboardOnlyWhenVisible() {
        DashboardElement elem = due();
        // With the visible setting N, the alarm is expected to post a notification but start no
        // activity.
        db().updateDatabaseSetting(new StringMethods().getVISIBLE_SETTING(), "N");
        Intent alarm = new Intent(Phone.app(), AlarmReceiver.class).putExtra("elemID", elem.getID())
                .putExtra("requestCode", (int) elem.getID() * 10 + 3);
        Phone.app().sendBroadcast(alarm);
        Phone.settle();
        assertEquals("Y", db().queryElementById(String.valueOf(elem.getID())).getRemAck());
        assertEquals(1, shadowOf(Reminders.notificationManager()).getAllNotifications().size());
        assertTrue(shadowOf(Reminders.notificationManager()).getNotification((int) elem.getID() * 10 + 3) != null);
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void completeKeepsARepeatAndResetsItsAck() {
        Phone.start();
        DashboardElement elem = due();
        elem.setRadioRepeat("Daily");
        elem.setRemAck("Y");
        db().updateDatabaseElement(elem);
        Intent complete = new Intent(Phone.app(), NotificationActivity.class).setAction("COMPLETE")
                .putExtra("elemID", elem.getID()).putExtra("requestCode", (int) elem.getID() * 10);
        // setup() runs create, start and resume, so the COMPLETE intent is handled before the row
        // is read.
        Robolectric.buildActivity(NotificationActivity.class, complete).setup();
        assertEquals("N", db().queryElementById(String.valueOf(elem.getID())).getRemAck());
    }

    @Test
    public void bootRearmsAMissedRepeat() {
        DashboardElement elem = due();
        long was = elem.getCalendar();
        elem.setRadioRepeat("Daily");
        // The Daily repeat was set only on the object, so it is written to the row before the
        // broadcast.
        db().updateDatabaseElement(elem);
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.settle();
        DashboardElement stored = db().queryElementById(String.valueOf(elem.getID()));
        assertEquals("Y", stored.getRemAck());
        // A missed daily reminder at boot is expected to be marked Y, moved one day on and armed
        // once at ID times ten.
        assertEquals(plus(was, Calendar.DAY_OF_MONTH, 1), stored.getCalendar());
        assertEquals(Arrays.asList((int) elem.getID() * 10), Reminders.requestCodes());
    }

    @Test
    public void bootStepsAMissedHourlyRepeatIntoTheFuture() {
        long now = System.currentTimeMillis();
        // A zone where it is now 15:xx, so two days ago 5h40m earlier moves onto today at 9:xx.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(15 - now / HOUR, 24) * (int) HOUR, "15h"));
        DashboardElement elem = new DashboardElement();
        // 53h40m back: seventeen 3-hour steps reach 2h40m before now, and the eighteenth gives 54
        // hours, so the first time after now is now plus 20 minutes.
        elem.setCalendar(now - 48 * HOUR - 340 * 60_000L);
        elem.setInterval(new StringMethods().getREPEAT_HOUR());
        elem.setIntervalFreq(3);
        elem.setID(db().createDatabaseElementRetID(elem));
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.settle();
        assertEquals(now + 20 * 60_000L, db().queryElementById(String.valueOf(elem.getID())).getCalendar());
        assertEquals(Arrays.asList((int) elem.getID() * 10 + 8), Reminders.requestCodes());
        // The alarm's trigger time must match the stored time, not just the row.
        assertEquals(now + 20 * 60_000L, Reminders.alarms().get(0).triggerAtTime);
    }
}
