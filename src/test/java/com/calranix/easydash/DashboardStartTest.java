/*
 * Checks the first run of MainDashboardTabbed. The terms dialog shows before anything is stored,
 * and Cancel finishes the activity without recording acceptance. OK records acceptance, seeds two
 * tabs with one item each, and stores the default settings. Seeding also waits for storage access,
 * and the selected tab is remembered across a restart of the dashboard.
 */
package com.calranix.easydash;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

import static com.calranix.easydash.Phone.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 3: the terms on first start, the seeded tabs, and switching tabs. */
@RunWith(RobolectricTestRunner.class)
public class DashboardStartTest {
    private final StringMethods mStrings = new StringMethods();

    private AlertDialog launchFresh(ActivityController<MainDashboardTabbed> controller) {
        // setup brings the activity to resumed on a fresh database; settling lets posted work show
        // the dialog before the latest one is fetched.
        controller.setup();
        Phone.settle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void freshInstallShowsTermsAndCancelFinishes() {
        ActivityController<MainDashboardTabbed> controller = Robolectric.buildActivity(MainDashboardTabbed.class);
        AlertDialog terms = launchFresh(controller);
        assertTrue(terms.isShowing());
        assertEquals("nothing is seeded behind the terms", 0, db().updateTabList().size());
        terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.settle();
        assertTrue(controller.get().isFinishing());
        assertEquals("Terms and Policies need to be approved!", ShadowToast.getTextOfLatestToast());
        // The test expects an unset setting to read back as "", so nothing was stored on Cancel.
        assertEquals("", db().querySettings(mStrings.getTOS_ACCEPTED_SETTING()));
    }

    @Test
    public void okStoresAcceptanceAndSeedsTabsAndSettings() {
        // Storage access is granted first because, as dashboardWaitsForStorageAccess shows, tabs
        // are not seeded without it.
        org.robolectric.Shadows.shadowOf(Phone.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainDashboardTabbed> controller = Robolectric.buildActivity(MainDashboardTabbed.class);
        launchFresh(controller).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        MainDashboardTabbed activity = controller.get();

        assertEquals("Y", db().querySettings(mStrings.getTOS_ACCEPTED_SETTING()));
        assertEquals(Arrays.asList("Reminders", "Notes"), db().updateTabList());
        assertEquals("Add reminders in this tab.", db().queryElementsByTab("Reminders").get(0).getNote());
        assertEquals(1, db().queryElementsByTab("Notes").size());
        // The defaults are auto-delete on, left-handed off, and the old zone set to the current
        // default zone ID.
        assertEquals("Y", db().querySettings(mStrings.getAUTODELETE_SETTING()));
        assertEquals("N", db().querySettings(mStrings.getLEFTHANDED_SETTING()));
        assertEquals(TimeZone.getDefault().getID(), db().querySettings(mStrings.getOldTZ()));

        Spinner spinner = activity.findViewById(R.id.spinner_nav);
        assertEquals(2, spinner.getCount());
        assertEquals("Reminders", spinner.getSelectedItem());
        assertEquals(Arrays.asList("Add reminders in this tab."), Phone.rows(activity));
    }

    @Test
    public void dashboardWaitsForStorageAccess() {
        // Marking the terms accepted beforehand skips the dialog, leaving storage access as the
        // only thing missing.
        db().updateDatabaseSetting(mStrings.getTOS_ACCEPTED_SETTING(), "Y");
        MainDashboardTabbed activity = Robolectric.buildActivity(MainDashboardTabbed.class).setup().get();
        Phone.settle();
        assertEquals(0, db().updateTabList().size());
        // The grant is delivered straight to the activity, as the system would deliver it after
        // the user allows access, and seeding then follows.
        activity.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Phone.settle();
        assertEquals(Arrays.asList("Reminders", "Notes"), db().updateTabList());
    }

    @Test
    public void switchingTabShowsItsItemsAndIsRemembered() {
        MainDashboardTabbed activity = Phone.start();
        Spinner spinner = activity.findViewById(R.id.spinner_nav);
        // Position 1 is Notes, the second seeded tab.
        spinner.setSelection(1);
        Phone.settle();
        assertEquals(Arrays.asList("Add Notes in this tab."), Phone.rows(activity));

        // Destroying the first controller before starting again means the selection can only come
        // from what was stored.
        Phone.controller.pause().stop().destroy();
        activity = Phone.start();
        assertEquals("Notes", ((Spinner) activity.findViewById(R.id.spinner_nav)).getSelectedItem());
        assertEquals(Arrays.asList("Add Notes in this tab."), Phone.rows(activity));
    }
}
