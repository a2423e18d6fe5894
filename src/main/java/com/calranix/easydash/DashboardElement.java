/*
 * Holds one dashboard entry (note, tab name, image or URI string, a reminder time in epoch millis,
 * repeat settings, acknowledgement and favorite flags) and defines how lists of entries are
 * ordered. compareTo gives a natural order by creation date alone, while getComparator builds an
 * ElementComparator that applies a chain of SortParameter keys in the order given, each later key
 * only breaking ties left by earlier ones. Flags are kept as "Y"/"N" strings and a reminder time
 * of 0 means unset. noRepeat decides whether an entry is a one-shot reminder from its weekday,
 * radio and interval settings.
 */
package com.calranix.easydash;

import android.support.annotation.NonNull;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class DashboardElement implements Comparable {
    /**private members */
    private Date mDate;
    private String mNote;
    private long mID;
    private String mTabName;
    private String mUriString;
    private String mIsImage;
    private long mCalendar;
    private String mRadioRepeat;
    private int mSun;
    private int mMon;
    private int mTue;
    private int mWed;
    private int mThur;
    private int mFri;
    private int mSat;
    private String mRemAck;
    private String mIsFav;
    private String mInterval;
    private int mIntervalFreq;


    // public default constructor
    public DashboardElement(){
        super();

        // The date defaults to construction time and is the key used by compareTo and the DATE_*
        // sort keys.
        this.mDate = Calendar.getInstance().getTime();
        this.mNote = "Add a Note";
        this.mID = 0;
        this.mTabName = new StringMethods().getMAIN_TAB_NAME();
        this.mUriString = "";
        this.mIsImage = "Y";
        // 0 means no reminder is set; ElementComparator depends on this to push unset entries to
        // the far future.
        this.mCalendar = 0;
        this.mRadioRepeat = "";
        // noRepeat sums the seven weekday fields, so an entry repeats on days whenever that sum is
        // nonzero.
        this.mSun =  0;
        this.mMon = 0;
        this.mTue = 0;
        this.mWed = 0;
        this.mThur = 0;
        this.mFri = 0;
        this.mSat = 0;
        // ElementComparator reads these flags as 0 only for "N" in any case and 1 for anything
        // else.
        this.mRemAck = "N";
        this.mIsFav = "N";
        this.mInterval = new StringMethods().getREPEAT_DAY();
        this.mIntervalFreq = 0;
    }

    /**
     * Passed in order to getComparator; each key is checked only when all earlier keys compared
     * equal.
     */
    public enum SortParameter {
        DATE_ASCENDING,
        DATE_DESCENDING,
        REMIND_ACK_ASCENDING,
        REMIND_ACK_DESCENDING,
        NEXT_REMIND_ASCENDING,
        NEXT_REMIND_DESCENDING,
        FAVORITE_ASCENDING,
        FAVORITE_DESCENDING
    }

    public String getIsFav() {
        return mIsFav;
    }

    public void setIsFav(String isFav) {
        this.mIsFav = isFav;
    }

    public long getCalendar() {
        return mCalendar;
    }

    public void setCalendar(long calendar) {
        this.mCalendar = calendar;
    }

    public String getRadioRepeat() {
        return mRadioRepeat;
    }

    public void setRadioRepeat(String radioRepeat) {
        this.mRadioRepeat = radioRepeat;
    }

    public int getSun() {
        return mSun;
    }

    public void setSun(int sun) {
        this.mSun = sun;
    }

    public int getMon() {
        return mMon;
    }

    public void setMon(int mon) {
        this.mMon = mon;
    }

    public int getTue() {
        return mTue;
    }

    public void setTue(int tue) {
        this.mTue = tue;
    }

    public int getWed() {
        return mWed;
    }

    public void setWed(int wed) {
        this.mWed = wed;
    }

    public int getThur() {
        return mThur;
    }

    public void setThur(int thur) {
        this.mThur = thur;
    }

    public int getFri() {
        return mFri;
    }

    public void setFri(int fri) {
        this.mFri = fri;
    }

    public int getSat() {
        return mSat;
    }

    public void setSat(int sat) {
        this.mSat = sat;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public long getID() {
        return mID;
    }

    public void setID(long ID) {
        this.mID = ID;
    }

    public String getTabName() {
        return mTabName;
    }

    public void setTabName(String tabName) {
        this.mTabName = tabName;
    }

    public String getUriString() {
        return mUriString;
    }

    public void setUriString(String uriString) {
        this.mUriString = uriString;
    }

    public String getIsImage() {
        return mIsImage;
    }

    public void setIsImage(String isImage) {
        this.mIsImage = isImage;
    }

    public String getRemAck() {
        return mRemAck;
    }

    public void setRemAck(String remAck) {
        this.mRemAck = remAck;
    }

    public String getInterval() {
        return mInterval;
    }

    public void setInterval(String interval) {
        this.mInterval = interval;
    }

    public int getIntervalFreq() {
        return mIntervalFreq;
    }

    public void setIntervalFreq(int intervalFreq) {
        this.mIntervalFreq = intervalFreq;
    }

    @Override
    public int compareTo(@NonNull Object obj) {
        // A null argument also fails instanceof, so it raises ClassCastException too.
        if(!(obj instanceof  DashboardElement)){
            throw new ClassCastException("A DashboardElement object expected.");
        }
        Date anotherDate = ((DashboardElement) obj).getDate();
        // Orders by date only, so two entries with equal dates compare as 0 even if every other
        // field differs.
        return this.getDate().compareTo(anotherDate);
    }

    /** return a comparator object with parameters specified by caller */
    public static Comparator<DashboardElement> getComparator(SortParameter... sortParameters){
        // With no parameters the comparator loops over nothing and reports every pair as equal.
        return new ElementComparator(sortParameters);
    }

    /**
     * private member class that implements the comparator interface to allow multiple parameter sorting.
     * Can request the comparator object by calling DashboardElement.getComparator, with desired parameters,
     * then call Collections.sort()
     */
    private static class ElementComparator implements Comparator<DashboardElement>{

        // array of parameters
        private SortParameter[] parameters;

        /** Constructor for the comparator*/
        private ElementComparator(SortParameter[] parameters){
            // Keeps the caller's array itself, so changing that array later changes how this
            // comparator sorts.
            this.parameters = parameters;
        }

        /** implementation of the comparator method */
        public int compare(DashboardElement o1, DashboardElement o2){

            // realign fav and rem
            int o1Fav, o2Fav, o1Rem, o2Rem;
            // Maps "N" to 0 and anything else to 1, so ascending puts unacknowledged entries
            // first; e.g. o1 "N" and o2 "Y" under REMIND_ACK_ASCENDING give 0 - 1 = -1.
            if(o1.getRemAck().equalsIgnoreCase("N")){o1Rem = 0;}else{o1Rem = 1;}
            if(o2.getRemAck().equalsIgnoreCase("N")){o2Rem = 0;}else{o2Rem = 1;}
            // Same mapping for favorites: FAVORITE_DESCENDING computes o2Fav - o1Fav, so a
            // favorite ("Y") sorts ahead of a non-favorite.
            if(o1.getIsFav().equalsIgnoreCase("N")){o1Fav = 0;}else{o1Fav = 1;}
            if(o2.getIsFav().equalsIgnoreCase("N")){o2Fav = 0;}else{o2Fav = 1;}

            // realign unset next rem dates to a greater value
            long o1Cal, o2Cal;
            // An unset reminder (0) becomes now plus 30 years, so unset elements sort after any
            // set reminder in ascending order. One value serves both sides, so unset ones tie.
            Calendar tCal = Calendar.getInstance(); tCal.add(Calendar.YEAR, 30);
            if(o1.getCalendar() != 0){o1Cal = o1.getCalendar();}else{o1Cal = tCal.getTimeInMillis();}
            if(o2.getCalendar() != 0){o2Cal = o2.getCalendar();}else{o2Cal = tCal.getTimeInMillis();}

            // loop through parameters
            for(SortParameter parameter: this.parameters){

                // sort desc or ascending
                int result;

                // Each case returns at its first nonzero result; a tie breaks out of the switch
                // and the loop moves to the next key. E.g. with FAVORITE_DESCENDING then
                // DATE_DESCENDING, two favorites tie on the first key and are then ordered newest
                // first.
                switch (parameter) {

                    case DATE_ASCENDING:
                        result = o1.getDate().compareTo(o2.getDate());
                        if (result != 0) { return result;}
                        break;

                    case DATE_DESCENDING:
                        result = o2.getDate().compareTo(o1.getDate());
                        if (result != 0) {return result;}
                        break;

                    case REMIND_ACK_ASCENDING:
                        result = o1Rem - o2Rem;
                        if (result != 0) {return result;}
                        break;

                    case REMIND_ACK_DESCENDING:
                        result = o2Rem - o1Rem;
                        if (result != 0) {return result;}
                        break;

                    case NEXT_REMIND_ASCENDING:
                        // Long.compareTo is used rather than subtracting, since the difference of
                        // two millisecond values can overflow an int result.
                        result = Long.valueOf(o1Cal).compareTo(o2Cal);
                        if (result != 0) {return result;}
                        break;

                    case NEXT_REMIND_DESCENDING:
                        result = Long.valueOf(o2Cal).compareTo(o1Cal);
                        if (result != 0) {return result;}
                        break;

                    case FAVORITE_ASCENDING:
                        result = o1Fav - o2Fav;
                        if (result != 0) {return result;}
                        break;

                    case FAVORITE_DESCENDING:
                        result = o2Fav - o1Fav;
                        if (result != 0) {return result;}
                        break;
                }
            }

            // everything is equal, return equality
            return 0;
        } // end compare

    } // end private comparator class

    /** clone this dash element, return new object */
    public DashboardElement clone(DashboardElement orig){
        // Starts from a default element and overwrites every field from orig; the instance this
        // method is called on is never read.
        DashboardElement elem = new DashboardElement();

        // The Date object is shared with orig, not duplicated, so mutating it through either
        // element changes both.
        elem.setDate(orig.getDate());
        elem.setNote(orig.getNote());
        elem.setID(orig.getID());
        elem.setTabName(orig.getTabName());
        elem.setUriString(orig.getUriString());
        elem.setIsImage(orig.getIsImage());
        elem.setCalendar(orig.getCalendar());
        elem.setRadioRepeat(orig.getRadioRepeat());
        elem.setSun(orig.getSun());
        elem.setMon(orig.getMon());
        elem.setTue(orig.getTue());
        elem.setWed(orig.getWed());
        elem.setThur(orig.getThur());
        elem.setFri(orig.getFri());
        elem.setSat(orig.getSat());
        elem.setRemAck(orig.getRemAck());
        elem.setIsFav(orig.getIsFav());
        elem.setInterval(orig.getInterval());
        elem.setIntervalFreq(orig.getIntervalFreq());

        return elem;
    }

    /** detect if this dash elem has no repeat */
    public boolean noRepeat(){
        // True only when weekday, radio and interval repeats are all off; e.g. mWed = 1 makes the
        // sum 1, so the result stays false.
        boolean flg = false;
        int hasDayRepeat = mSun + mMon + mTue + mWed + mThur + mFri + mSat;

        // Only an empty mRadioRepeat counts as no radio repeat, and mIntervalFreq must be exactly
        // 0, so any nonzero frequency marks a repeat.
        if(hasDayRepeat == 0 && mRadioRepeat.equalsIgnoreCase("") && mIntervalFreq == 0){flg = true;}

        return flg;
    }

}
