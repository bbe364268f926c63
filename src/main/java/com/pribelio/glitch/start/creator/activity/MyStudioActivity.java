/*
 * Shows saved videos in a two-column grid and lets the user play, share or delete each one.
 * onCreate sets up the views, then reads the list from StudioInfoProvider on a background thread.
 * It posts runnable back to the UI thread through handler. The runnable copies the items into
 * objectList, builds the adapter with the play, share and delete callbacks, attaches it, and may
 * then ask for an ad. objectList can also hold non-video entries, such as the Integer the delete
 * callback inserts, which is why deletion checks types. onDestroy releases the bitmap cache and
 * the adapter's music service, but only if an adapter was created.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.utils.StudioInfoProvider;
import com.pribelio.glitch.start.creator.widgets.adapters.StudioAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.NetworkUtil;

public class MyStudioActivity extends FragmentActivityTemplate {

    /**
     * Stays null until runnable finds at least one item, so onDestroy has to check it before use.
     */
    StudioAdapter studioAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private StudioInfoProvider studioInfoProvider;
    /**
     * Written by the loader thread and read on the UI thread only after handler.post hands control
     * back.
     */
    private List<VideoItemInfo> infoList;
    private int iconSize;
    private TextView noFileText;

    /**
     * Created while the activity is being instantiated on the main thread, so runnables posted to
     * it run on the UI thread.
     */
    private Handler handler = new Handler();


    /**
     * The adapter's backing list; it is mutated in place by the delete callback, followed by a
     * full notifyDataSetChanged.
     */
    List<Object> objectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("activity_mystudio"));

        // With SysConfig.isArabic set, the back icon is swapped for a horizontally mirrored copy.
        if (SysConfig.isArabic) {
            setScaleBack();
        }

        // Half of the screen width after a 30 dp margin; e.g. 1080 px wide at density 3 gives
        // (1080 - 90) / 2 = 495.
        iconSize = (DisplayUtil.getScreenWidth(this) - DisplayUtil.dp2px(this, 30)) / 2;
        noFileText = (TextView) findViewById(IdController.getIntid("studio_no_file_text"));
        findViewById(IdController.getIntid("studio_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyStudioActivity.this.finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(IdController.getIntid("recycler_view"));
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The 10 dp spacing is split across the two columns by GridSpacingItemDecoration below, so
        // edges and gutters come out equal.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtil.dp2px(this,10)));
        studioInfoProvider = new StudioInfoProvider(this);

        // The provider read runs off the UI thread; the result comes back only through
        // handler.post, so all view work stays on the main thread.
        new Thread() {
            @Override
            public void run() {
                infoList = studioInfoProvider.getList();
                handler.post(runnable);
            }
        }.start();

    }


    /**
     * With an empty list it shows the empty text and returns early, so no adapter is set and no ad
     * is requested.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (infoList.size() < 1) {
                noFileText.setVisibility(View.VISIBLE);
                return;
            } else {
                noFileText.setVisibility(View.GONE);
            }

            for (int i = 0; i < infoList.size(); i++) {
                objectList.add(infoList.get(i));
            }

            studioAdapter = new StudioAdapter(MyStudioActivity.this, objectList);

            studioAdapter.setListener(new StudioAdapter.StudioAdapterListener() {
                @Override
                public void onPlayBtnClick(VideoItemInfo info) {
                    // Only video items open a player; any other item type does nothing on tap.
                    if (info.isVideo()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (info != null) {
                            File videoFile = new File(info.getPath());
                            try {
                                // Builds a content Uri under this FileProvider authority. If the
                                // file lies outside the provider's configured paths, getUriForFile
                                // throws, and the catch below swallows it.
                                Uri uri = FileProvider.getUriForFile(MyStudioActivity.this, "com.pribelio.glitch.start.creator.fileprovider", videoFile);

                                // Below API 23 the plain file Uri replaces the content Uri. The
                                // FileProvider call above still runs first, so its exception still
                                // stops the launch.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    uri = Uri.fromFile(videoFile);
                                }

                                // Without the read grant, the receiving player could not open the
                                // content Uri.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                intent.setDataAndType(uri, "video/*");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onShareBtnClick(VideoItemInfo info) {
                    try {
                        File shareFile = new File(info.getPath());
                        Uri uri = FileProvider.getUriForFile(MyStudioActivity.this, "com.pribelio.glitch.start.creator.fileprovider", shareFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        // setFlags replaces any existing flags with the single read grant the
                        // receiving app needs for EXTRA_STREAM.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onDelBtnClick(final VideoItemInfo info, final int pos) {

                    if (objectList.size() > pos) {
                        if (info != null) {

                            studioInfoProvider.deleteVideoItemInfo(info);
                            // Deleting index 0 needs care because index 1 may be a non-video
                            // entry. For example, [A, 1, B, C] becomes [A, B, C] after remove(1),
                            // then [B, C] after remove(0), and add(1, 1) restores it to [B, 1, C].
                            // [A, 1] becomes empty and shows the empty text, and [A] alone also
                            // leaves the list empty.
                            if (pos == 0) {
                                if (objectList.size() > 1) {
                                    if (objectList.get(1) instanceof VideoItemInfo) {
                                        objectList.remove(pos);
                                    } else {

                                        if (objectList.size() > 2) {
                                            objectList.remove(1);
                                            objectList.remove(pos);
                                            objectList.add(1, 1);
                                        } else {
                                            objectList.remove(1);
                                            objectList.remove(pos);

                                            noFileText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    objectList.remove(pos);
                                    noFileText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Removing a later position always leaves index 0 in place, so the
                                // empty text stays hidden.
                                objectList.remove(pos);
                            }
                            // A full refresh, so positions handed to later clicks match the
                            // shrunken list.
                            studioAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            recyclerView.setAdapter(studioAdapter);

            // The ad request comes only after the adapter is attached, and only on this non-empty
            // path.
            callShowAd();
        }
    };

    /**
     * All three conditions are needed: a non-empty list, a network connection, and
     * SysConfig.isChina.
     */
    private void callShowAd() {

        if (infoList != null && infoList.size() > 0) {
            if (NetworkUtil.isConnected(this) && SysConfig.isChina) {
                loadAdmobNormalAd();

            }
        }

    }

    private void loadAdmobNormalAd() {
    }

    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when runnable built an adapter; it clears the shared BitmapCache
        // singleton and stops the adapter's music service.
        if (studioAdapter != null) {
            BitmapCache.getInstance().clearCache();
            studioAdapter.stopMusicPlayService();
        }
    }

    private void setScaleBack() {
        ImageView back = (ImageView) findViewById(IdController.getIntid("mystudio_back"));

        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                IdController.getIntmipmap("img_back"));

        // A blank bitmap with the source's size and config, used as the target for the mirrored
        // drawing.
        Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

        // Draw the back icon mirrored horizontally
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        // Scaling by -1 flips around x = 0, pushing pixels to negative x. The translate by the
        // width moves them back, so on a 48 px icon a pixel at x = 10 lands at 38.
        matrix.setScale(-1, 1);
        matrix.postTranslate(bmp.getWidth(), 0);

        canvas.drawBitmap(bmp, matrix, paint);

        back.setImageBitmap(bitmap);
    }


    /**
     * Gives equal spacing at the outer edges, between columns and between rows of a grid with
     * spanCount columns.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int adapterPosition = parent.getChildAdapterPosition(view);
            int column = adapterPosition % spanCount;

            // Each column takes a share of the gutter by integer division. With 2 columns and
            // spacing 30, column 0 gets left 30 and right 15, and column 1 gets left 15 and right
            // 30. That makes 30 px at each edge and 15 + 15 between the columns.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets top space. Every row gets bottom space, so rows are also one
            // spacing apart.
            if (adapterPosition < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }
}
