/*
 * Music picker with a two-page ViewPager: page 0 lists asset music and page 1 lists device music,
 * each in its own MusicListFragment. Starting playback in one list stops the other. Both lists
 * report their chosen time range and selected track to this activity, and the track is cloned into
 * the static musicRes, which also reveals the share button. Share writes the range onto musicRes,
 * sets result AUDIO and closes. The result Intent carries no extras, so the pick travels only
 * through the static field.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.MusicListFragment;
import com.pribelio.glitch.start.creator.application.IdController;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.activity.FragmentActivityTemplate;

public class MusicFinderActivity extends FragmentActivityTemplate {

    private MusicListFragment assetsFragment;
    private MusicListFragment nativeFragment;

    public static final int AUDIO = 1;
    /**
     * Static, so the last pick outlives this activity and stays readable by other screens.
     */
    public static MusicRes musicRes;
    private View shareButton;
    private View featuredButton;
    private View myMusicButton;
    private View featuredSelectView;
    private View myMusicSelectView;
    private ViewPager viewPager;

    public static final String AUDIO_RES = "AUDIO_RES";
    /**
     * Holds the range from whichever list last called onMusicTime. It is copied onto musicRes only
     * when share is pressed.
     */
    private long startTime;
    private long endTime;


    /**
     * 0 shows the featured indicator. Any other value shows the my-music indicator.
     */
    private void selectTap(int num) {
        if (num == 0) {
            featuredSelectView.setVisibility(View.VISIBLE);
            myMusicSelectView.setVisibility(View.GONE);
        } else {
            myMusicSelectView.setVisibility(View.VISIBLE);
            featuredSelectView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("activity_find_music"));
        if (SysConfig.isArabic) {
            setScaleBack();
        }

        TextView featuredTv = (TextView) findViewById(IdController.getIntid("txt_featured"));
        TextView myMusicTv = (TextView) findViewById(IdController.getIntid("txt_my_music"));
        TextView musicSearchTv = (TextView) findViewById(IdController.getIntid("txt_top_logo"));

        featuredButton = findViewById(IdController.getIntid("btn_featured"));
        myMusicButton = findViewById(IdController.getIntid("btn_my_music"));

        featuredSelectView = findViewById(IdController.getIntid("img_select_featured"));
        myMusicSelectView = findViewById(IdController.getIntid("img_select_my_music"));

        assetsFragment = new MusicListFragment();
        assetsFragment.setMusicType(MusicListFragment.MusicType.ASSETS);
        assetsFragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
            @Override
            public void onStartPlay(MusicListFragment fragment) {
                // Each list stops the other when it starts playing, so only one plays at a time.
                nativeFragment.stop();
            }

            @Override
            public void onMusicTime(long startTime, long endTime) {
                MusicFinderActivity.this.startTime = startTime;
                MusicFinderActivity.this.endTime = endTime;
            }

            @Override
            public void onSelectMusicRes(MusicRes musicRes) {
                try {
                    // The clone detaches the stored pick from the fragment's object. If cloning
                    // throws, the trace is printed and the previous musicRes stays.
                    MusicFinderActivity.musicRes = musicRes.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareButton.setVisibility(View.VISIBLE);
            }
        });


        nativeFragment = new MusicListFragment();
        nativeFragment.setMusicType(MusicListFragment.MusicType.NATIVE);
        nativeFragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
            @Override
            public void onStartPlay(MusicListFragment fragment) {
                assetsFragment.stop();
            }

            @Override
            public void onMusicTime(long startTime, long endTime) {
                MusicFinderActivity.this.startTime = startTime;
                MusicFinderActivity.this.endTime = endTime;
            }

            @Override
            public void onSelectMusicRes(MusicRes musicRes) {
                try {
                    MusicFinderActivity.musicRes = musicRes.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shareButton.setVisibility(View.VISIBLE);
            }
        });


        // viewPager is assigned further down in onCreate, so these lambdas work only because they
        // run on a later click. The pager's own listener also calls selectTap, which keeps the
        // indicator right for swipes as well.
        featuredButton.setOnClickListener(view -> {
            viewPager.setCurrentItem(0);
            selectTap(0);
        });


        myMusicButton.setOnClickListener(view -> {
            viewPager.setCurrentItem(1);
            selectTap(1);
        });


        viewPager = (ViewPager) findViewById(IdController.getIntid("view_pager"));
        // The page count is fixed at 2 and the field instances are returned, so the listeners and
        // the stop() calls act on the fragments the pager shows. The null branch is never reached.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {


            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int i) {
                if (i == 0) {
                    return assetsFragment;
                }
                if (i == 1) {
                    return nativeFragment;
                }
                return null;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTap(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        shareButton = findViewById(IdController.getIntid("btn_share"));
        // The range is applied to musicRes here, just before returning. Both players stop before
        // the activity finishes.
        shareButton.setOnClickListener(view -> {

            musicRes.setStartTime( startTime);
            musicRes.setEndTime( endTime);
            setResult(AUDIO, new Intent(MusicFinderActivity.this, EditVideoActivity.class));
            assetsFragment.stop();
            nativeFragment.stop();

            finish();
        });
        // Back stops both players and finishes without setting a result.
        findViewById(IdController.getIntid("btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assetsFragment.stop();
                nativeFragment.stop();
                finish();
            }
        });

    }

    private void setScaleBack()
    {
    }
}
