/*
 * Shows a title-less dialog where the user types a tab name, checks it against the existing tab
 * list and hands the accepted name back to the host activity. newInstance packs the tab list,
 * current tab and rename target into the fragment arguments; onCreateDialog unpacks them and wires
 * the cancel and save buttons; onAttach, which runs earlier in the fragment lifecycle, stores the
 * host as the callback. On save, a valid name is passed on as a three-element array and the dialog
 * closes; otherwise a toast reports what was wrong.
 */
package com.calranix.easydash;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

public class TabDialogFragment extends DialogFragment {

    private static final String TAG = "TabDialogFragment";

    Dialog dialog;
    EditText mNoteEditText;
    private int MAX_TABS = 20;
    private int MAX_TABNAME_LENGTH = 9;

    /**
     * Expects at least three arguments in this order: an ArrayList<String> of existing tab names,
     * the current tab name and the tab to rename; fewer elements throw
     * ArrayIndexOutOfBoundsException and wrong types throw ClassCastException.
     */
    public static TabDialogFragment newInstance(Object... data) {
        Bundle args = new Bundle();
        args.putSerializable(new StringMethods().getARG_TAB_NAME_LIST(),(ArrayList<String>) data[0]);
        args.putSerializable(new StringMethods().getARG_CURRENT_TAB(),(String) data[1]);
        args.putSerializable(new StringMethods().getARG_RENAME_TAB(),(String) data[2]);

        TabDialogFragment fragment = new TabDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes such as rotation.
        setRetainInstance(true);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_tab_dialog_layout);

        final ArrayList<String> tabList=(ArrayList<String>) getArguments().getSerializable(new StringMethods().getARG_TAB_NAME_LIST());
        final String currenTab=(String)getArguments().getSerializable(new StringMethods().getARG_CURRENT_TAB());
        final String renameTab=(String)getArguments().getSerializable(new StringMethods().getARG_RENAME_TAB());
        mNoteEditText = (EditText) dialog.findViewById(R.id.fabEditText);
        ImageButton cancelImageButton = (ImageButton) dialog.findViewById(R.id.cancelImageButton);
        ImageButton saveImageButton = (ImageButton) dialog.findViewById(R.id.saveImageButton);

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read on every click and accepted only when non-empty, not already in
                // tabList (exact, case-sensitive match), fewer than MAX_TABS (20) tabs exist and
                // its length is at most 9; "Groceries" (9 chars) passes, "Groceries2" (10) fails.
                String myString = mNoteEditText.getText().toString();
                // On rejection the else-if chain reports only the first failed check: empty,
                // duplicate, tab limit (which also closes the dialog, but only when the length
                // fits), then length; with 20 tabs and a 12-char name, the length message appears
                // and the dialog stays open.
                if ((!myString.isEmpty()) && (!myString.equals("")) && (!tabList.contains(myString)) && tabList.size()< MAX_TABS  && myString.length()<=MAX_TABNAME_LENGTH){
                    // The array order is new name, current tab, tab to rename, and that is what
                    // onTabNameSelected receives.
                    mCallback.onTabNameSelected(new String[]{myString,currenTab,renameTab});
                    dialog.dismiss();
                }
                else if ((myString.isEmpty()) || (myString.equals(""))){ Toast.makeText(getActivity(),"Name cannot be Empty!", Toast.LENGTH_SHORT).show();}
                else if(tabList.contains(myString)){ Toast.makeText(getActivity(),"Name already exists!", Toast.LENGTH_SHORT).show(); }
                else if(tabList.size()>= MAX_TABS && myString.length()<=MAX_TABNAME_LENGTH){ Toast.makeText(getActivity(),"Reached the maximum number of tabs!", Toast.LENGTH_SHORT).show(); dialog.dismiss(); }
                else if(myString.length()>MAX_TABNAME_LENGTH) {Toast.makeText(getActivity(),"Tab name cannot be longer than "+MAX_TABNAME_LENGTH+" characters!", Toast.LENGTH_SHORT).show(); }
            }
        });
        // Opens the soft keyboard together with the dialog so the name field can be typed into
        // straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }
    /**
     * Assigned in onAttach, which runs before onCreateDialog, so the save listener calls it
     * without a null check.
     */
    OnDataPassToActivity mCallback;
    /**
     * The host activity must implement this; tabValue is the three-string array built in the save
     * handler.
     */
    public interface OnDataPassToActivity {
        void onTabNameSelected(String[] tabValue);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        //Verify that the host activity implements the callback interface
        try{
            //keep the host as callback so the chosen tab name can be passed back
            mCallback = (OnDataPassToActivity) context;
        }catch (ClassCastException e){
            //the activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()+" must implement OnDataPassToActivity");
        }
    }
}
