/*
 * Runs the app under Robolectric the way a launcher would. It resolves the package's launcher
 * activity, starts it with the matching intent, and prints what the screen shows instead of
 * asserting. Storage access is granted before launch so the dashboard can load once the terms are
 * accepted. The output has three blocks: the text of the terms dialog, the tab spinner entries
 * with the selected one starred, and the note text of each visible row in the current tab.
 */
package com.calranix.easydash;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the phone resolves the launcher activity, its user grants storage access, and
 * the screen is printed, first the terms dialog of a fresh install, then, after OK, the tabs and
 * the rows of the current tab. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before setup means the activity finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match; get(0) throws if the package declares no launcher activity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        // setup() drives the activity through create, start, resume and visible, so the terms
        // dialog is already showing afterwards.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup();

        android.support.v7.app.AlertDialog terms =
                (android.support.v7.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("== " + launcher.activityInfo.name + ": terms dialog");
        System.out.println(textOf(terms.getWindow().getDecorView()));
        terms.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the OK handler before the views are read.
        ShadowLooper.idleMainLooper();

        Activity dashboard = controller.get();
        Spinner tabs = dashboard.findViewById(R.id.spinner_nav);
        System.out.println("== after OK: tabs");
        for (int i = 0; i < tabs.getCount(); i++) {
            System.out.println((i == tabs.getSelectedItemPosition() ? "* " : "  ") + tabs.getItemAtPosition(i));
        }
        System.out.println("== rows of " + tabs.getSelectedItem());
        RecyclerView rows = dashboard.findViewById(R.id.ElementRecyclerView);
        // Only children the RecyclerView has laid out are printed, which can be fewer than all
        // items of a long tab.
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("- " + ((TextView) rows.getChildAt(i).findViewById(R.id.noteTextView)).getText());
        }
    }

    private static String textOf(android.view.View view) {
        // A TextView ends the recursion, so each message or button text is printed on its own
        // line.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(textOf(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
