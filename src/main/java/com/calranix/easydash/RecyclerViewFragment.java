/*
 * Shows the dashboard elements of one tab in a RecyclerView and turns taps on their cards into
 * edits, reminders, favorites and media viewing. newInstance packs a small Object array (tab name,
 * element ID to scroll to, search text, optional export trigger), and onCreateView unpacks it,
 * loads the tab's elements from DatabaseMethods, sorts them in updateUI and applies the search
 * filter. Taps open one of three dialog fragments with an 18-slot array. Each dialog is targeted
 * back at this fragment with its own request code, so onActivityResult receives the edited array,
 * writes it to the database, resets alarms and notifications, and often swaps in a fresh instance
 * through reLaunchRecycler. mRecyclerViewList is shared by the filter, the position lookups and
 * the result handling, so every position handed to a dialog is an index into that list as it stood
 * when the dialog opened.
 */
package com.calranix.easydash;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calranix.easydash.database.DatabaseMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * RecyclerViewFragment creates and displays the recycler view of a tab.
 * An array of objects is passed containing the data needed by this fragment.
 */

public class RecyclerViewFragment extends Fragment {
    private static final String TAG = "RecyclerViewFragment";
    private RecyclerView mRecyclerView;
    /**
     * Replaced on every updateUI call, so it always refers to the adapter most recently set on
     * mRecyclerView.
     */
    private ElementAdapter mAdapter;
    /**
     * Set from the arguments, then overwritten by slot 1 of every dialog result; reLaunchRecycler
     * and gettxtfile both read it.
     */
    private String mTabName;
    /**
     * Each of these three fields holds the latest dialog instance shown; a new dialog replaces the
     * previous reference.
     */
    FabDialogFragment dialog;
    ReminderDialogFragment mReminderFrag;
    RepeatDialogFragment mRepeatFrag;
    /**
     * Tag for the element dialog only; the reminder and repeat dialogs use the tag from
     * StringMethods instead.
     */
    private final String DIALOG_DATE = "DialogDate";
    /**
     * Replaced both by database reloads and by filter results in publishResults, so after a search
     * it holds only the matching elements, in sorted order.
     */
    private List<DashboardElement> mRecyclerViewList = new ArrayList<>();
    /**
     * Sentinel sent in slot 0 of the new-element dialog; onActivityResult compares slot 0 against
     * it to choose between inserting a new row and updating the element at that position.
     */
    private int NEW_POSITION = -10000;
    /**
     * An empty string makes the filter keep every element.
     */
    private String mSearchText = "";
    /**
     * -1 means no element to scroll to; any other value makes updateUI scroll to the element with
     * this ID.
     */
    private long mReminderID = -1;
    /**
     * Overwritten with the adapter position on every click in ElementViewHolder.onClick.
     */
    int mAdapterPos = 0;
    /**
     * The value "Y", in any case, picks the left-handed card layout in onCreateView.
     */
    String mLeftHanded = "N";
    /**
     * Layout resource inflated by each ElementViewHolder; onCreateView sets it before updateUI
     * creates the adapter, so no holder is inflated before it holds a real layout.
     */
    int mRecyclerLayout = 0;
    GestureDetector mgestureDetector = null;
    /**
     * The day bounds are computed once in onCreateView, while mNow is refreshed on every bind.
     * todayStart is 23:59:59.999 of the previous day, so "after todayStart and before todayEnd"
     * covers today. For example, if the fragment is created at 10:15 on the 5th, todayStart is the
     * 4th at 23:59:59.999, todayEnd is the 5th at 23:59:59.999 and tomorrowEnd is the 6th at
     * 23:59:59.999.
     */
    Calendar mNow, todayEnd, tomorrowEnd, todayStart;

    /**
     * This method creates an instance of this fragment
     *
     * @param  data  an array of objects passed to this fragment.
     * @return RecyclerViewFragment.
     */
    public static RecyclerViewFragment newInstance(Object... data) {
        // The varargs array is stored whole as one Serializable; onCreateView reads it by index: 0
        // is the tab name, 1 is a reminder ID or null, 2 is the search text or null, and an
        // optional slot 3, when not null, triggers an export.
        Bundle args = new Bundle();
        args.putSerializable(new StringMethods().getARG_DATA(), data);
        RecyclerViewFragment fragment = new RecyclerViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This method is called when the fragment is started up.
     *
     * @param  inflater inflates the view from the xml layout associated with this fragment
     * @param  container the fragment container
     * @return a view that is displayed on the screen
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Slot 0 is cast to String with no null check, so every caller must supply a tab name.
        Object[] data = (Object[])getArguments().getSerializable(new StringMethods().getARG_DATA());
        mTabName = (String)data[0];
        // Both null and -1 leave mReminderID at -1, so the list scrolls to the top.
        if(data[1] != null && (long)data[1] != -1) {
            mReminderID = (long) data[1];
        }
        if(data[2] != null) {
            mSearchText = (String) data[2];
        }
        DatabaseMethods tDBMethods = new DatabaseMethods(getContext());
        mLeftHanded = tDBMethods.querySettings(new StringMethods().getLEFTHANDED_SETTING());
        if(mLeftHanded.equalsIgnoreCase("Y")) {
            mRecyclerLayout = R.layout.recycler_view_card_layout_lefthand;
        } else {
            mRecyclerLayout = R.layout.recycler_view_card_layout;
        }

        // Adding zero days keeps today's date; only the time is moved to the last millisecond of
        // the day.
        todayEnd = Calendar.getInstance();
        todayEnd.add(Calendar.DAY_OF_MONTH, 0);
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);todayEnd.set(Calendar.MINUTE, 59);todayEnd.set(Calendar.SECOND, 59);todayEnd.set(Calendar.MILLISECOND, 999);
        todayStart = Calendar.getInstance();
        todayStart.add(Calendar.DAY_OF_MONTH, -1);
        todayStart.set(Calendar.HOUR_OF_DAY, 23);todayStart.set(Calendar.MINUTE, 59);todayStart.set(Calendar.SECOND, 59);todayStart.set(Calendar.MILLISECOND, 999);
        tomorrowEnd = Calendar.getInstance();
        tomorrowEnd.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowEnd.set(Calendar.HOUR_OF_DAY, 23);tomorrowEnd.set(Calendar.MINUTE, 59);tomorrowEnd.set(Calendar.SECOND, 59);tomorrowEnd.set(Calendar.MILLISECOND, 999);


