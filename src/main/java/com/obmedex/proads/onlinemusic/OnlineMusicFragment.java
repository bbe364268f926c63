/*
 * Shows a tabbed list of online music tracks. onResume calls start, which enqueues eleven paged
 * HTTP requests through one cached OkHttpClient. Each successful response is read, posted to the
 * fragment's handler, parsed by Gson and appended to tracksBeanAll, while a progress bar counts
 * pages. From the tenth successful page on, showData filters the tracks into six category lists by
 * matching ids against fixed id strings and gives each list to a child page in a ViewPager tied to
 * a TabLayout. Failures show a no-network text, a parse error opens a retry dialog that calls
 * start again, and onDestroy cancels pending calls and removes the child pages.
 */
package com.obmedex.proads.onlinemusic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obmedex.proads.onlinemusic.bean.OnlineMusicData;
import com.obmedex.proads.onlinemusic.resources.OnlineJsonManage;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.utils.SSLSocketFactoryCompat;
import com.obmedex.proads.onlinemusic.view.MyViewPager;
import com.obmedex.proads.onlinemusic.widgets.FlowTipsDialog;
import com.obmedex.proads.onlinemusic.widgets.adapter.OnlineMusicPagerAdapter;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

/**
 * A simple {@link Fragment} subclass.
 */
public class OnlineMusicFragment extends Fragment {

    /**
     * Online music list json data address
     */
    public static String url1="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=1&per_page=100";
    /**
     * These are pages 1 to 11 of the same sorted listing with 100 tracks each, so one load fetches
     * at most 1100 tracks, and start enqueues each page once per load.
     */
    public static String url2="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=2&per_page=100";
    public static String url3="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=3&per_page=100";
    public static String url4="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=4&per_page=100";
    public static String url5="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=5&per_page=100";
    public static String url6="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=6&per_page=100";
    public static String url7="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=7&per_page=100";
    public static String url8="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=8&per_page=100";
    public static String url9="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=9&per_page=100";
    public static String url10="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=10&per_page=100";
    public static String url11="https://api-music.icons8.com/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=11&per_page=100";

    private static String urlName1 = "https://api-music.icons8.com/api/v1/tracks?sort_by=genre.title&search=Funny Day&match_type=all&direction=asc&page=1&per_page=1";

    /**
     * These are the tab keys in display order. showData passes type[i] for the i-th title, and
     * brushData compares against fixed indexes of this array, so this order must match the titles
     * added in showData.
     */
    public static  String[] type={"Recommend", "Happy", "Dance", "Romantic", "Smooth", "Cinematic"};

    /**
     * Index of the page last selected. The page listener updates it, and showData restores it when
     * it rebuilds the adapter.
     */
    public int Current=0;

    private Context mcontext;
    private MyViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<String> title;
    private OnlineMusicData musicData;
    private List<OnlineMusicData.TracksBean> tracksBeans;
    private OnlineMusicPagerAdapter adapter;
    private ArrayList<Fragment> fragments;       //容纳分页的容器
    private Gson gson;
    private View progress_ll;        //progressBar布局容器
    private TextView seekBarTv;
    private SeekBar seekBar;
    private int callStartSum; //监听OnlineMusicFragment 是否工作，
    private View viewLine;
    private TextView noNetwork;
    private int count=1;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. The network callbacks use it to touch views and the shared track list off
     * OkHttp's threads.
     */
    private Handler handler=new Handler();
    /**
     * While non-null, no new retry dialog is made. Cancel only dismisses it and leaves it set, so
     * later parse errors open nothing; OK clears it.
     */
    private FlowTipsDialog exitDialog;

