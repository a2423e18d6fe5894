/*
 * Holds the app's shared keys, request codes, setting names, repeat-unit labels, default tab names
 * and user-facing messages as instance fields, each exposed through a getter that returns the
 * field unchanged. Callers make a fresh instance wherever they need a value, as TabDialogFragment
 * does for its argument keys, so the side that writes a Bundle and the side that reads it use the
 * same string. No method here changes a field; every value comes from its initializer.
 */
package com.calranix.easydash;

public class StringMethods {

    /**
     * Help text returned by gethelpStep; each entry starts with "- " and ends with \n, so a new
     * entry must keep its trailing \n or it runs into the next one.
     */
    String helpSteps="- WELCOME! \n" +
            "- Please see Terms of Service and Privacy Policy in the main menu before using the app! \n" +
            "- To add a note/reminder use the plus sign in the top right corner. \n" +
            "- A reminder's next alarm date is shown in the top left corner.\n"+
            "- You can also add images/videos from your local galley to each item. Click on each item to add.\n"+
            "- Clicking on the media icon for each item will let you see the media in gallery.\n"+
            "- Clicking on the reminder icon for each reminder will let you see/adjust the reminder date.\n"+
            "- Clicking on the repeat icon for each reminder will let you see/adjust the reminder repeat.\n"+
            "- Add new tabs, rename a tab, or delete a tab from the main menu.\n"+
            "- The search icon in the top right of the screen will let you search a tab for a note or a reminder date\n" +
            "- When subscribed you can backup and refresh a tab data from the last backup.\n"+
            "- Backup does not store media. Each item's note is encrypted and stored in the cloud. Reminder date is also stored.\n"+
            "- Refresh will replace a tab items with items stored in the cloud.\n"+
            "- Export to text feature will export your tab data to a text file for sharing through email.\n";

    /**
     * Unlike the private constants below, SKU_ID and ramz are package-private and not final, so
     * code in this package could reassign them on an instance; their getters return whatever the
     * field holds at that moment.
     */
    String SKU_ID="backup_monthly";
    String ramz="YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Bundle argument keys; TabDialogFragment writes the list, current-tab and rename keys in
     * newInstance and reads them back in onCreateDialog, so changing a value here changes both
     * sides together.
     */
    private final String ARG_TABNAME = "TabName";
    private final String ARG_TAB_NAME_LIST = "TabNameList";
    private final String ARG_CURRENT_TAB = "CurrentTabName";
    private final String ARG_RENAME_TAB = "RenameTab";

    private final String ARG_DATA = "Data";

    /**
     * Key names and action values for passing a result; the action strings all differ, which lets
     * the single EXTRA_ACTION key carry any one of them unambiguously.
     */
    private final String EXTRA_DATA="Result_Data";
    private final String EXTRA_ACTION="ACTION";
    private final String ACTION_SAVE="SAVE";
    private final String ACTION_DELETE="DELETE";
    private final String ACTION_NEW_URI="NEW_URI";

    private final String ACTION_SAVE_REMINDER="Save_Reminder";
    private final String ACTION_COMPLETE_REMINDER="Complete_Reminder";
    private final String ACTION_CANCEL_REMINDER="Cancel_Reminder";

    private final String DIALOG_DATE="DialogDate";

    /**
     * These seven integer codes take the distinct values 0 to 6; a new code needs an unused value
     * so it cannot be mistaken for an existing one.
     */
    private final int REQUEST_REMINDER = 1;
    private final int REQUEST_DATA = 0;
    private final int REQUEST_PHOTO = 2;
    private final int MEDIASTORE_LOADER_ID = 3;
    private final int REQUEST_REPEAT = 4;
    private final int SIGN_IN_BACKUP=5;
    private final int SIGN_IN_REFRESH=6;

    /**
     * These two are public, so they can be read directly as well as through getEXTRA_URI and
     * getEXTRA_MEDIA_TYPE.
     */
    public final String EXTRA_URI = "URI";
    public final String EXTRA_MEDIA_TYPE = "MediaType";

    private final String  ADDELEMENT_SETTING="addElement";
    private final String  AUTODELETE_SETTING="autoDelete";
    private final String  VISIBLE_SETTING="visible";
    private final String  LEFTHANDED_SETTING="lefthanded";
    private final String  TOS_ACCEPTED_SETTING="N";
    private final String TZ_ADJUSTMENT_SETTING ="AdjustTimeZone";

    /**
     * Labels for the four repeat units, hours through months; String comparison against them is
     * case-sensitive, so "days" would not equal REPEAT_DAY.
     */
    private final String REPEAT_HOUR="Hours";
    private final String REPEAT_DAY="Days";
    private final String REPEAT_WEEK="Weeks";
    private final String REPEAT_MONTH="Months";

