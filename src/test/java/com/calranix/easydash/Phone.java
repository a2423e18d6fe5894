package com.calranix.easydash;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calranix.easydash.database.DatabaseMethods;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The test's phone and user: starts the dashboard, lets posted and background work finish, taps. */
final class Phone {
    /**
     * Replaced by every start call, so it refers to the latest dashboard only.
     */
    static ActivityController<MainDashboardTabbed> controller;

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new DatabaseMethods over the application on every call; callers never share an instance.
     */
    static DatabaseMethods db() {
        return new DatabaseMethods(app());
    }

    /** Starts the dashboard with the terms accepted earlier and storage access granted. */
    static MainDashboardTabbed start() {
        return start(new Intent(app(), MainDashboardTabbed.class));
    }

    static MainDashboardTabbed start(Intent intent) {
        // Written before the activity is built so the dashboard starts with the terms already
        // accepted.
        db().updateDatabaseSetting(new StringMethods().getTOS_ACCEPTED_SETTING(), "Y");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainDashboardTabbed.class, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs what was posted to the main looper, waiting for background work that posts back. */
    static void settle() {
        // Fifteen rounds of running the main looper and sleeping 15 ms, about 225 ms in all, give
        // work on other threads time to post back; the last idle runs what was posted during the
        // final sleep. An interrupt is rethrown unchecked so the test fails rather than going on
        // half-settled.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void drawer(MainDashboardTabbed activity, int itemId) {
        // Fires the item through the NavigationView's menu without opening the drawer; flag 0 asks
        // for no special handling.
        android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nvView);
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    static void tap(View view) {
        view.performClick();
        settle();
    }

    static RecyclerView list(MainDashboardTabbed activity) {
        // The list is read from whichever fragment currently fills fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.ElementRecyclerView);
    }

    /** The notes of the list's rows, top to bottom. */
    static List<String> rows(MainDashboardTabbed activity) {
        // Only children attached to the RecyclerView are read, that is rows laid out on screen,
        // not every adapter item.
        RecyclerView list = list(activity);
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            notes.add(((TextView) list.getChildAt(i).findViewById(R.id.noteTextView)).getText().toString());
        }
        return notes;
    }

    /**
     * Returns the first row whose note matches exactly; if none does, the AssertionError lists the
     * visible notes to show what was there.
     */
    static View row(MainDashboardTabbed activity, String note) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.noteTextView)).getText().toString().equals(note)) {
                return row;
            }
        }
        throw new AssertionError("no row " + note + " in " + rows(activity));
    }

    /**
     * Gives null when no fragment has the tag, which fullTabRefusesNewItem relies on.
     */
    static DialogFragment dialog(MainDashboardTabbed activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The dialog under the tag must be showing; the view type comes from the caller's type
     * argument and is not checked here.
     */
    static <T extends View> T inDialog(MainDashboardTabbed activity, String tag, int id) {
        return dialog(activity, tag).getDialog().findViewById(id);
    }

    /** Installs an app whose activity takes intents the filter matches, as the phone would have. */
    static void installApp(String packageName, IntentFilter filter) {
        // The component's class is the package name plus ".Main"; the default category is added to
        // the caller's filter because implicit activity intents resolve only to filters that
        // include it.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
