/*
 * Searches Giphy's search endpoint for stickers or GIFs by keyword and shows the results in a
 * three-column grid that grows by pages as the user scrolls. A tapped item is handed back through
 * the static GifSwap.resList and WhetherShowGif.ShowGif before the activity finishes. onCreate
 * wires the views in findView and then calls getDataForNet, which enqueues an OkHttp call; the
 * main-thread handler then passes the body to jsonAnalysis, and that method builds the adapter in
 * initRecycler. The fields keyWord, selectionPattern and uri are shared by every listener, and
 * each search first appends the keyword to a history file. getDataForNet then reads the last line
 * of that file back as the keyword.
 */
package com.obmedex.proads.giphy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obmedex.proads.giphy.bean.JsonData;
import com.obmedex.proads.giphy.bean.JsonData.DataBean;
import com.obmedex.proads.giphy.utils.GifSwap;
import com.obmedex.proads.giphy.utils.GiphySysConfig;
import com.obmedex.proads.giphy.utils.GiphyUrlKey;
import com.obmedex.proads.giphy.utils.UITextFont;
import com.obmedex.proads.giphy.utils.WhetherShowGif;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obmedex.proads.giphy.widgets.adpter.SearchGiphyAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * The type Search activity.
 * <p>
 * 3.搜索图片采用giphy网站接口
 */
