/*
 * Drives the tab menu through the drawer and the TabFragment dialog on a started
 * MainDashboardTabbed. Each test then checks the database's tab list and rows, the nav spinner's
 * selection and the toasts. The assertions take a fresh state in each test with two tabs,
 * Reminders and Notes. nameTab is the shared path for creating and renaming: it opens the dialog
 * from a drawer item, fills in the name and saves.
 */
package com.calranix.easydash;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static com.calranix.easydash.Phone.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 18 to 21: new tab, rename tab, delete tab, search; and the tab-name rules. */
@RunWith(RobolectricTestRunner.class)
public class TabJobsTest {

    /** Types the name into the tab dialog opened from the drawer item and presses save. */
    private MainDashboardTabbed nameTab(MainDashboardTabbed activity, int drawerItem, String name) {
        Phone.drawer(activity, drawerItem);
        Phone.<EditText>inDialog(activity, "TabFragment", R.id.fabEditText).setText(name);
        Phone.tap(Phone.inDialog(activity, "TabFragment", R.id.saveImageButton));
        // Returns the controller's current activity rather than the argument, so callers go on
        // with whichever instance the controller holds after the save.
        return Phone.controller.get();
    }

    private String selectedTab(MainDashboardTabbed activity) {
        // The nav spinner's selected item is the tab name as a String.
        return (String) ((Spinner) activity.findViewById(R.id.spinner_nav)).getSelectedItem();
    }

    @Test
    public void newTabIsCreatedAndSelected() {
        MainDashboardTabbed activity = nameTab(Phone.start(), R.id.action_newTab, "Work");
        // A new tab goes after the two starting tabs and becomes the selected one, with no rows
        // yet.
        assertEquals(Arrays.asList("Reminders", "Notes", "Work"), db().updateTabList());
        assertEquals("Work", selectedTab(activity));
        assertEquals(Collections.emptyList(), Phone.rows(activity));

        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(1);
        Phone.settle();
        // After Notes (position 1) is chosen, a pause and resume must not reset the spinner to the
        // new tab or the first one.
        Phone.controller.pause().resume();
        Phone.settle();
        assertEquals("the chosen tab stays on resume", "Notes", selectedTab(activity));
    }

    @Test
    public void newTabRefusalsAndTheirOrder() {
        MainDashboardTabbed activity = Phone.start();
        // Each refusal shows as a toast, and the latest toast text is checked after every try;
        // Groceries1 is ten characters, one past nine.
        nameTab(activity, R.id.action_newTab, "");
        assertEquals("Name cannot be Empty!", ShadowToast.getTextOfLatestToast());
        nameTab(activity, R.id.action_newTab, "Notes");
        assertEquals("Name already exists!", ShadowToast.getTextOfLatestToast());
        nameTab(activity, R.id.action_newTab, "Groceries1");
        assertEquals("Tab name cannot be longer than 9 characters!", ShadowToast.getTextOfLatestToast());

        for (int i = 3; i <= 20; i++) {
            // Tabs 3 to 20 add eighteen to the two starting ones, filling the list to 20.
            db().CreateDatabaseTab("Tab" + i);
        }
        activity = Phone.start();
        nameTab(activity, R.id.action_newTab, "Notes");
        // With the list full, the duplicate and length refusals still come first; only an
        // otherwise valid name hits the limit.
        assertEquals("a duplicate is named before the limit", "Name already exists!", ShadowToast.getTextOfLatestToast());
        nameTab(activity, R.id.action_newTab, "Groceries1");
        assertEquals("Tab name cannot be longer than 9 characters!", ShadowToast.getTextOfLatestToast());
        nameTab(activity, R.id.action_newTab, "Extra");
        assertEquals("Reached the maximum number of tabs!", ShadowToast.getTextOfLatestToast());
        assertEquals(20, db().updateTabList().size());
        assertFalse(db().tabExists("Extra"));
    }

    @Test
    public void renameTabCarriesItsItems() {
        MainDashboardTabbed activity = Phone.start();
        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(1);
        Phone.settle();
        activity = nameTab(activity, R.id.action_renameTab, "Ideas");
        assertEquals(Arrays.asList("Reminders", "Ideas"), db().updateTabList());
        // The renamed tab keeps its items: none remain under Notes and the starter note is found
        // under Ideas.
        assertEquals(0, db().queryElementsByTab("Notes").size());
        assertEquals("Add Notes in this tab.", db().queryElementsByTab("Ideas").get(0).getNote());
        assertEquals("Ideas", ((Spinner) activity.findViewById(R.id.spinner_nav)).getItemAtPosition(1));
    }

    @Test
    public void deleteTabRemovesItsItemsAndAlarms() {
        MainDashboardTabbed activity = Phone.start();
        DashboardElement note = db().queryElementsByTab("Notes").get(0);
        note.setCalendar(System.currentTimeMillis() + 3600_000L);
        // An alarm an hour ahead on the Notes item, so deleting the tab is expected to cancel it
        // as well.
        new ReminderMethods(activity).setNextAlarm(note);
        assertEquals(1, Reminders.alarms().size());

        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(1);
        Phone.settle();
        Phone.drawer(activity, R.id.action_deleteTab);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing the positive button confirms; only then is the tab expected to go.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();

        assertEquals(Arrays.asList("Reminders"), db().updateTabList());
        assertEquals(0, db().queryElementsByTab("Notes").size());
        assertEquals(0, Reminders.alarms().size());
        // The tab is read from the controller's current activity, and Reminders is expected to be
        // selected after the delete.
        assertEquals("Reminders", selectedTab(Phone.controller.get()));
    }

    @Test
    public void mainTabIsNotRemovable() {
        MainDashboardTabbed activity = Phone.start();
        // Reminders is the selection on start, so the delete targets it and is refused with a
        // toast before any confirm dialog.
        Phone.drawer(activity, R.id.action_deleteTab);
        assertEquals("Reminders tab is not removable!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(db().tabExists("Reminders"));
    }

    @Test
    public void searchFiltersByNoteAndReminderDate() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 5);
        DashboardElement reminder = new DashboardElement();
        reminder.setNote("Dentist");
        reminder.setCalendar(later.getTimeInMillis());
        db().createDatabaseElement(reminder);
        MainDashboardTabbed activity = Phone.start();
        Toolbar toolbar = activity.findViewById(R.id.toolbarMain);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.searchMenu).getActionView();

        // Matching ignores case: ADD REM finds the row Add reminders in this tab.
        search.setQuery("ADD REM", false);
        Phone.settle();
        assertEquals(Arrays.asList("Add reminders in this tab."), Phone.rows(activity));

        // The query is the reminder's date as MMM dd in the default locale, e.g. Mar 14, and only
        // Dentist matches it.
        search.setQuery(new SimpleDateFormat("MMM dd").format(later.getTime()), false);
        Phone.settle();
        assertEquals(Arrays.asList("Dentist"), Phone.rows(activity));

        search.setQuery("", false);
        Phone.settle();
        // An empty query brings back both rows of the Reminders tab.
        assertEquals(2, Phone.rows(activity).size());
    }
}
