/*
 * Shows a repeat-options dialog for a reminder and hands the chosen options back to the target
 * fragment. newInstance stores an 18-slot Object array as an argument, and onCreateDialog unpacks
 * it. It then restores the radio choice, weekday toggles, spinner unit and custom number, and
 * wires listeners that keep these three kinds of input mutually exclusive. On save, sendResult
 * builds an array with the same slot layout, passing slots 0–5, 14 and 15 through unchanged, and
 * delivers it through the target's onActivityResult. Cancel, or the host pausing, closes the
 * dialog without sending anything.
 */
package com.calranix.easydash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;

public class RepeatDialogFragment extends DialogFragment {
    RadioButton daily, weekly, monthly, yearly;
    ToggleButton sun, mon, tue, wed, thur, fri, sat;
    private Spinner mSpinner;
    private EditText mRepeatNumberText;

    private int mPos;
    private String mTabName = "";
    private long mCurrentCal;
    private String mNoteText;
    private String mUriString, mIsImage, mRemAck, mIsFav, mInterval, mReserved;
    private int mIntervalFreq;

    /**
     * Row order matters: onCreateDialog maps the incoming interval to indices 0–3 of this list,
     * and row 1 ("Days") is the fallback.
     */
    private ArrayList<String> mSpinnerList = new ArrayList<>(Arrays.asList("Hours", "Days", "Weeks", "Months"));
    private RepeatSpinnerAdapter mSpinnerAdapter;
    RadioGroup radioGroup;

    /**
     * Callers must fill the slots in the order onCreateDialog reads them: position, tab name, a
     * long, note text, URI, image flag, radio label, seven Integer 0/1 weekday flags from Sunday,
     * two strings, interval string and Integer frequency. Non-cancelable, so back presses and
     * outside taps don't close it.
     */
    public static RepeatDialogFragment newInstance(Object[] data) {
        Bundle args = new Bundle();
        args.putSerializable(new StringMethods().getARG_DATA(), data);

        RepeatDialogFragment fragment = new RepeatDialogFragment();
        fragment.setCancelable(false);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setRetainInstance(true);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reminder_repeat_layout);

        Object[] data = (Object[]) getArguments().getSerializable(new StringMethods().getARG_DATA());

        // These are unboxing casts, so every slot must hold exactly the type read here for the
        // dialog to open.
        mPos = (Integer) data[0];
        mTabName = (String) data[1];
        mCurrentCal = (long) data[2];
        mNoteText = (String) data[3];
        mUriString = (String) data[4];
        mIsImage = (String) data[5];
        String radioRepeat = (String) data[6];
        int sunChecked = (Integer) data[7];
        int monChecked = (Integer) data[8];
        int tueChecked = (Integer) data[9];
        int wedChecked = (Integer) data[10];
        int thurChecked = (Integer) data[11];
        int friChecked = (Integer) data[12];
        int satChecked = (Integer) data[13];
        mRemAck = (String) data[14];
        mIsFav = (String) data[15];
        mInterval = (String) data[16];
        mIntervalFreq = (Integer) data[17];

        // Example: an interval equal, ignoring case, to REPEAT_WEEK selects row 2, "Weeks". Any
        // unmatched value leaves row 1.
        int spinnerSelection = 1;

        if (mInterval.equalsIgnoreCase(new StringMethods().getREPEAT_HOUR())) {
            spinnerSelection = 0;
        } else if (mInterval.equalsIgnoreCase(new StringMethods().getREPEAT_WEEK())) {
            spinnerSelection = 2;
        } else if (mInterval.equalsIgnoreCase(new StringMethods().getREPEAT_MONTH())) {
            spinnerSelection = 3;
        }

        daily = (RadioButton) dialog.findViewById(R.id.dailyRadioButton);
        weekly = (RadioButton) dialog.findViewById(R.id.weeklyRadioButton);
        monthly = (RadioButton) dialog.findViewById(R.id.monthlyRadioButton);
        yearly = (RadioButton) dialog.findViewById(R.id.yearlyRadioButton);

        sun = (ToggleButton) dialog.findViewById(R.id.sunButton);
        mon = (ToggleButton) dialog.findViewById(R.id.monButton);
        tue = (ToggleButton) dialog.findViewById(R.id.tueButton);
        wed = (ToggleButton) dialog.findViewById(R.id.wedButton);
        thur = (ToggleButton) dialog.findViewById(R.id.thurButton);
        fri = (ToggleButton) dialog.findViewById(R.id.friButton);
        sat = (ToggleButton) dialog.findViewById(R.id.satButton);

