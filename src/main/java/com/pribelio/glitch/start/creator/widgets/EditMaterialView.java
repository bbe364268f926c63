/*
 * Hosts a track editor for one kind of material in a VideoProject (music, text or sticker), turns
 * its track events and the panel's button taps into calls on an OnEditMusicListener, and keeps the
 * buttons in step with the selected part. initView(type) must come first, because it inflates the
 * layout and looks up every child view. initData(project) comes next, and setListener must be
 * called before the user can interact, since the callbacks call the listener without a null check.
 * Each selection change ends in updateSelect, which recomputes which buttons are visible and
 * enabled. release saves the time scale and drops the track view; afterwards only back and the add
 * and delete clicks check for its absence.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.tracks.StarVideoUMultipleTracksView;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.MultipleTracksView;

/**
 * Registered as the click handler for the six buttons wired in initLayout; the seek bar and the
 * two sound icons get their own anonymous listeners instead.
 */
public class EditMaterialView extends FrameLayout implements View.OnClickListener {

    private StarVideoUMultipleTracksView multipleTracksView;
    private View btnAdd;
    private ImageView imgAdd;
    private View btnDel;
    private View btnEdit;
    private View btnBack;
    private View btnBefore;
    private ImageView imgBefore;
    private View btnNext;
    private ImageView imgNext;
    private View layoutSounds;
    private SeekBar seekBar;
    private View layoutLinear;
    private ImageView btnVideoSounds;
    private ImageView btnMusicSounds;

    /**
     * Receives every forwarded event; it is dereferenced directly in callbacks, so a tap before
     * setListener would fail.
     */
    private OnEditMusicListener listener;
    /**
     * Chosen once in initView and later passed to the track view in initData; it decides the add
     * icon, which controls show and whether the sounds row is visible.
     */
    private StarVideoUMultipleTracksView.ViewType viewType;
    /**
     * Set by initData and read only by setShowVolumeProgress, which therefore needs initData to
     * have run.
     */
    private VideoProject videoProject;
    private String TAG = EditMaterialView.class.getSimpleName();

    public EditMaterialView(Context context) {
        this(context, null);
    }

    public EditMaterialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMaterialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The type is stored before initLayout runs because initLayout branches on it to configure the
     * mode-specific controls.
     */
    public void initView(StarVideoUMultipleTracksView.ViewType type) {
        viewType=type;
        initLayout();
    }

    private void initLayout() {
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so the findViewById calls below search them.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_material_manage, this, true);
        multipleTracksView = (StarVideoUMultipleTracksView) findViewById(R.id.multiple_tracks_view);
        btnAdd = findViewById(R.id.btn_music_add);
        imgAdd = (ImageView) findViewById(R.id.img_music_add);
        btnDel = findViewById(R.id.btn_music_del);
        btnEdit = findViewById(R.id.btn_text_edit);
        btnBack = findViewById(R.id.btn_back);
        btnBefore = findViewById(R.id.btn_sticker_before);
        imgBefore = (ImageView) findViewById(R.id.img_sticker_before);
        btnNext = findViewById(R.id.btn_sticker_next);
        imgNext = (ImageView) findViewById(R.id.img_sticker_next);
        layoutSounds = findViewById(R.id.layout_sounds);
        seekBar = (SeekBar) findViewById(R.id.sounds_seek_bar);
        layoutLinear = findViewById(R.id.layout_linear);
        btnVideoSounds = (ImageView)findViewById(R.id.img_video_sounds);
        btnMusicSounds = (ImageView)findViewById(R.id.img_music_sounds);

