/*
 * Shows a dialog for editing one dashboard item. It unpacks an 18-slot Object array from its
 * arguments, shows the note text and six buttons, and greys some buttons based on three things:
 * whether the item is new (mPos equals -10000), whether it has a reminder time, and its
 * acknowledgement flag. Save, delete, cancel-reminder and complete-reminder may hand the fields to
 * the target fragment with an action string through sendResult. Add-media and add-reminder instead
 * open a gallery fragment or a reminder dialog with this fragment as target. The array they return
 * overwrites every field and is forwarded with a new-URI or save-reminder action. The slot order
 * must match in newInstance callers, sendResult, onActivityResult and both button packers.
 */
package com.calranix.easydash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class FabDialogFragment extends DialogFragment {

    //Stores latest values from main screen.
    int mPos;
    String mTabName = "";
    long mCurrentCal;
    String mNoteText;
    String mUriString;
    String mIsImage;
    String mRadioRepeat;
    int mSunChecked;
    int mMonChecked;
    int mTueChecked;
    int mWedChecked;
    int mThurChecked;
    int mFriChecked;
    int mSatChecked;
    private String mRemAck;
    private String mIsFav;
    private String mInterval;
    private int mIntervalFreq;

    /**
     * Sentinel for a note that is not stored yet: when mPos equals it, delete, cancel-reminder and
     * complete-reminder dismiss without sending anything.
     */
    private int NEW_POSITION = -10000;
    EditText mNoteEditText;
    GalleryRecyclerViewFragment mGalleryFrag;
    ReminderDialogFragment mReminderFrag;

    //Constructors
    public FabDialogFragment() {}

    /**
     * The array must hold 18 entries in the order onCreateDialog reads them. It is stored as a
     * Serializable under the ARG_DATA key, so every entry must be serializable (boxed Integer,
     * Long or String).
     */
    public static FabDialogFragment newInstance(Object[] data) {
        // Requires an array of extras to be passed to the new fragment
        Bundle args = new Bundle();
        args.putSerializable(new StringMethods().getARG_DATA(), data);
        FabDialogFragment fragment = new FabDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so its fields are not lost to
        // recreation.
        setRetainInstance(true);
        // Layout custom elements.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fab_dialog_layout);
        mNoteEditText = (EditText) dialog.findViewById(R.id.fabEditText);
        Button saveButton = (Button) dialog.findViewById(R.id.saveItemButton);
        Button addMediaButton = (Button) dialog.findViewById(R.id.addMediaButton);
        Button deleteButton = (Button) dialog.findViewById(R.id.itemDeleteButton);
        Button cancelReminderButton = (Button) dialog.findViewById(R.id.cancelReminderButton);
        Button addReminderButton = (Button) dialog.findViewById(R.id.addReminderButton);
        Button completeReminderButton = (Button) dialog.findViewById(R.id.completeReminderButton);

        // Fallback size if the display lookup throws. At 1200 by 1200 the one-line limit below is
        // not applied.
        int width = 1200;
        int height = 1200;

        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } catch (Exception e) {}


        // Keep the note text on one line for smaller devices
        if (width < 700 || height < 700) {
            mNoteEditText.setMaxLines(1);
        }

        // The casts need exact boxed types: slot 2 must be a Long and slots 0, 7 to 13 and 17
        // Integers. An Integer in slot 2 would throw ClassCastException.
        Object[] data = (Object[]) getArguments().getSerializable(new StringMethods().getARG_DATA());

        // Setting up instance variables from extras passed into this fragment.
        mPos = (int) data[0];
        mTabName = (String) data[1];
        mCurrentCal = (long) data[2];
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

        mNoteEditText.setText(mNoteText);
        // Requires mNoteText to be non-null; a null note would throw here.
        mNoteEditText.setSelection(mNoteText.length()); // Causes cursor to move to end of text

        // Packs the EditText contents rather than mNoteText, so unsaved edits travel to the
        // gallery fragment and come back in its result.
        addMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Object[] obj = {mPos, mTabName, mCurrentCal, mNoteEditText.getText().toString(), mUriString, mIsImage, mRadioRepeat,
                        mSunChecked, mMonChecked, mTueChecked, mWedChecked, mThurChecked, mFriChecked, mSatChecked, mRemAck, mIsFav,
                        mInterval,
                        mIntervalFreq};

                callMediaStoreFragment(obj);
            }
        });

        // Save item and dismiss dialog
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied first because sendResult packs mNoteText, not the EditText. Without this
                // the save would send the note as it was when the dialog opened.
                mNoteText = mNoteEditText.getText().toString();

                sendResult(Activity.RESULT_OK, new StringMethods().getACTION_SAVE());
                dialog.dismiss();
            }
        });

        // Delete Item and dismiss dialog
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only allow delete if this dialog opened from an existing item
                if (mPos != NEW_POSITION) {
                    sendResult(Activity.RESULT_OK, new StringMethods().getACTION_DELETE());
                }
                dialog.dismiss();
            }
        });

        // Cancel Item Reminder(s) only if this dialog is from an existing item and it has reminder(s)
        cancelReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cancel reminder only if there is one to cancel
                if (mPos != NEW_POSITION) {
                    // A zero mCurrentCal is treated as "no reminder time set", so there is nothing
                    // to cancel.
                    if (mCurrentCal != 0L) {
                        sendResult(Activity.RESULT_OK, new StringMethods().getACTION_CANCEL_REMINDER());
                    }
                }
                dialog.dismiss();
            }
        });

        addReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Object[] obj = {mPos, mTabName, mCurrentCal, mNoteEditText.getText().toString(), mUriString, mIsImage, mRadioRepeat,
                        mSunChecked, mMonChecked, mTueChecked, mWedChecked, mThurChecked, mFriChecked, mSatChecked, mRemAck, mIsFav,
                        mInterval,
                        mIntervalFreq};

                callReminderDialogFrag(obj);
            }
        });


        // Start with the drawables of these buttons active.
        reActivateDrawables(cancelReminderButton);
        // All three start tinted active and the checks below may grey them again. The complete
        // button is decided last by the mRemAck check, which can re-tint its icon even after the
        // new-item branch greyed it.
        reActivateDrawables(deleteButton);
        reActivateDrawables(completeReminderButton);


        // If user is adding a new note, then don't activate some buttons
        if (mPos == NEW_POSITION) {
            cancelReminderButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDeActive));
            deleteButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDeActive));
            completeReminderButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDeActive));

            deactivateDrawables(cancelReminderButton);
            deactivateDrawables(deleteButton);
            deactivateDrawables(completeReminderButton);

        }

        // Activate the "Complete Reminder" button if the reminder is acknowledged or already past due
        if (mRemAck.equalsIgnoreCase("Y")) {
            reActivateDrawables(completeReminderButton);
        } else if (mRemAck.equalsIgnoreCase("N") && mCurrentCal < System.currentTimeMillis() && mCurrentCal != 0L) {
            reActivateDrawables(completeReminderButton);
        } else {
            //De-Activate Complete Reminder button
            deactivateDrawables(completeReminderButton);
            completeReminderButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDeActive));
        }

        // Cancel Reminder is active only if a reminder is set or acknowledged
        if ((mCurrentCal == 0L) && !mRemAck.equalsIgnoreCase("Y")) {
            deactivateDrawables(cancelReminderButton);
            cancelReminderButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDeActive));

        } else {
            reActivateDrawables(cancelReminderButton);
        }

        completeReminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // As the button shows: a new item, an item with no reminder and an unacknowledged
                // reminder with a future time are ignored. Every other case sends the complete action.
                if (mPos == NEW_POSITION || (mCurrentCal == 0L && !mRemAck.equalsIgnoreCase("Y"))
                        || (mRemAck.equalsIgnoreCase("N") && mCurrentCal > System.currentTimeMillis())) {
                    // Alarm is in the future and is not acknowledged. Then don't send result.
                } else {
                    sendResult(Activity.RESULT_OK, new StringMethods().getACTION_COMPLETE_REMINDER());
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //Show keyboard automatically
        return dialog;
    }

    /**
     * Tints each non-null relative compound drawable (start, top, end, bottom) with colorDeActive.
     * Callers set the text colour separately.
     */
    private void deactivateDrawables(Button button) {
        // Deactivates the drawables of a button layout
        Drawable[] dList = button.getCompoundDrawablesRelative();
        for (Drawable dr : dList) {
            if (dr != null) {
                dr.setTint(ContextCompat.getColor(getContext(), R.color.colorDeActive));
            }
        }
    }

    /**
     * Only the drawables are re-tinted; a text colour set to colorDeActive earlier is left
     * unchanged.
     */
    private void reActivateDrawables(Button button) {
        // Reactivates the drawables of a button layout
        Drawable[] dList = button.getCompoundDrawablesRelative();
        for (Drawable dr : dList) {
            if (dr != null) {
                dr.setTint(ContextCompat.getColor(getContext(), R.color.colorReActive));
            }
        }
    }

    /**
     * Returns silently when there is no target, which is the state after onSaveInstanceState
     * clears it. Results are delivered by calling the target's onActivityResult directly with its
     * request code. The action string tells the receiver what to do with the 18-slot array.
     */
    private void sendResult(int resultCode, String action) {
        if (getTargetFragment() == null) {
            return;
        }

        // Uses mNoteText, not the EditText, so callers must copy the text first when the edit
        // should be kept.
        Object[] results = {mPos, mTabName, mCurrentCal, mNoteText, mUriString, mIsImage, mRadioRepeat, mSunChecked, mMonChecked,
                mTueChecked, mWedChecked, mThurChecked, mFriChecked, mSatChecked, mRemAck, mIsFav, mInterval, mIntervalFreq};

        Intent intent = new Intent();

        // Pack data and action into intent
        intent.putExtra(new StringMethods().getEXTRA_DATA(), results);
        intent.putExtra(new StringMethods().getEXTRA_ACTION(), action);

        // Forward intent to target fragment
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any code other than RESULT_OK is ignored. Otherwise data must carry the EXTRA_DATA array
        // in the same 18-slot order.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Object[] tempResults = (Object[]) data.getSerializableExtra(new StringMethods().getEXTRA_DATA()); // Unpack object with values from the called fragment

        // Setting values returned from the gallery or reminder fragment.
        mPos = (int) tempResults[0];
        mTabName = (String) tempResults[1];
        mCurrentCal = (long) tempResults[2];
        mNoteText = (String) tempResults[3];
        mUriString = (String) tempResults[4];
        mIsImage = (String) tempResults[5];
        mRadioRepeat = (String) tempResults[6];
        mSunChecked = (int) tempResults[7];
        mMonChecked = (int) tempResults[8];
        mTueChecked = (int) tempResults[9];
        mWedChecked = (int) tempResults[10];
        mThurChecked = (int) tempResults[11];
        mFriChecked = (int) tempResults[12];
        mSatChecked = (int) tempResults[13];
        mRemAck = (String) tempResults[14];
        mIsFav = (String) tempResults[15];
        mInterval = (String) tempResults[16];
        mIntervalFreq = (int) tempResults[17];


        // The request code identifies which child answered. Any other code updates the fields but
        // forwards nothing to this fragment's own target.
        if (requestCode == new StringMethods().getREQUEST_PHOTO()) {
            sendResult(Activity.RESULT_OK, new StringMethods().getACTION_NEW_URI());
        } else if (requestCode == new StringMethods().getREQUEST_REMINDER()) {
            sendResult(Activity.RESULT_OK, new StringMethods().getACTION_SAVE_REMINDER());
        }
    }

    /**
     * Replaces whatever is in fragment_container and adds it to the back stack, so back returns to
     * the previous screen. The target link routes the gallery result to onActivityResult under
     * REQUEST_PHOTO.
     */
    private void callMediaStoreFragment(Object[] obj) {
        mGalleryFrag = GalleryRecyclerViewFragment.newInstance(obj);
        mGalleryFrag.setTargetFragment(FabDialogFragment.this, new StringMethods().getREQUEST_PHOTO());
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, mGalleryFrag);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void callReminderDialogFrag(Object[] obj) {
        FragmentManager manager = getFragmentManager();
        mReminderFrag = ReminderDialogFragment.newInstance(obj);
        mReminderFrag.setTargetFragment(FabDialogFragment.this, new StringMethods().getREQUEST_REMINDER());
        // Shown under the DIALOG_DATE tag; its result arrives in onActivityResult under
        // REQUEST_REMINDER.
        mReminderFrag.show(manager, new StringMethods().getDIALOG_DATE());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears the target link before state is saved. From then on sendResult returns without
        // delivering anything.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog whenever the fragment pauses, so it is not shown again when the screen
        // resumes.
        dismiss();
    }


}
