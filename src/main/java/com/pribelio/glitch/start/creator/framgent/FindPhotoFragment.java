/*
 * Shows a grid of device photos or videos from the MediaStore, loaded through a LoaderManager
 * cursor loader and drawn by a GalleryMediaAdapter. onCreate takes the media type, the options and
 * an optional folder from the arguments or the saved state. onStart sends the query, and
 * onLoadFinished passes the cursor to bindData, which builds or refreshes the adapter and wires
 * preview and cut clicks that start activities from VideoManageActivity.getInstance(). A plain tap
 * turns the row into a MediaItemInfo of id and file path and hands it to the TransferListener.
 * Grid scroll state, media type, options and the selected list are kept in mSavedInstanceState so
 * they survive view and instance recreation.
 */
package com.pribelio.glitch.start.creator.framgent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mp3.pickat.MediaItem;
import com.mp3.pickat.MediaOptions;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.CuttingImageActivity;
import com.pribelio.glitch.start.creator.activity.OpenImageActivity;
import com.pribelio.glitch.start.creator.activity.VideoManageActivity;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.utils.IconBitmapPool;
import com.pribelio.glitch.start.creator.utils.SuppressExceptionCursorLoader;
import com.pribelio.glitch.start.creator.widgets.adapters.GalleryMediaAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.GallerySeletedAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;