        DatabaseMethods dbMethods = new DatabaseMethods(getContext());
        // Boolean.valueOf is true only for the text "true" in any case; any other setting value,
        // null included, gives false. reLaunchRecycler writes "false" here, so a relaunched
        // instance does not reopen the new-element dialog.
        Boolean newElem = Boolean.valueOf(dbMethods.querySettings(new StringMethods().getADDELEMENT_SETTING()));
        View view = inflater.inflate(R.layout.recycler_view_fragment_layout, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.ElementRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list must be loaded before updateUI, because updateUI sorts it and creates mAdapter,
        // and the filter call below needs mAdapter to exist.
        mRecyclerViewList = new DatabaseMethods(getContext()).updateRecyclerViewList(mTabName);

        updateUI(mRecyclerViewList); //inflate the recyclerview
        if (newElem) {
            // Builds the same 18-slot layout that onActivityResult unpacks: NEW_POSITION, the tab,
            // a reminder time of 0 boxed as a long to match the long cast on results, an empty
            // note and uri, "Y" for image, no repeat, seven day flags of 0, "N" for acknowledged
            // and favorite, a day interval and a frequency of 0.
            callDialogFragment(new Object[] {NEW_POSITION, mTabName, (long) 0, "", "", "Y",
                    "", 0, 0, 0, 0, 0, 0, 0, "N", "N", new StringMethods().getREPEAT_DAY(), 0}); //open the dialog for a new element
        }
        // Runs even for an empty search, which passes the whole list through publishResults and so
        // rebuilds the adapter once more.
        mAdapter.getFilter().filter(mSearchText);
        // Arrays with only three slots, like the one reLaunchRecycler builds, skip the export.
        // android.widget.Filter delivers its results later, so the export reads the list as loaded
        // and sorted above.
        if(data.length > 3 && data[3] != null) {
            saveTotxt();
        }
        return view;
    }

    /**
     * This method scans for the position in the recycler view of a reminder element with the ID
     * matching the value passed in.
     *
     * @param  ID identifier of the element searched for
     * @return pos as int, position in the recycler view of the item requested.
     */
    public int getReminderElemPos(long ID) {
        // When no element has the ID, 0 is returned and the list scrolls to the top.
        int pos = 0;
        for(DashboardElement tEl : mRecyclerViewList) {
            if(tEl.getID() == ID) {
                pos = mRecyclerViewList.indexOf(tEl);
                break;
            }
        }
        return pos;
    }

    /**
     * This method scans for the position in the recycler view of a favorite element with the ID
     * matching the value passed in.
     *
     * @param  ID identifier of the element searched for
     * @return pos as int, position in the recycler view of the item requested.
     */
    public int getFavElemPos(long ID) {
        // Same search as getReminderElemPos; an unknown ID likewise falls back to position 0.
        int pos = 0;
        for(DashboardElement tEl : mRecyclerViewList) {
            if(tEl.getID() == ID) {
                pos = mRecyclerViewList.indexOf(tEl);
                break;
            }
        }
        return pos;
    }

