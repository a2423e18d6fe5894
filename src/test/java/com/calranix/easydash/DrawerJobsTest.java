/*
 * Robolectric tests that fire the dashboard's navigation drawer items through Phone.drawer and
 * check what follows: the text export of the Reminders tab and its mail chooser, the settings
 * switches and their effect on row layout, the help text, the terms link and the contact mail.
 * Each test starts from Phone.start, so the terms are already accepted and posted work has run
 * before the first assertion. The mail paths are each exercised twice: first with nothing able to
 * take a mailto intent, which ends in a toast, then after installMailApp has registered a handler.
 */
package com.calranix.easydash;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static com.calranix.easydash.Phone.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 to 25: export, settings, help, the terms link and contact us. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /**
     * Registers an activity that takes ACTION_SENDTO with the mailto scheme; Phone.installApp adds
     * the default category, so the app's implicit mail intents resolve to it and it stops falling
     * back to its no-mail toast.
     */
    private void installMailApp() {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        Phone.installApp("com.example.mail", mail);
    }

    /**
     * Only .txt files directly in the app's files directory are collected; other files there, such
     * as the media files of other tests, are ignored.
     */
    private List<File> exports() {
        List<File> files = new ArrayList<>();
        for (File f : Phone.app().getFilesDir().listFiles()) {
            if (f.getName().endsWith(".txt")) {
                files.add(f);
            }
        }
        return files;
    }

    @Test
    public void exportTabToText() throws Exception {
        MainDashboardTabbed activity = Phone.start();
        DashboardElement elem = db().queryElementsByTab("Reminders").get(0);
        // A stale export is created before the drawer action so the test can show that earlier
        // exports are deleted even when mailing then fails.
        File old = new File(Phone.app().getFilesDir(), "Reminders_old.txt");
        assertTrue(old.createNewFile());

        Phone.drawer(activity, R.id.pdfExportMenu);
        // With no mail app installed the export still clears the old file, checked next, but ends
        // in this toast instead of a chooser.
        assertEquals("Cannot Email! Make sure an email app exists and has storage permissions.", ShadowToast.getTextOfLatestToast());
        assertFalse("older exports are removed", old.exists());

        installMailApp();
        Phone.drawer(activity, R.id.pdfExportMenu);
        // After the mail app is installed exactly one .txt file is left, so the new export is the
        // only one and the stale file did not come back.
        assertEquals(1, exports().size());
        File export = exports().get(0);
        assertTrue(export.getName().startsWith("Reminders_"));
        // The expected text is built from the sample item's creation date, formatted as
        // month/day/year, 12-hour hour, minutes and AM/PM marker, followed by its note and an
        // empty Next Reminder field that ends with a newline.
        String created = new SimpleDateFormat("MM/dd/yyyy h:mm a").format(elem.getDate());
        assertEquals("1, Created Date: " + created + ",Note: Add reminders in this tab.,Next Reminder: \n",
                new String(Files.readAllBytes(export.toPath()), "UTF-8"));

        // The export goes out as a chooser wrapping a mailto intent; its stream extra must be a
        // content URI from the app's file provider whose path ends with the exported file's name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.calranix.easydash.fileprovider", attached.getAuthority());
        assertTrue(attached.getPath().endsWith(export.getName()));
    }

    @Test
    public void settingsStoreAndRestoreSwitches() {
        MainDashboardTabbed activity = Phone.start();
        Phone.drawer(activity, R.id.settingsMenu);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        Switch autoDelete = screen.findViewById(R.id.autodeleteSwitch);
        Switch leftHanded = screen.findViewById(R.id.lefthandedsetting);
        // The switches start from the stored settings, auto-delete on and left-handed off.
        assertTrue("restored from the stored Y", autoDelete.isChecked());
        assertFalse(leftHanded.isChecked());

        // Each click is expected to write its Y/N flag straight to the settings table, so a second
        // SettingsActivity built from the same intent reads the flipped values back.
        autoDelete.performClick();
        leftHanded.performClick();
        assertEquals("N", db().querySettings(new StringMethods().getAUTODELETE_SETTING()));
        assertEquals("Y", db().querySettings(new StringMethods().getLEFTHANDED_SETTING()));
        screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertFalse(((Switch) screen.findViewById(R.id.autodeleteSwitch)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.lefthandedsetting)).isChecked());

        // A fresh dashboard applies the left-handed setting: in the first row the favourite icon's
        // left edge must lie left of the note layout.
        activity = Phone.start();
        RecyclerView list = Phone.list(activity);
        assertTrue("the left-hand row has its icons before the note",
                list.getChildAt(0).findViewById(R.id.FavoriteImageView).getLeft()
                        < list.getChildAt(0).findViewById(R.id.RecTextViewLayout).getLeft());
    }

    @Test
    public void helpShowsHelpText() {
        MainDashboardTabbed activity = Phone.start();
        Phone.drawer(activity, R.id.helpMenu);
        Intent help = shadowOf(activity).getNextStartedActivity();
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals(new StringMethods().gethelpStep(), helpText(screen));
    }

    /**
     * Finds the help text by position: the content view's first child is taken as a container and
     * its first child as the TextView, so a layout that moves the text breaks this lookup with a
     * cast error or a null.
     */
    private String helpText(HelpActivity screen) {
        android.view.ViewGroup scroll = (android.view.ViewGroup)
                ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    @Test
    public void termsLinkAndContactUs() {
        MainDashboardTabbed activity = Phone.start();
        Phone.drawer(activity, R.id.tos);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse("https://terms.example/home"), terms.getData());

        // Contact us shows its own, shorter toast without a mail app; once one is installed, the
        // started chooser wraps a SENDTO mailto intent whose subject starts with a fixed prefix.
        Phone.drawer(activity, R.id.nav_contact_us);
        assertEquals("Cannot Email! Make sure an email app exists.", ShadowToast.getTextOfLatestToast());
        installMailApp();
        Phone.drawer(activity, R.id.nav_contact_us);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("EasyDash Request/Issue Number "));
    }
}
