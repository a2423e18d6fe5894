/*
 * Reads and writes the dashboard's SQLite data: named tabs, the elements filed under each tab by
 * name, and name/value settings. One writable database is opened in the constructor and shared by
 * every method; element and tab reads go through queryDashboardElements or queryDashboardTab and
 * are unpacked row by row with DashboardCursorWrapper. Elements link to tabs only through the tab
 * name text, so renaming or deleting a tab also has to touch the element rows. Deleting elements
 * first cancels their reminders through ReminderMethods, because the element data is needed for
 * that.
 */
package com.calranix.easydash.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calranix.easydash.DashboardElement;
import com.calranix.easydash.ReminderMethods;
import com.calranix.easydash.database.ElementDbSchema.ElementTable;
import com.calranix.easydash.database.ElementDbSchema.SettingsTable;
import com.calranix.easydash.database.ElementDbSchema.TabTable;

import java.util.ArrayList;
import java.util.List;

public class DatabaseMethods {

    /**
     * Application context, kept so the ReminderMethods objects built on deletes do not hold a
     * shorter-lived context.
     */
    private Context mContext;
    /**
     * Writable handle opened once and used by every query, insert, update and delete here; cursors
     * are closed by each method, the database itself is not.
     */
    private SQLiteDatabase mDatabase;

    public DatabaseMethods(Context context){

        mContext = context.getApplicationContext();
        mDatabase = new DatabaseBaseHelper(context).getWritableDatabase();

    }

    /**
     * Maps every element field to its column, turning most values into text: the date via toString
     * and each weekday flag and interval frequency via String.valueOf.
     */
    public ContentValues getContentValues(DashboardElement elem) {
        ContentValues values = new ContentValues();
        values.put(ElementTable.cols.DATE, elem.getDate().toString());
        values.put(ElementTable.cols.NOTE, elem.getNote());
        values.put(ElementTable.cols.TABNAME, elem.getTabName());
        values.put(ElementTable.cols.IMAGEURI, elem.getUriString());
        values.put(ElementTable.cols.ISIMAGE, elem.getIsImage());
        // A calendar value of 0 is stored as an empty string; any other value becomes its decimal
        // text, so 42 is stored as "42".
        String dateString = "";
        if (elem.getCalendar() != 0){
            dateString = String.valueOf(elem.getCalendar());
        }
        values.put(ElementTable.cols.CALENDAR, dateString);
        values.put(ElementTable.cols.RADIOREPEAT, elem.getRadioRepeat());
        values.put(ElementTable.cols.SUN, String.valueOf(elem.getSun()));
        values.put(ElementTable.cols.MON, String.valueOf(elem.getMon()));
        values.put(ElementTable.cols.TUE, String.valueOf(elem.getTue()));
        values.put(ElementTable.cols.WED, String.valueOf(elem.getWed()));
        values.put(ElementTable.cols.THUR, String.valueOf(elem.getThur()));
        values.put(ElementTable.cols.FRI, String.valueOf(elem.getFri()));
        values.put(ElementTable.cols.SAT, String.valueOf(elem.getSat()));
        values.put(ElementTable.cols.REMACK, elem.getRemAck());
        values.put(ElementTable.cols.ISFAV, elem.getIsFav());
        values.put(ElementTable.cols.INTERVAL, elem.getInterval());
        values.put(ElementTable.cols.INTERVALFREQ, String.valueOf(elem.getIntervalFreq()));

        return values;
    }