    /**
     * This is a callback method used by the created dialog fragments.
     *
     * @param  data intent holding the array of objects returned from the dialog fragment
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog leaves the element, the database and the alarms unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Filled only when the result is for a new element; updates work on the element already in
        // mRecyclerViewList.
        DashboardElement tElement = new DashboardElement();
        // Each of the three request codes matches one dialog: the element dialog, the reminder
        // dialog and the repeat dialog. All three send back the same 18-slot array.
        if (requestCode == new StringMethods().getREQUEST_DATA()) {  //returned value from element dialog
            // Slots 0 to 2 are cast with no null check, so the position, tab and reminder time
            // must always be present; the null checks below give defaults for the rest: an empty
            // note and uri, "Y" for image, no repeat, 0 for each day, "N" for acknowledged and
            // favorite, a day interval and a frequency of 0.
            Object[] tempResults = (Object[]) data.getSerializableExtra(new StringMethods().getEXTRA_DATA());
            int pos = (int) tempResults[0];
            // The tab in the result replaces the fragment's tab, and both the reload at the end
            // and reLaunchRecycler use it.
            mTabName = (String)tempResults[1];
            long reminderCal = (long)tempResults[2];
            String text;
            if(tempResults[3] != null) {
                text = (String) tempResults[3];
            } else {
                text = "";
            }
            String uriString;
            if(tempResults[4] != null) {
                uriString = (String) tempResults[4];
            } else {
                uriString = "";
            }
            String isImage;
            if(tempResults[5] != null) {
                isImage = (String) tempResults[5];
            } else {
                isImage = "Y";
            }
            String radioRepeat;
            if(tempResults[6] != null) {
                radioRepeat = (String) tempResults[6];
            } else {
                radioRepeat = "";
            }
            int sunChecked;
            if (tempResults[7] != null) {
                sunChecked = (int) tempResults[7];
            } else {
                sunChecked = 0;
            }
            int monChecked = 0;
            if (tempResults[8] != null) {
                monChecked = (int) tempResults[8];
            } else {
                monChecked = 0;
            }
            int tueChecked = 0;
            if (tempResults[9] != null) {
                tueChecked = (int) tempResults[9];
            }
            int wedChecked = 0;
            if (tempResults[10] != null) {
                wedChecked = (int) tempResults[10];
            }
            int thurChecked = 0;
            if (tempResults[11] != null) {
                thurChecked = (int) tempResults[11];
            }
            int friChecked = 0;
            if (tempResults[12] != null) {
                friChecked = (int) tempResults[12];
            }
            int satChecked = 0;
            if (tempResults[13] != null) {
                satChecked = (int) tempResults[13];
            }
            String remAck = "N";
            if (tempResults[14] != null) {
                remAck = (String) tempResults[14];
            }
            String isFav = "N";
            if (tempResults[15] != null) {
                isFav = (String) tempResults[15];
            }
            String interval = new StringMethods().getREPEAT_DAY();
            if (tempResults[16] != null) {
                interval = (String) tempResults[16];
            }
            int intervalFreq = 0;
            if (tempResults[17] != null) {
                intervalFreq = (int) tempResults[17];
            }


            String action;
            // Only the existing-element branch reads the action; a new element is saved whatever
            // action was sent.
            action = (String)data.getSerializableExtra(new StringMethods().getEXTRA_ACTION());
            if (pos == NEW_POSITION) {  //new element
                // An empty note is replaced by placeholder text, so a new card is never blank.
                if(text != null && !text.equalsIgnoreCase("")) {
                    tElement.setNote(text);
                } else { //no text was indicated, so fill in text
                    tElement.setNote("Add text here");
                }
                tElement.setTabName(mTabName);
                tElement.setUriString(uriString);
                tElement.setIsImage(isImage);
                tElement.setCalendar(reminderCal);
                tElement.setRadioRepeat(radioRepeat);
                tElement.setSun(sunChecked);
                tElement.setMon(monChecked);
                tElement.setTue(tueChecked);
                tElement.setWed(wedChecked);
                tElement.setThur(thurChecked);
                tElement.setFri(friChecked);
                tElement.setSat(satChecked);
                tElement.setRemAck(remAck);
                tElement.setIsFav(isFav);
                tElement.setInterval(interval);
                tElement.setIntervalFreq(intervalFreq);
                // The new row ID is stored on the element before setNextAlarm runs; -1 is treated
                // below as a failed insert, and then no alarm is set.
                long id = new DatabaseMethods(getContext()).createDatabaseElementRetID(tElement);
                tElement.setID(id);
                // Only elements with media or a reminder cause a relaunch; a plain note is shown
                // by the reload and rebind at the end of this branch, which runs in either case.
                if (!(uriString.equalsIgnoreCase("")) || (reminderCal != 0)) {
                    reLaunchRecycler();
                }
                if (reminderCal != 0) {
                    if (id != -1) {
                        new ReminderMethods(getContext()).setNextAlarm(tElement);
                        Toast.makeText(getContext(), "Reminder Saved!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Cannot set reminder!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Item Saved!", Toast.LENGTH_SHORT).show();
                }
            } else { //changes to an existing element
                // pos indexes mRecyclerViewList as it is now, which may be a filtered and sorted
                // subset, so the dialog must return the position it was opened with.
                DashboardElement tElement1 = mRecyclerViewList.get(pos);
                // A plain save changes only the note; the reminder, repeat and media slots in the
                // result are ignored.
                if (action.equalsIgnoreCase(new StringMethods().getACTION_SAVE())) {
                    tElement1.setNote(text);
                    new DatabaseMethods(getContext()).updateDatabaseElement(tElement1);
                    Toast.makeText(getContext(), "Item Saved!", Toast.LENGTH_SHORT).show();
                } else if (action.equalsIgnoreCase(new StringMethods().getACTION_DELETE())) {
                    // Notifications are cleared before the row is deleted, and the reload at the
                    // end drops the element from the list.
                    removeNotifications(tElement1.getID());
                    new DatabaseMethods(getContext()).deleteDatabaseElement(tElement1);
                } else if (action.equalsIgnoreCase(new StringMethods().getACTION_NEW_URI())) {
                    // Attaching media also stores the note and the media type sent with it, then
                    // relaunches so the card can show its media icon.
                    tElement1.setUriString(uriString);
                    tElement1.setNote(text);
                    tElement1.setIsImage(isImage);
                    new DatabaseMethods(getContext()).updateDatabaseElement(tElement1);
                    mAdapter.notifyItemChanged(pos);
                    reLaunchRecycler();
                    Toast.makeText(getContext(), "Media Added!", Toast.LENGTH_SHORT).show();
                } else if (action.equalsIgnoreCase(new StringMethods().getACTION_SAVE_REMINDER())) {
                    // cancelReminder receives the element while it still holds the old schedule;
                    // only after that are the reminder fields overwritten, saved and used to set
                    // the next alarm. The acknowledged flag is always reset to "N".
                    new ReminderMethods(getContext()).cancelReminder(tElement1, true);
                    removeNotifications(tElement1.getID());
                    tElement1.setCalendar(reminderCal);
                    tElement1.setRadioRepeat(radioRepeat);
                    tElement1.setNote(text);
                    tElement1.setSun(sunChecked);
                    tElement1.setMon(monChecked);
                    tElement1.setTue(tueChecked);
                    tElement1.setWed(wedChecked);
                    tElement1.setThur(thurChecked);
                    tElement1.setFri(friChecked);
                    tElement1.setSat(satChecked);
                    tElement1.setRemAck("N");
                    tElement1.setIsFav(isFav);
                    tElement1.setInterval(interval);
                    tElement1.setIntervalFreq(intervalFreq);
                    new DatabaseMethods(getContext()).updateDatabaseElement(tElement1);
                    new ReminderMethods(getContext()).setNextAlarm(tElement1);
                    mAdapter.notifyItemChanged(pos);
                    reLaunchRecycler();
                    Toast.makeText(getContext(), "Reminder Saved!", Toast.LENGTH_SHORT).show();
                } else if (action.equalsIgnoreCase(new StringMethods().getACTION_COMPLETE_REMINDER())) {
                    // Picks the next stored time in one of three cases. If the time has passed and
                    // nothing repeats, it is cleared to 0, unless a weekday is checked, in which
                    // case the element's time is left as it is. If the time has passed and the
                    // element is not acknowledged, the stored copy is fetched, setNextAlarm runs
                    // on it, and its time is copied. Otherwise the dialog's time is kept. For
                    // example, a reminder an hour ago with no repeat, no days and a frequency of 0
                    // is stored as 0.
                    Calendar now = Calendar.getInstance();
                    Calendar tCal = Calendar.getInstance();
                    tCal.setTimeInMillis(reminderCal);
                    if ((tCal.before(now)) && (radioRepeat.isEmpty() && (remAck.equalsIgnoreCase("N") && (intervalFreq == 0)))) {
                        //no repeats so need to reset the stored data
                        if(sunChecked != 0 || monChecked != 0 || tueChecked != 0 || wedChecked != 0 ||
                                thurChecked != 0 || friChecked != 0 || satChecked != 0) {
                            //days are selected, so the stored reminder is kept
                        } else { //reset data
                            tElement1.setCalendar(0); //reset cal
                        }
                    } else if (tCal.before(now) && remAck.equalsIgnoreCase("N")) { //period, day or interval repeat and element is not acknowledged so normal repeat
                        // The element is read back by ID so setNextAlarm works from the stored row
                        // rather than the in-memory one.
                        DashboardElement temp = new DatabaseMethods(getContext()).queryElementById(String.valueOf(tElement1.getID()));
                        new ReminderMethods(getContext()).setNextAlarm(temp);
                        tElement1.setCalendar(temp.getCalendar());
                    } else {
                        tElement1.setCalendar(reminderCal);
                    }
                    tElement1.setRadioRepeat(radioRepeat);
                    tElement1.setNote(text);
                    tElement1.setSun(sunChecked);
                    tElement1.setMon(monChecked);
                    tElement1.setTue(tueChecked);
                    tElement1.setWed(wedChecked);
                    tElement1.setThur(thurChecked);
                    tElement1.setFri(friChecked);
                    tElement1.setSat(satChecked);
                    tElement1.setRemAck("N");
                    tElement1.setIsFav(isFav);
                    tElement1.setInterval(interval);
                    tElement1.setIntervalFreq(intervalFreq);
                    new DatabaseMethods(getContext()).updateDatabaseElement(tElement1);
                    long elemID = tElement1.getID();
                    removeNotifications(elemID);
                    // Auto-delete applies only when the setting is "Y" in any case, and then
                    // evaluateAndDeleteElement removes the element only if it does not repeat.
                    String autoDelete = new DatabaseMethods(getContext()).querySettings(new StringMethods().getAUTODELETE_SETTING());
                    if(autoDelete.equalsIgnoreCase("Y"))
                        evaluateAndDeleteElement(tElement1);
                    reLaunchRecycler();
                } else if (action.equalsIgnoreCase(new StringMethods().getACTION_CANCEL_REMINDER())) {
                    // Cancelling keeps the element and its note; the toast is shown before the
                    // element's notifications are cleared.
                    new ReminderMethods(getContext()).cancelReminder(tElement1, true);
                    mAdapter.notifyItemChanged(pos);
                    reLaunchRecycler();
                    Toast.makeText(getContext(), "Reminder Canceled!", Toast.LENGTH_SHORT).show();
                    long elemID = tElement1.getID();
                    removeNotifications(elemID);
                }
            }
            // Runs only for the element dialog; the reminder and repeat branches rely on
            // reLaunchRecycler to show their changes.
            mRecyclerViewList = new DatabaseMethods(getContext()).updateRecyclerViewList(mTabName);
            updateUI(mRecyclerViewList);
        } else if(requestCode == new StringMethods().getREQUEST_REMINDER()) {
            Object[] tempResults = (Object[]) data.getSerializableExtra(new StringMethods().getEXTRA_DATA());
            int pos = (int) tempResults[0];
            mTabName = (String)tempResults[1];
            long reminderCal = (long)tempResults[2];
            String text;
            if(tempResults[3] != null) {
                text = (String) tempResults[3];
            } else {
                text = "";
            }
            String uriString;
            if(tempResults[4] != null) {
                uriString = (String) tempResults[4];
            } else {
                uriString = "";
            }
            String isImage;
            if(tempResults[5] != null) {
                isImage = (String) tempResults[5];
            } else {
                isImage = "Y";
            }
            String radioRepeat;
            if(tempResults[6] != null) {
                radioRepeat = (String) tempResults[6];
            } else {
                radioRepeat = "";
            }
            int sunChecked = 0;
            if(tempResults[7] != null) {
                sunChecked = (int)tempResults[7];
            }
            int monChecked = 0;
            if(tempResults[8] != null) {
                monChecked = (int)tempResults[8];
            }
            int tueChecked = 0;
            if(tempResults[9] != null) {
                tueChecked = (int)tempResults[9];
            }
            int wedChecked = 0;
            if(tempResults[10] != null) {
                wedChecked = (int)tempResults[10];
            }
            int thurChecked = 0;
            if(tempResults[11] != null) {
                thurChecked = (int)tempResults[11];
            }
            int friChecked = 0;
            if(tempResults[12] != null) {
                friChecked = (int)tempResults[12];
            }
            int satChecked = 0;
            if(tempResults[13] != null) {
                satChecked = (int)tempResults[13];
            }
            String remAck = "N";
            if(tempResults[14] != null) {
                remAck = (String) tempResults[14];
            }
            String isFav = "N";
            if(tempResults[15] != null) {
                isFav = (String) tempResults[15];
            }
            String interval = new StringMethods().getREPEAT_DAY();
            if (tempResults[16] != null) {
                interval = (String)tempResults[16];
            }
            int intervalFreq = 0;
            if (tempResults[17] != null) {
                intervalFreq = (int)tempResults[17];
            }

            // The same sequence as ACTION_SAVE_REMINDER: cancel the old alarm and notifications,
            // overwrite the fields, persist, then schedule the next alarm.
            DashboardElement tElement1 = mRecyclerViewList.get(pos);
            new ReminderMethods(getContext()).cancelReminder(tElement1, true);
            removeNotifications(tElement1.getID());
            tElement1.setCalendar(reminderCal);
            tElement1.setRadioRepeat(radioRepeat);
            tElement1.setNote(text);
            tElement1.setSun(sunChecked);
            tElement1.setMon(monChecked);
            tElement1.setTue(tueChecked);
            tElement1.setWed(wedChecked);
            tElement1.setThur(thurChecked);
            tElement1.setFri(friChecked);
            tElement1.setSat(satChecked);
            tElement1.setRemAck("N");
            tElement1.setIsFav(isFav);
            tElement1.setInterval(interval);
            tElement1.setIntervalFreq(intervalFreq);
            new DatabaseMethods(getContext()).updateDatabaseElement(tElement1);
            new ReminderMethods(getContext()).setNextAlarm(tElement1);
            mAdapter.notifyItemChanged(pos);
            reLaunchRecycler();
            Toast.makeText(getContext(), "Reminder Saved!", Toast.LENGTH_SHORT).show();
        } else if(requestCode == new StringMethods().getREQUEST_REPEAT()) {
            Object[] tempResults = (Object[]) data.getSerializableExtra(new StringMethods().getEXTRA_DATA());
            int pos = (int) tempResults[0];
            mTabName = (String)tempResults[1];
            long reminderCal = (long)tempResults[2];
            String text;
            if(tempResults[3] != null) {
                text = (String) tempResults[3];
            } else {
                text = "";
            }
            String uriString;
            if(tempResults[4] != null) {
                uriString = (String) tempResults[4];
            } else {
                uriString = "";
            }
            String isImage;
            if(tempResults[5] != null) {
                isImage = (String) tempResults[5];
            } else {
                isImage = "Y";
            }
            String radioRepeat;
            if(tempResults[6] != null) {
                radioRepeat = (String) tempResults[6];
            } else {
                radioRepeat = "";
            }
            int sunChecked = 0;
            if(tempResults[7] != null) {
                sunChecked = (int)tempResults[7];
            }
            int monChecked = 0;
            if(tempResults[8] != null) {
                monChecked = (int)tempResults[8];
            }
            int tueChecked = 0;
            if(tempResults[9] != null) {
                tueChecked = (int)tempResults[9];
            }
            int wedChecked = 0;
            if(tempResults[10] != null) {
                wedChecked = (int)tempResults[10];
            }
            int thurChecked = 0;
            if(tempResults[11] != null) {
                thurChecked = (int)tempResults[11];
            }
            int friChecked = 0;
            if(tempResults[12] != null) {
                friChecked = (int)tempResults[12];
            }
            int satChecked = 0;
            if(tempResults[13] != null) {
                satChecked = (int)tempResults[13];
            }
            String remAck = "N";
            if(tempResults[14] != null) {
                remAck = (String) tempResults[14];
            }
            String isFav = "N";
            if(tempResults[15] != null) {
                isFav = (String) tempResults[15];
            }
            String interval = new StringMethods().getREPEAT_DAY();
            if (tempResults[16] != null) {
                interval = (String)tempResults[16];
            }
            int intervalFreq = 0;
            if (tempResults[17] != null) {
                intervalFreq = (int)tempResults[17];
            }

            // The element is taken from the current list at the returned position, so a list
            // reordered or filtered after the dialog opened would point at another element.
            DashboardElement tElement1 = mRecyclerViewList.get(pos);
            new ReminderMethods(getContext()).cancelReminder(tElement1, true);
            removeNotifications(tElement1.getID());
            tElement1.setCalendar(reminderCal);
            tElement1.setRadioRepeat(radioRepeat);
            tElement1.setNote(text);
            tElement1.setSun(sunChecked);
            tElement1.setMon(monChecked);
            tElement1.setTue(tueChecked);
            tElement1.setWed(wedChecked);
            tElement1.setThur(thurChecked);
            tElement1.setFri(friChecked);
            tElement1.setSat(satChecked);
            tElement1.setRemAck("N");
            tElement1.setIsFav(isFav);
            tElement1.setInterval(interval);
            tElement1.setIntervalFreq(intervalFreq);
            new DatabaseMethods(getContext()).updateDatabaseElement(tElement1);
            new ReminderMethods(getContext()).setNextAlarm(tElement1);
            mAdapter.notifyItemChanged(pos);
            reLaunchRecycler();
            Toast.makeText(getContext(), "Repeat Saved!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method removes the notifications associated with the id passed in
     * using the notification IDs derived from it.
     *
     * @param elemID as long, the element identifier.
     * @return void
     */
    public void removeNotifications(long elemID) {
        // Each element owns a block of notification IDs, its ID times ten plus 0 to 8. For
        // example, element 7 cancels 70 through 78, and 79 is never cancelled. The (int) cast
        // keeps only the low 32 bits of each product.
        int[] requestCodes = new int[]{(int)(elemID * 10), (int)(elemID * 10 + 1), (int)(elemID * 10 + 2),
                (int)(elemID * 10 + 3), (int)(elemID * 10 + 4), (int)(elemID * 10 + 5), (int)(elemID * 10 + 6),
                (int)(elemID * 10 + 7), (int)(elemID * 10 + 8)};
        // getActivity() is used, so this must run while the fragment is attached.
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int req : requestCodes) {
            manager.cancel(req);
        }
    }

    /**
     * This method replaces this fragment with a fresh instance for the same tab.
     *
     * @return void
     */
    public void reLaunchRecycler() {
        // Clears the add-element setting first, so onCreateView of the replacement does not open
        // the new-element dialog again.
        new DatabaseMethods(getContext()).updateDatabaseSetting(new StringMethods().getADDELEMENT_SETTING(), String.valueOf(false));
        // The new instance carries only the tab name. Any reminder to scroll to and the search
        // text are dropped, and the full tab is shown again. A gallery left on the back stack is
        // popped first, so Back does not bring an old list back over the new one.
        getFragmentManager().popBackStack();
        // commit() only schedules the replacement, so the calling code keeps running on this
        // instance after the call returns.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, newInstance(new Object[] {mTabName, null, null}))
                .commit();
    }

    /**
     * This method deletes the element from the database if it does not repeat.
     *
     * @param elem as DashboardElement, the element to evaluate.
     * @return void
     */
    public void evaluateAndDeleteElement(DashboardElement elem) {
        // Elements for which noRepeat() is false are always kept.
        if(elem.noRepeat()) {
            new DatabaseMethods(getContext()).deleteDatabaseElement(elem);
        }
    }

    /**
     * This method launches the data input dialog fragment for this fragment.
     *
     * @param obj as Object[], array with data passed to the dialog fragment.
     * @return void
     */
    private void callDialogFragment(Object[] obj) {
        FragmentManager manager = getFragmentManager();
        dialog = FabDialogFragment.newInstance(obj);
        // The request code chosen here is the one onActivityResult uses to route this dialog's
        // result.
        dialog.setTargetFragment(RecyclerViewFragment.this, new StringMethods().getREQUEST_DATA());
        dialog.show(manager, DIALOG_DATE);
    }

    /**
     * This method inflates the fragment recycler view with the data passed via data parameter.
     *
     * @param data as List of DashboardElements, data used to inflate the recycler view
     * elements.
     * @return void
     */
    private void updateUI(List<DashboardElement> data) {
        // The list passed in is sorted in place, so the caller's list, usually mRecyclerViewList
        // itself, is reordered too; every position later handed to a dialog is a position in this
        // order.
        Comparator<DashboardElement> cd = DashboardElement.getComparator(DashboardElement.SortParameter.REMIND_ACK_DESCENDING
                , DashboardElement.SortParameter.FAVORITE_DESCENDING
                , DashboardElement.SortParameter.NEXT_REMIND_ASCENDING
                , DashboardElement.SortParameter.DATE_DESCENDING);

        Collections.sort(data, cd);
        // A new adapter is made on every call, and it holds a reference to this list rather than a
        // copy.
        mAdapter = new ElementAdapter(data);
        mRecyclerView.setAdapter(mAdapter);
        // A pending reminder ID also applies after every filter pass, since publishResults calls
        // this method.
        if(mReminderID != -1) {
            int pos = getReminderElemPos(mReminderID);
            mRecyclerView.scrollToPosition(pos);
            mAdapter.notifyDataSetChanged();
        } else {
            mRecyclerView.scrollToPosition(0);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This method updates the fragment recycler view upon adding a favorite.
     *
     * @param elemID as long, identifier of the element that was changed.
     * @return void
     */
    private void updateUIFav(long elemID) {
        Comparator<DashboardElement> cd = DashboardElement.getComparator(DashboardElement.SortParameter.REMIND_ACK_DESCENDING
                , DashboardElement.SortParameter.FAVORITE_DESCENDING
                , DashboardElement.SortParameter.NEXT_REMIND_ASCENDING
                , DashboardElement.SortParameter.DATE_DESCENDING);

        // The adapter holds this same list object, so sorting it in place reorders the cards and
        // notifyDataSetChanged is enough without a new adapter. After a favorite is toggled, the
        // element moves to its new sorted place and the list scrolls there.
        Collections.sort(mRecyclerViewList, cd);
        mRecyclerView.scrollToPosition(getFavElemPos(elemID));
        mAdapter.notifyDataSetChanged();

    }

    /**
     * This method returns the element requested.
     *
     * @param position as int, position in the recycler view of the requested element.
     * @return element as DashboardElement.
     */
    public DashboardElement getElement(int position) {
        // Null is returned for a missing or empty list; any other position outside the list range
        // makes List.get throw.
        return mRecyclerViewList == null ? null : mRecyclerViewList.size() == 0 ? null : mRecyclerViewList.get(position);
    }

    /**
     * This method generates a thumbnail for any videos present.
     *
     * @param path as String, path to location where the video is located.
     * @return bitmap, video thumbnail.
     */
    public Bitmap createVideoThumbNail(String path) {
        // MICRO_KIND asks MediaStore for its smallest thumbnail size.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        return bMap;
    }

    /**
     * This method saves this current tab in a text file and calls the send via
     * email method to send the saved file.
     *
     * @return void
     */
    public void saveTotxt() {
        // Builds one line per element, numbered from 1: the created date, the note, and the next
        // reminder, which is left empty when the reminder time is 0. The separators differ: ",
        // Created Date: " has a space, while ",Note: " and ",Next Reminder: " do not.
        String data = "";
        int i = 1;
        for (DashboardElement tElem : mRecyclerViewList) {
            Calendar tempC = Calendar.getInstance();
            tempC.setTimeInMillis(tElem.getCalendar());
            // The date format is built per element; both dates use the month/day/year, 12-hour
            // pattern.
            String s = tElem.getCalendar() != 0 ? new SimpleDateFormat("MM/dd/yyyy h:mm a").format(tempC.getTime()) : "";
            data = data + i + ", Created Date: " + new SimpleDateFormat("MM/dd/yyyy h:mm a").format(tElem.getDate()) +
                    ",Note: " + tElem.getNote() + ",Next Reminder: " + s + "\n";
            i++;
        }
        // Old exports are deleted before the new file is created, so at most one export made here
        // stays in the files directory.
        removeOldtxts();
        File txtFile = gettxtfile();
        // Sharing happens only after the write succeeds; an IOException is logged and no share is
        // offered.
        try {
            txtFile.createNewFile();
            // write the bytes in file
            FileOutputStream fOut = new FileOutputStream(txtFile);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
            myOutWriter.append(data);
            myOutWriter.close();
            fOut.flush();
            fOut.close();
            ShareViaEmail(txtFile);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * This method offers all eligible email apps to handle
     * the file attachment (text file with data from this tab).
     *
     * @param txtfile as File, text file to be attached to the email
     * @return void
     */
    private void ShareViaEmail(File txtfile) {
        try {
            boolean isIntentSafe = true;
            String fileName = txtfile.getName();
            // ACTION_SENDTO with a mailto: data uri limits the match to email apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
            // The file is shared as a FileProvider content uri under this authority string rather
            // than as a file path.
            Uri uri = FileProvider.getUriForFile(getContext(), "com.calranix.easydash.fileprovider", txtfile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "The tab is exported to attached txt file.");
            intent.setData(Uri.parse("mailto:"));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Every app that can handle the intent is granted read and write access to the uri, so
            // whichever one the user picks can open the attachment.
            List<ResolveInfo> activities = getContext().getPackageManager()
                    .queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            isIntentSafe = activities.size() > 0;
            for (ResolveInfo activity : activities) {
                getActivity().grantUriPermission(activity.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().grantUriPermission(activity.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // When no email app resolves, a toast explains this instead of starting an empty
            // chooser; any other exception is only logged at debug level.
            if(isIntentSafe) {
                Intent chooser = Intent.createChooser(intent, "Share this file with");

                startActivity(chooser);
            } else {
                Toast.makeText(getContext(), "Cannot Email! Make sure an email app exists and has storage permissions.", Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e) {
            Log.d("RecyclerViewFragment", "ShareViaEmail: " + e);
        }
    }

    /**
     * This method returns the text file in the app files directory used to export this tab.
     *
     * @return File, named after the tab and the current time.
     */
    public File gettxtfile() {
        // The name is the tab name, an underscore, the month, day and year, an underscore, then
        // the 12-hour hour without padding, minutes and seconds, with a .txt extension, placed in
        // the app's private files directory.
        String fileName = mTabName + "_" + new SimpleDateFormat("MMddyyyy_hmmss").format(Calendar.getInstance().getTime()) + ".txt";
        File filesDir = getContext().getFilesDir();
        return new File(filesDir, fileName);
    }

    /**
     * This method removes temporary txt files created.
     *
     * @return void
     */
    public void removeOldtxts() {
        File filesDir = getContext().getFilesDir();
        // Any file whose lower-cased name contains "txt" anywhere is deleted, not just names
        // ending in ".txt". Each delete is wrapped on its own, so one failure does not stop the
        // loop.
        File[] fileList = filesDir.listFiles();
        for (File f : fileList) {
            try {
                if (f.exists() && (f.getName().toLowerCase().contains("txt"))) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * This method creates the reminder dialog fragment.
     *
     * @param obj as Object[], array passed to this dialog fragment
     * @return void
     */
    private void callReminderDialogFrag(Object[] obj) {
        FragmentManager manager = getFragmentManager();
        mReminderFrag = ReminderDialogFragment.newInstance(obj);
        // Results from this dialog come back under the reminder request code and are handled by
        // the reminder branch of onActivityResult.
        mReminderFrag.setTargetFragment(RecyclerViewFragment.this, new StringMethods().getREQUEST_REMINDER());
        mReminderFrag.show(manager, new StringMethods().getDIALOG_DATE());
    }

    /**
     * This method creates the Repeat dialog fragment.
     *
     * @param obj as Object[], array passed to this dialog fragment
     * @return void
     */
    private void callRepeatDialogFrag(Object[] obj) {
        FragmentManager manager = getFragmentManager();
        mRepeatFrag = RepeatDialogFragment.newInstance(obj);
        // Results from this dialog come back under the repeat request code and are handled by the
        // repeat branch of onActivityResult.
        mRepeatFrag.setTargetFragment(RecyclerViewFragment.this, new StringMethods().getREQUEST_REPEAT());
        mRepeatFrag.show(manager, new StringMethods().getDIALOG_DATE());
    }

    /**
     * This method records the current view as not visible.
     *
     * @return void
     */
    @Override
    public void onPause() {
        // The visibility setting is written as "N" before the superclass pause runs.
        new DatabaseMethods(getContext()).updateDatabaseSetting(new StringMethods().getVISIBLE_SETTING(), "N");
        super.onPause();
    }

    /**
     * This method records the current view as visible.
     *
     * @return void
     */
    @Override
    public void onResume() {
        // The visibility setting is written as "Y" before the superclass resume runs.
        new DatabaseMethods(getContext()).updateDatabaseSetting(new StringMethods().getVISIBLE_SETTING(), "Y");
        super.onResume();
    }

    /**
     * Adapter over the list given at construction, kept by reference, with a filter that matches
     * the search text against each element's note and its displayed reminder text.
     */
    private class ElementAdapter extends RecyclerView.Adapter<ElementViewHolder> implements Filterable {
        private List<DashboardElement> mElements;
        private List<DashboardElement> mFilteredList;

        public ElementAdapter(List<DashboardElement> elements) {
            mElements = elements;
        }

        @Override
        public ElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new ElementViewHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(ElementViewHolder holder, int position) {
            // The position is passed to bind together with the element at that position in
            // mElements.
            DashboardElement tempE = mElements.get(position);
            holder.bind(tempE, position);
        }

        @Override
        public int getItemCount() {
            return mElements.size();
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made on each call; its results are applied by rebuilding the whole
            // adapter through updateUI.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Matching ignores case because both the query and the texts searched are
                    // lower-cased; an empty query keeps the full list.
                    String charString = charSequence.toString().toLowerCase();
                    if (charString.isEmpty()) {
                        mFilteredList = mElements;
                    } else {
                        List<DashboardElement> filteredList = new ArrayList<>();
                        for (DashboardElement tElem : mElements) {
                            // The reminder text is built with the same day bounds as bind, but the
                            // labels carry a colon and the date, so a query like "tomorrow"
                            // matches an element due tomorrow at 9:00, whose text reads "Tomorrow:
                            // " followed by its month, day and 9:00 AM. mNow is the time of the
                            // latest bind.
                            Calendar tempC = Calendar.getInstance();
                            tempC.setTimeInMillis(tElem.getCalendar());
                            String cal = "";
                            if(tElem.getCalendar() != 0) {
                                if (tempC.before(mNow)) {
                                    cal = new SimpleDateFormat("MMM dd h:mm a").format(tempC.getTime());
                                } else if (tempC.after(todayStart) && tempC.before(todayEnd)) {
                                    cal = "Today: " + new SimpleDateFormat("MMM dd h:mm a").format(tempC.getTime());
                                } else if (tempC.after(todayEnd) && tempC.before(tomorrowEnd)) {
                                    cal = "Tomorrow: " + new SimpleDateFormat("MMM dd h:mm a").format(tempC.getTime());
                                } else {
                                    cal = new SimpleDateFormat("EEE MMM dd, yyyy h:mm a").format(tempC.getTime());
                                }
                            }
                            // A reminder time of 0 leaves the text empty, so those elements can
                            // match only by their note.
                            if ((tElem.getNote().toLowerCase().contains(charString)) || (cal.toLowerCase().contains(charString))) {
                                filteredList.add(tElem);
                            }
                        }

                        mFilteredList = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = mFilteredList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The filtered list becomes the shared list, so later position lookups and
                    // dialog results index into the filtered subset; updateUI then sorts it and
                    // gives it a new adapter.
                    mFilteredList = (List<DashboardElement>) filterResults.values;
                    mRecyclerViewList = mFilteredList;
                    updateUI(mFilteredList);
                }
            };
        }
    }

    /**
     * Holds one card; its layout comes from mRecyclerViewLayout, and five of its views send clicks
     * to onClick, which tells them apart by the tags set in bind.
     */
    private class ElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private DashboardElement mElement;
        private TextView mNoteTextView;
        private TextView mReminderTextView;
        private ImageView mImageView, mFavImageView, mReminderImageView, mRepeatImageView;

        public ElementViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(mRecyclerLayout, parent, false));
            mNoteTextView = (TextView) itemView.findViewById(R.id.noteTextView);
            mReminderTextView = (TextView) itemView.findViewById(R.id.nextReminderTextView);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            mReminderImageView = (ImageView) itemView.findViewById(R.id.reminderImageView);
            mFavImageView = (ImageView) itemView.findViewById(R.id.FavoriteImageView);
            mRepeatImageView = (ImageView) itemView.findViewById(R.id.repeatImageView);

            // These five views share onClick, which branches on the tags 1 to 5 assigned in bind.
            mNoteTextView.setOnClickListener(this);
            mImageView.setOnClickListener(this);
            mFavImageView.setOnClickListener(this);
            mReminderImageView.setOnClickListener(this);
            mRepeatImageView.setOnClickListener(this);


            // Taps on the note container and on the card body open the element dialog like tag 1,
            // but without clearing the element's notifications first.
            LinearLayout noteLayout = (LinearLayout)itemView.findViewById(R.id.RecTextViewLayout);
            noteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, so it reflects
                    // any reordering since the card was bound.
                    int pos = getAdapterPosition();
                    DashboardElement clickedElement = getElement(pos);
                    callDialogFragment(new Object[] {pos, mTabName, clickedElement.getCalendar(), clickedElement.getNote(),
                            clickedElement.getUriString(), clickedElement.getIsImage(), clickedElement.getRadioRepeat(), clickedElement.getSun(),
                            clickedElement.getMon(), clickedElement.getTue(), clickedElement.getWed(), clickedElement.getThur(), clickedElement.getFri(),
                            clickedElement.getSat(), clickedElement.getRemAck(), clickedElement.getIsFav(), clickedElement.getInterval(), clickedElement.getIntervalFreq()});
                }
            });

            LinearLayout cardViewLinearLayout = (LinearLayout)itemView.findViewById(R.id.cardviewlinearlayout);
            cardViewLinearLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    DashboardElement clickedElement = getElement(pos);
                    callDialogFragment(new Object[] {pos, mTabName, clickedElement.getCalendar(), clickedElement.getNote(),
                            clickedElement.getUriString(), clickedElement.getIsImage(), clickedElement.getRadioRepeat(), clickedElement.getSun(),
                            clickedElement.getMon(), clickedElement.getTue(), clickedElement.getWed(), clickedElement.getThur(), clickedElement.getFri(),
                            clickedElement.getSat(), clickedElement.getRemAck(), clickedElement.getIsFav(), clickedElement.getInterval(), clickedElement.getIntervalFreq()});
                }
            });
        }

        public void bind(DashboardElement element, int position) {
            mElement = element;
            mNoteTextView.setText(mElement.getNote());
            // mNow is refreshed on every bind and is also read by the search filter.
            mNow = Calendar.getInstance();
            Boolean red = false;

            if(mElement.getCalendar() != 0) {
                Calendar tCal = Calendar.getInstance();
                tCal.setTimeInMillis(mElement.getCalendar());
                mReminderTextView.setVisibility(View.VISIBLE);

                // The past check comes first, so a time earlier today shows its date rather than
                // "Today". For example, at 15:00 a reminder today at 09:00 shows its month, day
                // and 9:00 AM and is marked red, while one at 20:00 shows "Today" and then " 8:00
                // PM", with two spaces because the pattern starts with a space.
                if(tCal.before(mNow)) {
                    mReminderTextView.setText(new SimpleDateFormat("MMM dd h:mm a").format(tCal.getTime()));
                } else if(tCal.after(todayStart) && tCal.before(todayEnd)) {
                    mReminderTextView.setText("Today " + new SimpleDateFormat(" h:mm a").format(tCal.getTime()));
                } else if(tCal.after(todayEnd) && tCal.before(tomorrowEnd)) {
                    mReminderTextView.setText("Tomorrow " + new SimpleDateFormat(" h:mm a").format(tCal.getTime()));
                } else {
                    mReminderTextView.setText(new SimpleDateFormat("EEE MMM dd, yyyy h:mm a").format(tCal.getTime()));
                }
                if (tCal.before(mNow)) {
                    red = true;
                }
            } else {
                mReminderTextView.setText("");
                mReminderTextView.setVisibility(View.GONE);
            }

            // The note turns the accent color when the element is acknowledged ("Y") or its time
            // has passed. A time that has passed implies a time other than 0, so "Reminder is
            // due." can only appear for an acknowledged element with no repeat and a time of 0.
            if(element.getRemAck().equalsIgnoreCase("Y") || red) {
                mNoteTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                if(element.noRepeat() && (element.getCalendar() == 0)) {
                    mReminderTextView.setVisibility(View.VISIBLE);
                    mReminderTextView.setText("Reminder is due.");
                }
            } else {
                mNoteTextView.setTextColor(Color.BLACK);
            }

            // A generic media icon is shown only when the uri's path exists as a file; a uri whose
            // file is missing hides the icon.
            if(mElement.getUriString().equalsIgnoreCase("")) {
                mImageView.setVisibility(View.GONE);
            } else {
                Uri tempUri = Uri.parse(mElement.getUriString());
                File imgFile = new File(tempUri.getPath());
                if(imgFile.exists()) {
                    mImageView.setImageResource(R.drawable.ic_has_image);
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                }
            }
            // The reminder icon needs a time other than 0, and the repeat icon also needs
            // noRepeat() to be false.
            if(mElement.getCalendar() == 0) {
                mReminderImageView.setVisibility(View.GONE);
                mRepeatImageView.setVisibility(View.GONE);
            } else{
                mReminderImageView.setVisibility(View.VISIBLE);
                if (!(mElement.noRepeat())) {
                    mRepeatImageView.setVisibility(View.VISIBLE);
                } else {
                    mRepeatImageView.setVisibility(View.GONE);
                }
            }
            if(mElement.getIsFav().equalsIgnoreCase("Y")) {
                mFavImageView.setImageResource(R.drawable.ic_action_favorite_selected_color);
            } else {
                mFavImageView.setImageResource(R.drawable.ic_action_favorite);
            }
            // The tags are reset on every bind and stored as Integer; onClick unboxes them with an
            // int cast.
            mNoteTextView.setTag(1);
            mImageView.setTag(2);
            mFavImageView.setTag(3);
            mReminderImageView.setTag(4);
            mRepeatImageView.setTag(5);
        }

        @Override
        public void onClick(View v) {
            // Every tagged branch below clears the element's notifications before acting.
            int pos = getAdapterPosition();
            mAdapterPos = getAdapterPosition();
            DashboardElement clickedElement = getElement(pos);
            long elemID = clickedElement.getID();
            if(v.getTag() != null) {
                if ((int) v.getTag() == 1) {
                    removeNotifications(elemID);
                    callDialogFragment(new Object[]{pos, mTabName, clickedElement.getCalendar(), clickedElement.getNote(),
                            clickedElement.getUriString(), clickedElement.getIsImage(), clickedElement.getRadioRepeat(), clickedElement.getSun(),
                            clickedElement.getMon(), clickedElement.getTue(), clickedElement.getWed(), clickedElement.getThur(), clickedElement.getFri(),
                            clickedElement.getSat(), clickedElement.getRemAck(), clickedElement.getIsFav(), clickedElement.getInterval(), clickedElement.getIntervalFreq()});
                } else if ((int) v.getTag() == 2) {
                    removeNotifications(elemID);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //turns off the StrictMode check so a file uri can be passed to the viewer app;
                        // where it stays on, the file uri would throw on the way out, so nothing is sent
                        try {
                            // The StrictMode method is looked up by name at run time and invoked
                            // with a null receiver because it is static.
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    // The media flag picks the MIME type: "Y" in any case opens the uri as an
                    // image, and any other value opens it as a video.
                    if (clickedElement.getIsImage().equalsIgnoreCase("Y")) {
                        intent.setDataAndType(Uri.parse(clickedElement.getUriString()), "image/*");
                    } else {
                        intent.setDataAndType(Uri.parse(clickedElement.getUriString()), "video/*");
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    boolean isIntentSafe;
                    List<ResolveInfo> activities = getContext().getPackageManager()
                            .queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                    // When no app can show the media, the tap does nothing, with no message.
                    isIntentSafe = activities.size() > 0;
                    if (isIntentSafe == true) {
                        Intent chooser = Intent.createChooser(intent, "See Media");
                        startActivity(chooser);
                    }

                } else if ((int) v.getTag() == 3) {
                    removeNotifications(elemID);
                    // Only "N", in any case, becomes "Y"; any other value becomes "N". The change
                    // is saved before updateUIFav re-sorts the list and scrolls to the element.
                    clickedElement.setIsFav(clickedElement.getIsFav().equalsIgnoreCase("N") ? "Y" : "N");
                    new DatabaseMethods(getContext()).updateDatabaseElement(clickedElement);
                    updateUIFav(clickedElement.getID());
                } else if ((int)v.getTag() == 4) {
                    removeNotifications(elemID);
                    // Opens the reminder dialog, whose result comes back through the reminder
                    // branch of onActivityResult.
                    callReminderDialogFrag(new Object[] {pos, mTabName, clickedElement.getCalendar(), clickedElement.getNote(),
                            clickedElement.getUriString(), clickedElement.getIsImage(), clickedElement.getRadioRepeat(), clickedElement.getSun(),
                            clickedElement.getMon(), clickedElement.getTue(), clickedElement.getWed(), clickedElement.getThur(), clickedElement.getFri(),
                            clickedElement.getSat(), clickedElement.getRemAck(), clickedElement.getIsFav(), clickedElement.getInterval(), clickedElement.getIntervalFreq()});
                } else if ((int)v.getTag() == 5) {
                    removeNotifications(elemID);
                    // Opens the repeat dialog, whose result comes back through the repeat branch
                    // of onActivityResult.
                    callRepeatDialogFrag(new Object[] {pos, mTabName, clickedElement.getCalendar(), clickedElement.getNote(),
                            clickedElement.getUriString(), clickedElement.getIsImage(), clickedElement.getRadioRepeat(), clickedElement.getSun(),
                            clickedElement.getMon(), clickedElement.getTue(), clickedElement.getWed(), clickedElement.getThur(), clickedElement.getFri(),
                            clickedElement.getSat(), clickedElement.getRemAck(), clickedElement.getIsFav(), clickedElement.getInterval(), clickedElement.getIntervalFreq()});
                }
            }
        }
    }
}
