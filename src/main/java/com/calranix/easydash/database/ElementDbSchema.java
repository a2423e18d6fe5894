/*
 * Holds the table and column names shared by the database code for three tables: tabs, dashboard
 * elements and settings. The element table refers to a tab by its name text in its own tab name
 * column, not by a row id.
 */
package com.calranix.easydash.database;

public class ElementDbSchema {

    /**
     * One row per tab, keyed in practice by the tab name text.
     */
    public static final class TabTable {
        public static final String Name = "Tabs";

        public static final class cols {
            public static final String TABNAME = "tabname";
        }

    }

    /**
     * One row per dashboard element, holding its note, image reference, reminder schedule and
     * flags, most stored as text.
     */
    public static final class ElementTable {

        public static final String Name = "Elements";

        public static final class cols {

            public static final String DATE = "date";
            public static final String NOTE = "note";
            /**
             * Differs from the tab table's column only in case; SQLite treats column names without
             * regard to case.
             */
            public static final String TABNAME = "tabName";
            public static final String IMAGEURI = "uriString";
            public static final String ISIMAGE = "isImage";
            public static final String CALENDAR = "calendar";
            public static final String RADIOREPEAT = "radioRepeat";
            public static final String SUN = "sunRepeat";
            public static final String MON = "monRepeat";
            public static final String TUE = "tueRepeat";
            public static final String WED = "wedRepeat";
            public static final String THUR = "thurRepeat";
            public static final String FRI = "friRepeat";
            public static final String SAT = "satRepeat";
            public static final String REMACK = "remAck";
            public static final String ISFAV = "isFav";
            public static final String INTERVAL = "interval";
            public static final String INTERVALFREQ = "intervalFreq";
        }
    }

    /**
     * Name/value pairs read and written by setting name.
     */
    public static final class SettingsTable {

        public static final String Name = "Settings";

        public static final class cols {
            public static final String NAME = "name";
            public static final String VALUE = "value";
        }

    }
}