    /**
     * Returns the elements whose tab name equals tabName exactly, each with its row id set; no
     * match gives an empty list.
     */
    public ArrayList<DashboardElement> queryElementsByTab(String tabName ) {

        ArrayList<DashboardElement> tempList = new ArrayList<>();
        String tabNameCol = ElementTable.cols.TABNAME;
        String whereClause = tabNameCol + "= ?";
        String[] whereArgs = new String[] { tabName};
        DashboardCursorWrapper cursor = queryDashboardElements( whereClause, whereArgs);

        try {
            if (cursor.moveToFirst()){
                while (!cursor.isAfterLast()){
                    // Index 0 of the wrapper's array is cast to Long and used as the row id, and
                    // index 1 is the element built from the row.
                    Object[] tObj = cursor.getDashboardElement();
                    DashboardElement tElem = (DashboardElement)tObj[1];
                    tElem.setID((Long)tObj[0]);
                    tempList.add(tElem);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return tempList;
    }

    /**
     * Counts the element rows for a tab from the cursor's row count, without reading any row.
     */
    public int tabElementsNumber(String tabName){

        String tabNameCol = ElementTable.cols.TABNAME;
        String whereClause = tabNameCol + "= ?";
        String[] whereArgs = new String[] { tabName};
        DashboardCursorWrapper cursor = queryDashboardElements(whereClause, whereArgs);
        int numb;

        try{
            numb = cursor.getCount();
        } finally {
            cursor.close();
        }
        return numb;
    }

    /**
     * Looks an element up by its SQLite rowid, passed as text; returns null when no row matches.
     */
    public DashboardElement queryElementById(String id ) {

        String whereClause = "rowid = ?";
        String[] whereArgs = new String[] { id};
        DashboardCursorWrapper cursor = queryDashboardElements( whereClause, whereArgs);
        DashboardElement tElem = null;

        try {
            if (cursor.moveToFirst()){
                Object[] tObj = cursor.getDashboardElement();
                tElem = (DashboardElement)tObj[1];
                tElem.setID((Long)tObj[0]);
            }
        } finally {
            cursor.close();
        }

        return tElem;
    }


    /**
     * Private overload for the tab table: one column holding the tab name, used for both inserting
     * and renaming.
     */
    private ContentValues getContentValues(String tabName ) {
        ContentValues values = new ContentValues();
        values.put(TabTable.cols.TABNAME, tabName);
        return values;
    }


    /**
     * Runs a query on the tab table with all columns and no ordering; null arguments select every
     * tab.
     */
    public DashboardCursorWrapper queryDashboardTab(
            String whereClause, String[] whereArgs) {

        Cursor cursor = mDatabase.query(
                TabTable.Name,
                null,                                // Columns - null selects all columns
                whereClause,
                whereArgs,
                null,                               // groupBy
                null,                               // having
                null                                // orderBy
        );

        return new DashboardCursorWrapper(cursor);
    }

    /**
     * Same as the tab query but on the element table; callers read the rows through the wrapper
     * and must close it.
     */
    public DashboardCursorWrapper queryDashboardElements(
            String whereClause, String[] whereArgs) {

        Cursor cursor = mDatabase.query(
                ElementTable.Name,
                null,                   // Columns - null selects all columns
                whereClause,
                whereArgs,
                null,                   // groupBy
                null,                   // having
                null                    // orderBy
        );
        return new DashboardCursorWrapper(cursor);
    }

    /**
     * Reads every tab name in table order; on an empty table isAfterLast is already true, so the
     * list stays empty.
     */
    public ArrayList<String> updateTabList(){
        ArrayList<String> tempList = new ArrayList<>();
        DashboardCursorWrapper cursor = queryDashboardTab(null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                String tabName = cursor.getTabList();
                tempList.add(tabName);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return tempList;
    }

    /**
     * Reads all tab names and tests membership with List.contains, so the match is exact and
     * case-sensitive.
     */
    public boolean tabExists(String tabName){
        ArrayList<String> tempList = new ArrayList<>();
        DashboardCursorWrapper cursor = queryDashboardTab(null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                String tab = cursor.getTabList();
                tempList.add(tab);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return tempList.contains(tabName);
    }

    /**
     * Deletes the tab row, then reads its elements to cancel each reminder, and only then deletes
     * those element rows, since the elements must still be readable to cancel them. Returns 0 in
     * every case.
     */
    public int deleteDatabaseTab(String tabName){

        String tName = TabTable.cols.TABNAME;
        mDatabase.delete(TabTable.Name, tName + " = ?",
                new String[]{tabName});
        String tDelN = ElementTable.cols.TABNAME;
        DashboardCursorWrapper cursor = queryDashboardElements(tDelN + " = ?", new String[]{tabName});
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Object[] tObj = cursor.getDashboardElement();
                DashboardElement tElem = (DashboardElement)tObj[1];
                tElem.setID((Long)tObj[0]);
                new ReminderMethods(mContext).cancelReminder(tElem, true);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        mDatabase.delete(ElementTable.Name, tDelN + " = ?", new String[]{tabName} );
        return 0;
    }

    /**
     * Renames only the tab row; element rows still carry the old name unless the caller also
     * updates them, as isNewTab does.
     */
    public void updateDatabaseTab(String oldName, String newName){
        ContentValues tCon = getContentValues(newName);
        String tName = TabTable.cols.TABNAME;
        mDatabase.update(TabTable.Name, tCon, tName + " = ?",
                new String[]{oldName});
    }

    public void CreateDatabaseTab(String newName){
        ContentValues values = getContentValues(newName);
        mDatabase.insert(TabTable.Name, null, values);
    }

    // data: new name, current tab, "Y" to rename the current tab instead of creating a new one
    public boolean isNewTab(String[] data){
        String newName = data[0];
        String currentTab = data[1];
        boolean isNewTab = false;
        if(data[2].equalsIgnoreCase("Y")){
            updateDatabaseTab(currentTab, newName);
            // Moves every element of the old tab to the new name so they stay linked after the
            // rename.
            String tName = ElementTable.cols.TABNAME;
            ContentValues values =  new ContentValues();
            values.put(ElementTable.cols.TABNAME, newName);
            mDatabase.update(ElementTable.Name,values, tName + " = ?",
                    new String[]{currentTab});
        } else {
            CreateDatabaseTab(newName);
            isNewTab = true;
        }
        return isNewTab;
    }

    /**
     * Matches on the element's _id and returns the number of rows changed, 0 when no row has that
     * id.
     */
    public int updateDatabaseElement(DashboardElement elem){
        long rowID = elem.getID();
        ContentValues tCon = getContentValues(elem);
        return mDatabase.update(ElementTable.Name, tCon, "_id = ?",
                new String[]{String.valueOf(rowID)});
    }

    public void deleteDatabaseElement(DashboardElement elem){
        // The reminder is cancelled before the row is removed, while the element object still
        // carries its data.
        new ReminderMethods(mContext).cancelReminder(elem, true);
        long rowID = elem.getID();
        mDatabase.delete(ElementTable.Name, "_id = ?",
                new String[]{String.valueOf(rowID)});
    }

    public void createDatabaseElement(DashboardElement elem){

        ContentValues values = getContentValues(elem);
        mDatabase.insert(ElementTable.Name, null, values);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long createDatabaseElementRetID(DashboardElement elem){
        ContentValues values = getContentValues(elem);
        return mDatabase.insert(ElementTable.Name, null, values);
    }

    /**
     * Cancels reminders for every stored element, then empties the element and tab tables; the
     * settings table is left as it is.
     */
    public void deleteAllElementsAndTabs() {

        List<DashboardElement> elemList = queryAllElemenets();

        for (DashboardElement elem: elemList){
            new ReminderMethods(mContext).cancelReminder(elem, false);
        }

        mDatabase.delete(ElementTable.Name, null, null);
        mDatabase.delete(TabTable.Name, null, null);

    }

    /**
     * Same result as queryElementsByTab: the tab's elements with their ids set, or an empty list.
     */
    public ArrayList<DashboardElement> updateRecyclerViewList(String tabName){

        ArrayList<DashboardElement> tempList = new ArrayList<>();

        String tabNameCol = ElementTable.cols.TABNAME;
        DashboardCursorWrapper cursor = queryDashboardElements( tabNameCol + " = ?", new String[]{tabName});

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Object[] tObj = cursor.getDashboardElement();
                DashboardElement tElem = (DashboardElement)tObj[1];
                tElem.setID((Long)tObj[0]);
                tempList.add(tElem);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return tempList;
    }

    /**
     * Loads every element across all tabs with its row id set.
     */
    public ArrayList<DashboardElement> queryAllElemenets(){
        ArrayList<DashboardElement> tempList = new ArrayList<>();
        DashboardCursorWrapper cursor = queryDashboardElements(null, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Object[] tObj = cursor.getDashboardElement();
                DashboardElement tElem = (DashboardElement)tObj[1];
                tElem.setID((Long)tObj[0]);
                tempList.add(tElem);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return tempList;
    }

    /**
     * Inserts unconditionally, so calling it for a name already stored adds a second row;
     * updateDatabaseSetting avoids this.
     */
    public void createDatabaseSetting(String setName, String setValue){
        ContentValues values = getSettingsContentValues(setName, setValue);
        mDatabase.insert(SettingsTable.Name, null, values);
    }

    /**
     * A name with no row yet is inserted as a new row; a stored name, even with an empty value, is
     * updated in place.
     */
    public void updateDatabaseSetting(String setName, String setValue){

        String tName = SettingsTable.cols.NAME;
        ContentValues values = getSettingsContentValues(setName,setValue);
        // update returns the count of changed rows, and every row with this name is rewritten.
        if (mDatabase.update(SettingsTable.Name, values,
                tName + " = ?",
                new String[]{setName}) == 0){
            createDatabaseSetting(setName, setValue);
        }
    }

    private ContentValues getSettingsContentValues(String setName, String setVal) {
        ContentValues values = new ContentValues();
        values.put(SettingsTable.cols.NAME, setName);
        values.put(SettingsTable.cols.VALUE, setVal);
        return values;
    }

    /**
     * Returns the value from the first matching row, or an empty string when the setting has no
     * row.
     */
    public String querySettings(String setName){

        String tName = SettingsTable.cols.NAME;
        String whereClause = tName + " = ?";
        String[] whereArgs = new String[] { setName };
        Cursor cursor = mDatabase.query(
                SettingsTable.Name,
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        String value = "";
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex(SettingsTable.cols.VALUE));
            }
        } finally {
            cursor.close();
        }
        return value;
    }
}
