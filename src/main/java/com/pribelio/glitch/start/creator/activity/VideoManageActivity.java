/*
 * Builds its pages as fragments in one container, each added hidden, and switches pages by showing
 * one fragment and hiding the rest, with one tab text view per page. The picks live in the shared
 * list GallerySeletedAdapter.videoManageSelect. Every pick, unpick, strip delete and preview
 * result changes that list through selectedAdapter, and refreshPages then makes each page redraw
 * its marks. The trim, player, picture viewer and crop screens report back in onActivityResult,
 * keyed by their request codes. Tapping a folder swaps the photo page for that folder's page; back
 * closes an open folder list before it leaves.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mp3.pickat.MediaOptions;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.framgent.AllFileFragment;
import com.pribelio.glitch.start.creator.framgent.BaseFragment;
import com.pribelio.glitch.start.creator.framgent.FindDraftFragment;
import com.pribelio.glitch.start.creator.framgent.FindMyWorkFragment;
import com.pribelio.glitch.start.creator.framgent.FindPhotoFragment;
import com.pribelio.glitch.start.creator.framgent.FindVideoFragment;
import com.pribelio.glitch.start.creator.generals.QueryAllFolder;
import com.pribelio.glitch.start.creator.modelss.AlbumFolder;
import com.pribelio.glitch.start.creator.modelss.PictureFacer;
import com.pribelio.glitch.start.creator.widgets.adapters.AllFileAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.AllFolderAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.GallerySeletedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoLister;

/**
 * The media picker and My Studio, by "gallery_type_key". 20 (the home screen's "create a video")
 * and FindVideoFragment's own modes 0 (create), 3 (reverse), 4 (speed) and 5 (MP3) pick from the media
 * store: pages of videos, photos (by folder) and all files for creating, the videos alone for the
 * one-video jobs, a strip of the picked items, and Next, which hands the picks to
 * FindVideoFragment's confirm. 19 is My Studio: the saved videos and the drafts, with a select
 * all / cancel button for their selection mode. Previews, trims and crops that the pages start
 * answer here. The running instance is reachable through getInstance().
 */
