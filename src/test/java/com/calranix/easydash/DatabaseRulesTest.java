/*
 * Checks the storage and sort rules the dashboard list relies on. Every field of DashboardElement
 * must round-trip through the Elements table, and a zero calendar is written as an empty string
 * and read back as 0. The comparator must rank acknowledged items, then favourites, then upcoming
 * reminders, then newest dates. The tests also cover creating or renaming a tab through isNewTab,
 * and overwriting a setting that was stored empty.
 */
package com.calranix.easydash;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calranix.easydash.database.DatabaseBaseHelper;
import com.calranix.easydash.database.ElementDbSchema.ElementTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.calranix.easydash.Phone.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The storage and ordering rules the list rests on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    @Test
    public void everyFieldSurvivesTheDatabase() {
        DashboardElement elem = new DashboardElement();
        // 1_700_000_000_000 ms has no sub-second part, so it survives the date's string form,
        // which keeps only whole seconds.
        elem.setDate(new Date(1_700_000_000_000L));
        elem.setNote("note");
        elem.setTabName("Work");
        elem.setUriString("file:///sdcard/a.jpg");
        elem.setIsImage("N");
        elem.setCalendar(1_800_000_000_000L);
        elem.setRadioRepeat("Monthly");
        // Alternating day flags catch any two day columns swapped in the read or write mapping.
        elem.setSun(1);
        elem.setMon(0);
        elem.setTue(1);
        elem.setWed(0);
        elem.setThur(1);
        elem.setFri(0);
        elem.setSat(1);
        elem.setRemAck("Y");
        elem.setIsFav("Y");
        elem.setInterval("Weeks");
        elem.setIntervalFreq(12);
        long id = db().createDatabaseElementRetID(elem);

        DashboardElement read = db().queryElementById(String.valueOf(id));
        assertEquals(id, read.getID());
        // Comparing one list shows every mismatching field at once; the calendar is a long and the
        // day flags are ints, matching the getters' types.
        assertEquals(Arrays.asList(elem.getDate(), "note", "Work", "file:///sdcard/a.jpg", "N", 1_800_000_000_000L,
                "Monthly", 1, 0, 1, 0, 1, 0, 1, "Y", "Y", "Weeks", 12), fields(read));

        read.setCalendar(0);
        db().updateDatabaseElement(read);
        // A separate helper reads the raw column, showing what was actually written without the
        // cursor wrapper's null-to-empty mapping.
        SQLiteDatabase sql = new DatabaseBaseHelper(Phone.app()).getReadableDatabase();
        try (Cursor cursor = sql.query(ElementTable.Name, new String[]{ElementTable.cols.CALENDAR}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // A zero calendar is stored as empty text, and the wrapper turns that back into 0.
            assertEquals("", cursor.getString(0));
        }
        assertEquals(0, db().queryElementById(String.valueOf(id)).getCalendar());
    }

    private List<Object> fields(DashboardElement e) {
        return Arrays.asList(e.getDate(), e.getNote(), e.getTabName(), e.getUriString(), e.getIsImage(),
                e.getCalendar(), e.getRadioRepeat(), e.getSun(), e.getMon(), e.getTue(), e.getWed(), e.getThur(),
                e.getFri(), e.getSat(), e.getRemAck(), e.getIsFav(), e.getInterval(), e.getIntervalFreq());
    }

    /**
     * Sets only the fields the sort keys use; everything else keeps its default.
     */
    private DashboardElement element(String note, String ack, String fav, long calendar, long date) {
        DashboardElement elem = new DashboardElement();
        elem.setNote(note);
        elem.setRemAck(ack);
        elem.setIsFav(fav);
        elem.setCalendar(calendar);
        elem.setDate(new Date(date));
        return elem;
    }

    @Test
    public void listOrderIsAcknowledgedFavouriteNextReminderNewest() {
        long now = System.currentTimeMillis();
        // Each note names the rule that places it, and the reminders are one and two hours ahead
        // of now.
        List<DashboardElement> list = new ArrayList<>(Arrays.asList(
                element("old plain", "N", "N", 0, now - 2000),
                element("new plain", "N", "N", 0, now - 1000),
                element("later reminder", "N", "N", now + 7200_000L, now),
                element("soon reminder", "N", "N", now + 3600_000L, now),
                element("favourite", "N", "Y", 0, now),
                element("acknowledged", "Y", "N", 0, now)));
        // Shuffling first means the order cannot simply come from the input order.
        Collections.shuffle(list);
        Collections.sort(list, DashboardElement.getComparator(DashboardElement.SortParameter.REMIND_ACK_DESCENDING,
                DashboardElement.SortParameter.FAVORITE_DESCENDING, DashboardElement.SortParameter.NEXT_REMIND_ASCENDING,
                DashboardElement.SortParameter.DATE_DESCENDING));
        List<String> notes = new ArrayList<>();
        for (DashboardElement e : list) {
            notes.add(e.getNote());
        }
        // Acknowledged comes first, then favourite, then the reminder due in one hour before the
        // one due in two. Items with no reminder (0) come last, newest first.
        assertEquals(Arrays.asList("acknowledged", "favourite", "soon reminder", "later reminder", "new plain", "old plain"), notes);
    }

    @Test
    public void unsetRemindersTie() {
        // getCalendar sleeps so that any clock reading the comparator takes differs between the
        // two sides, yet two unset reminders must still compare equal.
        DashboardElement readSlowly = new DashboardElement() {
            @Override
            public long getCalendar() {
                try {
                    Thread.sleep(5); // the clock moves on between the two sides
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return 0;
            }
        };
        assertEquals(0, DashboardElement.getComparator(DashboardElement.SortParameter.NEXT_REMIND_ASCENDING)
                .compare(new DashboardElement(), readSlowly));
    }

    @Test
    public void isNewTabCreatesOrRenamesWithItems() {
        db().CreateDatabaseTab("Home");
        DashboardElement elem = new DashboardElement();
        elem.setTabName("Home");
        db().createDatabaseElement(elem);

        // With the flag "Y", Home is renamed to House, its element moves along, and the call
        // returns false.
        assertFalse(db().isNewTab(new String[]{"House", "Home", "Y"}));
        assertEquals(Collections.singletonList("House"), db().updateTabList());
        assertEquals(1, db().queryElementsByTab("House").size());
        assertEquals(0, db().tabElementsNumber("Home"));

        // With the flag "N", Garden is added as a new tab and returns true, while House keeps its
        // element.
        assertTrue(db().isNewTab(new String[]{"Garden", "House", "N"}));
        assertEquals(Arrays.asList("House", "Garden"), db().updateTabList());
        assertEquals(1, db().tabElementsNumber("House"));
    }

    @Test
    public void settingStoredEmptyTakesALaterValue() {
        // A value first stored as "" must not block the later update to UTC.
        db().updateDatabaseSetting("OldTimeZone", "");
        db().updateDatabaseSetting("OldTimeZone", "UTC");
        assertEquals("UTC", db().querySettings("OldTimeZone"));
    }
}