public class GiphyActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Thread which updates the progress on the background.
     */
    private Thread updateThread;
    /**
     * The Progress view.
     */
    private CircularProgressView progressView;
    /**
     * The Tv stk.
     */
    private TextView tv_stk;
    /**
     * The Tv meme.
     */
    private TextView tv_meme;
    /**
     * 返回按钮
     */
    private FrameLayout giphy_back;
    /**
     * The Gson.
     */
    private Gson gson;
    /**
     * Result code for a chosen giphy sticker.
     */
    public static final int GIPHY_STICKER_RESULT = 8194;
    /**
     * 获取图片类型
     */
    private String selectionPattern = "stickers";
    /**
     * 关键字搜索
     */
    private String keyWord = "Love";

    /**
     * Full search URL, rebuilt whenever keyWord or selectionPattern changes. selectionPattern is
     * the path segment ("stickers" or "gifs"), and the query asks for at most 303 results.
     */
    private String uri;


    /**
     * 网络请求方式
     */
    private Request request;
    /**
     * The Ok http client.
     */
    private OkHttpClient client;
    /**
     * The Adapter.
     */
    private SearchGiphyAdapter adapter;
    /**
     * The Recycler view.
     */
    private RecyclerView recyclerView;
    /**
     * The Json data.
     */
    private JsonData jsonData;
    /**
     * The Data beans.
     */
    private List<DataBean> dataBeans;
    /**
     * The Layout manager.
     */
    private GridLayoutManager layoutManager;
    /**
     * The Refresh layout.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * The Et entry.
     */
    private EditText et_entry;
    /**
     * The Not fount.
     */
    private RelativeLayout not_fount;
    /**
     * The Loading pro.
     */
    private RelativeLayout loading_pro;
    /**
     * The Rl recyler.
     * 只是上下的view
     */
    private RelativeLayout rl_recyler;
    /**
     * The Rl net reload.
     */
    private RelativeLayout rl_net_reload;
    /**
     * The Btn net icon.
     */
    private Button btn_net_icon;
    /**
     * The Texview.
     */
    private TextView textView;
    /**
     * The M searchimage.
     */
    private RelativeLayout searchImage;
    /**
     *每次加载的条数
     */
    private final int PAGE_COUNT = 18;
    /**
     * 最后一个可见item
     */
    private int lastVisibleItem = 0;

    /**
     * Scratch list reused on each tap; it is cleared, filled with the one chosen item, then copied
     * into GifSwap.resList.
     */
    private List<GifStickerRes> list = new ArrayList<GifStickerRes>();


    /**
     * ShowGif is cleared and the empty result is set on every key press, so a later finish reports
     * no pick; only the back key actually finishes here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            WhetherShowGif.ShowGif = false;
            setResult(GIPHY_STICKER_RESULT, new Intent());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Check net work boolean.
     *
     * @return the boolean
     */
    private boolean checkNetWork() {
        // Only the active network counts; with no active network info the method returns false
        // rather than throwing.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Instantiates a new Search activity.
     */
    public GiphyActivity() {
        super();
        // Field initializers have already run here, so the default request searches "stickers" for
        // "Love"; this keyword is not URL-encoded, unlike the rebuilt URLs.
        uri = GiphyUrlKey.url + selectionPattern + "/search?q=" + keyWord + "&api_key=" + GiphyUrlKey.key + "&limit=303";
    }

    /**
     * Find view.
     */
    private void findView() {
        // The views must be looked up before getDataForNet runs, because that method touches
        // et_entry and rl_net_reload directly.
        textView = (TextView) findViewById(R.id.logo_txt);
        textView.setTypeface(UITextFont.UIFont);
        rl_net_reload = (RelativeLayout) findViewById(R.id.rl_net_reload);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        not_fount = (RelativeLayout) findViewById(R.id.not_fount);
        rl_recyler = (RelativeLayout) findViewById(R.id.fl_recyler);
        loading_pro = (RelativeLayout) findViewById(R.id.loading_pro);
        btn_net_icon = (Button) findViewById(R.id.btn_net_icon);
        tv_stk = (TextView) findViewById(R.id.tv_stk);
        tv_meme = (TextView) findViewById(R.id.tv_meme);
        et_entry = (EditText) findViewById(R.id.et_entry);
        searchImage = (RelativeLayout) findViewById(R.id.search_image);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.GONE);
                // initData appends this text to the history file before the request. getDataForNet
                // then reads that last line back, so the keyword just typed is the one searched.
                keyWord = String.valueOf(et_entry.getText());
                initData();
                // This URL is rebuilt again inside getDataForNet from the history file; for an
                // empty entry the saved line is blank, and split drops trailing blanks, so the
                // previous keyword is searched instead.
                uri = GiphyUrlKey.url + selectionPattern + "/search?q=" + encodedKeyWord() + "&api_key=" + GiphyUrlKey.key + "&limit=303";
                loading_pro.setVisibility(View.VISIBLE);
                not_fount.setVisibility(View.GONE);
                getDataForNet();
            }
        });
        et_entry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same steps as the search button, triggered by the keyboard's search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recyclerView.setVisibility(View.GONE);
                    keyWord = String.valueOf(et_entry.getText());
                    initData();
                    uri = GiphyUrlKey.url + selectionPattern + "/search?q=" + encodedKeyWord() + "&api_key=" + GiphyUrlKey.key + "&limit=303";
                    loading_pro.setVisibility(View.VISIBLE);
                    not_fount.setVisibility(View.GONE);
                    getDataForNet();
                }
                // Returning false leaves the editor action unconsumed, so the IME's default
                // handling still runs.
                return false;
            }
        });
        et_entry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace with the cursor at position 0 is consumed, so it has nothing to delete
                // and has no further effect.
                int selectionStart = et_entry.getSelectionStart();
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (selectionStart == 0) {
                            return true;
                        }
                    }
                }
                // Back here finishes directly, before onKeyDown's flag reset and result can run
                // for this event.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                        finish();
                    }
                }
                return false;

            }
        });
        tv_stk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs changes only the type segment and writes no history; the keyword
                // still comes from the last history line when getDataForNet runs.
                recyclerView.setVisibility(View.GONE);
                tv_stk.setTextColor(getResources().getColor(R.color.meme_press));
                tv_meme.setTextColor(getResources().getColor(R.color.meme));
                selectionPattern = "stickers";
                uri = GiphyUrlKey.url + selectionPattern + "/search?q=" + encodedKeyWord() + "&api_key=" + GiphyUrlKey.key + "&limit=303";
                loading_pro.setVisibility(View.VISIBLE);
                not_fount.setVisibility(View.GONE);
                getDataForNet();
            }
        });
        tv_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.GONE);
                tv_meme.setTextColor(getResources().getColor(R.color.meme_press));
                tv_stk.setTextColor(getResources().getColor(R.color.meme));
                // "gifs" and "stickers" are used verbatim as the endpoint path segment.
                selectionPattern = "gifs";
                uri = GiphyUrlKey.url + selectionPattern + "/search?q=" + encodedKeyWord() + "&api_key=" + GiphyUrlKey.key + "&limit=303";
                loading_pro.setVisibility(View.VISIBLE);
                not_fount.setVisibility(View.GONE);
                getDataForNet();
            }
        });
            giphy_back = (FrameLayout) findViewById(R.id.giphy_back);
            giphy_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving by the back button reports no pick: ShowGif false plus an empty
                    // result intent with the shared result code.
                    WhetherShowGif.ShowGif = false;
                    setResult(GIPHY_STICKER_RESULT, new Intent());
                    finish();
                }
            });
            // Korean labels get a smaller 12 sp tab text.
            if ("ko".equals(Locale.getDefault().getLanguage())) {
                tv_stk.setTextSize(12);
                tv_meme.setTextSize(12);
            }
        }

    /**
     * Gets data for net.
     */
    private void getDataForNet() {
        // When a history exists, its last CRLF-separated line overrides keyWord, the hint and the
        // URL on every request, including tab switches and reloads.
        File file = new File(historyFolder() + "SearchHistory.txt");
        if (file.exists()) {
            String cotent = loadFile();
            // loadFile returns null when reading fails, which is treated as an empty history.
            String[] array = cotent == null ? new String[0] : cotent.split("\r\n");
            if (array.length > 0) {
                keyWord = array[array.length - 1];
                et_entry.setHint(array[array.length - 1]);
                uri = GiphyUrlKey.url + selectionPattern + "/search?q=" + encodedKeyWord() + "&api_key=" + GiphyUrlKey.key + "&limit=303";
            }
        }
        // The connectivity check only toggles the reload panel; the request below is sent either
        // way, and offline it ends in onFailure.
        if (!checkNetWork()) {
            rl_net_reload.setVisibility(View.VISIBLE);
        } else {
            rl_net_reload.setVisibility(View.GONE);
        }
        // A new client with 5-second connect and read timeouts is built for each request.
        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        mBuilder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        mBuilder.readTimeout(5000, TimeUnit.MILLISECONDS);
        client = mBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri);
        request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so the view changes are posted to the
                // main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_pro.setVisibility(View.GONE);
                        Toast.makeText(GiphyActivity.this, "Network request failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The OkHttp callback runs on a background thread, so the body is read
                        // here, and parsing and all view updates are posted to the field handler,
                        // which is created on the main thread while the activity is constructed.
                        // Non-successful responses post nothing, so the loading view stays as it
                        // was.
                        String result = "";
                        try {
                            result = inputStream2String(response.body().byteStream());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final String json = result;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                jsonAnalysis(json);
                            }
                        });
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * 输入流转字符串
     *
     * @param is the Inputstream.
     */
    public String inputStream2String(InputStream is) throws IOException {
        // This reads in 4096-byte chunks until read returns -1 and decodes the whole as UTF-8, so
        // a character split between chunks stays whole. The stream is left open, and the caller
        // closes the response body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = is.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * The Handler.
     */
    private Handler handler = new Handler();

    /**
     * 数据分离处理方法
     *
     * @param result the Result
     */
    private void jsonAnalysis(String result) {
        // An empty body makes Gson return null, so the following getData call throws and the catch
        // shows the parsing toast; this is also the path for missing fields.
        if (result != null) {
            try {
                gson = new Gson();
                jsonData = gson.fromJson(result, JsonData.class);
                //得到集合的对象
                dataBeans = jsonData.getData();
                //初始化适配器对象
                initRecycler();
                loading_pro.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Zero results or a meta message of exactly "User Not Found" shows the empty panel
                // instead of the grid.
                if (jsonData.getPagination().getTotal_count() == 0 || jsonData.getMeta().getMsg().equals("User Not Found")) {
                    not_fount.setVisibility(View.VISIBLE);
                    rl_recyler.setVisibility(View.GONE);
                } else {
                    not_fount.setVisibility(View.GONE);
                    rl_recyler.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // On a parse failure only the loader is hidden; the grid keeps whatever visibility
                // it had.
                loading_pro.setVisibility(View.GONE);
                Toast.makeText(this, "Data parsing exception", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initRecycler() {
        //初始化布局管理器
        layoutManager = new GridLayoutManager(GiphyActivity.this, 3);
        //下拉刷新的适配器
        adapter = new SearchGiphyAdapter(getDatas(0, PAGE_COUNT), layoutManager, GiphyActivity.this, getDatas(0, PAGE_COUNT).size() > 0);
        // Each parse replaces the layout manager and adapter; the adapter gets only the first page
        // of up to PAGE_COUNT items, and its last argument is whether that page is non-empty.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //防止数据出错
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
                    // Loading triggers only when scrolling stops on the final adapter item, or on
                    // the second-to-last when isFadeTips is true. Example: getRealLastPosition 18
                    // requests dataBeans 18 to 35.
                    if (!adapter.isFadeTips() && lastVisibleItem + 1 == adapter.getItemCount()) {
                        updateRecyclerView(adapter.getRealLastPosition(), adapter.getRealLastPosition() + PAGE_COUNT);
                    }
                    if (adapter.isFadeTips() && lastVisibleItem + 2 == adapter.getItemCount()) {
                        updateRecyclerView(adapter.getRealLastPosition(), adapter.getRealLastPosition() + PAGE_COUNT);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept up to date while scrolling so the idle check above can compare it with the
                // item count.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        //给具体Item设置点击监听
        adapter.setUseGifListener(new SearchGiphyAdapter.UseGifListener() {
            @Override
            public void onclick(View view, int position, SearchGiphyAdapter.MyHolder holder) {
                // Each sticker's display width is a sixth of the screen width, rounded; a
                // 1080-pixel-wide screen gives 180.
                int showGridWidth = Math.round(DisplayUtil.getScreenWidth(getApplicationContext()) / 6f);
                if (GifSwap.resList != null && GifSwap.resList.size() > 0) {
                    GifSwap.resList.clear();
                }
                //用户选定图片在.giphy文件夹中的路径
                String appMame = AppContextHolder.appName;
                // The path is app folder/.giphy/<id>_<position>.gif; position indexes dataBeans
                // directly, so it relies on the grid listing dataBeans in the same order.
                String folder = Environment.getExternalStorageDirectory().getPath() + "/" + appMame + "/.giphy";
                String modelId = dataBeans.get(position).getId();
                String gifPath = new File(folder + "/" + modelId + "_" + position + ".gif").getAbsolutePath();

                GifStickerRes bean = new GifStickerRes();
                bean.setContext(getApplicationContext());
                bean.setName(position + ".gif");
                bean.setGroupName("giphy");
                bean.setGifPath(gifPath);
                bean.setImageType(WBRes.LocationType.CACHE);
                bean.setImageFileName(gifPath);
                bean.setShowWidth(showGridWidth);
                list.clear();
                list.add(bean);
                // A new ArrayList is built from list, so clearing list on a later tap does not
                // empty GifSwap.resList.
                GifSwap.resList = new ArrayList<>(list);
                WhetherShowGif.ShowGif = true;
                // The result code is the same one used on cancel; WhetherShowGif.ShowGif being
                // true is what marks this as a pick.
                setResult(GIPHY_STICKER_RESULT, new Intent());
                adapter.notifyDataSetChanged();
                finish();

            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取需要数据
     *
     * @param firstIndex the First index
     * @param lastIndex  the Last index
     * @return the datas
     */
    private List<DataBean> getDatas(int firstIndex, int lastIndex) {
        // Indexes past the end are skipped, so a range starting at or beyond dataBeans.size()
        // yields an empty list. Example: with 303 results, (288, 306) gives 15 items and (303,
        // 321) gives none.
        List<DataBean> resList = new ArrayList<>();
        for (int i = firstIndex; i < lastIndex; i++) {
            if (i < dataBeans.size()) {
                resList.add(dataBeans.get(i));
            }
        }
        return resList;
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh re-pages the data already fetched and sends no new request; offline it does
        // nothing.
        if (checkNetWork()) {
            refreshLayout.setRefreshing(true);
            if (adapter != null) {
                adapter.resetDatas();
                updateRecyclerView(0, PAGE_COUNT);
            }
            // The spinner is cleared in the same call because the re-paging runs synchronously.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 初始化刷新布局
     */
    private void initRefreshLayout() {
        refreshLayout.setColorSchemeResources(R.color.start_up_back_color, R.color.start_up_back_color, R.color.start_up_back_color, R.color.start_up_back_color);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 上拉加载
     *
     * @param firstIndex the First index
     * @param lastIndex  the Last index
     */
    private void updateRecyclerView(int firstIndex, int lastIndex) {
        // An empty page makes the adapter call updateList(null, false), which ends paging once
        // dataBeans is exhausted.
        List<DataBean> resList = getDatas(firstIndex, lastIndex);
        if (resList.size() > 0) {
            adapter.updateList(resList, true);
        } else {
            adapter.updateList(null, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giphy);
        // Right-to-left mode mirrors the back arrow image.
        if (GiphySysConfig.isArabic) {
            setScaleBack();
        }
        // When the key is still a placeholder value, the search type is fixed to match it and the
        // default URL is rebuilt.
        if ((GiphyUrlKey.key).equals("YOUR_GIPHY_STICKERS_API_KEY")) {
            selectionPattern = "stickers";
            uri = GiphyUrlKey.url + "stickers/search?q=" + keyWord + "&api_key=" + GiphyUrlKey.key + "&limit=303";
        } else if ((GiphyUrlKey.key).equals("YOUR_GIPHY_GIFS_API_KEY")) {
            selectionPattern = "gifs";
            uri = GiphyUrlKey.url + "gifs/search?q=" + keyWord + "&api_key=" + GiphyUrlKey.key + "&limit=303";
        }
        //初始化控件
        findView();
        //初始化刷新布局
        initRefreshLayout();
        // The result of this call is not used; the check that matters runs again below.
        checkNetWork();
        //请求网络数据
        getDataForNet();
        // The progress animation starts one second after creation, independent of the request.
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        startAnimationThreadStuff(1000);

        // The offline panels are set up here only when the device is offline at creation time.
        if (!checkNetWork()) {
            rl_recyler.setVisibility(View.GONE);
            loading_pro.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            rl_net_reload.setVisibility(View.VISIBLE);
        }
        btn_net_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload always repeats the request; the loader is shown only when a network is
                // active, because offline the request will fail.
                if (checkNetWork()) {
                    loading_pro.setVisibility(View.VISIBLE);
                } else {
                    loading_pro.setVisibility(View.GONE);
                }
                getDataForNet();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released and nulled; the scroll listener checks for null so a late scroll
        // event does nothing.
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
    }

    /**
     * 创建文件（必要时先创建文件夹）
     *
     * @param path     the Path
     * @param filename the Filename
     * @return the file
     */
    private File makeFilePath(String path, String filename) {
        // mkdir creates only the last directory, so when the app folder is missing this fails.
        // createNewFile then throws, which is caught, and the file is returned without existing
        // yet.
        makeRootDirectory(path);
        File file = null;
        try {
            file = new File(path + filename);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 文件夹需要则创建，根据需要生成路径
     *
     * @param filePath the File path
     */
    private void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * 写入数据
     *
     * @param content  the Content
     * @param filePath the File path
     * @param fileName the File name
     */
    private void writeTxtToFile(String content, String filePath, String fileName) {
        // This may leave no file behind when parent folders are missing, which is why the branch
        // below creates parents with mkdirs.
        makeFilePath(filePath, fileName);
        String strFilePath = filePath + fileName;
        // Each keyword becomes one CRLF-terminated line, matching the "\r\n" split used when the
        // history is read.
        String strContent = content + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                // "rwd" mode writes file content synchronously to storage, and seeking to the
                // current length makes every write an append.
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                raf.seek(file.length());
                raf.write(strContent.getBytes());
                raf.close();
            } else
            {
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                raf.seek(file.length());
                raf.write(strContent.getBytes());
                raf.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Appends the current keyword as the newest history line; the request then reads it back
        // as the keyword to search.
        writeTxtToFile(keyWord, historyFolder(), "SearchHistory.txt");
    }

    /**
     * The search history's folder, written by initData and read by getDataForNet.
     */
    private String historyFolder() {
        // Lives under external storage in the app-named folder, alongside the .giphy folder used
        // for sticker paths.
        return Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.appName + "/.History/";
    }

    /**
     * The keyword encoded for use in the query string.
     */
    private String encodedKeyWord() {
        try {
            // Spaces become "+" and reserved characters are percent-encoded; UTF-8 is always
            // supported, so the fallback to the raw keyword is not expected to run.
            return URLEncoder.encode(keyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return keyWord;
        }
    }

    /**
     * 加载文件
     *
     * @return the string
     */
    private String loadFile() {
        String fileName = "SearchHistory.txt";
        String res = null;
        String dirName = historyFolder();
        try {
            File sdcard = new File(dirName + fileName);
            // The buffer is sized from the file length and filled by a single read call; a missing
            // file makes the stream constructor throw, and the method returns null.
            int length = (int) sdcard.length();
            byte[] buffer = new byte[length];
            FileInputStream fis = new FileInputStream(sdcard);
            fis.read(buffer);
            fis.close();
            // The file is decoded as UTF-8, which matches the Android default charset used by
            // getBytes when writing.
            res = new String(buffer, "UTF-8");
        } catch (Exception e) {
            Log.e("TestFile", "Not Found File:" + e);
        }
        return res;
    }

    //镜像
    private void setScaleBack() {
        ImageView button = findViewById(R.id.btn_back);
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        // The mirrored copy uses the same size and config as the source.
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap res = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(res);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 实例化矩阵对象
        Matrix matrix = new Matrix();
        // 缩放X轴和Y轴
        matrix.setScale(-1, 1);
        // 移动X轴和Y轴
        matrix.postTranslate(w, 0);
        // 把bitmap以矩阵的方式绘制(关键代码)
        canvas.drawBitmap(src, matrix, paint);
        button.setImageBitmap(res);
    }

    /**
     * Start animation thread stuff.
     *
     * @param delayMillis the delay millis
     */
    private void startAnimationThreadStuff(long delayMillis) {

        // A previous progress thread is interrupted so two threads never advance the same view.
        if (updateThread != null && updateThread.isAlive()) {
            updateThread.interrupt(); //Interrupt the heavy work
        }

        // This local handler shadows the field handler; it is created on the calling thread, which
        // is the main thread from onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //First, check if it's indeterminate or not.
                if (!progressView.isIndeterminate()) {
                    //We're on Determinate mode, let's start the thread that will handle the progress!
                    progressView.setProgress(0);
                    // In determinate mode a background thread posts a step of 10 every 250 ms
                    // until the maximum is reached or it is interrupted. For example, a maximum of
                    // 100 takes about ten steps, or 2.5 seconds.
                    updateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //The condition progressView.getProgress() < progressView.getMaxProgress() will make the thread stop once the progress has reached the maximum value
                            while (progressView.getProgress() < progressView.getMaxProgress() && !Thread.interrupted()) {
                                //Update the progress, using the Handler
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Here we will increase the progress
                                        progressView.setProgress(progressView.getProgress() + 10);
                                    }
                                });
                                SystemClock.sleep(250); //Sleep the thread for a bit
                            }
                        }
                    });
                    updateThread.start();
                }
                // The animation starts in both modes; indeterminate mode gets no progress thread.
                progressView.startAnimation();
            }
        }, delayMillis);
    }
}
