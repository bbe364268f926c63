/*
 * Overlays touch and frame animations on video playback. A player pushes the current play time
 * through setPlayNowTime, which expires or extends the active part and then redraws, and onDraw
 * paints each part in the shared animParts list whose contains check accepts that time. In touch
 * mode, a finger press builds a new part of the selected class through createAnimPart and stamps
 * it with the press point and the current time; move events then keep feeding that part positions.
 * In frame mode, startFrameAnim builds one part, and setPlayNowTime keeps pushing it forward until
 * stopFrameAnim. The listener gates each press and hears when a part ends, and setAnimParts must
 * be called first: without it touches are ignored and startFrameAnim cannot add its part.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.BarrageFramePart;
import mobi.alriro.ffplayerlib.frame.BeachFramePart;
import mobi.alriro.ffplayerlib.frame.BlackFramePart;
import mobi.alriro.ffplayerlib.frame.CDGoldSnowFramePart;
import mobi.alriro.ffplayerlib.frame.CDSnowflakeFramePart;
import mobi.alriro.ffplayerlib.frame.CDSocksFramePart;
import mobi.alriro.ffplayerlib.frame.CameraFramePart;
import mobi.alriro.ffplayerlib.frame.CloseLeftRightFramePart;
import mobi.alriro.ffplayerlib.frame.CloseUpDownFramePart;
import mobi.alriro.ffplayerlib.frame.ColorfulLoveFramePart;
import mobi.alriro.ffplayerlib.frame.ColourEdgeFramePart;
import mobi.alriro.ffplayerlib.frame.DeerFramePart;
import mobi.alriro.ffplayerlib.frame.EasterEggFramePart;
import mobi.alriro.ffplayerlib.frame.EasterFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.FilmFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;
import mobi.alriro.ffplayerlib.frame.HWCandyFramePart;
import mobi.alriro.ffplayerlib.frame.HWGhostFramePart;
import mobi.alriro.ffplayerlib.frame.HWNightFramePart;
import mobi.alriro.ffplayerlib.frame.HWPumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.HWPumpkinPart;
import mobi.alriro.ffplayerlib.frame.HWSpiderFramePart;
import mobi.alriro.ffplayerlib.frame.JellyfishFramePart;
import mobi.alriro.ffplayerlib.frame.LightningFramePart;
import mobi.alriro.ffplayerlib.frame.MOMLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MoMFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MothersDayFramePart;
import mobi.alriro.ffplayerlib.frame.MovieSenseFramePart;
import mobi.alriro.ffplayerlib.frame.NyBallsFramePart;
import mobi.alriro.ffplayerlib.frame.NyDataFramePart;
import mobi.alriro.ffplayerlib.frame.OpenLeftRightFramePart;
import mobi.alriro.ffplayerlib.frame.OpenUpDownFramePart;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.frame.PetalFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidFourFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidThreeFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidTwoFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.ffplayerlib.frame.RainbowLightFramePart;
import mobi.alriro.ffplayerlib.frame.SantaclausFramePart;
import mobi.alriro.ffplayerlib.frame.SnowFramePart;
import mobi.alriro.ffplayerlib.frame.SnowNewFramePart;
import mobi.alriro.ffplayerlib.frame.SnowmanFramePart;
import mobi.alriro.ffplayerlib.frame.StarryFramePart;
import mobi.alriro.ffplayerlib.frame.SunLightFramePart;
import mobi.alriro.ffplayerlib.frame.SurfingFramePart;
import mobi.alriro.ffplayerlib.frame.TechnologicalElementsFramePart;
import mobi.alriro.ffplayerlib.frame.TksDogFramePart;
import mobi.alriro.ffplayerlib.frame.TksFilbertFramePart;
import mobi.alriro.ffplayerlib.frame.TksLeavesFramePart;
import mobi.alriro.ffplayerlib.frame.TksShatterFramePart;
import mobi.alriro.ffplayerlib.frame.TksVideotapeFramePart;
import mobi.alriro.ffplayerlib.frame.TurkeyFramePart;
import mobi.alriro.ffplayerlib.frame.VDCandyFramePart;
import mobi.alriro.ffplayerlib.frame.VDHeartFramePart;
import mobi.alriro.ffplayerlib.frame.VDPinkLoveFramePart;
import mobi.alriro.ffplayerlib.frame.VDRoseFramePart;
import mobi.alriro.ffplayerlib.frame.WhiteCloudFramePart;

/**
 * Holds the mode, the active part and the latest play time. Every part created here goes into the
 * list handed in by setAnimParts and, when one is set, into the video project as well.
 */
