/*
 * Creates the Tabs, Elements and Settings tables on the first open of elementBase.db, taking the
 * column names from ElementDbSchema and giving each table an autoincrement _id. Apart from _id,
 * the columns carry no declared type; the cursor wrapper parses numbers and dates back from the
 * strings it reads.
 */
package com.calranix.easydash.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calranix.easydash.database.ElementDbSchema.ElementTable;
import com.calranix.easydash.database.ElementDbSchema.SettingsTable;
import com.calranix.easydash.database.ElementDbSchema.TabTable;

/**
 * Opens the app's database and creates the Tabs, Elements and Settings tables of ElementDbSchema.
 * Every value is stored as text.
 */
public class DatabaseBaseHelper extends SQLiteOpenHelper {
    /**
     * Raising VERSION makes SQLiteOpenHelper call onUpgrade on existing installs; onCreate runs
     * only when the database does not yet exist.
     */
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "elementBase.db";

    public DatabaseBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names are concatenated straight into the SQL, so each schema constant must be a
        // valid SQL identifier.
        db.execSQL("create table " + TabTable.Name + "(_id integer primary key autoincrement, "
                + TabTable.cols.TABNAME + ")");
        // The Elements column order here does not matter to readers, since DashboardCursorWrapper
        // looks every column up by name.
        db.execSQL("create table " + ElementTable.Name + "(_id integer primary key autoincrement, "
                + ElementTable.cols.DATE + ", " + ElementTable.cols.NOTE + ", "
                + ElementTable.cols.TABNAME + ", " + ElementTable.cols.IMAGEURI + ", "
                + ElementTable.cols.ISIMAGE + ", " + ElementTable.cols.CALENDAR + ", "
                + ElementTable.cols.RADIOREPEAT + ", " + ElementTable.cols.SUN + ", "
                + ElementTable.cols.MON + ", " + ElementTable.cols.TUE + ", "
                + ElementTable.cols.WED + ", " + ElementTable.cols.THUR + ", "
                + ElementTable.cols.FRI + ", " + ElementTable.cols.SAT + ", "
                + ElementTable.cols.REMACK + ", " + ElementTable.cols.ISFAV + ", "
                + ElementTable.cols.INTERVAL + ", " + ElementTable.cols.INTERVALFREQ + ")");
        db.execSQL("create table " + SettingsTable.Name + "(_id integer primary key autoincrement, "
                + SettingsTable.cols.NAME + ", " + SettingsTable.cols.VALUE + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
