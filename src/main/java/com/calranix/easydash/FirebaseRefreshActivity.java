package com.calranix.easydash;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calranix.easydash.database.DatabaseMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Restores one backed-up tab from the realtime database under users/<uid>/<tab>. It first reads
 * the tab names, then BackupDate for the confirmation, then TimeZone and, once that is known,
 * Elements. It then replaces the local tab and recreates its alarms.
 */
public class FirebaseRefreshActivity extends AppCompatActivity {
    private RepeatSpinnerAdapter mSpinnerAdapter;
    private Spinner mSpinner;
    /**
     * Set when an element fails to decrypt, or decrypts to an empty note or tab name. It is
     * checked only after all elements have been read.
     */
    private boolean refreshFailed = false;

    private String mLastRefreshDate = "";
    private String mTimeZoneID = "";
    private ArrayList<String> mFBtabs = new ArrayList<>();
    private String mSelectedTab = "";
    private List<DashboardElement> mFBdashElements = new ArrayList<>();
    DatabaseReference dbRef;
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase_refresh);

        mAuth = FirebaseAuth.getInstance();
        // Continue only if a firebase user is signed in.
        if (mAuth.getCurrentUser() != null) {
            getFireBaseTabNames();

        } else {

            Toast.makeText(this, "Authentication Failed!", Toast.LENGTH_SHORT).show();
            returnToMainActivity();

        }


        mSpinner = (Spinner) findViewById(R.id.fbRefreshSpinner);
        // The adapter is given mFBtabs itself, so names added later by the async listener appear
        // after notifyDataSetChanged.
        mSpinnerAdapter = new RepeatSpinnerAdapter(mFBtabs, getApplicationContext());
        mSpinner.setAdapter(mSpinnerAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedTab = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Save button action.
        ImageButton saveButton = findViewById(R.id.saveRefresh);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Last Backup date for selected Tab and pass of to confirm dialog and YES processing.
                setLastRefreshDate();
            }
        });



    }

    public void returnToMainActivity() {
        // Returning back to main activity.
        Intent i = new Intent(this, MainDashboardTabbed.class);
        startActivity(i);
        finish();
    }

    /**
     * Always returns true. Failures are reported through toastRefreshFailed instead.
     */
    public boolean getFireBaseTabNames() {

        try {
            //Read the names of the tabs the user has backed up.
            dbRef = FirebaseDatabase.getInstance().getReference();
            // Every child key under the user node is treated as a tab name.
            DatabaseReference userCloudEndPoint = dbRef.child("users").child(mAuth.getUid());

            userCloudEndPoint.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (DataSnapshot elemSnapshot : dataSnapshot.getChildren()) {
                        mFBtabs.add(elemSnapshot.getKey());

                    }

                    // With no backed-up tabs there is nothing to choose, so the activity exits.
                    if(mFBtabs.isEmpty()) {
                        toastRefreshFailed();
                    } else {
                        mSpinnerAdapter.notifyDataSetChanged();
                        mSpinner.setSelection(0);
                        // Set directly rather than relying on the spinner listener, so a save
                        // right after loading uses the first tab.
                        mSelectedTab = mFBtabs.get(0);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    //If Firebase access is cancelled, Proceed to get out of this activity and refresh cannot happen.
                    toastRefreshFailed();
                }
            });
        } catch (Exception e) {
            toastRefreshFailed();
        }


        return true;
    }

    public void setRefreshFailedStatus() {
        refreshFailed = true;
    }


    public void toastRefreshFailed() {
        Toast.makeText(FirebaseRefreshActivity.this, "Refresh Failed!", Toast.LENGTH_SHORT).show();
        // Every failure path therefore ends on the main screen.
        returnToMainActivity();
    }

    /**
     * dbRef is assigned only in getFireBaseTabNames. If it is still null, the exception is caught
     * and reported as a failed refresh.
     */
    public void setLastRefreshDate() {

        try {
            //Get the previous backup date of the selected tab.
            DatabaseReference backupDateCloudEndPoint = dbRef.child("users").child(mAuth.getUid()).child(mSelectedTab).child("BackupDate");

            backupDateCloudEndPoint.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing BackupDate child reads as blank.
                    mLastRefreshDate = dataSnapshot.getValue() == null ? "" : dataSnapshot.getValue().toString();

                    if (mLastRefreshDate.isEmpty()) {
                        // If Firebase last refresh date is blank, Proceed to get out of this activity and refresh cannot happen.
                        toastRefreshFailed();
                    } else {
                        // Display alert, sending in Last Refresh date in EPOCH format.
                        createConfirmDialog();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    //If Firebase access is cancelled, Proceed to get out of this activity and refresh cannot happen.
                    toastRefreshFailed();
                }
            });
        } catch (Exception e) {
            toastRefreshFailed();
        }

    }


    // Display alert, sending in Last Refresh date in EPOCH (mLastRefreshDate) format.
    public void createConfirmDialog() {
        Calendar cal = Calendar.getInstance();
        // mLastRefreshDate must be epoch milliseconds written as decimal digits, otherwise
        // parseLong throws. The date is shown in the device's default time zone in 12-hour form.
        cal.setTimeInMillis(Long.parseLong(mLastRefreshDate));
        String dateStr = new SimpleDateFormat("MM/dd/yyyy h:mm a").format(cal.getTime());
        AlertDialog alertDialog = new AlertDialog.Builder(FirebaseRefreshActivity.this).create();
        alertDialog.setMessage("Refresh " + mSelectedTab + " from last backup at " + dateStr + " ? This may take a minute.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        refreshFBFinal();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    // ***********************************
    // Use-case where user selects OK in alert dialog for refresh operation.
    // Repopulating data from firebase and then first deleting local tab and then "write to local db".
    // ***********************************
    public void refreshFBFinal() {
        // Requires a signed-in user. The email is the key input for decrypting the elements.
        String currentUserEmail = mAuth.getCurrentUser().getEmail();

        try {
            // First reset the flag and the following method will re-check in the remaining calls.
            refreshFailed = false;

            //Get the backed-up elements of the selected tab.
            // They are read only once the time zone is known, from the time zone listener below.
            final DatabaseReference elementCloudEndPoint = dbRef.child("users").child(mAuth.getUid()).child(mSelectedTab).child("Elements");
            final ValueEventListener elementListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child must map onto the fields of DashboardElement.
                    for (DataSnapshot elemSnapshot : dataSnapshot.getChildren()) {
                        DashboardElement elem = elemSnapshot.getValue(DashboardElement.class);
                        //Decrypt field before adding to list.

                        try {

                            // Note, tab name and URI are stored encrypted with the user's email.
                            // All other fields are used exactly as read.
                            String decNote = EncryptionMethods.decrypt(currentUserEmail, elem.getNote());
                            String decTab = EncryptionMethods.decrypt(currentUserEmail, elem.getTabName());
                            String decURI = EncryptionMethods.decrypt(currentUserEmail, elem.getUriString());

                            elem.setNote(decNote);
                            elem.setTabName(decTab);
                            elem.setUriString(decURI);


                            if(elem.getCalendar() == 0L) {
                                elem.setCalendar(0L);

                            }



                            // An empty note or tab name marks the refresh as failed, but the loop
                            // continues. An exception instead stops the loop at once, without
                            // adding that element.
                            if (decNote.isEmpty() || decTab.isEmpty()) {
                                // If not able to decrypt values, Proceed to get out of this activity and refresh cannot happen.
                                refreshFailed = true;
                            }


                        } catch (Exception e) {
                            refreshFailed = true;
                            break;
                        }


                        mFBdashElements.add(elem);

                    }

                    // All or nothing: the local database is touched only if every element
                    // decrypted.
                    if (!refreshFailed) {
                        // If all is good, then write the records into local DB
                        writeToLocalDB();
                    } else {
                        // Proceed to get out of this activity and refresh cannot happen.
                        toastRefreshFailed();
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    //If Firebase access is cancelled, Proceed to get out of this activity and refresh cannot happen.
                    toastRefreshFailed();
                }
            };

            //Get the time zone the selected tab was backed up in.
            DatabaseReference timeZoneCloudEndPoint = dbRef.child("users").child(mAuth.getUid()).child(mSelectedTab).child("TimeZone");
            timeZoneCloudEndPoint.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing TimeZone child reads as blank.
                    mTimeZoneID = dataSnapshot.getValue() == null ? "" : dataSnapshot.getValue().toString();

                    if (mTimeZoneID.isEmpty()) {
                        // If Firebase time zone is blank, Proceed to get out of this activity and refresh cannot happen.
                        toastRefreshFailed();
                    } else {
                        //Storing the backup time zone as the old time zone setting.
                        Log.d("TAG", "onDataChange: ++++ mTimeZoneID: " + mTimeZoneID );
                        // Records the backup's zone as the old-time-zone setting. mTimeZoneID also
                        // feeds the offset calculation in writeToLocalDB.
                        new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getOldTZ(), mTimeZoneID);
                        elementCloudEndPoint.addListenerForSingleValueEvent(elementListener);

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    //If Firebase access is cancelled, Proceed to get out of this activity and refresh cannot happen.
                    toastRefreshFailed();
                }
            });
        } catch (Exception e) {
            toastRefreshFailed();
        }

    }


    public void writeToLocalDB() {

        if (mFBdashElements.isEmpty()) {
            toastRefreshFailed();
        } else {

            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears all of this app's notifications before the tab's reminders are rebuilt.
            manager.cancelAll();

            //Need to also update the local calendar values with pre-difference adjustments in case there is a time zone change.
            long currenTime = System.currentTimeMillis();

            // An unknown ID gives the GMT zone rather than an error.
            TimeZone oldTimeZone = TimeZone.getTimeZone(mTimeZoneID);
            long oldTZOffset = oldTimeZone.getOffset(currenTime);

            TimeZone newTimeZone = Calendar.getInstance().getTimeZone();
            long newTZOffset = newTimeZone.getOffset(currenTime);


            // The shift keeps each reminder's wall-clock time. For a backup made in UTC-5
            // (-18,000,000) restored on a device in UTC-8 (-28,800,000), the diff is +10,800,000.
            // A 9:00 reminder, 14:00 UTC, moves to 17:00 UTC, which is still 9:00 on the device.
            long milliSecDiff = oldTZOffset - newTZOffset;

            // first deleting local tab and then "write to local db".
            new DatabaseMethods(getApplicationContext()).deleteDatabaseTab(mSelectedTab);
            new DatabaseMethods(getApplicationContext()).CreateDatabaseTab(mSelectedTab);


            for (DashboardElement elem : mFBdashElements) {
                new DatabaseMethods(getApplicationContext()).createDatabaseElement(elem);
            }

            // Re-read the elements from the local DB so each has its database id for setting alarms.
            List<DashboardElement> localTabElementList = new DatabaseMethods(getApplicationContext()).queryElementsByTab(mSelectedTab);

            //Setting New Alarms - Need to make sure milliSecDiff is accounted for.
            for (DashboardElement elem : localTabElementList) {
                // A calendar of 0 means no reminder, so that element gets neither a shift nor an
                // alarm.
                if (elem.getCalendar() != 0L){
                    long newCal = elem.getCalendar() + milliSecDiff;
                    elem.setCalendar(newCal);
                    new DatabaseMethods(getApplicationContext()).updateDatabaseElement(elem);
                    // Setting New Alarm
                    ReminderMethods remMethods = new ReminderMethods(getApplicationContext());
                    remMethods.setNextAlarm(elem);
                }
            }

            // Records the device's current zone as the old-time-zone setting, because the stored
            // times now match it.
            new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getOldTZ(), Calendar.getInstance().getTimeZone().getID());

            Toast.makeText(FirebaseRefreshActivity.this, "Refresh Completed!", Toast.LENGTH_SHORT).show();
            returnToMainActivity();
        }
    }
}