public class TouchAnimView extends View {
	/**
	 * Optional. When it is non-null, createAnimPart registers every new part with it through
	 * addTouchAnimPart.
	 */
	private VideoProject videoProject;
	/**
	 * Class of the part that a press creates; createAnimPart compares it by identity against its
	 * chain of known classes. While it is null, presses create nothing, and stopFrameAnim resets
	 * it to null.
	 */
	private Class selectAnimClass;
	/**
	 * Set to playNowTime on each press, each move and each frame start; it stays at -1 until the
	 * first of these.
	 */
	private long lastTouchTime = -1; 
	/**
	 * Receives onStart, onTouchUp and onStop. With no listener set, a press never starts a part.
	 */
	private TouchAnimView.TouchAnimListener listener;
	
	/**
	 * Starts as TOUCH; startFrameAnim switches it to FRAME and stopFrameAnim switches it back.
	 * onTouchEvent ignores events unless the mode is TOUCH, and setPlayNowTime treats nowAnimPart
	 * differently in each mode.
	 */
	private AnimType animType = AnimType.TOUCH;
	
	/**
	 * The part that currently receives updates: the one from the latest press in touch mode, or
	 * the running frame part. Older parts stay in animParts and can still be drawn; this reference
	 * only decides which part moves and whose end triggers onStop.
	 */
	private AbsTouchAnimPart nowAnimPart;

	/**
	 * Takes effect on the next press and leaves a part that is already running unchanged.
	 */
	public void setSelectAnimClass(Class selectAnimClass) {
		this.selectAnimClass = selectAnimClass;
	}
	
	/**
	 * May be left unset, in which case new parts are only added to animParts.
	 */
	public void setVideoProject(VideoProject videoProject) {
		this.videoProject = videoProject;
	}
	
	public void setListener(TouchAnimView.TouchAnimListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Constructor for creating the view in code.
	 */
	public TouchAnimView(Context context) {
		super(context);
	}

	/**
	 * The two-argument form lets the view be inflated from layout XML.
	 */
	public TouchAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Parts are drawn in list order, so a part added later paints over earlier ones. This method
	 * never removes parts from the list, so whether a part shows depends only on its contains
	 * check against the current play time.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A null list means setAnimParts has not been called yet, so nothing is drawn.
		if (animParts != null) {
			for (AbsTouchAnimPart animPart : animParts) {
				if(animPart.contains(playNowTime)){
					animPart.onDraw(canvas, playNowTime);
				}
			}
		}
	}

	/**
	 * Latest playback position pushed in by setPlayNowTime. New parts take it as their start time
	 * and touch time, and onDraw uses it to pick and draw parts. It is 0 until the first push.
	 */
	private long playNowTime;

	/**
	 * Call this on every playback tick. Besides storing the time, it ends or stretches the active
	 * part and calls invalidate so that onDraw repaints at the new time. This view keeps no clock
	 * of its own, so without these calls nothing advances.
	 */
	public void setPlayNowTime(long playNowTime) {
		this.playNowTime = playNowTime;
		if(nowAnimPart != null){
			if(animType == AnimType.TOUCH){
				// The comparison is strictly greater, so a part survives a tick that lands exactly
				// on its end time. For example, with an end time of 5600, a tick at 5600 keeps the
				// part, and a tick at 5601 clears it and calls onStop once; later ticks skip this
				// block because nowAnimPart is then null.
				if(playNowTime > nowAnimPart.getEndTime()){
					// Only the reference is dropped. The part stays in animParts and is still
					// drawn whenever its contains check accepts the time.
					nowAnimPart = null;
					if(listener != null){
						listener.onStop();
					}
				}
			}else{
				// Frame parts have no finger, so on each tick they are touched at (0, 0) to record
				// the new time.
				nowAnimPart.touch(0, 0, playNowTime);
				// Keeps the frame part just ahead of playback: at time 2000 the end becomes 2100,
				// and at 2040 it becomes 2140. Because the end never falls behind in this mode,
				// onStop is not called from here. When the ticks stop, or stopFrameAnim drops the
				// part, its end stays at the last tick plus 100.
				nowAnimPart.setEndTime(playNowTime + 100);
			}
		}
		// Repaints even when no part is active, so parts already in the list follow seeks and
		// playback.
		invalidate();
	}

