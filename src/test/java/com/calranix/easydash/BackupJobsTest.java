/*
 * Exercises cloud backup and refresh of a tab against the Firebase Realtime Database, under the
 * signed-in user's node at users/uid. Each test starts from an empty user node and drives the
 * dashboard by handing onISSubscribed the answer the billing manager would give. It confirms
 * dialogs with pressOk and reads the cloud back with read. Backed-up items must be encrypted with
 * the user's e-mail as seed. A refresh must replace the local tab and shift reminder times by the
 * change of time zone. When the backup is incomplete or cannot be decrypted, the refresh must fail
 * and leave the tab as it was.
 */
package com.calranix.easydash;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static com.calranix.easydash.Phone.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26 and 27: the paid backup and refresh of a tab, and the unpaid path. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    /**
     * One hour in milliseconds, used to express the zone shift.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Captured at construction, before any test changes the zone, so restoreZone can put it back.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();
    private final FirebaseAuth mAuth = FirebaseAuth.getInstance();

    @Before
    public void emptyCloud() {
        // Clearing the user's node keeps backups from earlier tests out of the refresh list.
        user().removeValue();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefaultZone);
    }

    private DatabaseReference user() {
        return FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getUid());
    }

    private DataSnapshot read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand the snapshot back, since it cannot
        // assign to a local variable.
        final DataSnapshot[] answer = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                answer[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read fails the test at once instead of returning null.
                fail();
            }
        });
        // The listener fires asynchronously; if it has not run by the time settling returns, read
        // returns null.
        Phone.settle();
        return answer[0];
    }

    private void pressOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    /** Backs up the Reminders tab after the billing answer "paid", as the user confirms it. */
    private void backUp(MainDashboardTabbed activity) {
        // Calling the callback directly skips the billing client, and the backRef selects the
        // backup branch.
        activity.onISSubscribed(true, new StringMethods().getBACKUP());
        pressOk();
    }

    /** Opens the refresh screen after the billing answer "paid" and saves its first tab. */
    private FirebaseRefreshActivity saveRefresh(MainDashboardTabbed activity) {
        activity.onISSubscribed(true, new StringMethods().getREFRESH());
        // The refresh screen is only requested by intent, so the test builds it from that intent
        // itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FirebaseRefreshActivity screen = Robolectric.buildActivity(FirebaseRefreshActivity.class, intent).setup().get();
        Phone.settle();
        Phone.tap(screen.findViewById(R.id.saveRefresh));
        return screen;
    }

    /** Refreshes from the first backed-up tab, as the user confirms it. */
    private FirebaseRefreshActivity refresh(MainDashboardTabbed activity) {
        FirebaseRefreshActivity screen = saveRefresh(activity);
        pressOk();
        return screen;
    }

    @Test
    public void unpaidBacksUpAndRefreshesNothing() {
        // Without a billing answer, neither menu item leads anywhere: no dialog, no started screen
        // and nothing written to the cloud.
        MainDashboardTabbed activity = Phone.start();
        Phone.drawer(activity, R.id.backupMenu);
        Phone.drawer(activity, R.id.sync_menu);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(read(user()).getValue());
    }

    @Test
    public void backupStoresEncryptedItemsWithDateAndZone() throws Exception {
        MainDashboardTabbed activity = Phone.start();
        backUp(activity);
        assertEquals("Backup Completed!", ShadowToast.getTextOfLatestToast());

        DataSnapshot tab = read(user().child("Reminders"));
        // TimeZone and BackupDate are stored beside Elements under the tab's node.
        assertEquals(TimeZone.getDefault().getID(), tab.getValue(Map.class).get("TimeZone"));
        long backupDate = (Long) tab.getValue(Map.class).get("BackupDate");
        // Allows a minute of slack between the stored date and the test's clock.
        assertTrue(Math.abs(System.currentTimeMillis() - backupDate) < 60_000);
        List<DataSnapshot> elements = new ArrayList<>();
        for (DataSnapshot child : read(user().child("Reminders").child("Elements")).getChildren()) {
            elements.add(child);
        }
        assertEquals(1, elements.size());
        DashboardElement stored = elements.get(0).getValue(DashboardElement.class);
        String email = mAuth.getCurrentUser().getEmail();
        // Each stored field must differ from its plain text and decrypt back to it with the e-mail
        // as seed; even an empty uriString is encrypted and decrypts to "".
        assertNotEquals("Add reminders in this tab.", stored.getNote());
        assertEquals("Add reminders in this tab.", EncryptionMethods.decrypt(email, stored.getNote()));
        assertEquals("Reminders", EncryptionMethods.decrypt(email, stored.getTabName()));
        assertEquals("", EncryptionMethods.decrypt(email, stored.getUriString()));
    }

    @Test
    public void refreshReplacesTabWithBackupAndShiftsReminders() {
        // The backup is taken at GMT+01:00 and the refresh runs at GMT-05:00, six hours apart. A
        // reminder saved at time at therefore comes back at at + 6 hours, which keeps the same
        // wall-clock time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        MainDashboardTabbed activity = Phone.start();
        DashboardElement elem = db().queryElementsByTab("Reminders").get(0);
        long at = System.currentTimeMillis() + 10 * HOUR;
        elem.setCalendar(at);
        db().updateDatabaseElement(elem);
        backUp(activity);

        // These local changes after the backup, an edited note and an extra element, must both be
        // discarded by the refresh.
        elem.setNote("changed locally");
        db().updateDatabaseElement(elem);
        db().createDatabaseElement(new DashboardElement());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        FirebaseRefreshActivity screen = refresh(activity);

        assertEquals("Refresh Completed!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        List<DashboardElement> restored = db().queryElementsByTab("Reminders");
        assertEquals(1, restored.size());
        assertEquals("Add reminders in this tab.", restored.get(0).getNote());
        assertEquals("shifted by the zones' difference", at + 6 * HOUR, restored.get(0).getCalendar());
        // The single alarm uses request code id * 10, for example 70 for id 7, and fires at the
        // shifted time.
        assertEquals(Collections.singletonList((int) restored.get(0).getID() * 10), Reminders.requestCodes());
        assertEquals(at + 6 * HOUR, Reminders.alarms().get(0).triggerAtTime);
        // After the refresh, the stored old zone matches the new default zone.
        assertEquals("GMT-05:00", db().querySettings(new StringMethods().getOldTZ()));
    }

    @Test
    public void refreshWithNoBackupReturnsToOneDashboard() {
        MainDashboardTabbed activity = Phone.start();
        activity.onISSubscribed(true, new StringMethods().getREFRESH());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FirebaseRefreshActivity screen = Robolectric.buildActivity(FirebaseRefreshActivity.class, intent).setup().get();
        Phone.settle();
        // With nothing in the cloud, the refresh screen reports failure and starts exactly one
        // dashboard.
        assertEquals("Refresh Failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(MainDashboardTabbed.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void refreshOfUndecryptableBackupChangesNothing() {
        MainDashboardTabbed activity = Phone.start();
        // The element's fields are plain text, which decryption cannot read, placed under a Notes
        // backup that otherwise has both a date and a zone.
        Map<String, Object> element = new HashMap<>();
        element.put("note", "not encrypted");
        element.put("tabName", "Notes");
        element.put("uriString", "");
        user().child("Notes").child("Elements").push().setValue(element);
        user().child("Notes").child("BackupDate").setValue(System.currentTimeMillis());
        user().child("Notes").child("TimeZone").setValue("UTC");

        FirebaseRefreshActivity screen = refresh(activity);
        // Notes is the only backup, so it is the tab the first-entry save picks.
        assertEquals("Notes", ((Spinner) screen.findViewById(R.id.fbRefreshSpinner)).getSelectedItem());
        assertEquals("Refresh Failed!", ShadowToast.getTextOfLatestToast());
        // After the failure, the local Notes tab still holds only its seeded item.
        assertEquals(Arrays.asList("Add Notes in this tab."), noteTexts(db().queryElementsByTab("Notes")));
    }

    @Test
    public void refreshWithoutDateOrZoneFailsAndKeepsTheTab() {
        MainDashboardTabbed activity = Phone.start();
        backUp(activity);
        DashboardElement elem = db().queryElementsByTab("Reminders").get(0);
        elem.setNote("changed locally");
        db().updateDatabaseElement(elem);

        // A blank zone and a missing zone both fail, and the local edit survives both attempts.
        user().child("Reminders").child("TimeZone").setValue("");
        refresh(activity);
        assertEquals("blank zone", "Refresh Failed!", ShadowToast.getTextOfLatestToast());
        user().child("Reminders").child("TimeZone").removeValue();
        refresh(activity);
        assertEquals("no zone", "Refresh Failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("changed locally"), noteTexts(db().queryElementsByTab("Reminders")));

        // Without a BackupDate the refresh fails on save alone, before any confirmation is
        // pressed, and the screen finishes.
        user().child("Reminders").child("BackupDate").removeValue();
        // Resetting toasts ensures the checked message comes from this last attempt, not from the
        // two before it.
        ShadowToast.reset();
        assertTrue(saveRefresh(activity).isFinishing());
        assertEquals("no date", "Refresh Failed!", ShadowToast.getTextOfLatestToast());
    }

    private List<String> noteTexts(List<DashboardElement> elements) {
        List<String> notes = new ArrayList<>();
        for (DashboardElement e : elements) {
            notes.add(e.getNote());
        }
        return notes;
    }

    @Test
    public void encryptionNeedsTheSameSeed() throws Exception {
        String secret = EncryptionMethods.encrypt("user@localhost", "a note");
        assertEquals("a note", EncryptionMethods.decrypt("user@localhost", secret));
        // A wrong seed derives a different key, so decrypt must either throw on the GCM tag check
        // or return something other than the plain text; both outcomes pass.
        try {
            assertNotEquals("a note", EncryptionMethods.decrypt("other@localhost", secret));
        } catch (Exception expected) {
            // a wrong seed fails the check
        }
    }
}