        radioGroup = (RadioGroup) dialog.findViewById(R.id.repeatRadioGroup);

        mRepeatNumberText = (EditText) dialog.findViewById(R.id.repeatNumberEditText);

        // A zero or negative frequency leaves the field empty rather than showing 0.
        if (mIntervalFreq > 0) {
            mRepeatNumberText.setText(String.valueOf(mIntervalFreq));
        }

        mRepeatNumberText.clearFocus();

        mSpinner = (Spinner) dialog.findViewById(R.id.repeatSpinner);
        mSpinnerAdapter = new RepeatSpinnerAdapter(mSpinnerList, getContext());
        mSpinner.setAdapter(mSpinnerAdapter);
        mSpinner.setSelection(spinnerSelection);

        // The spinner stores the label of the picked row itself, so after a selection mInterval
        // holds a list entry such as "Hours" rather than the incoming constant.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mInterval = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mRepeatNumberText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Focusing the custom number field starts a fresh custom repeat: it drops the old
                // text and clears every weekday toggle and the radio choice. Losing focus hides
                // the soft keyboard.
                if (hasFocus) {
                    mRepeatNumberText.setText("");
                    deselectWeekDaysButtons();
                    radioGroup.clearCheck();
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Weekday toggles can combine with each other but exclude the radio choice and the custom
        // number. The background shows the state: accent when on, primaryDark when off.
        CompoundButton.OnCheckedChangeListener weekDayListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    buttonView.setBackgroundColor(getColorInt(R.attr.colorAccent));
                    deselectRadioButtons();
                    deActivateCustomRepeatEditText();
                } else {
                    buttonView.setBackgroundColor(getColorInt(R.attr.colorPrimaryDark));
                }
            }
        };

        // Picking a radio empties the custom number and all weekdays, then clears the group and
        // re-checks the tapped button so that it is the only one selected.
        CompoundButton.OnCheckedChangeListener radioListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    deActivateCustomRepeatEditText();
                    deselectWeekDaysButtons();
                    radioGroup.clearCheck();
                    buttonView.setChecked(true);
                }

            }
        };

        // Listeners are attached before the saved state is restored below, so restoring runs the
        // same exclusion rules.
        daily.setOnCheckedChangeListener(radioListener);
        weekly.setOnCheckedChangeListener(radioListener);
        monthly.setOnCheckedChangeListener(radioListener);
        yearly.setOnCheckedChangeListener(radioListener);

        sun.setOnCheckedChangeListener(weekDayListener);
        mon.setOnCheckedChangeListener(weekDayListener);
        tue.setOnCheckedChangeListener(weekDayListener);
        wed.setOnCheckedChangeListener(weekDayListener);
        thur.setOnCheckedChangeListener(weekDayListener);
        fri.setOnCheckedChangeListener(weekDayListener);
        sat.setOnCheckedChangeListener(weekDayListener);

        // Order decides the outcome when the data holds both a radio label and weekday flags. The
        // radio is set first, then checking any weekday clears the group, so the weekdays win.
        // Either kind also empties the custom number set above, so that number survives only when
        // neither is restored.
        if (radioRepeat.equalsIgnoreCase(getResources().getString(R.string.daily_repeat_button))) {
            daily.setChecked(true);
        } else if (radioRepeat.equalsIgnoreCase(getResources().getString(R.string.weekly_repeat_button))) {
            weekly.setChecked(true);
        } else if (radioRepeat.equalsIgnoreCase(getResources().getString(R.string.monthly_repeat_button))) {
            monthly.setChecked(true);
        } else if (radioRepeat.equalsIgnoreCase(getResources().getString(R.string.yearly_repeat_button))) {
            yearly.setChecked(true);
        }

        // Only the exact value 1 counts as checked; any other number leaves the toggle off.
        if (sunChecked == 1) {
            sun.setChecked(true);
        }

        if (monChecked == 1) {
            mon.setChecked(true);
        }

        if (tueChecked == 1) {
            tue.setChecked(true);
        }

        if (wedChecked == 1) {
            wed.setChecked(true);
        }

        if (thurChecked == 1) {
            thur.setChecked(true);
        }

        if (friChecked == 1) {
            fri.setChecked(true);
        }

        if (satChecked == 1) {
            sat.setChecked(true);
        }

        ImageButton saveRepeat = (ImageButton) dialog.findViewById(R.id.saveRepeatImageButton);
        ImageButton cancelRepeat = (ImageButton) dialog.findViewById(R.id.cancelRepeatImageButton);

        // Save sends the result before dismissing. Cancel only dismisses, so the target receives
        // nothing.
        saveRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendResult(Activity.RESULT_OK, new StringMethods().getACTION_SAVE());
                dialog.dismiss();

            }
        });
        cancelRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;

    }

    /**
     * Resolves a theme attribute, following references, to the raw value in data. For the color
     * attributes used here, that value is the packed color int.
     */
    private int getColorInt(int colorAttr) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(colorAttr, typedValue, true);
        return typedValue.data;
    }

    private void deselectRadioButtons() {
        radioGroup.clearCheck();
    }

    private void deActivateCustomRepeatEditText() {
        mRepeatNumberText.setText("");
        mRepeatNumberText.clearFocus();
    }

    private void deselectWeekDaysButtons() {
        sun.setChecked(false);
        mon.setChecked(false);
        tue.setChecked(false);
        wed.setChecked(false);
        thur.setChecked(false);
        fri.setChecked(false);
        sat.setChecked(false);
    }

    /**
     * With no target fragment there is nowhere to deliver, so nothing is built and no toast
     * appears.
     */
    private void sendResult(int resultCode, String action) {

        if (getTargetFragment() == null) {
            return;
        }

        // Set when any radio or weekday is checked. It suppresses the custom number below.
        boolean otherRepFlag = false;

        Object[] results = new Object[18];

        results[0] = mPos;
        results[1] = mTabName;
        results[2] = mCurrentCal;
        results[3] = mNoteText;
        results[4] = mUriString;
        results[5] = mIsImage;

        if (daily.isChecked()) {
            results[6] = getResources().getString(R.string.daily_repeat_button);
            otherRepFlag = true;
        } else if (weekly.isChecked()) {
            results[6] = getResources().getString(R.string.weekly_repeat_button);
            otherRepFlag = true;
        } else if (monthly.isChecked()) {
            results[6] = getResources().getString(R.string.monthly_repeat_button);
            otherRepFlag = true;
        } else if (yearly.isChecked()) {
            results[6] = getResources().getString(R.string.yearly_repeat_button);
            otherRepFlag = true;
        } else {
            results[6] = "";
        }

        results[7] = (sun.isChecked())? 1 : 0;
        results[8] = (mon.isChecked())? 1 : 0;
        results[9] = (tue.isChecked())? 1 : 0;
        results[10] = (wed.isChecked())? 1 : 0;
        results[11] = (thur.isChecked())? 1 : 0;
        results[12] = (fri.isChecked())? 1 : 0;
        results[13] = (sat.isChecked())? 1 : 0;
        results[14] = mRemAck;
        results[15] = mIsFav;

        // Any checked weekday is a repeat of its own, so Mon alone sets the flag.
        if (sun.isChecked() || mon.isChecked() || tue.isChecked() || wed.isChecked()
                || thur.isChecked() || fri.isChecked() || sat.isChecked()) {
            otherRepFlag = true;
        }

        // An empty interval falls back to the day constant, so slot 16 always carries a unit.
        if (!mInterval.isEmpty()) {

            results[16] = mInterval;

        } else {

            results[16] = new StringMethods().getREPEAT_DAY();

        }

        // The custom number applies only when no radio or weekday is set, and only within 1–99.
        // Examples: "12" alone gives 12, "150" gives 0, and "5" with weekly checked gives 0
        // because otherRepFlag is true.
        if (!mRepeatNumberText.getText().toString().isEmpty() && !otherRepFlag) {

            int freq = Integer.parseInt(mRepeatNumberText.getText().toString());

            if (freq > 0 && freq < 100) {

                results[17] = freq;

            } else {

                results[17] = 0;

            }
        } else {
            results[17] = 0;
        }

        // The toast shows only when some repeat was chosen. An empty selection is still sent, with
        // slot 6 empty and slot 17 zero.
        if (otherRepFlag || ((int) results[17]) > 0) {
            Toast.makeText(getContext(),"Repeat Added",Toast.LENGTH_SHORT).show();
        }

        // The array goes straight to the target's onActivityResult with the target request code,
        // in the same slot layout as the input.
        Intent intent = new Intent();
        intent.putExtra(new StringMethods().getEXTRA_DATA(), results);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);

    }

    /**
     * Dismissing on pause means the dialog never outlives the host leaving the foreground, and
     * unsaved choices are dropped.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