public class VideoManageActivity extends FragmentActivity implements View.OnClickListener,
        FindPhotoFragment.TransferListener, AllFileAdapter.AllAdapterListener,
        GallerySeletedAdapter.OnItemDelClikListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older instance being destroyed cannot wipe a newer one's value.
     */
    private static VideoManageActivity instance;

    /**
     * Pages and tabs share indexes: addPage puts page i under tab i, and showPage walks both lists
     * with the same index. There are three tabs, so a fourth addPage would fail on tabs.get(3).
     */
    private final List<BaseFragment> pages = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * Index of the shown page; the select button acts on it and showFolder replaces it.
     */
    private int current;
    private TextView btnSelect;
    private TextView tvFolder;
    private RecyclerView rvFolder;
    private GallerySeletedAdapter selectedAdapter;
    /**
     * Null in My Studio (type 19), where the Next button that uses it is hidden.
     */
    private FindVideoFragment videoFragment;
    /**
     * Null unless the type is 20 or 0; refreshPages checks for that.
     */
    private AllFileFragment allFileFragment;
    /**
     * Multiple, unlimited picking; showFolder reuses it for each folder's photo page.
     */
    private MediaOptions mediaOptions;

    public static VideoManageActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the pages are built anew below, with their listeners; restored copies would sit beside them
        super.onCreate(null);
        instance = this;
        setContentView(R.layout.activity_video_manage);
        // A missing extra means 20, the create mode with all three pages.
        int type = getIntent().getIntExtra("gallery_type_key", 20);
        TextView title = findViewById(R.id.tv_title);
        View btnNext = findViewById(R.id.btn_next);
        RecyclerView rvSelected = findViewById(R.id.rv_selected);
        btnSelect = findViewById(R.id.btn_select);
        tvFolder = findViewById(R.id.tv_folder);
        rvFolder = findViewById(R.id.rv_folder);
        rvFolder.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_back).setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        tvFolder.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        tabs.add((TextView) findViewById(R.id.tab_first));
        tabs.add((TextView) findViewById(R.id.tab_second));
        tabs.add((TextView) findViewById(R.id.tab_third));

        // My Studio gets two pages, no Next and no strip, and selectedAdapter stays null, so
        // onActivityResult returns early.
        if (type == 19) {
            title.setText(R.string.picker_my_studio);
            btnNext.setVisibility(View.GONE);
            rvSelected.setVisibility(View.GONE);
            FindMyWorkFragment works = new FindMyWorkFragment();
            // the first page shown: it sets itself up on its first resume
            works.setUserVisible(true);
            addPage(works, R.string.picker_works);
            addPage(new FindDraftFragment(), R.string.picker_drafts);
        } else {
            // Types 20 and 0 get the create title and three pages; any other type, such as 3, 4 or
            // 5, gets the videos title and the video page alone.
            title.setText(type == 20 || type == 0 ? R.string.picker_create_video : R.string.picker_videos);
            // a new pick: the shared selection starts empty
            GallerySeletedAdapter.videoManageSelect.clear();
            // Here every change to the picks goes through this adapter's add, remove and replace
            // methods.
            selectedAdapter = new GallerySeletedAdapter(this);
            selectedAdapter.setDelClikListener(this);
            rvSelected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rvSelected.setAdapter(selectedAdapter);
            // Kept in a field because Next calls its runLoad whichever page is showing.
            videoFragment = FindVideoFragment.newInstance(this);
            Bundle args = new Bundle();
            // FindVideoFragment names creating a video 0; the home screen asks for it with 20
            args.putInt("gallery_type_key", type == 20 ? 0 : type);
            videoFragment.setArguments(args);
            addPage(videoFragment, R.string.picker_videos);
            if (type == 20 || type == 0) {
                mediaOptions = new MediaOptions.MediaOptionsBuilder().setMultiple(true).setUnlimited(true).build();
                addPage(FindPhotoFragment.newInstance(mediaOptions, this), R.string.picker_photos);
                allFileFragment = AllFileFragment.newInstance(this);
                addPage(allFileFragment, R.string.picker_all);
            }
        }
        // Hides the tabs that have no page: type 3 adds one page, so tabs 1 and 2 are hidden; My
        // Studio adds two, so tab 2 is hidden.
        for (int i = pages.size(); i < tabs.size(); i++) {
            tabs.get(i).setVisibility(View.GONE);
        }
        showPage(0);
    }

    /**
     * The page goes into the container hidden at once, so showPage only needs to toggle
     * visibility. index is copied into a final local so that each tab's listener opens its own
     * page.
     */
    private void addPage(BaseFragment page, int name) {
        final int index = pages.size();
        pages.add(page);
        tabs.get(index).setText(name);
        tabs.get(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(index);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page).hide(page).commit();
    }

    /**
     * Shows one page and hides all others in a single transaction. It then marks the page
     * user-visible and closes the folder list. The select button takes the page's select state as
     * its text, and an empty state hides it.
     */
    private void showPage(int index) {
        current = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            tabs.get(i).setSelected(i == index);
            if (i == index) {
                transaction.show(pages.get(i));
            } else {
                transaction.hide(pages.get(i));
            }
        }
        transaction.commit();
        BaseFragment page = pages.get(index);
        page.setUserVisible(true);
        // A folder page made by showFolder is also a FindPhotoFragment, so the folder button stays
        // visible on it.
        tvFolder.setVisibility(page instanceof FindPhotoFragment ? View.VISIBLE : View.GONE);
        rvFolder.setVisibility(View.GONE);
        String selectState = page.getSelectState();
        setSelectText(selectState);
        setSelectVisibility(selectState.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The title bar's select all / cancel button of My Studio's selection mode. */
    public void setSelectVisibility(int visibility) {
        btnSelect.setVisibility(visibility);
    }

    public void setSelectText(String text) {
        btnSelect.setText(text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_select) {
            // selectAllCheck toggles the page's selection; the label is then read back from the
            // page's new state.
            BaseFragment page = pages.get(current);
            page.selectAllCheck();
            setSelectText(page.getSelectState());
        } else if (id == R.id.btn_next) {
            if (GallerySeletedAdapter.videoManageSelect.isEmpty()) {
                Toast.makeText(this, R.string.picker_select_first, Toast.LENGTH_SHORT).show();
            } else {
                // Passes a copy of the list, so later changes to the shared picks leave the list
                // runLoad got unchanged.
                videoFragment.runLoad(new ArrayList<>(GallerySeletedAdapter.videoManageSelect));
            }
        } else if (id == R.id.tv_folder) {
            if (rvFolder.getVisibility() == View.VISIBLE) {
                rvFolder.setVisibility(View.GONE);
            } else {
                showFolders();
            }
        }
    }

    /** The photo page's folders, "Photos" (every picture) first. */
    private void showFolders() {
        // Rebuilt from the media store each time the list opens, so counts and covers match the
        // store at that moment.
        final ArrayList<AlbumFolder> folders = new ArrayList<>();
        AlbumFolder all = new AlbumFolder();
        all.setFolderName("Photos");
        all.setPath("Photos");
        folders.add(all);
        // Each folder that holds pictures, with its pictures alone counted: videos go to the other page.
        for (PictureFacer picture : QueryAllFolder.getAllGallery(this)) {
            if (!"Photo".equals(picture.getType())) {
                continue;
            }
            // A folder is keyed by its parent directory path plus a trailing slash, the form
            // setPath stores below; showFolder strips the slash again.
            File dir = new File(picture.getPicturePath()).getParentFile();
            AlbumFolder folder = null;
            // The "Photos" entry never matches here, because its path has no trailing slash. The
            // loop has no break, but paths are unique in the list, so at most one entry matches.
            for (AlbumFolder known : folders) {
                if (known.getPath().equals(dir.getPath() + "/")) {
                    folder = known;
                }
            }
            if (folder == null) {
                folder = new AlbumFolder();
                folder.setFolderName(dir.getName());
                folder.setPath(dir.getPath() + "/");
                folders.add(folder);
            }
            // setFirstPic overwrites on each picture, so a folder's cover ends up being its last
            // picture in query order.
            folder.addpics();
            folder.setFirstPic(picture.getPicturePath());
            all.addpics();
            all.setFirstPic(picture.getPicturePath());
        }
        AllFolderAdapter adapter = new AllFolderAdapter(this, folders);
        adapter.setOnClickItemFolder(new AllFolderAdapter.onClickItemFolder() {
            @Override
            public void onClick(int position) {
                showFolder(folders.get(position));
            }
        });
        rvFolder.setAdapter(adapter);
        rvFolder.setVisibility(View.VISIBLE);
    }

    /**
     * Example: "/storage/DCIM/Camera/" becomes "/storage/DCIM/Camera", while the "Photos" entry's
     * path is passed unchanged.
     */
    private void showFolder(AlbumFolder folder) {
        String path = folder.getPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        FindPhotoFragment photos = FindPhotoFragment.newInstance(mediaOptions, path, 0, this);
        // The old page is removed rather than hidden, and the new page takes its slot in pages so
        // that its tab and refreshPages reach it; the new page is added without hide, so it shows.
        getSupportFragmentManager().beginTransaction().remove(pages.get(current))
                .add(R.id.fragment_container, photos).commit();
        pages.set(current, photos);
        tvFolder.setText(folder.getFolderName());
        rvFolder.setVisibility(View.GONE);
    }

    /** A video or picture picked on a page: picked again, it is put back. */
    @Override
    public void onVideoAndImageSelect(MediaItemInfo info) {
        // Picks are matched by media id, so the same item picked from two pages toggles one entry.
        if (indexOfSelected(info.getId()) >= 0) {
            selectedAdapter.removeMediaItemInfo(info);
        } else {
            selectedAdapter.addMediaItemInfo(info);
        }
        refreshPages();
    }

    @Override
    public void onItemDelListener(int pos) {
        // pos indexes the shared list the strip shows; every page hears of the removed item before
        // the full refresh.
        MediaItemInfo info = GallerySeletedAdapter.videoManageSelect.get(pos);
        selectedAdapter.removeMediaItemInfo(info);
        for (BaseFragment page : pages) {
            page.notifyItemChanged(info);
        }
        refreshPages();
    }

    /**
     * Linear search by id; returns -1 when the item is not picked.
     */
    private int indexOfSelected(int id) {
        for (int i = 0; i < GallerySeletedAdapter.videoManageSelect.size(); i++) {
            if (GallerySeletedAdapter.videoManageSelect.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Marks the picks on every page. */
    private void refreshPages() {
        for (BaseFragment page : pages) {
            page.notifySelectDataSetChanged();
        }
        // The all-files page keeps its own selected flags and matches them by path, not id: a pick
        // with path /a/b.mp4 marks every listed file whose path is /a/b.mp4 and clears the flag on
        // all others.
        if (allFileFragment != null && allFileFragment.allFileAdapter != null) {
            List<String> paths = new ArrayList<>();
            for (MediaItemInfo info : GallerySeletedAdapter.videoManageSelect) {
                paths.add(info.getPath());
            }
            for (PictureFacer file : allFileFragment.mListAllFile) {
                file.setSelected(paths.contains(file.getPicturePath()));
            }
            allFileFragment.allFileAdapter.notifyDataSetChanged();
        }
    }

    /** The media store's item for a file: a video as the video page lists it, else a picture. */
    private MediaItemInfo mediaItem(String path, boolean video) {
        if (video) {
            // Lists every video and compares paths, returning the lister's own VideoItemInfo;
            // returns null when the lister gives no list or no path matches.
            List<VideoItemInfo> videos = new VideoLister(this).getVideos();
            if (videos != null) {
                for (VideoItemInfo info : videos) {
                    if (info.getPath().equals(path)) {
                        return info;
                    }
                }
            }
            return null;
        }
        // Finds a picture by its DATA column equal to the path; the item returned carries only the
        // id and the path. Returns null without a cursor or row, and the try closes the cursor.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            return cursor != null && cursor.moveToFirst() ? new MediaItemInfo(cursor.getInt(0), path) : null;
        }
    }

    /** Picks an item that a preview chose, unless it is picked already. */
    private void pick(MediaItemInfo info) {
        // Needed because onVideoAndImageSelect toggles: an already-picked item passed through it
        // would be unpicked.
        if (info != null && indexOfSelected(info.getId()) < 0) {
            onVideoAndImageSelect(info);
        }
    }

    @Override
    public void onSelect(int position) {
        // position indexes the all-files list; a type containing "Video" selects the video lookup.
        // An item the media store can't find is ignored.
        PictureFacer file = allFileFragment.mListAllFile.get(position);
        MediaItemInfo info = mediaItem(file.getPicturePath(), file.getType().contains("Video"));
        if (info != null) {
            onVideoAndImageSelect(info);
        }
    }

    @Override
    public void onVideoCut(int pos, VideoItemInfo videoItemInfo) {
        // The video goes to the trim screen as JSON; request code 6 routes its result in
        // onActivityResult.
        Intent intent = new Intent(this, CuttingVideoActivity.class);
        intent.putExtra("cutting_video_key", new Gson().toJson(videoItemInfo));
        startActivityForResult(intent, 6);
    }

    @Override
    public void onPlayVideo(int position) {
        // Videos open in the player under code 26 and pictures in the viewer under code 25;
        // onActivityResult picks the path each returns. The name extra is the text after the last
        // slash: "/x/clip.mp4" gives "clip.mp4", and a path with no slash is used whole.
        PictureFacer file = allFileFragment.mListAllFile.get(position);
        String path = file.getPicturePath();
        if (file.getType().contains("Video")) {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("CONSTANTS_URI", path);
            intent.putExtra("CONSTANTS_NAME_VIDEO", path.substring(path.lastIndexOf('/') + 1));
            intent.putExtra("position", position);
            startActivityForResult(intent, 26);
        } else {
            Intent intent = new Intent(this, OpenImageActivity.class);
            intent.putExtra("Uri_image", path);
            intent.putExtra("path_file", path);
            intent.putExtra("Name_image", "");
            intent.putExtra("Date_image", "");
            intent.putExtra("Size_image", "");
            intent.putExtra("position", position);
            startActivityForResult(intent, 25);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // My Studio has no selectedAdapter, so every result is dropped there, as is any result
        // without data.
        if (data == null || selectedAdapter == null) {
            return;
        }
        if (requestCode == 6 && resultCode == RESULT_OK) {
            // the trimmed video, its cut range set, takes the place of the picked one
            VideoItemInfo info = new Gson().fromJson(data.getStringExtra("cutting_video_key"), VideoItemInfo.class);
            // The strip and pages are redrawn only when replaceMediaItemInfo returns 0 or more.
            if (selectedAdapter.replaceMediaItemInfo(info) >= 0) {
                selectedAdapter.notifyDataSetChanged();
                refreshPages();
            }
        } else if (requestCode == 25 && resultCode == RESULT_OK) {
            // Both preview results go through pick, which leaves an already-picked item picked.
            pick(mediaItem(data.getStringExtra("path_file"), false));
        } else if (requestCode == 26 && resultCode == RESULT_OK) {
            pick(mediaItem(data.getStringExtra("CONSTANTS_URI"), true));
        } else if (requestCode == 4097 && resultCode == 4097) {
            // the cropped picture takes the place of the picked one
            int position = data.getIntExtra("selectPos", 0);
            // selectPos defaults to 0, and a position at or past the end of the picks is ignored.
            if (position < GallerySeletedAdapter.videoManageSelect.size()) {
                selectedAdapter.replaceMediaItemInfoPath(Uri.parse(data.getStringExtra("cutting_photo_key")).getPath(), position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // btn_back takes this path too, so both kinds of back close the folder list first.
        if (rvFolder.getVisibility() == View.VISIBLE) {
            rvFolder.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
