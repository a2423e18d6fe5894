/*
 * Turns the row a cursor points at, in the Tabs or Elements table, into a tab name or a
 * DashboardElement, reading each column by name. Null text becomes an empty string, dates are
 * parsed back from their string form, and number columns are parsed as ints. The caller positions
 * the cursor; this class only reads the current row.
 */
package com.calranix.easydash.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.calranix.easydash.DashboardElement;
import com.calranix.easydash.database.ElementDbSchema.ElementTable;
import com.calranix.easydash.database.ElementDbSchema.TabTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads rows of the Tabs and Elements tables back into tab names and elements.
 */
public class DashboardCursorWrapper extends CursorWrapper {

    public DashboardCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Returns the row id at index 0 and the element at index 1. The date was written with
     * Date.toString(), and an empty calendar means no reminder.
     */
    public Object[] getDashboardElement() {
        DashboardElement elem = new DashboardElement();
        try {
            // Locale.US makes day and month names parse as English whatever the device language
            // is.
            elem.setDate(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
                    .parse(getText(ElementTable.cols.DATE)));
        } catch (ParseException e) {
            // the element keeps its construction date
        }
        elem.setNote(getText(ElementTable.cols.NOTE));
        elem.setTabName(getText(ElementTable.cols.TABNAME));
        elem.setUriString(getText(ElementTable.cols.IMAGEURI));
        elem.setIsImage(getText(ElementTable.cols.ISIMAGE));
        String calendar = getText(ElementTable.cols.CALENDAR);
        // For example, "" gives 0 and "1800000000000" gives that epoch-millisecond value.
        elem.setCalendar(calendar.isEmpty() ? 0 : Long.parseLong(calendar));
        elem.setRadioRepeat(getText(ElementTable.cols.RADIOREPEAT));
        elem.setSun(getNumber(ElementTable.cols.SUN));
        elem.setMon(getNumber(ElementTable.cols.MON));
        elem.setTue(getNumber(ElementTable.cols.TUE));
        elem.setWed(getNumber(ElementTable.cols.WED));
        elem.setThur(getNumber(ElementTable.cols.THUR));
        elem.setFri(getNumber(ElementTable.cols.FRI));
        elem.setSat(getNumber(ElementTable.cols.SAT));
        elem.setRemAck(getText(ElementTable.cols.REMACK));
        elem.setIsFav(getText(ElementTable.cols.ISFAV));
        elem.setInterval(getText(ElementTable.cols.INTERVAL));
        elem.setIntervalFreq(getNumber(ElementTable.cols.INTERVALFREQ));
        // The id comes from the _id column and is boxed as a Long at index 0, so callers cast both
        // entries back.
        return new Object[]{getLong(getColumnIndex("_id")), elem};
    }

    public String getTabList() {
        return getText(TabTable.cols.TABNAME);
    }

    private String getText(String column) {
        String value = getString(getColumnIndex(column));
        // Mapping null to "" means callers never see null, and an unset calendar reads as 0 above.
        return value == null ? "" : value;
    }

    private int getNumber(String column) {
        return Integer.parseInt(getText(column));
    }
}