    /**
     * Built lazily by getOk. start also reads it to tell whether any call is still running or
     * queued, and onDestroy cancels through it.
     */
    private OkHttpClient ok;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the retry dialog in jsonAnnlysis.
        mcontext =context;
        // 耗时操作
        start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onlinemusic_list, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.online_viewpager_tab);
        viewPager = (MyViewPager) view.findViewById(R.id.online_viewpager);
        progress_ll= view.findViewById(R.id.prpgress_ll);
        seekBar = (SeekBar) view.findViewById(R.id.view_music_controller);
        seekBarTv = (TextView) view.findViewById(R.id.tv_progress);
        seekBarTv.setTypeface(MusicSysConfig.TextFont);
        viewLine=view.findViewById(R.id.view);
        // Hidden until showData makes it visible once the tabs exist.
        viewLine.setVisibility(View.GONE);
        noNetwork = (TextView) view.findViewById(R.id.txt_online_on_internet);
        noNetwork.setTypeface(MusicSysConfig.TextFont);
        TextView runing=(TextView) view.findViewById(R.id.loading_text);
        runing.setTypeface(MusicSysConfig.TextFont);

        return view;
    }


    /**
     * Online music list data
     */
    private List<OnlineMusicData.TracksBean> reduceBeanAll = new ArrayList<>();
    /**
     * Every parsed track from every page, appended on the handler thread. brushData filters it
     * into reduceBeanAll once per tab.
     */
    private List<OnlineMusicData.TracksBean> tracksBeanAll = new ArrayList<>();

    /**
     * Track ids joined by commas. brushData only tests whether a track's id occurs as a substring,
     * so the embedded line breaks, the doubled comma in item_romantic and the repeated ids do not
     * change which tracks match.
     */
    private String item_recommend = "5a478b750b7a6a3f8bd51f35," +
            "5b24df56a8d84400130f467e," +
            "5a45f4520b7a6a3f8bd51b3c," +
            "5a5300460b7a6a3f8bd52c34," +
            "5a633e1b0b7a6a0f0d82e562," +
            "5a3f41490b7a6a3f8bd50ef2," +
            "5b0301bf0eb2b6001af9c76b\n" +
            ",5a9564610b7a6a5814e62dd9," +
            "5b24df42a8d84400210f26b8," +
            "5a6310ac0b7a6a0f0d82e0a9," +
            "5bab905de5a46a00173a01e3," +
            "5a6f51490b7a6a1b357665ca," +
            "5b561f249437ed0013f92a43," +
            "5b98c166e5a46a00171ea5b6," +
            "5a6b1cd10b7a6a1b35766088\n" +
            ",5a3f475f0b7a6a3f8bd50f3e," +
            "5a45f58f0b7a6a3f8bd51b68," +
            "5a53a43b0b7a6a3f8bd52fb5," +
            "5a95c3260b7a6a5814e62e55," +
            "5b3bc72b9437ed0017f4800d";

    private String item_smooth = "5b4f54b09437ed0013f822bc," +
            "5b8991a72b7f300017c9f48f," +
            "5ba8ba91e5a46a001c23cadc," +
            "5a80214f0b7a6a21d329e599," +
            "5a485a3a0b7a6a3f8bd52222," +
            "5a54522e0b7a6a3f8bd530ac," +
            "5a633e280b7a6a0f0d82e58a\n" +
            ",5a5044000b7a6a3f8bd523be," +
            "5a545d840b7a6a3f8bd53133," +
            "5a54561f0b7a6a3f8bd53102," +
            "5a6b1cd10b7a6a1b35766088," +
            "5bab905de5a46a00173a01e3," +
            "5a504c800b7a6a3f8bd52405," +
            "5a633dd60b7a6a0f0d82e4c2," +
            "5a647cf70b7a6a0f0d82f10b\n" +
            ",5a6b1cb90b7a6a1b35766084," +
            "5a47966e0b7a6a3f8bd520ff," +
            "5a43555e0b7a6a3f8bd51597," +
            "5a45b0110b7a6a3f8bd518ff," +
            "5a43580d0b7a6a3f8bd515d4";

    private String item_romantic = "5a6f448f0b7a6a1b357665a5," +
            "5a6f44980b7a6a1b357665a9," +
            "5a504aee0b7a6a3f8bd523e2,5a3f5e480b7a6a3f8bd50fa8," +
            "5a547cc90b7a6a3f8bd53192," +
            "5a3df8130b7a6a3f8bd50eb0," +
            "5a708a4b0b7a6a1b3576677b\n" +
            ",5a478feb0b7a6a3f8bd51fbd," +
            "5a3dec270b7a6a3f8bd50e96," +
            "5a5044000b7a6a3f8bd523be," +
            "5b5627e19437ed0019f8ce50," +
            "5a5c597f0b7a6a0f0d82d650," +
            "5b98c166e5a46a00171ea5b6," +
            "5a557d430b7a6a3f8bd5353f," +
            "5a47787e0b7a6a3f8bd51d4d,\n" +
            ",5a55b11e0b7a6a3f8bd536ac," +
            "5a53a43b0b7a6a3f8bd52fb5," +
            "5b3bc72b9437ed0017f4800d," +
            "5a539e9d0b7a6a3f8bd52f24";

    /**
     * Some ids here also appear in item_recommend, and a track whose id is in both strings is
     * shown in both tabs.
     */
    private String item_happy = "5a4795780b7a6a3f8bd520d1," +
            "5a5a05c00b7a6a0f0d82d4eb," +
            "5a478b750b7a6a3f8bd51f35," +
            "5a460df90b7a6a3f8bd51bc6," +
            "5b24df56a8d84400130f467e," +
            "5a45f4520b7a6a3f8bd51b3c," +
            "5a45f58f0b7a6a3f8bd51b68," +
            "5a4788290b7a6a3f8bd51eb2," +
            "5a3dd03d0b7a6a3f8bd50e14\n" +
            ",5a5300460b7a6a3f8bd52c34," +
            "5a633e1b0b7a6a0f0d82e562," +
            "5a5301b10b7a6a3f8bd52c76," +
            "5b0301bf0eb2b6001af9c76b," +
            "5a3f475f0b7a6a3f8bd50f3e," +
            "5a460b6e0b7a6a3f8bd51b94," +
            "5a54bed90b7a6a3f8bd5345c," +
            "5a45b0110b7a6a3f8bd518ff," +
            "5a3f58e30b7a6a3f8bd50f7b\n" +
            ",5a4793510b7a6a3f8bd52071," +
            "5a44f1c10b7a6a3f8bd5172b," +
            "5a44f7b80b7a6a3f8bd51786," +
            "5a477fe30b7a6a3f8bd51dd4";

    /**
     * One id is listed twice. Because matching is a substring test, that track is still added once
     * for each time it occurs in tracksBeanAll.
     */
    private String item_dance = "5a6334cd0b7a6a0f0d82e301," +
            "5a6f51490b7a6a1b357665ca," +
            "5a6310ac0b7a6a0f0d82e0a9," +
            "5a9564610b7a6a5814e62dd9," +
            "5aeca6ee55117c0026c7e3b0," +
            "5a9564610b7a6a5814e62dd9," +
            "5a7c2a7d0b7a6a21d329e17c," +
            "5bd2e7ece5a46a001422555a\n" +
            ",5a45aee80b7a6a3f8bd518d6," +
            "5b24df42a8d84400210f26b8," +
            "5bd2e8bce5a46a0014225567," +
            "5a62e7ae0b7a6a0f0d82ddf2," +
            "5a45b5bf0b7a6a3f8bd5196c," +
            "5a44f30e0b7a6a3f8bd51759," +
            "5a477de10b7a6a3f8bd51da1," +
            "5a45b3040b7a6a3f8bd5193e\n" +
            ",5a461b1c0b7a6a3f8bd51c9d," +
            "5a62f1b80b7a6a0f0d82deff," +
            "5a6327c70b7a6a0f0d82e264," +
            "5a6f51620b7a6a1b357665ce," +
            "5a6322b30b7a6a0f0d82e117";

    private String item_cinematic = "5a4860d80b7a6a3f8bd52285," +
            "5a48b3290b7a6a3f8bd52305," +
            "5a477de10b7a6a3f8bd51da1," +
            "5a504c800b7a6a3f8bd52405," +
            "5a547e0e0b7a6a3f8bd531b8," +
            "5a4792ab0b7a6a3f8bd52046," +
            "5a48b5350b7a6a3f8bd52337\n" +
            ",5a7083890b7a6a1b357666a1," +
            "5a477c1c0b7a6a3f8bd51d78," +
            "5a47a4790b7a6a3f8bd521bc," +
            "5a545eeb0b7a6a3f8bd53160," +
            "5b561f249437ed0013f92a43," +
            "5bd2e949e5a46a00182265a8," +
            "5a7f22f90b7a6a21d329e3c9," +
            "5a6b1c500b7a6a1b35766074\n" +
            ",5a4765cc0b7a6a3f8bd51cf2," +
            "5a45efc40b7a6a3f8bd51a96," +
            "5a6f44bb0b7a6a1b357665b1," +
            "5a95c3260b7a6a5814e62e55," +
            "5a43555e0b7a6a3f8bd51597";


    /**
     * GetJsonData from Url
     */
    public void getJSonData(final String url){

        // All pages share this client, and with it the same cache, dispatcher and interceptors.
        OkHttpClient ok=getOk();

        Request.Builder builders = new Request.Builder();
        Request request = builders.url(url).build();
        // enqueue returns at once and the callbacks run on OkHttp's threads, which is why every
        // view change is posted to handler.
        ok.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Calls cancelled by onDestroy also end here.
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        noNetwork.setVisibility(View.VISIBLE);
                        progress_ll.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-success status shows the error text, as a failed request does.
                if(response.isSuccessful()){
                    // Each page keeps its own body: the pages answer on several threads at once.
                    String body = "";
                    try {
                        ResponseBody mResponseBody=response.body();
                        // The whole body is read as UTF-8 before the body is closed.
                        body=inputStream2String(mResponseBody.byteStream());
                        mResponseBody.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        response.close();
                    }
                    // If reading threw, json stays empty. Gson returns null for an empty string,
                    // so getTracks throws inside jsonAnnlysis and the retry dialog path is taken.
                    final String json = body;

                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            // count starts at 1 and rises once per successful page. The bar shows
                            // the share of the eleven pages loaded so far. The tabs are built when
                            // count reaches 11, which is after ten successes, and each later success
                            // rebuilds them again. Failures and non-success statuses never advance it.
                            count=count+1;
                            // Integer percentage of eleven pages. After the first success it is
                            // 1*100/11 = 9, after the tenth 1000/11 = 90, and the eleventh gives
                            // 100.
                            seekBar.setProgress((count - 1) * 100 / 11);
                            seekBarTv.setText((count - 1) * 100 / 11+"%");
                            // Parsing runs on the handler thread, so tracksBeanAll is only
                            // appended from that thread.
                            jsonAnnlysis(json);
                            if (count >=11) {
                                noNetwork.setVisibility(View.GONE);
                                progress_ll.setVisibility(View.GONE);
                                showData();
                            }
                        }
                    });
                } else {
                    // Closed to release the connection. The view then shows the same failure state
                    // as onFailure.
                    response.close();
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            noNetwork.setVisibility(View.VISIBLE);
                            progress_ll.setVisibility(View.GONE);
                        }
                    });
                }

            }
        });

    }

    /**
     * 使用ok网络请求
     * @return
     */
    private OkHttpClient getOk(){
        // Built once per fragment instance and reused by every page request. The lock is on
        // OkHttpClient.class, so it is shared by all instances.
        if(ok==null) {
            synchronized (OkHttpClient.class) {
                if(ok==null){
                    initOk();
                }
            }

        }
        return ok;
    }

    private void initOk() {
        // An HTTP cache of 100*1024*1024 bytes in the directory from createCacheFile. It backs the
        // offline only-if-cached requests set up below.
        Cache cache = new Cache(createCacheFile(), 100 * 1024 * 1024);
        // The same trust manager goes both to SSLSocketFactoryCompat and to sslSocketFactory, and
        // OkHttp expects the two to match.
        X509TrustManager xtm = defaultTrustManager();
        SSLSocketFactoryCompat sslSocketFactoryCompat = new SSLSocketFactoryCompat(xtm);

        OkHttpClient.Builder b=   new OkHttpClient().newBuilder();
        b.sslSocketFactory(sslSocketFactoryCompat, xtm);
        // Application interceptor. With no network, the request asks only for a cached reply up to
        // 28 days stale (60*60*24*28 = 2419200 seconds). When nothing is cached, OkHttp answers
        // 504, which reaches onResponse as a non-success status.
        b.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                Request request = chain.request();
                if (!nobo.svideop.lib.sysutillib.NetworkUtil.isNetworkAvailable(VideoApplication.context)) {
                    request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28).build();
                }
                return chain.proceed(request);
            }
        });
        // Network interceptor. It runs only for responses fetched over the network and replaces
        // their caching headers, so the cache stores them whatever the server sent.
        b.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                Response originalResponse = chain.proceed(chain.request());
                if (nobo.svideop.lib.sysutillib.NetworkUtil.isNetworkAvailable(VideoApplication.context)) {
                    int maxAge = 60 * 60 * 24; // 在线，缓存在60*60 24秒，此时不会请求网络
                    return originalResponse.newBuilder().removeHeader("Pragma").removeHeader("Cache-Control").header("Cache-Control", "public, max-age=" + maxAge).build();
                } else {
                    int maxStale = 60 * 60 * 24 * 28; // 离线时缓存保存4周
                    return originalResponse.newBuilder().removeHeader("Pragma").removeHeader("Cache-Control").header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).build();
                }

            }
        });
        b.cache(cache);
        // 35 seconds each for connecting and for reading. A timeout ends in onFailure.
        b.connectTimeout(35, TimeUnit.SECONDS);
        b.readTimeout(35, TimeUnit.SECONDS);
        ok=b.build();
    }

    /**
     * System default certificate validation
     */
    private X509TrustManager defaultTrustManager() {
        try {
            // Initialising with a null KeyStore loads the system's default trusted certificates.
            // The first X509TrustManager found is returned.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    private File createCacheFile(){
        // The app folder, the one OnlineJsonManage keeps the downloads in.
        String folderName = mobi.alriro.ffplayerlib.player.AppContextHolder.folderName;
        // The path is the external storage root, then folderName, then .cacheJSONDir/cache_xx. The
        // returned File is handed to Cache as its directory.
        File sampleDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" +folderName + "/"
                +".cacheJSONDir");
        return new File(sampleDir,"cache_xx");
    }

    /**
     * jsonObject==null  建议try catch
     * @param jsonObjectStr 来自ICONS8的JSON格式字符数据
     */
    public void jsonAnnlysis(String jsonObjectStr){
        // A null string is ignored. An empty or malformed one throws inside the try and leads to
        // the dialog.
        if(jsonObjectStr!=null){
                // A new Gson is made per call, and musicData and tracksBeans hold only the latest
                // page.
                gson = new Gson();
                try {
                    musicData = gson.fromJson(jsonObjectStr, OnlineMusicData.class);
                    tracksBeans = musicData.getTracks();
                    tracksBeanAll.addAll(tracksBeans);
                } catch (Exception e) {     //该错误是存在的，即JSON解析异常
                    e.printStackTrace();
                    // JSON解析异常,弹出对话框，重新加载
                    if(exitDialog == null) {
                        try {
                            // getActivity returns null once the fragment is detached. The call
                            // then throws here, and the outer catch swallows it.
                            if(!getActivity().isDestroyed()) {
                                progress_ll.setVisibility(View.GONE);
                                exitDialog = new FlowTipsDialog(mcontext);
                                exitDialog.show();
                                exitDialog.setCancel(getString(R.string.dialog_cancel));
                                exitDialog.setOk(getString(R.string.dialog_ok));
                                exitDialog.setTitleContext(getString(R.string.dialog_tips));
                                exitDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int i = view.getId();
                                        if (i == R.id.btn_exit_cancel) {
                                            exitDialog.dismiss();
                                        } else if (i == R.id.btn_exit_ok) {
                                            // Retries through start, which refetches only if no
                                            // track has been parsed and no call is pending. count
                                            // keeps its value across the retry.
                                            start();
                                            exitDialog.dismiss();
                                            exitDialog = null;
                                        }
                                    }
                                });
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

        }
    }


    /**
     * 数据显示
     */
    private  void showData(){
        viewLine.setVisibility(View.VISIBLE);

        /**
         * 生成 title 集合
         */
        if(title!=null){
            title.clear();
        }
        if(fragments!=null){
            fragments.clear();
        }
        // Titles must keep the order of type, since the loop below uses the same index for both.
        title = new ArrayList<>();
        title.add("Recommend");
        title.add("Happy");
        title.add("Dance");
        title.add("Romantic");
        title.add("Smooth");
        title.add("Cinematic");

        /**
         * 生成分页的fragments集合
         */
       fragments = new ArrayList<>();
       int n=title.size();

       // For each tab, brushData refills the shared reduceBeanAll from all tracks so far.
       // OnlineJsonManage receives it before the next pass clears it.
       for(int i=0;i<n;i++) {
           brushData(tracksBeanAll, type[i]);
           OnlineJsonManage manager = new OnlineJsonManage(reduceBeanAll, type[i]);  //OnlineJsonManage类型标志
           fragments.add(OnlineMusicItemFragment.getInstance(manager));
       }


        // 界面销毁时-->取消让队列要执行的动作。
        if(isDestroy)  return;

        //fragment适配器
        adapter = new OnlineMusicPagerAdapter(getChildFragmentManager(), title, fragments);
        // On a later rebuild this swaps in the new child pages. setCurrentItem then returns to the
        // page held in Current.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);   //一定要在tabLayout在setAdapter后
		viewPager.setCurrentItem(Current);
        // Runs after setupWithViewPager, which creates the tab views whose labels it restyles.
        changeTabsFont();
        // Selecting a tab jumps without animation. The page listener below keeps Current in step,
        // so a rebuild reopens the same tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab arg0)
            {
                viewPager.setCurrentItem(arg0.getPosition(), false);
            }
            @Override
            public void onTabReselected(TabLayout.Tab arg0)
            {
            }
            @Override
            public void onTabUnselected(TabLayout.Tab arg0)
            {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Current=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    /**
     * 请求点
     */
    public void start(){
        // The first call comes from onAttach, before onCreateView has built the views, and only
        // counts. Loading starts with the second call, the first onResume, so noNetwork is never
        // touched while still null. Later calls refetch only while no track has been parsed and no
        // page is still on its way, so a failed first load is retried on each resume.
        ++callStartSum;
        if(callStartSum>1){
            /*
             * 请求网络：
             *
             * 1)第一次进入，可加载网络（一般），在非第一次进入时，禁止加载网络
             * 2)第一次进网络，加载失败,多次进入(只是onResume())，可加载网络
             *
             */
            if(tracksBeanAll.size()==0 && (ok==null || ok.dispatcher().runningCallsCount() + ok.dispatcher().queuedCallsCount()==0)) {
                // The thread only enqueues eleven calls and then ends. OkHttp's dispatcher decides
                // how many run at once, and convertKitkatUrl picks http on Android 4.4 and older.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        getJSonData(convertKitkatUrl(url1));
                        getJSonData(convertKitkatUrl(url2));
                        getJSonData(convertKitkatUrl(url3));
                        getJSonData(convertKitkatUrl(url4));
                        getJSonData(convertKitkatUrl(url5));
                        getJSonData(convertKitkatUrl(url6));
                        getJSonData(convertKitkatUrl(url7));
                        getJSonData(convertKitkatUrl(url8));
                        getJSonData(convertKitkatUrl(url9));
                        getJSonData(convertKitkatUrl(url10));
                        getJSonData(convertKitkatUrl(url11));


                    }
                }).start();

            }
            // Runs on every call after the first, even when no fetch started, so each resume hides
            // the no-network text.
            noNetwork.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume gives a failed load another chance to start.
        start();
    }

    /**
     * 设置tabLayout字体
     */
    private void changeTabsFont() {

        // Relies on TabLayout's view layout. Its first child holds one view per tab, and each
        // label is a direct TextView child of a tab view.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView ) {
                    ((TextView) tabViewChild)
                            .setTypeface(MusicSysConfig.TextFont);
                }
            }
        }
    }


    /**
     * Set in onDestroy so that a showData still queued on the handler stops before touching the
     * adapter.
     */
    private boolean isDestroy=false;

    @Override
    public void onDestroy() {
        //停止更新UI
        isDestroy=true;
        super.onDestroy();

        // Cancelling makes each pending call end in onFailure.
        if(ok!=null){
           ok.dispatcher().cancelAll();
        }
        // Must run before adapter and fragments are cleared below, since it reads both.
        clearFragmentCache();
        if(adapter!=null){
            adapter=null;
        }
        if(fragments!=null){
            fragments.clear();
            fragments=null;
        }
        if(exitDialog!=null){
            exitDialog=null;
        }


    }

    /**
     * 删除本生命周期的缓存
     */
    private void clearFragmentCache(){

        // Any exception, such as one from committing after the state is saved, is printed and
        // ignored.
        try {
            if(adapter!=null){
                int n=fragments.size();
                FragmentManager f= getChildFragmentManager();
                FragmentTransaction transaction=f.beginTransaction();
                for(int i=0;i<n;i++) {
                    // Looks up each child page by the adapter's item id cast to int. Pages that
                    // are not found are skipped.
                    Fragment fragment = f.findFragmentById((int) adapter.getItemId(i));
                    if (fragment != null)
                        transaction.remove(fragment);
                }
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //--------------停止、开始数据适配---------------

    public void stop(){

        // Only when the activity's current item is one of these two. After 300 ms,
        // notifyDataSetChanged makes the linked TabLayout rebuild its tabs, so the font is applied
        // again.
        if(OnlineSoundActivity.CurrentItem==OnlineSoundActivity.CurrentItem_Download||OnlineSoundActivity.CurrentItem==OnlineSoundActivity.CurrentItem_Featured){
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                        changeTabsFont();
                    }

                }
            },300);

        }
    }

    private  void  brushData(List<OnlineMusicData.TracksBean> oldBeansList,String tabTitle){
        // Cleared first because the same list is reused for each tab in turn.
        reduceBeanAll.clear();
        int num = oldBeansList.size();
        synchronized (oldBeansList) {
            for (int i = 0; i < num; i++) {
                // tabTitle is a single value, so only one branch can apply per call. A track is
                // added when its id occurs anywhere in that tab's id string, and a null id would
                // throw from contains.
                if(tabTitle.equals(type[0])){ //Recommend
                   if(item_recommend.contains(oldBeansList.get(i).getId()))
                       reduceBeanAll.add(oldBeansList.get(i));
                }
                if(tabTitle.equals(type[4])){  //Smooth
                   if(item_smooth.contains(oldBeansList.get(i).getId()))
                       reduceBeanAll.add(oldBeansList.get(i));
                }
                if(tabTitle.equals(type[3])){  //Romantic
                   if(item_romantic.contains(oldBeansList.get(i).getId()))
                       reduceBeanAll.add(oldBeansList.get(i));
                }
                if(tabTitle.equals(type[1])){  //Happy
                   if(item_happy.contains(oldBeansList.get(i).getId()))
                       reduceBeanAll.add(oldBeansList.get(i));
                }
                if(tabTitle.equals(type[2])){  //Dance
                   if(item_dance.contains(oldBeansList.get(i).getId()))
                       reduceBeanAll.add(oldBeansList.get(i));
                }
                if(tabTitle.equals(type[5])){ //Cinematic
                    if(item_cinematic.contains(oldBeansList.get(i).getId()))
                        reduceBeanAll.add(oldBeansList.get(i));
                }
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until read reports the end of the stream, then decodes all bytes
     * as UTF-8. On IOException it returns an empty string, which jsonAnnlysis then fails to parse.
     */
    public  String inputStream2String(InputStream inputStream){
        try {
            ByteArrayOutputStream bos=new ByteArrayOutputStream(1024);
            byte[] buffer=new byte[1024];
            int length=0;
            while ((length=inputStream.read(buffer))>0){
                bos.write(buffer,0,length);
            }
            bos.flush();
            bos.close();
            // 使用utf-8解码，避免乱码
            return new String(bos.toByteArray(),"UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

private   String convertKitkatUrl(String url){
    if(url!=null&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){//透传http
        if(url.contains("https")){
            return "http"+url.substring(5);
        }
    }
    return url;
}

}
