/*
 * Lists the device's videos in a three-column picker grid. When the host hands over the picked
 * items, it compares the rate values of the picked videos, then shows a size dialog. Confirming
 * that dialog saves the picks to preferences and opens the next screen. Video loading runs on a
 * worker thread, and initView posts the runnable to build the adapter on the main thread. runLoad
 * runs its check on another worker thread and passes the result through loadHandler to
 * openVideoSize. Those threads write infoList, originalProportion and outVideoInfoList, which
 * main-thread code reads later. onDestroy nulls both handlers, and the threads check for null
 * before posting.
 */
package com.pribelio.glitch.start.creator.framgent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.ConvertVideoToMP3Activity;
import com.pribelio.glitch.start.creator.activity.CuttingVideoActivity;
import com.pribelio.glitch.start.creator.activity.EditVideoActivity;
import com.pribelio.glitch.start.creator.activity.ReversedActivity;
import com.pribelio.glitch.start.creator.activity.SpeedActivity;
import com.pribelio.glitch.start.creator.activity.VideoManageActivity;
import com.pribelio.glitch.start.creator.activity.VideoPlayerActivity;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.view.VideoSizeDialog;
import com.pribelio.glitch.start.creator.widgets.adapters.FindVideoAdAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.GalleryAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.GallerySeletedAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoLister;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

/**
 * The "gallery_type_key" int argument must be set before onCreateView, because it reads
 * getArguments() without a null check.
 */
