/*
 * Shows GIF search results in a grid and saves a tapped GIF to storage before reporting it. datas
 * holds the results, and position datas.size() is always the footer, which the span lookup
 * stretches across every column. updateList appends pages and sets hasMore, which picks the footer
 * text; after "no more" a 500 ms delayed task hides the footer, sets fadeTips and turns hasMore
 * back to true. A tap downloads on a background thread into a .part file that is renamed into
 * place, and the handler brings the outcome back to the main thread, where the saving and released
 * flags decide whether the listener hears of it.
 */
package com.obmedex.proads.giphy.widgets.adpter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmedex.proads.giphy.R;
import com.obmedex.proads.giphy.bean.JsonData.DataBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The search results grid, a page at a time, with a footer row across the grid that reads
 * "loading" while more may come and "no more" (then fades) at the end. A tapped GIF is first saved
 * to <storage>/<appName>/.giphy/<id>_<position>.gif, then reported to the UseGifListener.
 */
public class SearchGiphyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of each search result; the single item at datas.size() uses TYPE_FOOTER.
     */
    private static final int TYPE_GIF = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private List<DataBean> datas;
    private boolean hasMore;
    /** The footer faded after "no more"; the next scroll to the end asks again. */
    private boolean fadeTips;
    /**
     * True from a tap until its download ends; taps in between are ignored, so only one save runs
     * at a time.
     */
    private boolean saving;
    /**
     * Set by release so a download that ends after release never reaches the listener.
     */
    private boolean released;
    /**
     * Created on the constructing thread; the download thread's results and the footer fade both
     * run there.
     */
    private final Handler handler = new Handler();
    private UseGifListener useGifListener;

    public interface UseGifListener {
        void onclick(View view, int position, MyHolder holder);
    }

    public SearchGiphyAdapter(List<DataBean> datas, GridLayoutManager layoutManager, Context context, boolean hasMore) {
        this.datas = datas;
        this.context = context;
        this.hasMore = hasMore;
        // Example: with 3 columns the footer takes span 3 and each GIF span 1, so the footer
        // always fills a row of its own.
        final int spanCount = layoutManager.getSpanCount();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == TYPE_FOOTER ? spanCount : 1;
            }
        });
    }

    public void setUseGifListener(UseGifListener useGifListener) {
        this.useGifListener = useGifListener;
    }

    public boolean isFadeTips() {
        return fadeTips;
    }

    /** The number of GIFs shown, not counting the footer. */
    public int getRealLastPosition() {
        // Also the footer's position, since the footer sits right after the last GIF.
        return datas.size();
    }

    /** Appends a page; null with false says there is no more. */
    public void updateList(List<DataBean> newDatas, boolean hasMore) {
        if (newDatas != null) {
            // A null page appends nothing, yet hasMore still changes and the grid redraws with the
            // new footer text.
            datas.addAll(newDatas);
        }
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public void resetDatas() {
        // Replaces the list without notifying; the grid keeps showing the old items until the next
        // notify, such as updateList's.
        datas = new ArrayList<>();
    }

    public void release() {
        // A download still running posts its result after this call; released, not the removed
        // callbacks, is what stops that result from reaching the listener.
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, so even an empty result has one item.
        return datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 20 GIFs, positions 0 to 19 are GIFs and position 20 is the footer.
        return position == datas.size() ? TYPE_FOOTER : TYPE_GIF;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FootHolder(inflater.inflate(R.layout.item_giphy_footer, parent, false));
        }
        return new MyHolder(inflater.inflate(R.layout.item_giphy_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootHolder) {
            final TextView footer = ((FootHolder) holder).footer;
            // With no results the footer stays hidden, so neither text shows over an empty grid.
            footer.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
            if (hasMore) {
                fadeTips = false;
                footer.setText(R.string.giphy_loading);
            } else {
                footer.setText(R.string.giphy_no_more);
                // After 500 ms the footer hides, fadeTips is set and hasMore returns to true, so
                // the next footer bind reads "loading" again and clears fadeTips.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footer.setVisibility(View.GONE);
                        fadeTips = true;
                        hasMore = true;
                    }
                }, 500);
            }
            return;
        }
        final MyHolder myHolder = (MyHolder) holder;
        final DataBean bean = datas.get(position);
        Glide.with(context).load(bean.getGifUrl()).into(myHolder.gifImage);
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time rather than the bound one, which may
                // have shifted since; a holder no longer in the adapter gives -1, which save
                // ignores.
                save(v, myHolder.getAdapterPosition(), bean, myHolder);
            }
        });
    }

    private void save(final View view, final int position, final DataBean bean, final MyHolder holder) {
        if (saving || position < 0) {
            return;
        }
        saving = true;
        // Example: a GIF with id abc tapped at position 4 is saved as abc_4.gif in the .giphy
        // folder that GiphyAssetsManager reads.
        final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.appName
                + "/.giphy/" + bean.getId() + "_" + position + ".gif");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, keeping network and disk work off the main thread.
                final boolean saved = download(bean.getGifUrl(), file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread whether or not the save worked, so after a
                        // failure the next tap can try again.
                        saving = false;
                        if (saved && !released && useGifListener != null) {
                            useGifListener.onclick(view, position, holder);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean download(String url, File file) {
        // The body goes to a .part file first, so the final .gif name appears only once the whole
        // body is written, and GiphyAssetsManager, which lists only .gif names, never sees a
        // half-written file.
        File part = new File(file.getPath() + ".part");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success status returns before any file is created.
            if (!response.isSuccessful()) {
                return false;
            }
            // Creates the .giphy folder on the first save.
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The rename publishes the file; if it fails the save counts as failed and the
            // listener is not called.
            return part.renameTo(file);
        } catch (Exception e) {
            Log.e("SearchGiphyAdapter", "cannot save " + url, e);
            // Any exception, such as a broken stream, removes the partial file.
            part.delete();
            return false;
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        ImageView gifImage;

        public MyHolder(View itemView) {
            super(itemView);
            gifImage = (ImageView) itemView.findViewById(R.id.img_gif);
        }
    }

    class FootHolder extends RecyclerView.ViewHolder {
        TextView footer;

        FootHolder(View itemView) {
            super(itemView);
            footer = (TextView) itemView.findViewById(R.id.tv_footer);
        }
    }
}