	/**
	 * If this returns false for ACTION_DOWN, Android delivers no further events of that gesture to
	 * this view, so a refused press also gets no move or up events. Returning true keeps the rest
	 * of the gesture here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Creating a part needs touch mode, a selected class and the shared list. During a frame
		// animation, before setup, or after stopFrameAnim, events are left unconsumed.
		if(animType != AnimType.TOUCH || selectAnimClass == null || animParts == null){
			return false;
		}
		// Each accepted press starts a fresh part. The previous nowAnimPart is replaced without an
		// onStop call and stays in the list.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// a touch only starts an animation when a listener allows it
			if(null == listener || !listener.onStart()){
				return false;
			}
			// selectAnimClass must be a class that createAnimPart handles, because the result is
			// used without a null check. createAnimPart also sizes the part to this view and
			// registers it with the video project.
			AbsTouchAnimPart animPart = createAnimPart(selectAnimClass);
			nowAnimPart = animPart;
			// Stamps the part with the press point in view coordinates and with the current play
			// time.
			nowAnimPart.touch(event.getX(), event.getY(), playNowTime);
			animParts.add(animPart);
			lastTouchTime = playNowTime;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A move with no active part is ignored but still consumed; this happens, for example,
			// when setPlayNowTime has expired the part in the middle of a drag.
			if(null != nowAnimPart){
				nowAnimPart.touch(event.getX(), event.getY(), playNowTime);
			}
			lastTouchTime = playNowTime;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(null != listener){
				listener.onTouchUp();
			}
		}
		// Any other action, such as a cancel, also returns true without changing state.
		return true;
	}

	/**
	 * Shared with the caller. This view adds every part it creates to this list and never removes
	 * any, and onDraw reads it on each repaint. It is null until setAnimParts is called.
	 */
	private List<AbsTouchAnimPart> animParts;

	/**
	 * The list reference itself is stored, so parts added here are visible to the caller that
	 * holds the same list, and parts the caller adds get drawn here.
	 */
	public void setAnimParts(List<AbsTouchAnimPart> animParts) {
		this.animParts = animParts;
	}

