/*
 * Hosts a three-tab music picker: a ViewPager pages between an online list, a downloads list and a
 * local list fragment, and a row of tab buttons both moves the pager and mirrors its position with
 * highlighted indicators. onCreate must run initWidget before initData, because initWidget looks
 * up the ViewPager that initData configures. Every page change and the back button call stop() on
 * all three fragments. The chosen track leaves through the static musicRes field, so it outlives
 * the activity once finish() runs.
 */
package com.obmedex.proads.onlinemusic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;

import java.util.ArrayList;
import java.util.Locale;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class OnlineSoundActivity extends FragmentActivity {
    private MusicListFragment musicListFragment;
    private FrameLayout btnBack,btnFeatured,btnMymusic,btnDownload;
    private View selectFeatured,selectDownload, selectMyMusic;
    private TextView textFeatured,textMyMusic,textDownload;
    private Handler handler=new Handler();
    private ViewPager viewPager;
    /**
     * These page indices are shared by the tab buttons, selectTap and the adapter's getItem, and
     * they must stay equal to adapter positions 0, 1 and 2; they are public, static and not final,
     * so reassigning one elsewhere sends a tab to the wrong page.
     */
    public static int CurrentItem_Featured = 0;
    public static int CurrentItem_Download = 1;
    public static int CurrentItem_Mymusic = 2;
    /**
     * Holds the last page reported by onPageSelected; the initial setCurrentItem(0) runs before
     * the listener is attached, so on first show this stays at its default of 0 with no callback.
     */
    public static int CurrentItem;

    private DownloadMusicFragment downloadMusicFragment;
    private OnlineMusicFragment onlineMusicFragment;
    private ArrayList<Fragment> mFragmentArrayList;

    public static final  String AUDIO_RES="AUDIO_RES";
    /**
     * Static, so the picked track stays readable after this activity has finished; each useMusic
     * call overwrites it, and this class never clears it.
     */
    public static MusicRes musicRes;


    private void initData() {
        onlineMusicFragment = new OnlineMusicFragment();
        downloadMusicFragment = new DownloadMusicFragment();
        musicListFragment = new MusicListFragment();
        musicListFragment.setMusicType(MusicListFragment.MusicType.NATIVE);

        // A limit of 2 with at most three pages keeps every page within range of whichever one is
        // selected, so no fragment has its view torn down while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        mFragmentArrayList=new ArrayList<>();
        mFragmentArrayList.add(onlineMusicFragment);
        mFragmentArrayList.add(downloadMusicFragment);
        mFragmentArrayList.add(musicListFragment);
        // getItem returns the instances created above instead of building new ones on each call.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // With isStarVideo set, the pager shows only the online and download pages, so
                // position 2 is never requested; the My Music button is hidden to match.
                return MusicSysConfig.isStarVideo ? 2 : 3;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return onlineMusicFragment;
                } else if (position == 1) {
                    return downloadMusicFragment;
                } else if (position == 2) {
                    return musicListFragment;
                }
                // Reached only for a position beyond 2, which getCount never allows.
                return null;
            }
        });
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CurrentItem = position;
                // The stop calls run 200 ms later on this activity's handler and cover all three
                // fragments, including the one just selected.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(onlineMusicFragment!=null){
                            onlineMusicFragment.stop();
                        }
                        if(musicListFragment!=null){
                            musicListFragment.stop();
                        }
                        if(downloadMusicFragment!=null){
                            downloadMusicFragment.stop();
                        }
                    }
                },200);


                // Swipes and tab clicks both end up here, so the tab highlight follows the pager
                // either way.
                selectTap(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initWidget(){
        textFeatured = (TextView) findViewById(R.id.txt_top_logo);
        textDownload = (TextView) findViewById(R.id.txt_top_download);
        textMyMusic = (TextView) findViewById(R.id.txt_top_mymusic);
        // Screens narrower than 1080 px, for example 720, get 14 sp tab labels (setTextSize(float)
        // takes sp); wider screens keep the layout's size.
        if(DisplayUtil.getScreenWidth(this)<1080){
            textFeatured.setTextSize(14);
            textDownload.setTextSize(14);
            textMyMusic.setTextSize(14);
        }
        // German labels get the same 14 sp whatever the screen width; both checks set the same
        // value, so meeting both changes nothing further.
        if("de".equals(Locale.getDefault().getLanguage())){
            textFeatured.setTextSize(14);
            textDownload.setTextSize(14);
            textMyMusic.setTextSize(14);
        }
        // This must follow the three findViewById calls above, since setStyle dereferences those
        // text views.
        setStyle();
        btnBack = (FrameLayout)findViewById(R.id.music_back);
        if(MusicSysConfig.isArabic){
            setScaleBack();
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calls stop() on each fragment that exists before finishing, the same sequence
                // onPageSelected posts on a page change.
                if(onlineMusicFragment!=null){
                    onlineMusicFragment.stop();
                }
                if(musicListFragment!=null){
                    musicListFragment.stop();
                }
                if(downloadMusicFragment!=null){
                    downloadMusicFragment.stop();
                }
                finish();

            }
        });

        btnFeatured = (FrameLayout) findViewById(R.id.fl_featured);
        btnFeatured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false jumps without the scroll animation; the jump still fires
                // onPageSelected, which redraws the tab highlight.
                viewPager.setCurrentItem(CurrentItem_Featured, false);

            }
        });

        btnDownload = (FrameLayout) findViewById(R.id.fl_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(CurrentItem_Download, false);

            }
        });

        btnMymusic = (FrameLayout) findViewById(R.id.fl_mymusic);
        // GONE takes no space in the row; in the two-page isStarVideo case this leaves no tab
        // pointing at a page the adapter lacks.
        btnMymusic.setVisibility(MusicSysConfig.isStarVideo ? View.GONE : View.VISIBLE);
        btnMymusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(CurrentItem_Mymusic, false);

            }
        });

        selectFeatured = findViewById(R.id.btn_featured_select);
        selectDownload = findViewById(R.id.btn_download_select);
        selectMyMusic = findViewById(R.id.btn_mymusic_select);
        // Assigned last here but first used in initData, which is why onCreate calls initWidget
        // first.
        viewPager = (ViewPager) findViewById(R.id.content_list);

    }

    /**
     * For position 0, 1 or 2, shows one indicator and gives its label the selected color; the
     * other two indicators become INVISIBLE, which keeps their layout space so the row does not
     * shift. Any other position leaves the tabs unchanged.
     */
    private void selectTap(int position){
        if(position== CurrentItem_Featured){
            selectFeatured.setVisibility(View.VISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.select_featured));
            selectDownload.setVisibility(View.INVISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.unselect_featured));
            selectMyMusic.setVisibility(View.INVISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.unselect_featured));
        }else if(position== CurrentItem_Download){
            if(downloadMusicFragment!=null){
                // The downloads page is refreshed every time it is selected, before its tab is
                // highlighted.
                downloadMusicFragment.upData();
            }
            selectFeatured.setVisibility(View.INVISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.unselect_featured));
            selectDownload.setVisibility(View.VISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.select_featured));
            selectMyMusic.setVisibility(View.INVISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.unselect_featured));
        }else if(position== CurrentItem_Mymusic){
            selectFeatured.setVisibility(View.INVISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.unselect_featured));
            selectDownload.setVisibility(View.INVISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.unselect_featured));
            selectMyMusic.setVisibility(View.VISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.select_featured));
        }

    }

    // Mirrors the back arrow horizontally for right-to-left languages.
    private void setScaleBack(){
        ImageView ib_top_back = (ImageView) findViewById(R.id.add_music);

        Bitmap before = BitmapFactory.decodeResource(getResources(),R.mipmap.img_arrow_back);
        // The target bitmap copies the source's width, height and pixel config, so the flipped
        // arrow matches the original's size.
        Bitmap after = Bitmap.createBitmap(before.getWidth(),before.getHeight(),before.getConfig());
        Canvas canvas = new Canvas(after);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors the image about its left edge and puts it at negative x;
        // translating by the width brings it back, so a pixel at x lands at width - x, for example
        // x = 10 in a 48 px image lands at 38.
        matrix.setScale(- 1, 1);
        matrix.postTranslate(before.getWidth(), 0);

        canvas.drawBitmap(before, matrix, paint);
        // Only the view found by R.id.add_music gets the flipped bitmap; the drawable resource
        // itself is left as it was.
        ib_top_back.setImageBitmap(after);
    }

    /**
     * Hands the picked track to the caller through musicRes with result 1, as LocalSoundActivity
     * does.
     */
    void useMusic(MusicRes res) {
        // Stores the clone rather than the caller's own object.
        musicRes = res.clone();
        setResult(1, new Intent());
        finish();
    }

    private void setStyle(){
        // All three tab labels take the typeface held in MusicSysConfig.TextFont.
        textFeatured.setTypeface(MusicSysConfig.TextFont);
        textDownload.setTypeface(MusicSysConfig.TextFont);
        textMyMusic.setTypeface(MusicSysConfig.TextFont);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initWidget, whose findViewById lookups depend on it.
        setContentView(R.layout.activity_find_onlline_music);
        initWidget();
        initData();
    }
}