    /**
     * Default tab names; once they are in the tab list, TabDialogFragment rejects a new tab with
     * the same exact name.
     */
    private final String MAIN_TAB_NAME = "Reminders";
    private final String SECOND_TAB_NAME = "Notes";

    private final String PAST_DATE = "Please select a future time!";
    private final String FUTURE_DATE = "A date in the past is selected. Setting the reminder for a future date!";

    private final String BACKUP="backup";
    private final String REFRESH="refresh";

    private final String OldTZ="OldTimeZone";

    private final String SHARED_CURRENT_TAB="SharedCurrentTab";
    private final String SHARED_IS_FIRST_TIME="IsFirstTime";
    /**
     * Empty constructor; every field is set by its initializer, so each new instance holds
     * identical values.
     */
    public StringMethods(){
    }

    public String getEXTRA_DATA(){
        return EXTRA_DATA;
    }
    public String getEXTRA_ACTION(){
        return EXTRA_ACTION;
    }
    public String getACTION_SAVE(){
        return ACTION_SAVE;
    }
    public String getACTION_DELETE(){
        return ACTION_DELETE;
    }
    public String getACTION_NEW_URI(){
        return ACTION_NEW_URI;
    }
    public String getACTION_SAVE_REMINDER(){
        return ACTION_SAVE_REMINDER;
    }
    public String getACTION_CANCEL_REMINDER(){
        return ACTION_CANCEL_REMINDER;
    }
    public String getADDELEMENT_SETTING(){
        return ADDELEMENT_SETTING;
    }
    public int getREQUEST_PHOTO(){
        return REQUEST_PHOTO;
    }
    public int getREQUEST_REMINDER(){
        return REQUEST_REMINDER;
    }
    public String getDIALOG_DATE(){
        return DIALOG_DATE;
    }
    public int getREQUEST_DATA() {
        return REQUEST_DATA;
    }
    public int getREQUEST_REPEAT(){
        return REQUEST_REPEAT;
    }

    public String getARG_TABNAME(){
        return ARG_TABNAME;
    }
    public String getARG_TAB_NAME_LIST(){
        return ARG_TAB_NAME_LIST;
    }
    public String getARG_CURRENT_TAB(){
        return ARG_CURRENT_TAB;
    }
    public String getARG_RENAME_TAB(){
        return ARG_RENAME_TAB;
    }

    public String getARG_DATA(){
        return ARG_DATA;
    }
    public String getEXTRA_URI(){
        return EXTRA_URI;
    }
    public String getEXTRA_MEDIA_TYPE(){
        return EXTRA_MEDIA_TYPE;
    }

    public int getMEDIASTORE_LOADER_ID(){
        return MEDIASTORE_LOADER_ID;
    }
    public String getACTION_COMPLETE_REMINDER(){
        return ACTION_COMPLETE_REMINDER;
    }

    /**
     * The getter name differs from the field: gethelpStep returns helpSteps.
     */
    public String gethelpStep(){
        return helpSteps;
    }

    public String getAUTODELETE_SETTING() {
        return AUTODELETE_SETTING;
    }

    public String getREPEAT_HOUR(){
        return REPEAT_HOUR;
    }
    public String getREPEAT_DAY(){
        return REPEAT_DAY;
    }
    public String getREPEAT_WEEK(){
        return REPEAT_WEEK;
    }
    public String getREPEAT_MONTH(){
        return REPEAT_MONTH;
    }

    public String getMAIN_TAB_NAME(){
        return MAIN_TAB_NAME;
    }

    public String getSECOND_TAB_NAME() {
        return SECOND_TAB_NAME;
    }

    public String getPAST_DATE() {
        return PAST_DATE;
    }

    public String getFUTURE_DATE() {
        return FUTURE_DATE;
    }

    public int getSIGN_IN_BACKUP() {
        return SIGN_IN_BACKUP;
    }

    public int getSIGN_IN_REFRESH() {
        return SIGN_IN_REFRESH;
    }

    public String getVISIBLE_SETTING() {
        return VISIBLE_SETTING;
    }

    public String getSKU_ID() {
        return SKU_ID;
    }

    public String getRamz() {
        return ramz;
    }

    public String getBACKUP() {
        return BACKUP;
    }

    public String getREFRESH() {
        return REFRESH;
    }

    public String getLEFTHANDED_SETTING() {
        return LEFTHANDED_SETTING;
    }

    public String getTOS_ACCEPTED_SETTING() {
        return TOS_ACCEPTED_SETTING;
    }

    public String getOldTZ() {
        return OldTZ;
    }

    public String getSHARED_CURRENT_TAB() {
        return SHARED_CURRENT_TAB;
    }

    public String getSHARED_IS_FIRST_TIME() {
        return SHARED_IS_FIRST_TIME;
    }
}
