package com.calranix.easydash;

import android.content.Context;
import android.content.SharedPreferences;

public class QueryPreferences {

    private final String PREF_QUERY = "prefquery";

    private Context mContext;


    /**
     * Constructor
     * @param context any context; its application context is kept
     */
    public QueryPreferences(Context context) {
        // Keeps the application context so this object never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * @param pref - pref name / key
     * @return empty string or pref as String
     */
    public String getStoredPref(String pref) {
        // All values live in the private "prefquery" file.
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_QUERY, Context.MODE_PRIVATE);
        String restoredText = prefs.getString(pref, null);
        // A missing key yields "" instead of null.
        String returnMe = "";
        if(restoredText != null) {
            returnMe = prefs.getString(pref, "");
        }
        return returnMe;
    }

    /**
     * @param pref - pref key, pref value
     */
    public void setStoredPref(String pref, String prefValue) {

        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF_QUERY, Context.MODE_PRIVATE).edit();
        editor.putString(pref, prefValue);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();

    }

}