        btnAdd.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnBefore.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Most callbacks just forward to the listener; tapping a video part and cancelling both
        // clear the selection on both sides. The last four have empty bodies, so those events have
        // no effect here.
        multipleTracksView.setTracksListener(new MultipleTracksView.TracksListener() {
            @Override
            public void moveToTime(long time) {
                listener.moveToTime(time);
            }

            @Override
            public void changePartTime(long time) {
                // A part-time change moves only the track view's own playhead and is not reported
                // to the listener.
                multipleTracksView.setProgress(time);
            }

            @Override
            public void changeCutEnable(boolean enable) {
                listener.changeCutEnable(enable);
            }

            @Override
            public void moveFrameNumber(int i) {
                listener.moveFrameNumber(i);
            }

            @Override
            public void onClickPart(Part part) {
                listener.onClickPart(part);
                updateSelect();
            }

            @Override
            public void onClickVideoPart(VideoPart videoPart) {
                // Tapping a video part counts as deselection, since this panel edits only overlay
                // material.
                listener.cancelSelect();
                multipleTracksView.unSelectPart();
                updateSelect();
            }

            @Override
            public void onCancelSelect() {
                listener.cancelSelect();
                multipleTracksView.unSelectPart();
                updateSelect();
            }

            @Override
            public void onPausePlay() {

                listener.onPausePlay();
            }

            @Override
            public void onClickTransition(VideoPart videoPart) {

            }

            @Override
            public void onAddVideoClick() {

            }

            public void showEditPartPrompt(int orientation) {

            }

            public void showZoomPrompt() {

            }
        });
        // Only music mode wires the balance controls; in the other modes the seek bar and sound
        // icons keep no listener.
        if(viewType==StarVideoUMultipleTracksView.ViewType.MUSIC){
            imgAdd.setImageResource(R.drawable.btn_edit_music_add);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Reporting only when the touch ends sends one value per drag instead of every
                    // intermediate step.
                    listener.onAudioProgressChange(seekBar.getProgress());
                }
            });

            btnVideoSounds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the low extreme 0, which setShowVolumeProgress displays with the muted
                    // video icon; the music icon below sends the high extreme 100.
                    listener.onAudioProgressChange(0);
                }
            });
            btnMusicSounds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAudioProgressChange(100);
                }
            });
            layoutLinear.setVisibility(View.VISIBLE);
        }else if(viewType==StarVideoUMultipleTracksView.ViewType.TEXT){
            imgAdd.setImageResource(R.drawable.btn_edit_text_add);
            btnBefore.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the row's space in the layout.
            layoutLinear.setVisibility(View.INVISIBLE);

        }else if(viewType==StarVideoUMultipleTracksView.ViewType.STICKER){
            imgAdd.setImageResource(R.drawable.btn_edit_sticker_add);
            btnBefore.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            layoutLinear.setVisibility(View.INVISIBLE);
        }
        // Sets the initial button state from whatever the track view currently reports as
        // selected.
        updateSelect();
    }


    public StarVideoUMultipleTracksView.ViewType getViewType() {
        return viewType;
    }

    /**
     * Requires initView first, because the track view and viewType are used here. The type is set
     * before iniTracks so the tracks are built for that mode, and the 192dp height is converted to
     * pixels for the device density.
     */
    public void initData(VideoProject project) {
        videoProject=project;
        multipleTracksView.setViewType(viewType);
        multipleTracksView.iniTracks(project);
        multipleTracksView.setPxTimeScale();
        multipleTracksView.setViewHeight(DisplayUtil.dpToPx(getContext(),192.0F));

    }

    // Maps video/music volumes onto the 0..100 balance seek bar: below 50 lowers the video, above 50 lowers the music.
    public void setShowVolumeProgress(){
        // Does nothing unless the seek bar is showing.
        if(seekBar.getVisibility()==VISIBLE){
            int i=0;
            // Worked examples: a video volume of 0.4 gives round(20) = 20. A video volume of 1
            // with a music volume of 0.3 gives round(0.7*50)+50 = 85. Both volumes at 1 give 50.
            if(videoProject.getVideoVolume()<1){
               i= Math.round(videoProject.getVideoVolume()*50);
            }else{
              i= Math.round((1-videoProject.getMusicVolume())*50)+50;
            }

            seekBar.setProgress(i);
            // Only the two extremes switch an icon to its muted image; any value in between shows
            // both sounds as active.
            if(i==0){
                btnVideoSounds.setImageResource(R.mipmap.img_edit_video_sound_no);
                btnMusicSounds.setImageResource(R.drawable.btn_edit_music_sound);
            } else if(i==100){
                btnVideoSounds.setImageResource(R.drawable.btn_edit_video_sound);
                btnMusicSounds.setImageResource(R.mipmap.img_edit_music_sound_no);
            }else{
                btnVideoSounds.setImageResource(R.drawable.btn_edit_video_sound);
                btnMusicSounds.setImageResource(R.drawable.btn_edit_music_sound);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_music_add:
                // release nulls the track view, so clicks arriving afterwards are ignored here.
                if(multipleTracksView==null){
                    return;
                }
                // Adding starts from no selection: both the listener and the track view drop it
                // and the buttons are refreshed, then onAdd receives the current mode.
                listener.cancelSelect();
                multipleTracksView.unSelectPart();
                updateSelect();
                listener.onAdd(viewType);
                break;
            case R.id.btn_music_del:
                if(multipleTracksView==null){
                   return;
                }
                // Delete with nothing selected does nothing.
                if(!multipleTracksView.isSelectPart()){
                    return;
                }
                listener.cancelSelect();
                // The listener is told first, while the part is still selected, because
                // getSelectTrackPart is read again for delPart. The selection is cleared only
                // after the removal.
                listener.onDel(multipleTracksView.getSelectTrackPart());
                multipleTracksView.delPart(multipleTracksView.getSelectTrackPart());
                multipleTracksView.unSelectPart();
                updateSelect();
                break;
            case R.id.btn_text_edit:
                // The edit button is shown only by updateSelect's text-sticker branch.
                listener.onEditText(multipleTracksView.getSelectTrackPart());
                break;
            case R.id.btn_sticker_before:
                // Playback is paused before stepping, and the part returned by selectBefore is
                // reported as if the user had tapped it.
                listener.onPausePlay();
                listener.onClickPart(multipleTracksView.selectBefore());
                updateSelect();
                break;
            case R.id.btn_sticker_next:
                listener.onPausePlay();
                listener.onClickPart(multipleTracksView.selectNext());
                updateSelect();
                break;

        }

    }

    /**
     * Back works in two steps: with a part selected it only clears the selection and returns
     * false. Otherwise it calls onBack and returns true, as it also does once the track view has
     * been released.
     */
    public boolean back(){
        if(multipleTracksView==null){
            return true;
        }
        if(multipleTracksView.isSelectPart()){
            listener.cancelSelect();
            multipleTracksView.unSelectPart();
            updateSelect();
            return false;
        }else{
            listener.onBack();
            return true;
        }

    }

    /**
     * Asks the track view to refresh every part, for use after parts change outside this panel.
     */
    public void updatePart(){
        multipleTracksView.updateAllPart();
    }

    public interface OnEditMusicListener{
        public void onBack();
        public void onDel(Part part);
        public void onAdd(StarVideoUMultipleTracksView.ViewType viewType);
        public void onPausePlay();
        public void changeCutEnable(boolean isTrue);
        public void moveFrameNumber(int f);
        public void moveToTime(long t);
        public void onClickPart(Part part);
        public void onEditText(Part part);
        public void cancelSelect();
        public void onAudioProgressChange(int progress);
    }

    public void setListener(OnEditMusicListener listener) {
        this.listener = listener;
    }

    /**
     * Selection starts in the track view and then the buttons are refreshed; no listener call is
     * made.
     */
    public void selectMusic(Part musicCutPart) {
        multipleTracksView.selectMusic(musicCutPart);
        updateSelect();
    }

    /**
     * Unlike selectMusic, this also scrolls the tracks to the selected sticker.
     */
    public void selectVideoSticker(VideoSticker musicCutPart) {
        multipleTracksView.selectVideoSticker(musicCutPart);
        multipleTracksView.moveToSelectPart();
        updateSelect();
    }

    /**
     * Same steps as the delete button but in a different order: the track view removes and
     * deselects first, and then the listener hears onDel and cancelSelect.
     */
    public void delPart(Part part) {
        multipleTracksView.delPart(part);
        multipleTracksView.unSelectPart();
        listener.onDel(part);
        listener.cancelSelect();
        updateSelect();
    }

    public void addAudio(MusicTrackPart mPart) {
        multipleTracksView.addMusicPart(mPart);
        updateSelect();
    }

    public Part getSelectPart() {
        return   multipleTracksView.getSelectTrackPart();
    }

    /**
     * Music parts get delete only. Text stickers also get before, next and edit, and any other
     * selected part gets before, next and delete. With no selection, delete turns INVISIBLE and
     * the rest GONE.
     */
    public void updateSelect() {

        if (multipleTracksView.getSelectTrackPart() != null) {
            if(multipleTracksView.getSelectTrackPart() instanceof MusicTrackPart){
                btnBefore.setVisibility(GONE);
                btnNext.setVisibility(GONE);
                btnDel.setVisibility(VISIBLE);
            }else if(multipleTracksView.getSelectTrackPart() instanceof AnimTextSticker){
                btnBefore.setVisibility(VISIBLE);
                btnNext.setVisibility(VISIBLE);
                btnDel.setVisibility(VISIBLE);
                btnEdit.setVisibility(VISIBLE);

            }else{
                btnBefore.setVisibility(VISIBLE);
                btnNext.setVisibility(VISIBLE);
                btnDel.setVisibility(VISIBLE);

            }
        }else{
            btnBefore.setVisibility(GONE);
            btnNext.setVisibility(GONE);
            btnDel.setVisibility(INVISIBLE);
            btnEdit.setVisibility(GONE);
        }

        // The sounds row depends only on the mode, not on the selection.
        layoutSounds.setVisibility(viewType==StarVideoUMultipleTracksView.ViewType.MUSIC?VISIBLE:INVISIBLE);

        if(btnNext.getVisibility()==VISIBLE){
            // When isNextShow returns true the next button is disabled and given the plain mipmap
            // image; otherwise it is enabled with its drawable. Before mirrors this logic with
            // isBeforeShow.
            if(  multipleTracksView.isNextShow()){
                btnNext.setEnabled(false);
                imgNext.setImageResource(R.mipmap.img_next);
            }else{
                btnNext.setEnabled(true);
                imgNext.setImageResource(R.drawable.btn_sticker_next);
            }
        }


        if(btnBefore.getVisibility()==VISIBLE){
            if(  multipleTracksView.isBeforeShow()){
                btnBefore.setEnabled(false);
                imgBefore.setImageResource(R.mipmap.img_before);
            }else{
                btnBefore.setEnabled(true);
                imgBefore.setImageResource(R.drawable.btn_sticker_before);
            }
        }

    }

    public void setProgress(long progress){
        multipleTracksView.setProgress(progress);
    }
    /**
     * The time scale is saved before the reference is dropped, and only back and the add and
     * delete clicks check for null afterwards.
     */
    public void release() {
        multipleTracksView.savePxTimeScale();
        multipleTracksView = null;
    }

    public void delete() {
    }

    /**
     * The track view computes the sticker's end time, the tracks are rebuilt so the new span
     * shows, and then the sticker is selected and scrolled into view.
     */
    public void firstShowAddVideoSticker(VideoSticker sticker) {
        long videoTime = multipleTracksView.calculationEndTim(sticker);
        sticker.setEndTime(videoTime);
        multipleTracksView.updateMultipleTracks();
        multipleTracksView.selectVideoSticker(sticker);
        multipleTracksView.moveToSelectPart();
        updateSelect();
    }

    public void addVideoSticker(VideoSticker sticker) {
        // If this exact instance is already selected (reference equality), it is not added again
        // and only the buttons are refreshed.
        if(multipleTracksView.getSelectTrackPart() != null){
            if(sticker == multipleTracksView.getSelectTrackPart()){
                updateSelect();
                return;
            }
        }
        multipleTracksView.addVideoSticker(sticker);
        updateSelect();
    }
}