public class FindVideoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private VideoItemInfo videoItemInfo;
    private FrameLayout noVideoLayout;
    private TextView noVideoText;
    /**
     * Receives each tapped grid item. When it is null, a tap neither forwards the item nor
     * refreshes its cell.
     */
    private FindPhotoFragment.TransferListener listener;

    /**
     * Holds the last video passed to onPlayVideo.
     */
    public VideoItemInfo getVideoItemInfo() {
        return videoItemInfo;
    }

    public void setVideoItemInfo(VideoItemInfo videoItemInfo) {
        this.videoItemInfo = videoItemInfo;
    }

    /**
     * For gallery type 0, this key holds the count n, and the videos are stored under
     * "gallery_select_video_info_key" plus 0 to n-1.
     */
    public static final String GALLERY_VIDEO_INFO_NUMBER_KEY = "gallery_video_info_number_key";
    /**
     * The reverse, speed and MP3 types store their single video as JSON under this key.
     */
    public static final String ADD_ONE_VIDEO_INFO_KEY = "add_one_video_info_key";
    private FindVideoAdAdapter galleryAdapter;
    private VideoLister videoInfoProvider;
    /**
     * Possible values of mFlag. Each picks the screen opened on confirm, while 0 selects the
     * editor path.
     */
    public static final int START_REVERSED_ACTIVITY = 3;
    public static final int START_SPEED_ACTIVITY = 4;
    public static final int START_MP3_ACTIVITY = 5;
    /**
     * Main-thread handler. The loader thread posts runnable through it and skips the post once
     * onDestroy has nulled it.
     */
    private Handler handler = new Handler();
    /**
     * The loader thread replaces this list and then fills it before posting. onSelet indexes it by
     * adapter position, because the adapter is built over this same list.
     */
    private List<Object> infoList;
    private int mFlag;
    private VideoSizeDialog videoSizeDialog;
    /**
     * The items from the last runLoad call. They are read only when the size dialog is confirmed.
     */
    private List<MediaItemInfo> outVideoInfoList;
    /**
     * The rate of the first video in the last checked list. Type 0 saves it when the dialog
     * selection is "0".
     */
    private double originalProportion;

    private void initView() {
        if (null != recyclerView) {
            //6、初始化RecyclerView网格布局管理器
            layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
            //7、添加一个分割线
            RecyclerItemDecoration itemDecoration = new RecyclerItemDecoration(DisplayUtil.dpToPx(getContext(), 2), 3, DisplayUtil.dpToPx(getContext(), 350));
            recyclerView.addItemDecoration(itemDecoration);
            videoInfoProvider = new VideoLister(getContext());
            // Queries the video provider off the main thread. The adapter is built only after the
            // result is posted back.
            new Thread() {
                @Override
                public void run() {
                    infoList = new ArrayList<Object>();
                    List<VideoItemInfo> list1 = videoInfoProvider.getVideos();
                    if (list1 != null && list1.size() > 0) {
                        infoList.addAll(list1);
                    }

                    // 读取每个视频的路径，结果未使用
                    for (int i = 0; i < infoList.size(); i++) {
                        ((VideoItemInfo) infoList.get(i)).getPath();
                    }

                    if (handler != null) {
                        handler.post(runnable);
                    }
                }
            }.start();
        }

    }

    /**
     * Runs on the worker thread from runLoad. Returns false without a context, true for exactly
     * one item, and also true for an empty list because the loop never runs. Each video after the
     * first must have a rate within 0.05 of the one before it; the first mismatch returns false.
     */
    private boolean isVideoSizeIdentical(List<VideoItemInfo> list) {
        if (getContext() == null) {
            return false;
        }
        if (list.size() == 1) {
            return true;
        }

        boolean flag = true;
        double rlateNum = 0;
        for (int i = 0; i < list.size(); i++) {
            VideoItemInfo videoItemInfo = list.get(i);
            MediaPlayerController mediaPlayerController;
            // isReadIcon decides between VideoDecoder and the plain controller. Either one is used
            // here only through setSyncEnabled, setPath and getRate.
            if (videoItemInfo.isReadIcon()){
                mediaPlayerController = new VideoDecoder();
            }else {
                mediaPlayerController = new MediaPlayerController();
            }
            final String path = videoItemInfo.getPath();
            if (getContext() == null) {
                return false;
            }
            // Sync is enabled only when the screen is at least 1080 pixels wide.
            boolean syncContext = DisplayUtil.getScreenWidth(getContext()) >= 1080;
            mediaPlayerController.setSyncEnabled(syncContext);
            mediaPlayerController.setPath(path);

            // flag is true only on the first pass, so originalProportion always takes the first
            // video's rate.
            if (flag) {
                originalProportion = mediaPlayerController.getRate();
                flag = false;
            }

            // Each rate is compared only with its neighbour. Rates 1.00, 1.04, 1.08 and 1.12
            // therefore pass, even though the first and last differ by 0.12. Rates 1.77, 1.78 and
            // 1.00 fail at the third video, since 0.78 is not below 0.05.
            if (i >= 1) {
                double rlate = (double) mediaPlayerController.getRate();
                if (Math.abs(rlateNum - rlate) < 0.05) {
                } else {
                    return false;
                }
            }

            rlateNum = (double) mediaPlayerController.getRate();

        }
        return true;
    }


    /**
     * Runs on the main thread, and msg.obj is the Boolean result sent by runLoad's worker thread.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            openVideoSize((Boolean) msg.obj);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The gallery type, compared with 0, 3, 4 and 5 when the size dialog is confirmed.
        mFlag = getArguments().getInt("gallery_type_key");
        //1、加载并得到该Fragment的视图
        View view = inflater.inflate(R.layout.fragment_find_video, container, false);
        noVideoLayout = (FrameLayout) view.findViewById(R.id.no_video_text_layout);
        noVideoText = (TextView) view.findViewById(R.id.no_video_text);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        //3、初始化RecyclerView
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
        // Drops any pending runnable or load message before nulling both handlers. The worker
        // threads test the handlers for null before posting, so later posts are skipped.
        handler.removeCallbacksAndMessages(null);
        loadHandler.removeCallbacksAndMessages(null);
        handler = null;
        loadHandler = null;

        // The bitmap cache is a process-wide singleton, so clearing it affects every other user of
        // the cache.
        BitmapCache.getInstance().clearCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        super.onDestroy();

        // The adapter is released and the cache cleared here and again in onDestroy, so release
        // can run twice for one fragment.
        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
        BitmapCache.getInstance().clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Grid spacing for three columns: side insets by column, a top inset on the first row, a
     * bottom inset on every item, and a larger bottom inset on the last item.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

        private float itemSpace;  // item间的间隔

        private int itemNum;  // 每行列表项的个数

        private int lastSpace;

        /**
         * 构造方法
         *
         * @param itemSpace item间的间隔
         */
        public RecyclerItemDecoration(int itemSpace, int itemNum, int lastSpace) {
            this.itemSpace = itemSpace;
            this.itemNum = itemNum;
            this.lastSpace = lastSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = Math.round(itemSpace);
            // Gives the column index. With itemSpace 6, column 0 gets left 6 and right 3, column 1
            // gets 5 and 5, and column 2 gets 3 and 6. Only indices 0 to 2 get side insets.
            int pos = parent.getChildLayoutPosition(view) % itemNum;
            if (pos == 0) {
                outRect.left = Math.round(itemSpace);
                outRect.right = Math.round(itemSpace / 2);
            } else if (pos == 1) {
                outRect.left = Math.round(itemSpace / 2 + 2);
                outRect.right = Math.round(itemSpace / 2 + 2);
            } else if (pos == 2) {
                outRect.left = Math.round(itemSpace / 2);
                outRect.right = Math.round(itemSpace);
            }


            // 前三个item要设置上部间隔
            if (parent.getChildLayoutPosition(view) <= 2) {
                outRect.top = Math.round(itemSpace);
            }

            // The last adapter item replaces the normal bottom spacing with lastSpace.
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = lastSpace;
            }
        }
    }

    /**
     * The listener is kept in a field, not in the arguments. A fragment rebuilt by the system
     * through the no-argument constructor therefore has a null listener.
     */
    public static FindVideoFragment newInstance(FindPhotoFragment.TransferListener listener) {
        FindVideoFragment fragment = new FindVideoFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Runs on the main thread once loading has finished. An empty list shows the no-video layout
     * and still installs an empty adapter.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            //10、添加适配器数据（系统视频列表）
            if (null != infoList) {
                if (infoList.size() == 0) {
                    noVideoLayout.setVisibility(View.VISIBLE);
                }
                galleryAdapter = new FindVideoAdAdapter(getContext(), infoList, layoutManager);
                galleryAdapter.setHasStableIds(true);
                recyclerView.setAdapter(galleryAdapter);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Passes every scroll state to the adapter. Only the idle state makes it
                        // run its executeRunnable work.
                        galleryAdapter.setScrollState(newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            galleryAdapter.executeRunnable();
                        }
                    }
                });
                galleryAdapter.setListener(new GalleryAdapter.GalleryAdapterListener() {
                    @Override
                    public void onSelet(int pos) {
                        final VideoItemInfo videoItemInfo = (VideoItemInfo) infoList.get(pos);
                        if (listener != null) {
                            listener.onVideoAndImageSelect(videoItemInfo);
                            galleryAdapter.notifyItemChanged(pos);
                        }
                    }

                    @Override
                    public void onVideoCut(int pos, VideoItemInfo galleryImageInfo) {
                        // The video is sent as JSON and started from the host activity with
                        // request code 6, so the result returns to that activity.
                        Intent intent = new Intent(getContext(), CuttingVideoActivity.class);
                        intent.putExtra("cutting_video_key", new Gson().toJson(galleryImageInfo));
                        getActivity().startActivityForResult(intent, 6);
                    }

                    @Override
                    public void onPlayVideo(VideoItemInfo info) {
                        setVideoItemInfo(info);
                        // Uses the VideoManageActivity instance as both context and launcher, with
                        // request code 26. Its position extra carries the video id.
                        Intent intent = new Intent(VideoManageActivity.getInstance(), VideoPlayerActivity.class);
                        intent.putExtra("CONSTANTS_URI", info.getPath());
                        intent.putExtra("CONSTANTS_NAME_VIDEO", info.getName());
                        intent.putExtra("position", info.getId());
                        VideoManageActivity.getInstance().startActivityForResult(intent, 26);
                    }
                });
            }
        }
    };


    private void openVideoSize(final boolean flag) {
        if (getContext() == null) {
            return;
        }
        // flag tells the dialog whether every checked video passed the rate comparison.
        videoSizeDialog = new VideoSizeDialog(getContext(), IdController.getIntstyle("dialog"), flag);
        // Closes the progress dialog that runLoad opened, just before the size dialog appears.
        dismissProcessDialog(getFragmentManager());
        videoSizeDialog.show();
        videoSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        videoSizeDialog.setOnConfirmClikListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no picks, a confirm click does nothing and the dialog stays open.
                if (outVideoInfoList.size() > 0) {
                    Gson gson = new Gson();
                    // Type 0 stores the count plus one entry per video under keys suffixed 0 to
                    // n-1; the reverse, speed and MP3 types store only the first video. Any other type
                    // starts nothing but still closes the dialog and finishes the activity.
                    if (mFlag == 0) {
                        PreferencesUtil.putInt(getContext(), "Tag", GALLERY_VIDEO_INFO_NUMBER_KEY, outVideoInfoList.size());

                        //存储选择的视频尺寸
                        if (videoSizeDialog.getSelect().equals("0")) {
                            PreferencesUtil.putString(getContext(), "Tag", "PRE_SELECTION_VIDEO_SIZE", String.valueOf(originalProportion));
                        } else {
                            PreferencesUtil.putString(getContext(), "Tag", "PRE_SELECTION_VIDEO_SIZE", videoSizeDialog.getSelect());
                        }

                        for (int i = 0; i < outVideoInfoList.size(); i++) {
                            //如果一次性选择的个数大于1 则个数为 视频总数，然后个数从0 开始自增加 键存储取值
                            String json = gson.toJson(outVideoInfoList.get(i));
                            PreferencesUtil.putString(getContext(), "Tag", "gallery_select_video_info_key" + i, json);
                        }
                        // getCallingActivity is non-null only when the host was started for a
                        // result. In that case the picks are returned with RESULT_OK instead of
                        // opening the editor.
                        if (getActivity().getCallingActivity() != null) {
                            // the editor's "+" waits for the picks, which it adds to its project
                            getActivity().setResult(Activity.RESULT_OK);
                        } else {
                            Intent intent = new Intent(getContext(), EditVideoActivity.class);
                            // Always passes a video_time of 5.
                            intent.putExtra("video_time", 5);
                            startActivity(intent);
                        }
                    } else if (mFlag == START_REVERSED_ACTIVITY) {
                        PreferencesUtil.putString(getContext(), "Tag", ADD_ONE_VIDEO_INFO_KEY, gson.toJson(outVideoInfoList.get(0)));
                        Intent intent = new Intent(getContext(), ReversedActivity.class);
                        startActivity(intent);
                    } else if (mFlag == START_SPEED_ACTIVITY) {
                        PreferencesUtil.putString(getContext(), "Tag", ADD_ONE_VIDEO_INFO_KEY, gson.toJson(outVideoInfoList.get(0)));
                        Intent intent = new Intent(getContext(), SpeedActivity.class);
                        startActivity(intent);
                    } else if (mFlag == START_MP3_ACTIVITY) {
                        PreferencesUtil.putString(getContext(), "Tag", ADD_ONE_VIDEO_INFO_KEY, gson.toJson(outVideoInfoList.get(0)));
                        startActivity(new Intent(getContext(), ConvertVideoToMP3Activity.class));
                    }
                    // After any gallery type, including an unrecognised one, the dialog is
                    // dismissed and the host activity finishes.
                    videoSizeDialog.dismiss();
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * The host's confirm: the picked items go to openVideoSize after the size check of their
     * videos, which runs on a worker thread behind the progress dialog.
     */
    public void runLoad(final List<MediaItemInfo> selected) {
        // Non-video items stay in outVideoInfoList and are stored on confirm, but they are left
        // out of the rate check.
        outVideoInfoList = selected;
        final List<VideoItemInfo> list = new ArrayList<>();
        for (MediaItemInfo info : selected) {
            if (info instanceof VideoItemInfo) {
                list.add((VideoItemInfo) info);
            }
        }
        // The progress dialog stays open until openVideoSize dismisses it.
        showProcessDialog(getFragmentManager());
        new Thread() {
            @Override
            public void run() {
                // Checked both before and after the slow rate check, since onDestroy may null the
                // handler in between.
                if (loadHandler == null) {
                    return;
                }
                // An empty or single-video list returns true unless the fragment has lost its
                // context.
                boolean flag = isVideoSizeIdentical(list);
                if (loadHandler == null) {
                    return;
                }
                Message loadMessage = new Message();
                loadMessage.obj = flag;
                loadHandler.sendMessage(loadMessage);
            }
        }.start();
    }

    /**
     * Matches by reference, not by id, and refreshes only the first matching cell.
     */
    @Override
    public void notifyItemChanged(MediaItemInfo galleryVideoInfo) {
        if (galleryAdapter != null) {
            for (int i = 0; i < galleryAdapter.getObjectList().size(); i++) {
                if (galleryAdapter.getObjectList().get(i) == galleryVideoInfo) {
                    galleryAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Refreshes every grid cell whose id matches an entry in the shared
     * GallerySeletedAdapter.videoManageSelect list. A cell matching several entries is notified
     * once per match.
     */
    @Override
    public void notifySelectDataSetChanged() {
        if (galleryAdapter != null) {
            for (int i = 0; i < galleryAdapter.getObjectList().size(); i++) {
                for (int j = 0; j < GallerySeletedAdapter.videoManageSelect.size(); j++) {
                    // Every adapter item is cast to VideoItemInfo, so the grid list must hold only
                    // videos.
                    if (((VideoItemInfo) galleryAdapter.getObjectList().get(i)).getId() == GallerySeletedAdapter.videoManageSelect.get(j).getId()) {
                        galleryAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }
}
