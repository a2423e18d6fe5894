package com.calranix.easydash;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Shows device images and videos from MediaStore in a grid. A click sends the 18-value data array
 * back to the target fragment, with only the uri and image flag replaced.
 */
public class GalleryRecyclerViewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final static String TAG = "GalleryRecyclerViewFrag";
    private String mTabName = "";
    private String mNoteText;
    private long mCurrentCal;
    private int mPos;
    private String mUriString;
    private String mIsImage;
    private String mRadioRepeat;
    private int mSunChecked;
    private int mMonChecked;
    private int mTueChecked;
    private int mWedChecked;
    private int mThurChecked;
    private int mFriChecked;
    private int mSatChecked;
    private String mIsFav;
    private String mInterval;
    private int mIntervalFreq;
    private String mRemAck;


    private MediaStoreAdapter mMediaStoreAdapter;
    private int mColumnNumber = 2;

    private RecyclerView mRecyclerView;
    View mView;

    /**
     * Instantiation method
     * @param data element data passed to the fragment as arguments
     * @return the new fragment
     */
    public static GalleryRecyclerViewFragment newInstance(Object[] data) {
        Bundle args = new Bundle();
        // The array is read back by fixed index in onCreateView, so the caller must build it in
        // that same order and with matching types.
        args.putSerializable(new StringMethods().getARG_DATA(), data);
        GalleryRecyclerViewFragment fragment = new GalleryRecyclerViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // keep fragment from recreating on device rotate
        setRetainInstance(true);

        // Each index must hold the type cast here. A wrong type throws ClassCastException, and a
        // null at an int or long slot throws NullPointerException on unboxing.
        Object[] data = (Object[]) getArguments().getSerializable(new StringMethods().getARG_DATA());
        mPos = (int) data[0];
        mTabName = (String) data[1];
        mCurrentCal = (long) data[2];
        mNoteText = (String) data[3];
        mUriString = (String) data[4];
        mIsImage = (String) data[5];
        mRadioRepeat = (String) data[6];
        mSunChecked = (int) data[7];
        mMonChecked = (int) data[8];
        mTueChecked = (int) data[9];
        mWedChecked = (int) data[10];
        mThurChecked = (int) data[11];
        mFriChecked = (int) data[12];
        mSatChecked = (int) data[13];
        mRemAck = (String) data[14];
        mIsFav = (String) data[15];
        mInterval = (String) data[16];
        mIntervalFreq = (int) data[17];


        // create the view from the inflate of the layout file
        View v = inflater.inflate(R.layout.media_store_recycler_view_fragment_layout, container, false);
        // set the recyclerview object
        mRecyclerView = (RecyclerView) v.findViewById(R.id.MediaStoreRecyclerView);

        // connect recyclerview to GridLayoutManager to display grids
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnNumber));

        // connect mediastore adapter to recyclerview
        mMediaStoreAdapter = new MediaStoreAdapter();
        // The adapter starts with no cursor and reports 0 items until the first load finishes.
        mRecyclerView.setAdapter(mMediaStoreAdapter);

        // restart loader
        getActivity().getSupportLoaderManager().restartLoader(0, null, this);
        // initialize the loader - this will recover earlier loader if available
        getActivity().getSupportLoaderManager().initLoader(new StringMethods().getMEDIASTORE_LOADER_ID(), null, this);

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The adapter looks up _ID, DATA and MEDIA_TYPE by name, so removing any of them from the
        // projection breaks binding or clicks.
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE};


        // Match only images and videos
        final String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        // Rows come from external storage, newest first, and are delivered to onLoadFinished.
        return new CursorLoader(
                // any context is fine
                getContext(),
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC"); // Show latest image at top;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // hand the new cursor to the adapter, closing the old one
        mMediaStoreAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops and closes its cursor here, so getItemCount reports 0 afterwards.
        mMediaStoreAdapter.changeCursor(null);
    }

    /**
     * Sends a return value to the target fragment
     */
    private void sendResult(int resultCode) {

        // skip if target fragment is null
        if (getTargetFragment() == null) {
            // With no target, for example after onSaveInstanceState cleared it, the click result
            // is dropped.
            return;
        }

        // The order must match the indexes read in onCreateView, so the receiver can unpack the
        // array with the same layout.
        Object[] results = new Object[]{mPos, mTabName, mCurrentCal, mNoteText, mUriString,
                mIsImage, mRadioRepeat, mSunChecked, mMonChecked, mTueChecked, mWedChecked,
                mThurChecked, mFriChecked, mSatChecked, mRemAck, mIsFav, mInterval, mIntervalFreq};

        // bundle the data
        Intent i = new Intent();
        i.putExtra(new StringMethods().getEXTRA_DATA(), results);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    // clear the target fragment before the state is saved
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // After this, sendResult finds no target fragment and sends nothing.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adapter showing media store images and videos in the grid
     */
    private class MediaStoreAdapter extends RecyclerView.Adapter<MediaStoreAdapter.ViewHolder> {

        /**
         * The adapter owns this cursor and closes it when changeCursor replaces it. It is null
         * until the first load.
         */
        private Cursor mMediaStoreCursor;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.media_image_recycler_view_item_layout, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Each cell loads the file for its row, center-cropped and scaled to 96x96 pixels.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // use glide library for image loading
            Glide.with(getActivity())
                    .load(getUriFromMediaStore(position))
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().override(96, 96))
                    .into(viewHolder.getImageView());
        }

        @Override
        public int getItemCount() {
            // A missing or closed cursor counts as empty, so the grid shows nothing.
            return (mMediaStoreCursor != null && !mMediaStoreCursor.isClosed()) ? mMediaStoreCursor.getCount() : 0;
        }

        /**
         * Returns the previous cursor for the caller to close. It returns null when the same
         * cursor is passed again, so changeCursor never closes the cursor it has just installed.
         */
        private Cursor swapCursor(Cursor newCursor) {
            // If the cursor is the same as the old cursor, then return null.
            // Otherwise, assign the new cursor, notify the adapter and return the old cursor.
            if (mMediaStoreCursor == newCursor) {
                return null;
            }
            Cursor oldCursor = mMediaStoreCursor;
            mMediaStoreCursor = newCursor;
            notifyDataSetChanged();
            return oldCursor;
        }

        private void changeCursor( Cursor cursor ) {
            // swap in the new cursor and get the old one back
            Cursor oldCursor = swapCursor(cursor);
            // Then, if the returned value is not null (i.e., the cursor has
            // changed), close the old cursor.
            if(oldCursor != null) {
                oldCursor.close();
            }
        }


        /**
         * Returns a micro thumbnail for image or video rows, or null for any other media type. It
         * also moves the shared cursor.
         */
        private Bitmap getBitmapFromMediaStore(int position) {
            Bitmap bitmap = null;

            final int ID_COLUMN = mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            final int MEDIA_TYPE_COLUMN = mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

            // The cursor position is shared by binding and clicks, so each reader moves it right
            // before reading.
            mMediaStoreCursor.moveToPosition(position);
            switch (mMediaStoreCursor.getInt(MEDIA_TYPE_COLUMN)) {
                case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), mMediaStoreCursor.getLong(ID_COLUMN), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    break;
                case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(), mMediaStoreCursor.getLong(ID_COLUMN), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    break;
            }
            return bitmap;
        }

        /**
         * @param position the index of the cursor file clicked
         * @return uri/path of the file clicked
         */
        private Uri getUriFromMediaStore(int position) {
            final int FILE_COLUMN = mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

            mMediaStoreCursor.moveToPosition(position);
            final String filePath = mMediaStoreCursor.getString(FILE_COLUMN);
            Uri uri = Uri.fromFile(new File(filePath));
            return uri;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final ImageView mImageView;

            public ViewHolder(View view) {
                super(view);

                mImageView = (ImageView) view.findViewById(R.id.mediastoreImageView);
                // Only the image view reacts to clicks, not the whole item view.
                mImageView.setOnClickListener(this);
            }

            public ImageView getImageView() {
                return mImageView;
            }

            @Override
            public void onClick(View v) {
                Uri uri;
                String isImage;
                // Get the position of the adapter the view holder is using
                int adapterPosition = getAdapterPosition();

                // column indexes for media type and file path
                final int MEDIA_TYPE_COLUMN = MediaStoreAdapter.this.mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                final int FILE_COLUMN = MediaStoreAdapter.this.mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

                // Create file uri for the clicked file
                MediaStoreAdapter.this.mMediaStoreCursor.moveToPosition(adapterPosition);
                final String filePath = MediaStoreAdapter.this.mMediaStoreCursor.getString(FILE_COLUMN);
                uri = Uri.fromFile(new File(filePath));

                // The selection only admits images and videos. Any other type falls back to "Y".
                switch (MediaStoreAdapter.this.mMediaStoreCursor.getInt(MEDIA_TYPE_COLUMN)) {
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                        isImage = "Y";
                        break;
                    case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                        isImage = "N";
                        break;
                    default:
                        // assume image is the default
                        isImage = "Y";
                        break;
                }

                // There is data to be sent back - media store image or video
                mUriString = uri.toString();
                mIsImage = isImage;


                // Send the result back to the target fragment
                sendResult(Activity.RESULT_OK);
            }
        }
    }
}
