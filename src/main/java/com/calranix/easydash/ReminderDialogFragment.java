/*
 * Shows a dialog for picking a reminder's date and time, with minutes in five-minute steps, for
 * one dashboard item. An 18-element Object[] of the item's fields comes in through the arguments,
 * is unpacked into fields, and is sent back in the same order to the target fragment's
 * onActivityResult when Save is pressed. Add Repeat passes the same array to RepeatDialogFragment.
 * That dialog's OK result comes back through onActivityResult and overwrites only the repeat
 * fields. The date label reads "Today" or "Tomorrow" by comparing the picked date against three
 * day-boundary calendars built when the dialog is created.
 */
package com.calranix.easydash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReminderDialogFragment extends DialogFragment {
    private int mPos;
    private String mTabName = "";
    private long mCurrentCal;

    private String mNoteText;
    private String mUriString;
    private String mIsImage;

    private String mRadioRepeat;
    private int mSunChecked;
    private int mMonChecked;
    private int mTueChecked;
    private int mWedChecked;
    private int mThurChecked;
    private int mFriChecked;
    private int mSatChecked;
    private String mRemAck;
    private String mIsFav;
    private String mInterval;
    private int mIntervalFreq;

    private static final int INTERVAL = 5;
    Calendar todayStart;
    Calendar todayEnd;
    Calendar tomorrowEnd;
    private NumberPicker minutePicker = null;
    /**
     * Two-digit minute labels for the minute spinner, so 5 becomes "05".
     */
    DecimalFormat FORMATTER = new DecimalFormat("00");
    RepeatDialogFragment mRepeatFrag;

    /**
     * Set when the repeat dialog is opened, and never cleared in this class; onPause reads it to
     * decide whether to dismiss.
     */
    private boolean repeatFragCalled = false;


    /**
     * The array's index order must match what onCreateDialog reads: 0 position, 1 tab name, 2 time
     * in millis (a Long), 3 note, 4 URI, 5 image flag, 6 repeat mode, 7-13 Sunday to Saturday
     * flags, 14 acknowledgement, 15 favourite, 16 interval unit, 17 interval count.
     */
    public static ReminderDialogFragment newInstance(Object[] arr) {

        Bundle args = new Bundle();
        args.putSerializable(new StringMethods().getARG_DATA(), arr);

        ReminderDialogFragment fragment = new ReminderDialogFragment();
        // Back and outside touches do not close the dialog, so only the save and cancel buttons
        // end it.
        fragment.setCancelable(false);

        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment instance, and so its unpacked fields, across configuration changes.
        setRetainInstance(true);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reminder_date_picker_layout);

        todayEnd = Calendar.getInstance();
        todayEnd.add(Calendar.DAY_OF_MONTH, 0);
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);

        // todayStart is the last millisecond of yesterday, so "after todayStart and before
        // todayEnd" means any time today, and "after todayEnd and before tomorrowEnd" means
        // tomorrow.
        todayStart = Calendar.getInstance();
        todayStart.add(Calendar.DAY_OF_MONTH, -1);
        todayStart.set(Calendar.HOUR_OF_DAY, 23);
        todayStart.set(Calendar.MINUTE, 59);
        todayStart.set(Calendar.SECOND, 59);
        todayStart.set(Calendar.MILLISECOND, 999);

        tomorrowEnd = Calendar.getInstance();
        tomorrowEnd.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowEnd.set(Calendar.HOUR_OF_DAY, 23);
        tomorrowEnd.set(Calendar.MINUTE, 59);
        tomorrowEnd.set(Calendar.SECOND, 59);
        tomorrowEnd.set(Calendar.MILLISECOND, 999);

        Object[] data = (Object[]) getArguments()
                .getSerializable(new StringMethods().getARG_DATA());
        mPos = (int) data[0];
        mTabName = (String) data[1];
        // The boxed cast needs a Long at index 2; an Integer there throws ClassCastException.
        mCurrentCal = (Long) data[2];
        mNoteText = (String) data[3];
        mUriString = (String) data[4];
        mIsImage = (String) data[5];

        mRadioRepeat = (String) data[6];
        mSunChecked = (int) data[7];
        mMonChecked = (int) data[8];
        mTueChecked = (int) data[9];
        mWedChecked = (int) data[10];
        mThurChecked = (int) data[11];
        mFriChecked = (int) data[12];
        mSatChecked = (int) data[13];
        mRemAck = (String) data[14];
        mIsFav = (String) data[15];
        mInterval = (String) data[16];
        mIntervalFreq = (int) data[17];

        final DatePicker datePicker = (DatePicker) dialog
                .findViewById(R.id.reminderDatePicker);

        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.reminderTimePicker);

        Button addRepeat = (Button) dialog.findViewById(R.id.addRepeatButton);
        ImageButton saveReminder = (ImageButton) dialog.findViewById(R.id.saveReminderButton);
        ImageButton cancelReminder = (ImageButton) dialog.findViewById(R.id.cancelReminderButton);

        final TextView pickerTextView = (TextView) dialog.findViewById(R.id.pickerDateTextView);

        // 0 means no reminder time yet, so the default is now rounded up to the next multiple of
        // five minutes. At 10:37, ceil(37/5)=8 gives 40. At 10:57, ceil gives 12, and minute 60
        // rolls over to 11:00 on the lenient Calendar.
        if (mCurrentCal == 0) {
            Calendar tCal = Calendar.getInstance();
            tCal.set(Calendar.MINUTE, (int) (Math.ceil(tCal.get(Calendar.MINUTE) / (double)
                    INTERVAL) * INTERVAL));
            mCurrentCal = tCal.getTimeInMillis();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mCurrentCal);

        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int hour = cal.get(Calendar.HOUR_OF_DAY);
        final int min = cal.get(Calendar.MINUTE);
        // Keeps the current time of day with the picked date, so it falls between the boundaries
        // of its day. The date listener below mutates this same object.
        final Calendar tempCal = Calendar.getInstance();
        tempCal.set(Calendar.YEAR, year);
        tempCal.set(Calendar.MONTH, month);
        tempCal.set(Calendar.DAY_OF_MONTH, day);
        if (tempCal.after(todayStart) && tempCal.before(todayEnd)) {
            pickerTextView.setText("Today "
                    + new SimpleDateFormat("EEE MMM dd, yyyy").format(tempCal.getTime()));
        } else if (tempCal.after(todayEnd) && tempCal.before(tomorrowEnd)) {
            pickerTextView.setText("Tomorrow "
                    + new SimpleDateFormat("EEE MMM dd, yyyy").format(tempCal.getTime()));
        } else {
            pickerTextView.setText(new SimpleDateFormat("EEE MMM dd, yyyy").format(tempCal.getTime()));
        }
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                tempCal.set(Calendar.YEAR, year);
                tempCal.set(Calendar.MONTH, monthOfYear);
                tempCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (tempCal.after(todayStart) && tempCal.before(todayEnd)) {
                    pickerTextView.setText("Today "
                            + new SimpleDateFormat("EEE MMM dd, yyyy").format(tempCal.getTime()));
                } else if (tempCal.after(todayEnd) && tempCal.before(tomorrowEnd)) {
                    pickerTextView.setText("Tomorrow "
                            + new SimpleDateFormat("EEE MMM dd, yyyy").format(tempCal.getTime()));
                } else {
                    pickerTextView.setText(
                            new SimpleDateFormat("EEE MMM dd, yyyy").format(tempCal.getTime()));
                }
            }
        });

        // Looks up the TimePicker's internal minute spinner by its system id; it is null or of
        // another type when the picker has no spinner, and the code then falls back to the
        // picker's own minute.
        View minute = timePicker.findViewById(
                Resources.getSystem().getIdentifier("minute", "id", "android"));

        // With INTERVAL 5 this gives 12 labels, "00" to "55". The max value 11 below and the
        // literal 5 in the labels only match this count while INTERVAL is 5.
        final String[] displayedValues = new String[INTERVAL * 12 / 5];
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = FORMATTER.format(i * 5);
        }

        if (minute != null && minute instanceof NumberPicker) {
            minutePicker = (NumberPicker) minute;
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(11);
            minutePicker.setDisplayedValues(displayedValues);
            // The spinner value is an index, not a minute: 40 gives 8. A stored minute of 43 also
            // gives 8, which shows and later saves as 40.
            minutePicker.setValue(min / INTERVAL);
        }

        // setHour exists only from API 23; older releases need setCurrentHour. Without the minute
        // spinner the picker's own minute shows the stored one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            timePicker.setCurrentHour(hour);
            if (!(minute instanceof NumberPicker)) {
                timePicker.setCurrentMinute(min);
            }
        } else {
            timePicker.setHour(hour);
            if (!(minute instanceof NumberPicker)) {
                timePicker.setMinute(min);
            }
        }

        /**
         * Add Repeat button click handler - open the repeat dialog for the picked date
         */
        addRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the time from the pickers. A past time shows a toast and leaves the dialog
                // open.
                Calendar cCal = getCalendarFromPickers(datePicker, timePicker);
                mCurrentCal = cCal.getTimeInMillis();
                if (cCal.before(Calendar.getInstance())) {
                    Toast.makeText(getContext(),
                            new StringMethods().getPAST_DATE(), Toast.LENGTH_SHORT).show();
                } else {
                    // Stops onPause from dismissing this dialog while the repeat dialog covers it.
                    repeatFragCalled = true;
                    // Sends the current fields, with the newly picked time at index 2, so the
                    // repeat dialog starts from them.
                    callRepeatDialogFrag(new Object[]{mPos, mTabName, mCurrentCal, mNoteText,
                            mUriString, mIsImage, mRadioRepeat, mSunChecked, mMonChecked, mTueChecked,
                            mWedChecked, mThurChecked, mFriChecked, mSatChecked, mRemAck,
                            mIsFav, mInterval, mIntervalFreq});
                }
            }
        });

        /**
         * Save button click handler - send the picked reminder back to the caller
         */
        saveReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cCal = getCalendarFromPickers(datePicker, timePicker);
                mCurrentCal = cCal.getTimeInMillis();
                if (cCal.before(Calendar.getInstance())) {
                    Toast.makeText(getContext(),
                            new StringMethods().getPAST_DATE(), Toast.LENGTH_SHORT).show();
                } else {
                    // The result is sent before dismissing, while the fragment still has its
                    // target.
                    sendResult(Activity.RESULT_OK,
                            new StringMethods().getACTION_SAVE());
                    dialog.dismiss();
                }
            }
        });

        /**
         * Cancel button click handler - do nothing - dismiss the dialog fragment
         */
        cancelReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Get the minute set in the minute picker
     *
     * @return the value of minute - -1 if minute picker is not found
     */
    public int getMinute() {
        // Turns the spinner index back into minutes: index 8 gives 40. The -1 tells
        // getCalendarFromPickers to use the TimePicker's own minute.
        return (minutePicker != null) ? minutePicker.getValue() * INTERVAL : -1;
    }

    /**
     * This method will extract values from the date and time pickers and save those values to a
     * calendar.
     *
     * @param datePicker: The picker tool for the date
     * @param timePicker: The picker tool for the time
     * @return the calendar built from the pickers
     */
    public Calendar getCalendarFromPickers(DatePicker datePicker, TimePicker timePicker) {
        // DatePicker months are zero-based like Calendar.MONTH, so they pass through unchanged.
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        int min = getMinute();
        int hour;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hour = timePicker.getCurrentHour();
            if (min == -1) {
                min = timePicker.getCurrentMinute();
            }
        } else {
            hour = timePicker.getHour();
            if (min == -1) {
                min = timePicker.getMinute();
            }
        }

        // Starts from now, so the milliseconds stay those of the current instant; only the date,
        // hour, minute and second are replaced.
        Calendar calendar = Calendar.getInstance();

        calendar.set(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        return calendar;
    }

    private void sendResult(int resultCode, String action) {
        // Without a target the result is dropped, but Save still dismisses the dialog.
        if (getTargetFragment() == null) {
            return;
        }

        // Same index order as the arguments read in onCreateDialog.
        Object[] results = new Object[]{mPos, mTabName, mCurrentCal, mNoteText,
                mUriString, mIsImage, mRadioRepeat, mSunChecked, mMonChecked, mTueChecked,
                mWedChecked, mThurChecked, mFriChecked, mSatChecked, mRemAck, mIsFav,
                mInterval, mIntervalFreq};

        Intent intent = new Intent();

        intent.putExtra(new StringMethods().getEXTRA_DATA(), results);

        // Calls the target directly rather than going through the activity, using the request code
        // it was given.
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel from the repeat dialog leaves the current repeat settings as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == new StringMethods().getREQUEST_REPEAT()) {
            Object[] tempResults = (Object[]) data.getSerializableExtra(
                    new StringMethods().getEXTRA_DATA());
            // Copies only the repeat indices (6-13, 16, 17); the time, note and other fields from
            // this dialog are kept.
            mRadioRepeat = (String) tempResults[6];
            mSunChecked = (int) tempResults[7];
            mMonChecked = (int) tempResults[8];
            mTueChecked = (int) tempResults[9];
            mWedChecked = (int) tempResults[10];
            mThurChecked = (int) tempResults[11];
            mFriChecked = (int) tempResults[12];
            mSatChecked = (int) tempResults[13];
            mInterval = (String) tempResults[16];
            mIntervalFreq = (int) tempResults[17];
        }
    }

    private void callRepeatDialogFrag(Object[] obj) {
        FragmentManager manager = getFragmentManager();
        mRepeatFrag = RepeatDialogFragment.newInstance(obj);
        // Makes this fragment the target, so a result the repeat dialog sends to its target
        // arrives in onActivityResult above with the REQUEST_REPEAT code.
        mRepeatFrag.setTargetFragment(ReminderDialogFragment.this,
                new StringMethods().getREQUEST_REPEAT());
        mRepeatFrag.show(manager, new StringMethods().getDIALOG_DATE());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target before state is saved; after this, sendResult finds no target and
        // returns without sending.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the reminder dialog unless the repeat dialog was opened from
        // it.
        if (!repeatFragCalled) {
            dismiss();
        }
    }
}