	/**
	 * Maps a class to a constructor and a fixed duration. Every branch builds the part with this
	 * view's context and the current play time, then sets that class's duration; for example, a
	 * HeartAnimPart press at play time 5000 is built with 5000 and given 600. A class with no
	 * branch falls through and yields null, and nothing is then sized or registered. A new kind of
	 * part needs its own branch here.
	 */
	private AbsTouchAnimPart createAnimPart(Class cls){
		AbsTouchAnimPart animPart = null;
		// Class objects are compared by identity, so a subclass of a listed class does not match
		// its parent's branch and yields null.
		if(cls == BalloonAnimPart.class){
			animPart = new BalloonAnimPart(getContext(),playNowTime);
			animPart.setDuration(900);
		}else if(cls == HeartAnimPart.class){
			animPart = new HeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(600);
		}else if(cls == FireAnimPart.class){
			animPart = new FireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else if(cls == BlueFireAnimPart.class){
			animPart = new BlueFireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else if(cls == PurpleFireAnimPart.class){
			animPart = new PurpleFireAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else if(cls == PetalAnimPart.class){
			animPart = new PetalAnimPart(getContext(),playNowTime);
			animPart.setDuration(2400);
		}else if(cls == TickerTapeAnimPart.class){
			animPart = new TickerTapeAnimPart(getContext(),playNowTime);
			animPart.setDuration(2400);
		}else if(cls == BubbleAnimPart.class){
			animPart = new BubbleAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(cls == MouthAnimPart.class){
			animPart = new MouthAnimPart(getContext(),playNowTime);
			animPart.setDuration(600);
		}else if(cls == StarAnimPart.class){
			animPart = new StarAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(cls == PinkStarAnimPart.class){
			animPart = new PinkStarAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == BoneAnimPart.class){
			animPart = new BoneAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(cls == ColorHeartAnimPart.class){
			animPart = new ColorHeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(cls == GlassAnimPart.class){
			animPart = new GlassAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(cls == FeatherAnimPart.class){
			animPart = new FeatherAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(cls == HazelnutAnimPart.class){
			animPart = new HazelnutAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(cls == LeafAnimPart.class){
			animPart = new LeafAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(cls == RedHeartAnimPart.class){
			animPart = new RedHeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(300);
		}else if(cls == ColorStarAnimPart.class){
			animPart = new ColorStarAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(cls == GoldSnowAnimPart.class){
			animPart = new GoldSnowAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == GoldDotAnimPart.class){
			animPart = new GoldDotAnimPart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if(cls == RoseAnimPart.class){
			animPart = new RoseAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(cls == ColorBrushAnimPart.class){
			animPart = new ColorBrushAnimPart(getContext(),playNowTime);
			animPart.setDuration(6000);
		}else if(cls == MouthColorAnimPart.class){
			animPart = new MouthColorAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(cls == GiftAnimPart.class){
			animPart = new GiftAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}else if(cls == EmojisAnimPart.class){
			animPart = new EmojisAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}else if(cls == CarrotAnimPart.class){
			animPart = new CarrotAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(cls == ColorEggAnimPart.class){
			animPart = new ColorEggAnimPart(getContext(),playNowTime);
			animPart.setDuration(1600);
		}else if(cls == FlowerAnimPart.class){
			animPart = new FlowerAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(cls == GoodAnimPart.class){
			animPart = new GoodAnimPart(getContext(),playNowTime);
			animPart.setDuration(300);
		}else if(cls == ParticleTextureAnimPart.class){
			animPart = new ParticleTextureAnimPart(getContext(),playNowTime);
			animPart.setDuration(900);
		}else if(cls == HaSymbolsAnimPart.class){
			animPart = new HaSymbolsAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(cls == SoulAnimPart.class){
			animPart = new SoulAnimPart(getContext(),playNowTime);
			// 50 is the shortest duration in the chain; most others range from 300 to 15000.
			animPart.setDuration(50);
		}else if(cls == SkullAnimPart.class){
			animPart = new SkullAnimPart(getContext(),playNowTime);
			animPart.setDuration(800);
		}else if(cls == BatAnimPart.class){
			animPart = new BatAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == TksDayLeafAnimPart.class){
			animPart = new TksDayLeafAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(cls == TksDayFlowerAnimPart.class){
			animPart = new TksDayFlowerAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(cls == TksDayLoveAnimPart.class){
			animPart = new TksDayLoveAnimPart(getContext(),playNowTime);
			animPart.setDuration(1700);
		}else if(cls == CDStarAnimPart.class){
			animPart = new CDStarAnimPart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if(cls == CDCookiesAnimPart.class){
			animPart = new CDCookiesAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == CDGiftAnimPart.class){
			animPart = new CDGiftAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == CDSpewAnimPart.class){
			animPart = new CDSpewAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == CDClustersStarAnimPart.class){
			animPart = new CDClustersStarAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == NyBalloonAnimPart.class){
			animPart = new NyBalloonAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == NyCookiesAnimPart.class){
			animPart = new NyCookiesAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == VDHeartOneAnimPart.class){
			animPart = new VDHeartOneAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == VDHeartBlueAnimPart.class){
			animPart = new VDHeartBlueAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == VDHeartThreeAnimPart.class){
			animPart = new VDHeartThreeAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == VDLoveAnimPart.class){
			animPart = new VDLoveAnimPart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == VDHeartHitAnimPart.class){
			animPart = new VDHeartHitAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == VDGoldLoveAnimPart.class){
			animPart = new VDGoldLoveAnimPart(getContext(),playNowTime);
			animPart.setDuration(1800);
		}else if(cls == ColoursStarAnimPart.class){
			animPart = new ColoursStarAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(cls == FireworksAnimPart.class){
			animPart = new FireworksAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(cls == LeafageAnimPart.class){
			animPart = new LeafageAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if(cls == HumanSkeletonAnimPart.class){
			animPart = new HumanSkeletonAnimPart(getContext(),playNowTime);
			animPart.setDuration(2400);
		}else if(cls == FingerprintAnimPart.class){
			animPart = new FingerprintAnimPart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if(cls == SugarAnimPart.class){
			animPart = new SugarAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == PumpkinAnimPart.class){
			animPart = new PumpkinAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == GoldFramePart.class){
			animPart = new GoldFramePart(getContext(),playNowTime);
			animPart.setDuration(2100);
		}else if(cls == PumpkinFramePart.class){
			animPart = new PumpkinFramePart(getContext(),playNowTime);
			animPart.setDuration(4800);
		}else if(cls == SantaclausFramePart.class){
			animPart = new SantaclausFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == DeerFramePart.class){
			animPart = new DeerFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == MosaicFramePart.class){
			animPart = new MosaicFramePart(getContext(),playNowTime);
			animPart.setDuration(4200);
		}else if(cls == SnowFramePart.class){
			animPart = new SnowFramePart(getContext(),playNowTime);
			animPart.setDuration(4200);
		}else if(cls == BarrageFramePart.class){
			animPart = new BarrageFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == TurkeyFramePart.class){
			animPart = new TurkeyFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == SnowmanFramePart.class){
			animPart = new SnowmanFramePart(getContext(),playNowTime);
			animPart.setDuration(6000);
		}else if(cls == GoldHeartFramePart.class){
			animPart = new GoldHeartFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(cls == PurpleHeartFramePart.class){
			animPart = new PurpleHeartFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(cls == EggFramePart.class){
			animPart = new EggFramePart(getContext(),playNowTime);
			animPart.setDuration(4200);
		}else if(cls == GrassFramePart.class){
			animPart = new GrassFramePart(getContext(),playNowTime);
			animPart.setDuration(10000);
		}else if(cls == MotherLoveFramePart.class){
			animPart = new MotherLoveFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(cls == MotherFlowerAnimPart.class){
			animPart = new MotherFlowerAnimPart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if(cls == MusicNoteAnimPart.class){
			animPart = new MusicNoteAnimPart(getContext(),playNowTime);
			animPart.setDuration(600);
		}else if(cls == TextMOMAnimPart.class){
			animPart = new TextMOMAnimPart(getContext(),playNowTime);
			animPart.setDuration(1200);
		}else if(cls == StarryFramePart.class){
			animPart = new StarryFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if(cls == SnowNewFramePart.class){
			animPart = new SnowNewFramePart(getContext(),playNowTime);
			animPart.setDuration(300);
		}else if(cls == HWGhostFramePart.class){
			animPart = new HWGhostFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if(cls == HWSpiderFramePart.class){
			animPart = new HWSpiderFramePart(getContext(),playNowTime);
			animPart.setDuration(4600);
		}else if(cls == TksFilbertFramePart.class){
			animPart = new TksFilbertFramePart(getContext(),playNowTime);
			animPart.setDuration(6000);
		}else if(cls == TksShatterFramePart.class){
			animPart = new TksShatterFramePart(getContext(),playNowTime);
			animPart.setDuration(10000);
		}else if(cls == TksLeavesFramePart.class){
			animPart = new TksLeavesFramePart(getContext(),playNowTime);
			animPart.setDuration(6000);
		}else if(cls == TksVideotapeFramePart.class){
			animPart = new TksVideotapeFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if(cls == TksDogFramePart.class){
			animPart = new TksDogFramePart(getContext(),playNowTime);
			animPart.setDuration(3500);
		}else if(cls == CDSnowflakeFramePart.class){
			animPart = new CDSnowflakeFramePart(getContext(),playNowTime);
			animPart.setDuration(15000);
		}else if (cls == CDGoldSnowFramePart.class) {
			animPart = new CDGoldSnowFramePart(getContext(),playNowTime);
			animPart.setDuration(15000);
		}else if (cls == CDSocksFramePart.class) {
			animPart = new CDSocksFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if (cls == NyBallsFramePart.class) {
			animPart = new NyBallsFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if (cls == NyDataFramePart.class) {
			animPart = new NyDataFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if (cls == ColorfulLoveFramePart.class) {
			animPart = new ColorfulLoveFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if (cls == VDRoseFramePart.class) {
			animPart = new VDRoseFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == HWPumpkinFramePart.class) {
			animPart = new HWPumpkinFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if (cls == VDCandyFramePart.class) {
			animPart = new VDCandyFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == VDHeartFramePart.class) {
			animPart = new VDHeartFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == WhiteCloudFramePart.class) {
			animPart = new WhiteCloudFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == VDPinkLoveFramePart.class) {
			animPart = new VDPinkLoveFramePart(getContext(),playNowTime);
			animPart.setDuration(2500);
		}else if (cls == PetalFramePart.class) {
			animPart = new PetalFramePart(getContext(),playNowTime);
			animPart.setDuration(3500);
		}else if (cls == LightningFramePart.class) {
			animPart = new LightningFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if (cls == JellyfishFramePart.class) {
			animPart = new JellyfishFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if (cls == EasterEggFramePart.class) {
			animPart = new EasterEggFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if (cls == EasterFlowerFramePart.class) {
			animPart = new EasterFlowerFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if (cls == EasterEggAnimPart.class) {
			animPart = new EasterEggAnimPart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if (cls == MothersDayFramePart.class) {
			animPart = new MothersDayFramePart(getContext(),playNowTime);
			animPart.setDuration(10000);
		}else if (cls == MOMLoveFramePart.class) {
			animPart = new MOMLoveFramePart(getContext(),playNowTime);
			animPart.setDuration(4000);
		}else if (cls == MoMFlowerFramePart.class) {
			animPart = new MoMFlowerFramePart(getContext(),playNowTime);
			animPart.setDuration(3600);
		}else if (cls == MOMHeartAnimPart.class) {
			animPart = new MOMHeartAnimPart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == BeachFramePart.class) {
			animPart = new BeachFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == SurfingFramePart.class) {
			animPart = new SurfingFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == PassThroughFramePart.class) {
			animPart = new PassThroughFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == TechnologicalElementsFramePart.class) {
			animPart = new TechnologicalElementsFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == OpenUpDownFramePart.class) {
			animPart = new OpenUpDownFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if (cls == OpenLeftRightFramePart.class) {
			animPart = new OpenLeftRightFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if (cls == CloseLeftRightFramePart.class) {
			animPart = new CloseLeftRightFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if (cls == CloseUpDownFramePart.class) {
			animPart = new CloseUpDownFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if (cls == MovieSenseFramePart.class) {
			animPart = new MovieSenseFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if (cls == BlackFramePart.class) {
			animPart = new BlackFramePart(getContext(),playNowTime);
			animPart.setDuration(1000);
		}else if (cls == RainbowLightFramePart.class) {
			animPart = new RainbowLightFramePart(getContext(),playNowTime);
			animPart.setDuration(3000);
		}else if (cls == SunLightFramePart.class) {
			animPart = new SunLightFramePart(getContext(),playNowTime);
			animPart.setDuration(2000);
		}else if (cls == PolaroidFramePart.class) {
			animPart = new PolaroidFramePart(getContext(),playNowTime);
			animPart.setDuration(2500);
		}else if (cls == PolaroidTwoFramePart.class) {
			animPart = new PolaroidTwoFramePart(getContext(),playNowTime);
			animPart.setDuration(2500);
		}else if (cls == PolaroidThreeFramePart.class) {
			animPart = new PolaroidThreeFramePart(getContext(),playNowTime);
			animPart.setDuration(2500);
		}else if (cls == PolaroidFourFramePart.class) {
			animPart = new PolaroidFourFramePart(getContext(),playNowTime);
			animPart.setDuration(2500);
		}else if (cls == ColourEdgeFramePart.class) {
			animPart = new ColourEdgeFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == CameraFramePart.class) {
			animPart = new CameraFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == FilmFramePart.class) {
			animPart = new FilmFramePart(getContext(),playNowTime);
			animPart.setDuration(1500);
		}else if (cls == HWCandyFramePart.class) {
			animPart = new HWCandyFramePart(getContext(),playNowTime);
			animPart.setDuration(2100);
		}else if (cls == HWPumpkinPart.class) {
			animPart = new HWPumpkinPart(getContext(),playNowTime);
			animPart.setDuration(10000);
		}else if (cls == HWNightFramePart.class) {
			animPart = new HWNightFramePart(getContext(),playNowTime);
			animPart.setDuration(2500);
		}
		// Sizing and registration happen only when a part was built; a null result is returned
		// unchanged.
		if(animPart != null){
			// Uses the view's size at the moment of creation. A part made before layout gets 0 by
			// 0, and later size changes are not passed on to it.
			animPart.setCanvasWidth(getWidth());
			animPart.setCanvasHeight(getHeight());
			// With no project set, the part exists only in animParts, which the callers add it to.
			if(null != videoProject){
				videoProject.addTouchAnimPart(animPart);
			}
		}

		// Null when cls matched none of the branches.
		return animPart;
	}
	
	/**
	 * 开始帧动画
	 */
	public AbsTouchAnimPart startFrameAnim(Class cls){
		// Starts a frame animation of class cls at the current play time. This needs animParts to
		// be set and cls to be handled by createAnimPart, since the result is used without a null
		// check.
		selectAnimClass = cls;
		// In FRAME mode, onTouchEvent ignores presses and setPlayNowTime extends this part on
		// every tick instead of expiring it.
		animType = AnimType.FRAME;
		AbsTouchAnimPart animPart = createAnimPart(selectAnimClass);
		nowAnimPart = animPart;
		// Frame parts take no position, so (0, 0) is passed, matching the per-tick calls in
		// setPlayNowTime.
		nowAnimPart.touch(0, 0, playNowTime);
		// The part is added to the shared list here; createAnimPart itself only registers it with
		// the video project.
		animParts.add(animPart);
		lastTouchTime = playNowTime;
		// Returned so the caller can keep a handle on the part it started.
		return animPart;
	}
	
	/**
	 * Leaves the frame part in animParts with its last end time (the last tick plus 100) but stops
	 * extending it. Because selectAnimClass is cleared, setSelectAnimClass must be called again
	 * before presses create parts. onStop is called even if no frame animation was running.
	 */
	public void stopFrameAnim(){
		selectAnimClass = null;
		animType = AnimType.TOUCH;
		nowAnimPart = null;
		if(null != listener){
			listener.onStop();
		}
	}
	
	/**
	 * Lets callers tell whether a frame animation is running, since only startFrameAnim and
	 * stopFrameAnim change the mode.
	 */
	public AnimType getAnimType(){
		return animType;
	}
	
	/**
	 * Callbacks from the view to its owner. onStart runs on a press that passes the mode and setup
	 * checks, onTouchUp runs when the finger lifts, and onStop runs when the active touch part
	 * expires in setPlayNowTime or when stopFrameAnim is called.
	 */
	public interface TouchAnimListener{
		
		/**
		 * Returning false refuses the press. The view then returns false and receives no more
		 * events of that gesture.
		 */
		boolean onStart();
		
		/**
		 * Called on every lift in touch mode, whether or not the press created a part.
		 */
		void onTouchUp();
		
		void onStop();
	}
	
	/**
	 * TOUCH creates parts from finger presses; FRAME runs a single part that is driven only by
	 * playback time.
	 */
	public enum AnimType{
		/**
		 * 触摸动画
		 */
		TOUCH,
		/**
		 * 帧动画
		 */
		FRAME;
	}
}
