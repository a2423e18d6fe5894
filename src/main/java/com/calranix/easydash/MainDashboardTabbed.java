/*
 * Main screen activity: it shows one tab of dashboard elements at a time, lets the user switch
 * tabs through a spinner, and runs tab, backup, refresh, export and support actions from a
 * navigation drawer. Startup is gated: onCreate shows a terms dialog until the terms setting is
 * "Y", then checks storage permission, and only then does mainCall build the toolbar, spinner,
 * drawer and list fragment. onResume repeats that build under the same two conditions. The chosen
 * tab lives in mCurrentTab, which comes from shared preferences or a notification's element, is
 * updated by the spinner and is saved again in onStop. Backup and refresh first go through a
 * subscription check whose callback, onISSubscribed, starts a Firebase sign-in when needed and
 * then the upload or the refresh screen.
 */
package com.calranix.easydash;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calranix.easydash.billing.BillingManager;
import com.calranix.easydash.database.DatabaseMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * Implements the callback interfaces of TabDialogFragment (a tab name was chosen) and
 * BillingManager (the subscription answer); the BillingManager is given this activity directly
 * when it is constructed.
 */
public class MainDashboardTabbed extends AppCompatActivity implements TabDialogFragment.OnDataPassToActivity
    ,BillingManager.IsSubscribedInterface{
    private static final String TAG = "MainDashboardTabbed";

    private Spinner mSpinner;
    private Toolbar mToolbar;
    private SpinnerNavigationAdapter mSpinnerAdapter;

    private DrawerLayout mDrawerLayout;
    private  NavigationView mDrawerView;
    private ActionBarDrawerToggle mToggle;
    private  TabDialogFragment mDialog;
    private ArrayList<String> mTabList;
    /**
     * Name of the tab on screen; it may be null on a first start until mainCall falls back to the
     * spinner's selection. Every list fragment is built for this name, and onStop persists it.
     */
    String mCurrentTab;
    RecyclerViewFragment mRecyclerFrag;
    /**
     * True when the tab dialog reports a newly created tab; it survives recreate() through the
     * "CurrenTab" bundle key and makes mainCall select the last spinner entry before being reset.
     */
    boolean mNewTab=false;
    /**
     * Bundle from onCreate, kept so that mainCall, which may run later after the permission
     * answer, can still read the new-tab flag.
     */
    private Bundle mSavedInstanceState;
    private final int READ_EXTERNAL_STORAGE_PERMISSION_RESULT = 0;
    /**
     * -1 means the screen was not opened from a reminder notification; otherwise it holds that
     * element's id and is handed to the fragments built by replaceFragment and exportToText.
     */
    private long mReminderID=-1;
    private FirebaseAuth mAuth;
    /**
     * Cleared at the start of each backup and set through setBackupFailedStatus by the upload loop
     * or by any Firebase failure listener.
     */
    private boolean backupFailed=false;
    /**
     * Request codes for the FirebaseUI sign-in screens; onActivityResult tests both in turn, so
     * two equal values would run both branches for one result.
     */
    private int SIGN_IN_BACKUP = new StringMethods().getSIGN_IN_BACKUP();
    private int SIGN_IN_REFRESH = new StringMethods().getSIGN_IN_REFRESH();
    /**
     * Cap checked by newItem: with 99 elements stored in the tab a new item is allowed, with 100
     * it is refused.
     */
    private int MAX_TAB_ITEMS=100;
    private BillingManager mBillingManager=null;
    private boolean mBillingManagerReady=false;
    private boolean mSubscribedToMonthly=false;
    private String mCurrentSku="";
    final int PURCHASE_REQUEST_CODE = 10001;
    /**
     * Set in onCreate before anything else, and read again by onResume.
     */
    String mTOSAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard_tabbed);

        //check accepted TOS first
        mTOSAccepted=new DatabaseMethods(getApplicationContext()).querySettings(new StringMethods().getTOS_ACCEPTED_SETTING());
        if(!mTOSAccepted.equalsIgnoreCase("Y")){
            createTOSdialog();
        }else{
            mSavedInstanceState = savedInstanceState;
            //get the last tab from saved preferences
            String tempT = new QueryPreferences(getApplicationContext()).getStoredPref(new StringMethods().getSHARED_CURRENT_TAB());
            // A null or empty stored tab leaves mCurrentTab unset, and mainCall then resolves it
            // to the spinner's selection.
            if(tempT!=null){
                if(!tempT.isEmpty()) {
                    mCurrentTab = tempT;
                }
            }
            //get reminder ID from intents, if it was called from notifications
            if(getIntent().getExtras()!=null){
                if(getIntent().getExtras().containsKey("elemID")){
                    // Opening from a reminder: the element is marked acknowledged with RemAck "Y"
                    // and saved, and its tab becomes current. An id with no stored element changes
                    // nothing.
                    long notifElemID = getIntent().getExtras().getLong("elemID");
                    DashboardElement tEl = new DatabaseMethods(getApplicationContext()).queryElementById( String.valueOf(notifElemID));
                    if(tEl!=null){
                        tEl.setRemAck("Y");
                        new DatabaseMethods(getApplicationContext()).updateDatabaseElement(tEl);
                        mCurrentTab = tEl.getTabName();
                        mReminderID= notifElemID;
                    }
                }
            }
            // mainCall runs from here at once when access is already granted, and otherwise from
            // onRequestPermissionsResult.
            checkReadExternalStoragePermission();
        }
    }

    /**
     * Seeds the database: the two default tabs and one sample element for each are made only when
     * neither tab exists, so a database holding either tab gets no samples. Sample fields get
     * neutral values: zero weekdays, an empty repeat, no acknowledgement, not a favourite, and a
     * day interval with frequency 0.
     */
    private void populateFirstTimeData(){
        //check to see if MAIN_TAB_NAME and SECOND_TAB_NAME exists first
        boolean mainTabExists = new DatabaseMethods(getApplicationContext()).tabExists(new StringMethods().getMAIN_TAB_NAME());
        boolean secondTabExits = new DatabaseMethods(getApplicationContext()).tabExists(new StringMethods().getSECOND_TAB_NAME());

        if(!mainTabExists && !secondTabExits){
            //create both tabs first
            new DatabaseMethods(getApplicationContext()).CreateDatabaseTab(new StringMethods().getMAIN_TAB_NAME());
            new DatabaseMethods(getApplicationContext()).CreateDatabaseTab(new StringMethods().getSECOND_TAB_NAME());

            //create a few elemets for the user
            ArrayList<DashboardElement> tempList = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            String[] elemNotes = {"Add reminders in this tab.","Add Notes in this tab."};

            for (String note : elemNotes){
                DashboardElement elem = new DashboardElement();
                // The note text picks the tab: the "reminders" note goes to the main tab and the
                // notes one to the second tab.
                if(note.contains("reminders")){
                    elem.setTabName(new StringMethods().getMAIN_TAB_NAME());
                }else{
                    elem.setTabName(new StringMethods().getSECOND_TAB_NAME());
                }
                elem.setNote(note);
                elem.setCalendar(0);
                elem.setUriString("");
                elem.setIsImage("Y");
                elem.setDate(cal.getTime());
                elem.setRadioRepeat("");
                elem.setSun(0);
                elem.setMon(0);
                elem.setTue(0);
                elem.setWed(0);
                elem.setThur(0);
                elem.setFri(0);
                elem.setSat(0);
                elem.setRemAck("N");
                elem.setIsFav("N");
                elem.setInterval(new StringMethods().getREPEAT_DAY());
                elem.setIntervalFreq(0);
                new DatabaseMethods(getApplicationContext()).createDatabaseElement(elem);
            }

        }

        //check to see if Autodelete setting is created
        String isAutodeleteSet = new DatabaseMethods(getApplicationContext()).querySettings(new StringMethods().getAUTODELETE_SETTING());
        //check to see if Handling hand setting is created
        String isLeftHandedSet = new DatabaseMethods(getApplicationContext()).querySettings(new StringMethods().getLEFTHANDED_SETTING());
        //check to see if OldTZ setting is created
        String isOldTZSet = new DatabaseMethods(getApplicationContext()).querySettings(new StringMethods().getOldTZ());


        // Each default is written only when querySettings gives an empty string, so values already
        // stored are kept. The defaults are autodelete on, left-handed off, and the current time
        // zone id as the stored old zone.
        if(isAutodeleteSet.isEmpty()){
            new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getAUTODELETE_SETTING(), "Y");
        }
        if(isLeftHandedSet.isEmpty()){
            new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getLEFTHANDED_SETTING(), "N");
        }
        if(isOldTZSet.isEmpty()){
            new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getOldTZ(), Calendar.getInstance().getTimeZone().getID());
        }
    }

    /**
     * Builds the tab list, toolbar, spinner, drawer and initial fragment. It runs on every
     * onResume behind accepted terms and storage access, so tabs changed while the activity was
     * away are reloaded.
     */
    private void mainCall(){
        //let's check if this is the first time running the app, if true, populate database.
        String isFirstTime = new QueryPreferences(getApplicationContext()).getStoredPref(new StringMethods().getSHARED_IS_FIRST_TIME());
        // A null preference skips seeding; an empty value or "Y" seeds the defaults and then
        // stores "N", so later passes skip this.
        if(isFirstTime!=null){
            if(isFirstTime.isEmpty() || isFirstTime.equalsIgnoreCase("Y")){
                populateFirstTimeData();
                new QueryPreferences(getApplicationContext()).setStoredPref(new StringMethods().getSHARED_IS_FIRST_TIME(),"N");
            }
        }

        // Reloaded on every pass, so tabs added, renamed or deleted since the last pass show up in
        // the spinner.
        mTabList = new DatabaseMethods(getApplicationContext()).updateTabList();

        //figure out last current fragment state if rotation happened
        if(mSavedInstanceState!=null){
            // After recreate() from onTabNameSelected, the flag written in onSaveInstanceState
            // comes back here.
            mNewTab = mSavedInstanceState.getBoolean("CurrenTab");
            // Read once: later resumes keep the tab the user has chosen since.
            mSavedInstanceState = null;
        }
        // An empty list gets the main tab both in memory and in the database, so the spinner
        // always has at least one entry.
        if(mTabList.size()<1){
            mTabList.add(new StringMethods().getMAIN_TAB_NAME());
            new DatabaseMethods(getApplicationContext()).CreateDatabaseTab(new StringMethods().getMAIN_TAB_NAME());
        }
        //set up the toolbar
        mToolbar = findViewById(R.id.toolbarMain);
        mSpinner = findViewById(R.id.spinner_nav);
        // Without the toolbar view the support action bar is left unset; with it, the default
        // title is hidden.
        if(mToolbar!=null){
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // set up the spinner with the list of tabs
        mSpinnerAdapter = new SpinnerNavigationAdapter(mTabList,getApplicationContext());
        mSpinner.setAdapter(mSpinnerAdapter);
        // Any selection, whether by the user or by the setSelection calls below, makes the chosen
        // name current and rebuilds the list fragment in view mode.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentTab = (String)parent.getItemAtPosition(position);
                replaceFragment(false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if(mNewTab){
            // The last entry is selected now and again in a posted Runnable, which runs after the
            // current message, so the choice still holds once the spinner has laid out its
            // adapter.
            mSpinner.setSelection(mSpinnerAdapter.getCount()-1, true);
            mSpinner.post(new Runnable() {
                @Override
                public void run() {
                    mSpinner.setSelection(mSpinnerAdapter.getCount() - 1, true);
                }
            });
            mNewTab=false;
        }

        // getSpinnerIndex gives -1 when mCurrentTab is null or names a tab that no longer exists;
        // then the spinner's selected item becomes the tab, and otherwise the spinner is moved to
        // the stored tab. Example: after tab "Work" is deleted, onStop has saved "Work", the
        // reloaded list lacks it, and the selected entry is used instead.
        if(getSpinnerIndex(mSpinner,mCurrentTab)==-1){
            mCurrentTab = (String)mSpinner.getItemAtPosition(mSpinner.getSelectedItemPosition());
        }else{
            mSpinner.setSelection(getSpinnerIndex(mSpinner,mCurrentTab));
        }
        // set up the drawer
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerView = findViewById(R.id.nvView);
        setupDrawerContent(mDrawerView);
        MenuItem navToggleMenu = mDrawerView.getMenu().findItem(R.id.nav_switch);
        View switcher = navToggleMenu.getActionView();

        // The toggle of an earlier pass is taken off first, so resumes do not pile up listeners.
        if(mToggle!=null){
            mDrawerLayout.removeDrawerListener(mToggle);
        }
        // The toggle ties the drawer to the toolbar's navigation button; syncState makes the icon
        // match the drawer's current open or closed state.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();

        //set up the initial fragment
        if (findViewById(R.id.fragment_container) != null) {
            new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getADDELEMENT_SETTING(), String.valueOf(false));
            mRecyclerFrag = RecyclerViewFragment.newInstance(mCurrentTab,null,null);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mRecyclerFrag).commit();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==  SIGN_IN_BACKUP){
            if(resultCode==RESULT_OK){
                if(mAuth.getCurrentUser()!=null){
                    backupToFirebase();
                }else{
                    Toast.makeText(this, "Authentication Failed!", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "Authentication Failed!", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode ==  SIGN_IN_REFRESH){
            if(resultCode==RESULT_OK){
                if(mAuth.getCurrentUser()!=null){
                    startFireBaseRefresh();
                }else{
                    Toast.makeText(this, "Authentication Failed!", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, "Authentication Failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void setupDrawerContent(NavigationView navigationView) {
        // Every drawer item goes through selectDrawerItem, and returning true marks the item as
        // handled.
        navigationView.setNavigationItemSelectedListener (
                item -> {
                    selectDrawerItem(item);
                    return true;
                });
    }

    /**
     * Linear scan comparing spinner items with equals. It keeps the last match, so with entries A,
     * B, A and "A" it returns 2. It returns -1 when nothing matches, including for a null name.
     */
    private int getSpinnerIndex(Spinner spinner, String myString){
        int index = -1;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Dispatches drawer actions; after any item, including an unknown id, the item is checked and
     * the drawer is closed.
     */
    public void selectDrawerItem(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_deleteTab:
                deleteTab();
                break;
            case R.id.action_newItem:
                newItem();
                break;
            case R.id.action_newTab:
                renameOrNewTab("N");
                break;
            case R.id.action_renameTab:
                renameOrNewTab("Y");
                break;
            case R.id.backupMenu:
                checkSubsAndBackup();
                break;
            case R.id.helpMenu:
                callHelp();
                break;
            case R.id.nav_contact_us:
                contactUs();
                break;
            case R.id.pdfExportMenu:
                exportToText();
                break;
            case R.id.settingsMenu:
                callSettings();
                break;
            case R.id.sync_menu:
                checkSubsAndRefresh();
                break;
            case R.id.tos:
                callTos();
                break;
            default:
                break;
        }
        // Highlight the selected item
        item.setChecked(true);
        // Close the navigation drawer
        mDrawerLayout.closeDrawers();
    }

    /**
     * Counts the current tab's stored elements before opening the fragment in add mode; at the cap
     * only a toast is shown.
     */
    public void newItem(){

        int temp = new DatabaseMethods(getApplicationContext()).tabElementsNumber(mCurrentTab);
        if(temp<MAX_TAB_ITEMS){
            replaceFragment(true);
        }else{
            Toast.makeText(this, "Reached the maximum number of items in a tab! Please use a new tab.", Toast.LENGTH_SHORT).show();
        }
    }

    public void callHelp(){
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    private String tosWeb = "https://terms.example/home";
    /**
     * Opens the terms page in whichever app handles a view intent for that address.
     */
    public void callTos(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tosWeb));
        startActivity(browserIntent);
    }

    public void callSettings(){
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }


    /**
     * Opens the screen that performs the refresh; both callers reach it only with a signed-in
     * Firebase user.
     */
    public void startFireBaseRefresh(){
        Intent intent = new Intent(this, FirebaseRefreshActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the same connection test as the other cloud actions: an active network that is
     * connected or connecting. With a signed-in user the refresh screen opens at once. Otherwise
     * FirebaseUI sign-in with the email or Google provider starts, and onActivityResult continues
     * under SIGN_IN_REFRESH.
     */
    public void refreshFromFirebase() {
        mAuth = FirebaseAuth.getInstance();
        ConnectivityManager cm =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if(isConnected){
            if(mAuth.getCurrentUser()!=null){
                startFireBaseRefresh();
            }else{

                // Choose authentication providers
                List<AuthUI.IdpConfig> providers = Arrays.asList(
                        new AuthUI.IdpConfig.Builder(AuthUI.EMAIL_PROVIDER).build(),
                        new AuthUI.IdpConfig.Builder(AuthUI.GOOGLE_PROVIDER).build());

                // Create and launch sign-in intent
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .build(),
                        SIGN_IN_REFRESH);
            }
        }else{
            Toast.makeText(this, "Cannot refresh when there is no internet connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label passed to BillingManager is what onISSubscribed compares to choose a refresh over
     * a backup. A new manager replaces any earlier one in mBillingManager, which onDestroy
     * releases.
     */
    public void checkSubsAndRefresh(){
        ConnectivityManager cm =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if(isConnected){
            // establish connection to billing manager and start the subscription class method
            // upon completion of request, the onISSubscribed() will be triggered
            mBillingManager = new BillingManager(this,this,new StringMethods().getREFRESH());
        }else{
            Toast.makeText(this, "Cannot refresh when there is no internet connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Backup counterpart of checkSubsAndRefresh; it is tagged with the backup label, so a positive
     * answer calls backup.
     */
    public void checkSubsAndBackup(){
        ConnectivityManager cm =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if(isConnected){

            // establish connection to billing manager and start the subscription class method
            // upon completion of request, the onISSubscribed() will be triggered
            mBillingManager = new BillingManager(this,this,new StringMethods().getBACKUP());
        }else{
            Toast.makeText(this, "Cannot back up when there is no internet connection!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Asks for confirmation first. On OK the connection and sign-in checks run, and the upload
     * happens now for a signed-in user or after sign-in returns under SIGN_IN_BACKUP.
     */
    public void backup(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("Continue backup? This may take a minute.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    mAuth = FirebaseAuth.getInstance();
                    ConnectivityManager cm =(ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                    if(isConnected){
                        if(mAuth.getCurrentUser()!=null){
                            dialog.dismiss();
                            backupToFirebase();
                        }else{

                            // Choose authentication providers
                            List<AuthUI.IdpConfig> providers = Arrays.asList(
                                    new AuthUI.IdpConfig.Builder(AuthUI.EMAIL_PROVIDER).build(),
                                    new AuthUI.IdpConfig.Builder(AuthUI.GOOGLE_PROVIDER).build());

                            // Create and launch sign-in intent
                            startActivityForResult(
                                    AuthUI.getInstance()
                                            .createSignInIntentBuilder()
                                            .setAvailableProviders(providers)
                                            .build(),
                                    SIGN_IN_BACKUP);
                        }
                    }else{
                        Toast.makeText(this, "Cannot sync when there is no internet connection!", Toast.LENGTH_SHORT).show();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * Uploads the current tab only. Its node under users, then the user id, then the tab name has
     * Elements cleared. Each element is then pushed with its note, tab name and URI encrypted
     * using the user's email as seed. BackupDate in epoch milliseconds and the time zone id are
     * written beside Elements. A signed-in mAuth user is required.
     */
    private void backupToFirebase(){
        backupFailed=false;
        String currentUserEmail = mAuth.getCurrentUser().getEmail();
        List<DashboardElement> elemList;
        DatabaseReference elementCloudEndPoint;
        DatabaseReference backupDateCloudEndPoint;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference dbRef = database.getReference();

        elementCloudEndPoint= dbRef.child("users").child(mAuth.getUid()).child(mCurrentTab).child("Elements");
        backupDateCloudEndPoint= dbRef.child("users").child(mAuth.getUid()).child(mCurrentTab);
        // Clearing the old Elements first means the cloud copy holds only what this pass uploads.
        elementCloudEndPoint.removeValue();

        try{
            elemList = new DatabaseMethods(getApplicationContext()).queryElementsByTab(mCurrentTab);
            for(DashboardElement elem: elemList){
                DashboardElement tElem = new DashboardElement().clone(elem);
                String note = tElem.getNote();
                String tabName= tElem.getTabName();
                String elemURI=tElem.getUriString();

                String encNote = encrypt(currentUserEmail,note);
                String encName = encrypt(currentUserEmail,tabName);
                String encURI = encrypt(currentUserEmail,elemURI);

                // encrypt returns an empty string on failure. An empty note or tab name marks the
                // backup failed and stops the loop, so later elements are not uploaded while
                // earlier ones stay uploaded.
                if(encNote.equals("")||encName.equals("")){
                    setBackupFailedStatus();
                    break;
                }
                tElem.setNote(encNote);
                tElem.setTabName(encName);
                tElem.setUriString(encURI);

                //upload to firebase
                String key = elementCloudEndPoint.push().getKey();
                // The write completes in the background; a failure reported later sets the failure
                // flag through this listener.
                elementCloudEndPoint.child(key).setValue(tElem).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        setBackupFailedStatus();
                    }
                });

            }
            //add backup_date as a record
            String key = "BackupDate";
            backupDateCloudEndPoint.child(key).setValue(Calendar.getInstance().getTimeInMillis()).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    setBackupFailedStatus();
                }
            });

            //add TimeZone as a record
            String timeZone = "TimeZone";
            backupDateCloudEndPoint.child(timeZone).setValue(Calendar.getInstance().getTimeZone().getID()).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    setBackupFailedStatus();
                }
            });

        }catch (Exception e){
            Log.d(TAG, "backupToFirebase: +++++ "+e);
            setBackupFailedStatus();
        }
        // The toast reads the flag as it stands once the loop and the write calls have been
        // issued.
        if(backupFailed){
            Toast.makeText(this, "Backup Failed!", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, "Backup Completed!", Toast.LENGTH_SHORT).show();
        }
    }

    public String encrypt(String seed, String text){//returns an empty string if encryption fails, else the encrypted one
        String s="";
        try{
            s = EncryptionMethods.encrypt(seed,text);

        }catch (Exception e){
        }
        return s;
    }

    public void setBackupFailedStatus(){
        backupFailed=true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer instead of leaving the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main_dashboard_tabbed_oneitem, menu);
        MenuItem search = menu.findItem(R.id.searchMenu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
        search(searchView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_newItem:
                newItem();
                result = true;
                break;
            case R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Every change of the query text, including clearing it, replaces the list fragment with one
     * filtered by that text, in view mode and without a reminder id. Submit returns false, so the
     * SearchView keeps its default submit handling.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }



            @Override
            public boolean onQueryTextChange(String newText) {
                new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getADDELEMENT_SETTING(), String.valueOf(false));
                mRecyclerFrag = RecyclerViewFragment.newInstance(mCurrentTab,null,newText);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mRecyclerFrag).commit();
                return true;
            }
        });
    }

    /**
     * Going by the drawer callers, "Y" opens the dialog to rename the current tab and "N" opens it
     * for a new tab. The result comes back through onTabNameSelected.
     */
    private void renameOrNewTab(String replaceCurrentName){


        mDialog = TabDialogFragment.newInstance(mTabList,mCurrentTab,replaceCurrentName);
        mDialog.show(getSupportFragmentManager(), "TabFragment");
    }

    private void deleteTab(){
        // The main tab is never deleted; any other tab is deleted after confirmation, and the
        // screen is then rebuilt.
        if(!mCurrentTab.equals(new StringMethods().getMAIN_TAB_NAME())){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("Delete " + mCurrentTab + "?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    (dialog, which) -> deleteTabAndReCreate(mCurrentTab));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    (dialog, which) -> dialog.dismiss());
            alertDialog.show();
        }else{
            Toast.makeText(getApplicationContext(), new StringMethods().getMAIN_TAB_NAME()+" tab is not removable!", Toast.LENGTH_SHORT).show();

        }
    }

    private void deleteTabAndReCreate(String tabName){
        new DatabaseMethods(getApplicationContext()).deleteDatabaseTab(tabName);
        // recreate() reruns onCreate; the deleted name saved by onStop is no longer found, so
        // mainCall falls back to the spinner's selection.
        recreate();
    }

    /**
     * The add flag is not passed to newInstance. It is stored in the add-element setting just
     * before the fragment is built, while the reminder id from a notification is passed along.
     */
    public void replaceFragment(boolean addNewElem) {
        new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getADDELEMENT_SETTING(), String.valueOf(addNewElem));
        mRecyclerFrag = RecyclerViewFragment.newInstance(mCurrentTab,mReminderID,null);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mRecyclerFrag).commit();
    }

    /**
     * Same replacement as replaceFragment with add mode off, using the newInstance overload that
     * takes a trailing true.
     */
    public void exportToText() {
        new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getADDELEMENT_SETTING(), String.valueOf(false));
        mRecyclerFrag = RecyclerViewFragment.newInstance(mCurrentTab,mReminderID,null,true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mRecyclerFrag).commit();
    }

    @Override
    public void onTabNameSelected(String[] data) {
        mNewTab = new DatabaseMethods(getApplicationContext()).isNewTab(data);
        mDialog.dismiss();
        recreate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key "CurrenTab" must match the reads in mainCall and onRestoreInstanceState.
        outState.putBoolean("CurrenTab",mNewTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart and before onResume, so the flag is set again for the mainCall
        // that onResume makes.
        mNewTab = savedInstanceState.getBoolean("CurrenTab");
    }

    /**
     * From API 23 the permission is checked at run time. If it is granted, mainCall runs;
     * otherwise the system request is shown, preceded by a toast when Android says an explanation
     * is due.
     */
    private void checkReadExternalStoragePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this,
                    READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                mainCall();
            }
            else {
                if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "App needs permission!", Toast.LENGTH_SHORT).show();
                }
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_RESULT);
            }
        }else{
            //manifest permission was checked during installation.
            mainCall();
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_PERMISSION_RESULT: {
                // an interrupted request delivers no results
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mainCall();
                }else{
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved on every stop so the next onCreate restores this tab, including across recreate().
        new QueryPreferences(getApplicationContext()).setStoredPref(new StringMethods().getSHARED_CURRENT_TAB(),mCurrentTab);
    }

    /**
     * Opens a mail composer whose subject carries a short random request number. It uses the first
     * 13 characters of a random UUID, such as 8 hex digits, a dash and 4 more hex digits; Math.min
     * guards against shorter strings.
     */
    public void contactUs(){
        try{
            boolean isIntentSafe = false;
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            String reqNumber= UUID.randomUUID().toString();
            reqNumber = reqNumber.substring(0, Math.min(reqNumber.length(), 13));
            intent.putExtra(Intent.EXTRA_SUBJECT, "EasyDash Request/Issue Number "+reqNumber);
            intent.setData(Uri.parse("mailto:support@mail.example")); // or just "mailto:" for blank
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager manager = getPackageManager();
            // The chooser is started only when some activity handles the mailto intent; otherwise,
            // or on any exception, a toast says no mail app was found.
            List<ResolveInfo> activities = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() > 0) {
                isIntentSafe =  true;
            }
            if(isIntentSafe){
                Intent chooser = Intent.createChooser(intent, "");
                startActivity(chooser);
            }else{
                Toast.makeText(getApplicationContext(), "Cannot Email! Make sure an email app exists.", Toast.LENGTH_SHORT).show();

            }
        }catch (Exception e){
            Log.d(TAG, "contactUs: " + e);
            Toast.makeText(getApplicationContext(), "Cannot Email! Make sure an email app exists.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        // Stores "Y" in the visibility setting while the screen is in the foreground; onPause
        // stores "N".
        new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getVISIBLE_SETTING(),"Y");
        // As in onCreate, the dashboard is built only behind accepted terms and storage access.
        if(mTOSAccepted.equalsIgnoreCase("Y") && ContextCompat.checkSelfPermission(this,
                READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            mainCall();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getVISIBLE_SETTING(),"N");
        super.onPause();
    }

    /**
     * Shares log.txt from the app's internal files directory by mail through the FileProvider
     * authority. Read and write on the content URI are granted to each activity that can take the
     * intent. Without such an activity nothing starts, and exceptions, such as a file outside the
     * provider's configured paths, are only logged.
     */
    public void logExport(){
        boolean isIntentSafe=false;

        try{
            String fileName="log.txt";

            File filesDir = getApplicationContext().getFilesDir();
            File logF = new File(filesDir, fileName);
            Uri uri;
            String fName = logF.getName();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, fName);
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.calranix.easydash.fileprovider", logF);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "The tab is exported to attached txt file.");
            intent.setData(Uri.parse("mailto:")); // or just "mailto:" for blank
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<ResolveInfo> activities = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() > 0) {
                isIntentSafe =  true;
            }
            for (ResolveInfo activity : activities) {
                getApplicationContext().grantUriPermission(activity.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getApplicationContext().grantUriPermission(activity.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            if(isIntentSafe){
                Intent chooser = Intent.createChooser(intent, "Share this file with");
                startActivity(chooser);
            }

        }catch (Exception e){
            Log.d(TAG, "ShareViaEmail: " + e);

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection made by the last subscription check, if there was one.
        if(mBillingManager!=null){
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onISSubscribed(Boolean isSubscribed, String backRef) {
        if(isSubscribed){
            if(backRef.equalsIgnoreCase(new StringMethods().getBACKUP())){
                backup();
            }else if(backRef.equalsIgnoreCase(new StringMethods().getREFRESH())){
                refreshFromFirebase();
            }
        }
    }


    /**
     * Modal terms dialog that neither back nor outside taps can dismiss. OK stores "Y" and
     * recreates the activity, so onCreate takes the accepted path; Cancel closes the activity.
     */
    public void createTOSdialog(){
        TextView tView = new TextView(this);
        tView.setText(R.string.tosString);
        // Makes the links in the terms text clickable.
        tView.setMovementMethod(LinkMovementMethod.getInstance());

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(tView)
                .create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                (dialog, which) ->{
                    new DatabaseMethods(getApplicationContext()).updateDatabaseSetting(new StringMethods().getTOS_ACCEPTED_SETTING(),"Y");
                    recreate();
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                (dialog, which) ->{
                    Toast.makeText(this, "Terms and Policies need to be approved!", Toast.LENGTH_SHORT).show();
                    finish();
                });
        alertDialog.show();

    }

}
