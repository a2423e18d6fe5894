/*
 * Robolectric tests for work on a single item of the Reminders tab: adding from the toolbar and
 * the drawer, the per-tab limit, editing, deleting along with its alarms, favouriting and its sort
 * order, and picking media from a fake MediaStore and opening it. Items are reached through their
 * list rows and the item dialog tagged "DialogDate", and every tap goes through Phone.tap, so
 * posted and background work has finished before the database and the rows are checked.
 * MediaStoreProvider is registered under the MediaStore authority, so the app's gallery query
 * reads two fixed rows that point at real, empty files.
 */
package com.calranix.easydash;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.calranix.easydash.Phone.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 9: add, edit, delete, favourite an item, add media to it and view the media. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {
    /**
     * Note of the only item the Reminders tab holds at start; editNote and the delete test rely on
     * it being the one row.
     */
    private static final String SAMPLE = "Add reminders in this tab.";

    /** The phone's MediaStore: one image and one video file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Paths of the two files the provider reports, set by the test before registration; static
         * because Robolectric creates the provider instance itself.
         */
        static String sImage;
        static String sVideo;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores uri, selection, arguments and order, and returns the same two rows on each call,
         * image first and video second, filling the caller's projection in the order id, a second
         * number, path and media type. The projection must name exactly four columns in that
         * order, since MatrixCursor.addRow rejects an array whose length differs from the column
         * count.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, 200L, sImage, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
            cursor.addRow(new Object[]{2L, 100L, sVideo, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO});
            return cursor;
        }

        /**
         * The rest of the provider does nothing: no type, no inserts, and zero rows deleted or
         * updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Tapping a row's note text opens the item dialog; Phone.row throws if no visible row has that
     * note.
     */
    private void openItem(MainDashboardTabbed activity, String note) {
        Phone.tap(Phone.row(activity, note).findViewById(R.id.noteTextView));
    }

    private void pressInItemDialog(MainDashboardTabbed activity, int buttonId) {
        Phone.tap(Phone.<Button>inDialog(activity, "DialogDate", buttonId));
    }

    @Test
    public void addItemFromToolbarPlus() {
        MainDashboardTabbed activity = Phone.start();
        // clickMenuItem does not settle by itself, so settle runs before the dialog is looked up;
        // after saving, the tab holds the sample and the new item, hence 2.
        shadowOf(activity).clickMenuItem(R.id.action_newItem);
        Phone.settle();
        Phone.<EditText>inDialog(activity, "DialogDate", R.id.fabEditText).setText("Buy milk");
        pressInItemDialog(activity, R.id.saveItemButton);
        assertTrue(Phone.rows(activity).contains("Buy milk"));
        assertEquals(2, db().queryElementsByTab("Reminders").size());

        // The same menu id fired through the drawer also opens the item dialog, and saving without
        // typing stores the dialog's default text.
        Phone.drawer(activity, R.id.action_newItem);
        pressInItemDialog(activity, R.id.saveItemButton);
        assertTrue(Phone.rows(activity).contains("Add text here"));
    }

    @Test
    public void fullTabRefusesNewItem() {
        MainDashboardTabbed activity = Phone.start();
        // Adds 99 elements straight to the database; with the sample they make the 100 at which
        // the plus is refused with a toast and no dialog is shown.
        for (int i = 1; i < 100; i++) {
            DashboardElement elem = new DashboardElement();
            elem.setNote("item " + i);
            db().createDatabaseElement(elem);
        }
        shadowOf(activity).clickMenuItem(R.id.action_newItem);
        Phone.settle();
        assertEquals("Reached the maximum number of items in a tab! Please use a new tab.", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.dialog(activity, "DialogDate"));
    }

    @Test
    public void editNote() {
        MainDashboardTabbed activity = Phone.start();
        openItem(activity, SAMPLE);
        Phone.<EditText>inDialog(activity, "DialogDate", R.id.fabEditText).setText("Edited");
        pressInItemDialog(activity, R.id.saveItemButton);
        assertEquals(Arrays.asList("Edited"), Phone.rows(activity));
        assertEquals("Edited", db().queryElementsByTab("Reminders").get(0).getNote());
    }

    @Test
    public void deleteItemCancelsItsAlarms() {
        MainDashboardTabbed activity = Phone.start();
        DashboardElement elem = db().queryElementsByTab("Reminders").get(0);
        // The reminder time is set only on the in-memory element and armed directly, not saved, so
        // the alarm exists only in the alarm manager and the delete has to remove it there.
        elem.setCalendar(System.currentTimeMillis() + 3600_000L);
        new ReminderMethods(activity).setNextAlarm(elem);
        assertEquals(1, Reminders.alarms().size());

        openItem(activity, SAMPLE);
        pressInItemDialog(activity, R.id.itemDeleteButton);
        assertEquals(0, Phone.rows(activity).size());
        assertEquals(0, db().queryElementsByTab("Reminders").size());
        assertEquals(0, Reminders.alarms().size());
    }

    @Test
    public void favouriteTogglesAndSortsFirst() {
        MainDashboardTabbed activity = Phone.start();
        // An item dated five seconds ahead sorts above the sample, and replaceFragment(false)
        // rebuilds the list so it shows.
        DashboardElement newer = new DashboardElement();
        newer.setNote("Newer");
        newer.setDate(new java.util.Date(System.currentTimeMillis() + 5000));
        db().createDatabaseElement(newer);
        activity.replaceFragment(false);
        Phone.settle();
        assertEquals(Arrays.asList("Newer", SAMPLE), Phone.rows(activity));

        // Favouriting lifts the older sample above the newer item, and the tab query returns it
        // first too, so index 0 is the sample.
        Phone.tap(Phone.row(activity, SAMPLE).findViewById(R.id.FavoriteImageView));
        assertEquals("Y", db().queryElementsByTab("Reminders").get(0).getIsFav());
        assertEquals(Arrays.asList(SAMPLE, "Newer"), Phone.rows(activity));

        Phone.tap(Phone.row(activity, SAMPLE).findViewById(R.id.FavoriteImageView));
        assertEquals("N", db().queryElementsByTab("Reminders").get(0).getIsFav());
    }

    @Test
    public void addMediaFromGalleryThenViewIt() throws Exception {
        File image = new File(Phone.app().getFilesDir(), "photo.jpg");
        File video = new File(Phone.app().getFilesDir(), "clip.mp4");
        // Both files must exist on disk; && stops at the first failure, so the assertion fails if
        // either cannot be created.
        assertTrue(image.createNewFile() && video.createNewFile());
        MediaStoreProvider.sImage = image.getPath();
        MediaStoreProvider.sVideo = video.getPath();
        // Registered before Phone.start so the activity's first MediaStore query reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainDashboardTabbed activity = Phone.start();

        openItem(activity, SAMPLE);
        pressInItemDialog(activity, R.id.addMediaButton);
        RecyclerView grid = activity.findViewById(R.id.MediaStoreRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 is the provider's second row, the video, as the stored URI below confirms;
        // picking it must also pop the gallery off the back stack.
        Phone.tap(grid.getChildAt(1).findViewById(R.id.mediastoreImageView));
        assertEquals("no gallery left for Back", 0, activity.getSupportFragmentManager().getBackStackEntryCount());

        DashboardElement elem = db().queryElementsByTab("Reminders").get(0);
        assertEquals("file://" + video.getPath(), elem.getUriString());
        assertEquals("N", elem.getIsImage());
        View mediaIcon = Phone.row(activity, SAMPLE).findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, mediaIcon.getVisibility());

        Phone.tap(mediaIcon);
        assertNull("no viewer, no chooser", shadowOf(activity).getNextStartedActivity());
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addDataType("video/*");
        Phone.installApp("com.example.player", viewer);
        Phone.tap(mediaIcon);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.parse("file://" + video.getPath()), view.getData());
    }
}