public class FindPhotoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Projection for the video query holds only the _ID column, so funcUri and getId can read the
     * row id, while the file path is fetched separately by getPath.
     */
    public static final String[] arrB = { MediaStore.Video.VideoColumns._ID };
    /**
     * Static counter shared by every instance; each onCreate increments it, so each fragment gets
     * its own loader id starting at 1 and two grids in one LoaderManager do not share a loader.
     */
    private static int NewNumber;
    /**
     * Keys of the argument Bundle that requestMedia fills and onCreateLoader reads back.
     */
    private static final String LOADER_EXTRA_URI = "loader_extra_uri";
    private static final String LOADER_EXTRA_PROJECT = "loader_extra_project";
    private static final String LOADER_EXTRA_WHERE = "loader_extra_loader_where";
    /**
     * Keys under which type, selection and grid scroll state are stored in mSavedInstanceState and
     * the outgoing state.
     */
    private static final String KEY_MEDIA_SELECTED_LIST = "media_selected_list";
    private static final String KEY_MEDIA_TYPE = "media_type";
    private static final String KEY_GRID_STATE = "grid_state";
    private static final String BUNDLE_SELECT_FOLDER = "bundle_select_folder";

    private GridView mGridView;
    private GalleryMediaAdapter mMediaAdapter;
    private int mMediaType;
    private List<MediaItem> mMediaSelectedList;
    private MediaOptions mMediaOptions;
    private int mPhotoSize;
    private int mPhotoSpacing;
    private int mNumColumns;
    private Context mContext;
    private Handler handler = new Handler();
    private String selectFolder;
    /**
     * True until the first onStart, so the first query calls initLoader and every later start
     * calls restartLoader to query the MediaStore again.
     */
    private boolean isCreate = true;
    /**
     * Set only through newInstance; onItemClick skips notifying, and skips the redraw, while it is
     * null.
     */
    private TransferListener listener;
    private int loaderID = 0;

    /**
     * Collects grid scroll state from onDestroyView and the values written in onSaveInstanceState.
     * After recreation it is replaced by the incoming bundle, so bindData can restore the grid
     * position.
     */
    private Bundle mSavedInstanceState = new Bundle();

    /**
     * A null, closed or empty cursor hides the grid and returns without touching the adapter.
     * Otherwise the grid is shown, and the adapter is either created on the first load or given
     * the new cursor and type through swapCursor and setMediaType.
     */
    private void bindData(Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed() && cursor.getCount() > 0) {
                switchToData();
            } else {
                switchToError();
                return;
            }

            if (mMediaAdapter == null) {
                mMediaAdapter = new GalleryMediaAdapter(mContext, cursor, 0, mMediaType, mNumColumns, mMediaOptions);
            } else {
                mMediaAdapter.setMediaType(mMediaType);
                mMediaAdapter.swapCursor(cursor);
            }


            // The adapter is attached only once; later loads only swap its cursor.
            if (mGridView.getAdapter() == null) {
                mGridView.setAdapter(mMediaAdapter);
            }

            if (mMediaSelectedList != null) {
                mMediaAdapter.setMediaSelectedList(mMediaSelectedList);
            }
            // Restores the scroll position on each load, because getParcelable leaves the saved
            // grid state in the bundle.
            Parcelable gridState = mSavedInstanceState.getParcelable(KEY_GRID_STATE);
            if (gridState != null) {
                mGridView.onRestoreInstanceState(gridState);
            }

            // A new listener is set on every load. It reads mMediaAdapter and mMediaType at click
            // time, so after switchMediaSelector the URI base follows the current type.
            mMediaAdapter.setSelectedClickListener(new GalleryMediaAdapter.OnSelectedClickListener() {
                @Override
                public void selectedClick(Uri uri) {
                }

                // The item is the adapter cursor moved to that row. Its _ID is appended to the
                // image or video content URI and passed, with the resolved file path, to
                // OpenImageActivity. The activity is started from the host activity with request
                // code 25, so the result arrives in that activity.
                @Override
                public void onPreview(final int position) {
                    Object item = mMediaAdapter.getItem(position);
                    if (item instanceof Cursor) {
                        Cursor cursor = (Cursor) item;
                        Uri uri;
                        if (mMediaType == 1)
                            uri = imageUri(cursor);
                        else
                            uri = videoUri(cursor);
                        Intent intent = new Intent(VideoManageActivity.getInstance(), OpenImageActivity.class);
                        intent.putExtra("Uri_image", uri.toString());
                        intent.putExtra("path_file", getPath(uri));
                        intent.putExtra("Name_image", "");
                        intent.putExtra("Date_image", "");
                        intent.putExtra("Size_image", "");
                        intent.putExtra("position", position);
                        VideoManageActivity.getInstance().startActivityForResult(intent, 25);

                    }
                }

                // Looks for the row's _ID among GallerySeletedAdapter.videoManageSelect and keeps
                // the first matching index, or 0 when none matches. For example, ids [7, 12, 30]
                // and a row id of 12 give a selectPos of 1. It then starts CuttingImageActivity
                // with request code 4097.
                @Override
                public void onClickCutListener(int position) {
                    Object item = mMediaAdapter.getItem(position);


                    int id = getId((Cursor) item);
                    int selectPos = 0;
                    for (int i = 0; i < GallerySeletedAdapter.videoManageSelect.size(); i++) {
                        if (GallerySeletedAdapter.videoManageSelect.get(i).getId() == id) {
                            selectPos = i;
                            break;
                        }
                    }
                    if (item instanceof Cursor) {
                        Uri uri;
                        Cursor cursor = (Cursor) item;
                        if (mMediaType == 1)
                            uri = imageUri(cursor);
                        else
                            uri = videoUri(cursor);
                        Intent intent;
                        intent = new Intent(VideoManageActivity.getInstance(), CuttingImageActivity.class);
                        intent.putExtra("cutting_photo_key", uri.toString());
                        intent.putExtra("selectPos", selectPos);
                        VideoManageActivity.getInstance().startActivityForResult(intent, 4097);
                    }

                }

            });
            // Redraws so the new cursor and the selection state are shown.
            mMediaAdapter.notifyDataSetChanged();
        } else {
            switchToError();
        }
    }

    /**
     * Content URI for the current row in the external images table.
     */
    public static Uri imageUri(Cursor cursor) {
        return funcUri(cursor, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Content URI for the current row in the external videos table.
     */
    public static Uri videoUri(Cursor cursor) {
        return funcUri(cursor, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Reads _ID as a string from the cursor's current row and appends it as a path segment, so an
     * id of 42 on the image base gives the image base followed by /42.
     */
    public static Uri funcUri(Cursor cursor, Uri uri) {
        String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        return Uri.withAppendedPath(uri, id);
    }


    /**
     * Queries the content URI for its DATA column and returns the value from the first row. The
     * finally block closes the cursor even when the query or the column lookup throws.
     */
    private String getPath(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Finds the grid by a resource id that IdController resolves from the name "grid", and sizes
     * its columns after layout.
     */
    private void initView(View root) {
        mGridView = (GridView) root.findViewById(IdController.getIntid("grid"));

        mGridView.setOnItemClickListener(this);
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass but acts only while both views exist and the adapter
                // reports zero columns, so it stops after the first successful sizing. For
                // example, a width of 1080 with mPhotoSize 240 and spacing 0 gives 1080/240 = 4
                // columns by integer division, a column width of 270 and an item height of 270.
                if (mGridView != null && mMediaAdapter != null) {
                    if (mMediaAdapter.getNumColumns() == 0) {
                        final int numColumns = (int) Math.floor(
                                mGridView.getWidth() / (mPhotoSize + mPhotoSpacing));
                        // Skips sizing when the grid is still unmeasured (width 0) or narrower
                        // than one cell, which also avoids dividing by zero.
                        if (numColumns > 0) {
                            final int columnWidth = (mGridView.getWidth() / numColumns);
                            mMediaAdapter.setNumColumns(numColumns);
                            mMediaAdapter.setItemHeight(columnWidth - mPhotoSpacing);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a fragment with no folder argument, so requestPhotos matches images in every folder.
     */
    public static FindPhotoFragment newInstance(MediaOptions mediaOptions, TransferListener listener) {
        FindPhotoFragment imageFragment = new FindPhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_media_options", mediaOptions);
        imageFragment.listener = listener;
        imageFragment.setArguments(args);
        return imageFragment;
    }

    /**
     * The folder name "Photos" is not stored, so it behaves like the unfiltered overload. Numbers
     * goes straight into mNumColumns and on to the adapter constructor; it is not written to the
     * arguments bundle.
     */
    public static FindPhotoFragment newInstance(MediaOptions mediaOptions, String selectfolder, int Numbers, TransferListener listener) {
        FindPhotoFragment findPhotoFragment = new FindPhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_media_options", mediaOptions);
        if (!"Photos".equals(selectfolder)) {
            args.putString(BUNDLE_SELECT_FOLDER, selectfolder);
        }
        findPhotoFragment.listener = listener;
        findPhotoFragment.setArguments(args);
        findPhotoFragment.mNumColumns = Numbers;
        return findPhotoFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is set here, before onStart creates the loader and before bindData builds the
        // adapter, since both use it.
        this.mContext = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderID = ++NewNumber;
        // On recreation, options, type and selection come from the saved bundle, and that bundle
        // becomes mSavedInstanceState so the grid scroll state can be restored.
        if (savedInstanceState != null) {
            mMediaOptions = savedInstanceState.getParcelable("extra_media_options");
            mMediaType = savedInstanceState.getInt(KEY_MEDIA_TYPE);
            mMediaSelectedList = savedInstanceState.getParcelableArrayList(KEY_MEDIA_SELECTED_LIST);
            mSavedInstanceState = savedInstanceState;
        } else {
            mMediaOptions = getArguments().getParcelable("extra_media_options");

            // Options that allow images, alone or with videos, give type 1, and otherwise type 2.
            // When a selection exists, its first item's type is then taken.
            if (mMediaOptions != null) {
                if (mMediaOptions.isImagesAndVideos() || mMediaOptions.isImagesEnabled()) {
                    mMediaType = 1;
                } else {
                    mMediaType = 2;
                }
                mMediaSelectedList = mMediaOptions.getSelectedItems();
            }

            if (mMediaSelectedList != null && mMediaSelectedList.size() > 0) {
                mMediaType = mMediaSelectedList.get(0).getType();
            }

            mMediaType = 1;
        }
        selectFolder = getArguments().getString(BUNDLE_SELECT_FOLDER);   //收到的selectfolder参数
        Resources resources = getResources();
        // The cell size comes from a dimension resource looked up by name. With spacing 0, the
        // item height in initView equals the column width.
        mPhotoSize = resources.getDimensionPixelSize(IdController.getIntdimen("picker_photo_size"));
        mPhotoSpacing = 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rebuilds the query from the bundle packed by requestMedia. The where clause is null for
        // the video overload, which selects every row. Results come newest first by DATE_ADDED.
        Uri contentUri = Uri.parse(args.getString(LOADER_EXTRA_URI));
        String[] projection = args.getStringArray(LOADER_EXTRA_PROJECT);
        String where = args.getString(LOADER_EXTRA_WHERE);
        return new SuppressExceptionCursorLoader(mContext, contentUri, projection, where,
                null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_photo,
                container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes this instance's loader, whose id came from the static counter.
        getLoaderManager().destroyLoader(loaderID);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the grid scroll state before the view goes away. StaleDataException is caught and
        // printed so view teardown continues.
        if (mGridView != null) {
            try {
                mSavedInstanceState.putParcelable(KEY_GRID_STATE,
                        mGridView.onSaveInstanceState());
            } catch (StaleDataException e) {
                e.printStackTrace();
            }
            // With the grid nulled, the layout listener's null check skips sizing after the view
            // is gone.
            mGridView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Cursor) {
            Cursor cursor = (Cursor) item;
            Uri uri;
            if (mMediaType == 1)
                uri = imageUri(cursor);
            else
                uri = videoUri(cursor);
            MediaItemInfo info = new MediaItemInfo(getId(cursor), getPath(uri));
            if (listener != null) {
                listener.onVideoAndImageSelect(info);
                mMediaAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        bindData(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer reads from the cursor the loader is
        // releasing.
        if (mMediaAdapter != null) {
            mMediaAdapter.swapCursor(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes into mSavedInstanceState and then copies all of it into outState, so grid state
        // saved earlier in onDestroyView is kept even when the view is already gone. The cast
        // needs mMediaSelectedList to be an ArrayList or null.
        super.onSaveInstanceState(outState);
        if (mGridView != null) {
            mSavedInstanceState.putParcelable(KEY_GRID_STATE, mGridView.onSaveInstanceState());
        }
        mSavedInstanceState.putParcelable("extra_media_options", mMediaOptions);
        mSavedInstanceState.putInt(KEY_MEDIA_TYPE, mMediaType);
        mSavedInstanceState.putParcelableArrayList(KEY_MEDIA_SELECTED_LIST, (ArrayList<? extends Parcelable>) mMediaSelectedList);

        outState.putAll(mSavedInstanceState);
    }

    @Override
    public void onStart() {
        // Type 2 queries videos and any other type queries photos. The first start passes requery
        // false (initLoader); later starts pass true.
        if (mMediaType == 2) {
            requestVideos(!isCreate);
        } else {
            requestPhotos(!isCreate);
        }
        isCreate = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Frees adapter resources on stop unless the IconBitmapPool singleton reports caching.
        if (!IconBitmapPool.getSingleton().isCache()) {
            release();
        }
        super.onStop();
    }

    /**
     * restartLoader drops any loader with this id and runs the query with the new args. initLoader
     * reuses an existing loader with the same id and ignores the new args.
     */
    private void requestMedia(Uri uri, String[] projection, String selection,
                              boolean requery) {
        Bundle args = new Bundle();
        args.putStringArray(LOADER_EXTRA_PROJECT, projection);
        args.putString(LOADER_EXTRA_URI, uri.toString());
        args.putString(LOADER_EXTRA_WHERE, selection);
        if (requery) {
            getLoaderManager().restartLoader(loaderID, args, this);
        } else {
            getLoaderManager().initLoader(loaderID, args, this);
        }
    }

    /**
     * This overload uses the same loader id as the photo query.
     */
    private void requestMedia(Uri uri, String[] projection, boolean requery) {
        Bundle args = new Bundle();
        args.putStringArray(LOADER_EXTRA_PROJECT, projection);
        args.putString(LOADER_EXTRA_URI, uri.toString());
        if (requery) {
            getLoaderManager().restartLoader(loaderID, args, this);
        } else {
            getLoaderManager().initLoader(loaderID, args, this);
        }

    }

    /**
     * With a folder, the first LIKE keeps paths directly under it and the NOT LIKE drops deeper
     * ones. For folder /sdcard/DCIM, /sdcard/DCIM/a.jpg is kept but /sdcard/DCIM/Camera/b.jpg is
     * dropped. Both branches also require an image MIME type.
     */
    private void requestPhotos(boolean requery) {
        String[] projection = new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA};
        if (selectFolder != null) {
            // Escape quotes so the folder path cannot break out of the SQL literal
            String folder = selectFolder.replace("'", "''");
            String selection = MediaStore.Images.Media.DATA + " LIKE '" + folder + "/%'" + " AND " +
                    MediaStore.Images.Media.DATA + " NOT LIKE '" + folder + "/%/%'" + " AND " +
                    MediaStore.MediaColumns.MIME_TYPE + " LIKE 'image/%'";
            requestMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    requery);
        } else {
            String selection = MediaStore.MediaColumns.MIME_TYPE + " LIKE 'image/%'";
            requestMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    requery);
        }
    }

    /**
     * Queries the external video table with no selection, reading only _ID for every row.
     */
    private void requestVideos(boolean requery) {
        requestMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrB, requery);
    }

    public void release() {
        if (mMediaAdapter != null) {
            mMediaAdapter.release();
        }
    }

    /**
     * Shows the grid once a non-empty cursor arrives.
     */
    private void switchToData() {
        mGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the grid with GONE for null, closed or empty results.
     */
    private void switchToError() {
        mGridView.setVisibility(View.GONE);
    }

    /**
     * Acts only when the options allow both images and videos. It toggles the type between 1 and 2
     * and restarts the shared loader with the matching query; bindData then passes the new type to
     * the adapter.
     */
    public void switchMediaSelector() {
        if (mMediaOptions.isImagesAndVideos()) {
            if (mMediaType == 1) {
                mMediaType = 2;
            } else {
                mMediaType = 1;
            }
            switch (mMediaType) {
                case 1:
                    requestPhotos(true);
                    break;
                case 2:
                    requestVideos(true);
                    break;
            }
        }
    }

    /**
     * Receives the id and file path of the tapped grid item.
     */
    public interface TransferListener {
        void onVideoAndImageSelect(MediaItemInfo _id);
    }

    /**
     * Redraws the grid when the adapter exists, for example after the selection changes elsewhere.
     */
    public void notifyMediaAdapterData() {
        if (mMediaAdapter != null) {
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    public int getMediaType() {
        return mMediaType;
    }

    /**
     * Redraws the grid when the adapter exists; before the first load this does nothing.
     */
    @Override
    public void notifySelectDataSetChanged() {
        if (mMediaAdapter != null) {
            mMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when a selected list exists and holds at least one item.
     */
    public boolean hasMediaSelected() {
        return mMediaSelectedList != null && mMediaSelectedList.size() > 0;
    }


    /**
     * Reads _ID as an int from the cursor's current row. getColumnIndexOrThrow throws
     * IllegalArgumentException when the column is absent, and both the photo and video projections
     * include it.
     */
    public int getId(Cursor mCursor) {
        return mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
    }

    public List<MediaItem> getMediaSelectedList() {
        return mMediaSelectedList;
    }

}
