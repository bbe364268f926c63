/*
 * Builds a fixed list of 151 effect items once, in four runs, and serves them by position or by
 * name through WBManager. Each item comes from one of three helpers. They set the context, the
 * display name and an icon read from assets, plus the one field its kind needs: a GPU filter type,
 * a part class or a frame folder. The single instance keeps its first caller's context in every
 * item, and name lookups scan in list order for an exact match.
 */
package com.pribelio.glitch.start.creator.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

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
import mobi.alriro.ffplayerlib.touchsticker.BalloonAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BatAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BlueFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BoneAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.BubbleAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CDClustersStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CDCookiesAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CDGiftAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CDSpewAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CDStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.CarrotAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorBrushAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorEggAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColorStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ColoursStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.EasterEggAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.EmojisAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FeatherAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FingerprintAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FireworksAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.FlowerAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GiftAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GlassAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoldDotAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoldSnowAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.GoodAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HaSymbolsAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HazelnutAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HumanSkeletonAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.LeafAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.LeafageAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MOMHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MotherFlowerAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MouthAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MouthColorAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.MusicNoteAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.NyBalloonAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.NyCookiesAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.ParticleTextureAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PetalAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PinkStarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PumpkinAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.PurpleFireAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RedHeartAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.SkullAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.SoulAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.StarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.SugarAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TextMOMAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TickerTapeAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TksDayFlowerAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TksDayLeafAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TksDayLoveAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.VDGoldLoveAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.VDHeartBlueAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.VDHeartHitAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.VDHeartOneAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.VDHeartThreeAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.VDLoveAnimPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * 特效资源管理器: the items of the effect panel, with their icons in assets: the glitch effects,
 * each a FilterRes naming the GPU effect that FilterPartHandler builds a part for; the finger
 * effects and the animated frames, each a TouchAnimRes holding a part class that
 * TouchAnimView.createAnimPart makes; the border frames, each a FrameRes whose path names the part
 * DrawFrameView.createFramePart makes. The effect tracks name their parts from this list.
 */
public class EffectItemMananger implements WBManager {

	/**
	 * Null until the first getInstance call, then the same instance from then on.
	 */
	private static EffectItemMananger effectItemMananger;

	/**
	 * Filled only in the constructor, in display order; nothing here adds or removes items later,
	 * so each position names the same item for the life of the instance.
	 */
	private List<WBRes> resList;

	/**
	 * The order of the add calls is the order getRes(int) serves. Inserting an item shifts every
	 * later position by one, so a caller holding a position rather than a name would get a
	 * different item.
	 */
	private EffectItemMananger(Context context) {
		resList = new ArrayList<>();
		// The eight filter items fill positions 0 to 7: Shake is 0 and Swirl is 7. Their icons all
		// sit in effect/icon.
		resList.add(initResItem(context, "Shake", "effect/icon/img_effect_shake.png", GPUFilterType.VIDEO_BIG1));
		resList.add(initResItem(context, "Zoom", "effect/icon/img_effect_zoom.png", GPUFilterType.VIDEO_BIG2));
		resList.add(initResItem(context, "Invert", "effect/icon/img_effect_invert.png", GPUFilterType.VIDEO_INVERT));
		resList.add(initResItem(context, "Flash", "effect/icon/img_effect_flash.png", GPUFilterType.INVERT_FLASH));
		// "Lightning" (4) is a filter, while "Lightning Frame" (107) is an animated frame; getRes
		// matches whole names exactly, so each finds its own item.
		resList.add(initResItem(context, "Lightning", "effect/icon/img_effect_lightning.png", GPUFilterType.LIGHTNING));
		resList.add(initResItem(context, "Spotlight", "effect/icon/img_effect_spotlight.png", GPUFilterType.SPOTLIGHT));
		resList.add(initResItem(context, "Bulge", "effect/icon/img_effect_bulge.png", GPUFilterType.VIDEO_BULGE));
		resList.add(initResItem(context, "Swirl", "effect/icon/img_effect_swirl.png", GPUFilterType.VIDEO_SWIRL));
		// finger effects, drawn where the finger drags over the preview
		resList.add(initTouchItem(context, "Balloon", "touchanim/balloon/img_01.webp", BalloonAnimPart.class));
		// "Heart" (9), "Color Heart" (20) and "Red Heart" (25) take their icons from one asset
		// folder but are three items with three part classes.
		resList.add(initTouchItem(context, "Heart", "touchanim/heart/heart_01.webp", HeartAnimPart.class));
		// Fire, Blue Fire and Purple Fire (10, 11, 12) share the touchanim/fire folder; only the
		// icon file and the part class differ.
		resList.add(initTouchItem(context, "Fire", "touchanim/fire/tex_fire_flame.webp", FireAnimPart.class));
		resList.add(initTouchItem(context, "Blue Fire", "touchanim/fire/tex_fire_flame_blue.webp", BlueFireAnimPart.class));
		resList.add(initTouchItem(context, "Purple Fire", "touchanim/fire/tex_fire_flame_purple.webp", PurpleFireAnimPart.class));
		resList.add(initTouchItem(context, "Petal", "touchanim/petal/img_01.webp", PetalAnimPart.class));
		resList.add(initTouchItem(context, "Ticker Tape", "touchanim/ticker_tape/img_01.webp", TickerTapeAnimPart.class));
		resList.add(initTouchItem(context, "Bubble", "touchanim/bubble/01.webp", BubbleAnimPart.class));
		resList.add(initTouchItem(context, "Mouth", "touchanim/mouth/mouth.webp", MouthAnimPart.class));
		resList.add(initTouchItem(context, "Star", "touchanim/star/01.webp", StarAnimPart.class));
		resList.add(initTouchItem(context, "Pink Star", "touchanim/pinkstar/01.webp", PinkStarAnimPart.class));
		resList.add(initTouchItem(context, "Bone", "touchanim/bone/01.webp", BoneAnimPart.class));
		resList.add(initTouchItem(context, "Color Heart", "touchanim/heart/heart_default.webp", ColorHeartAnimPart.class));
		resList.add(initTouchItem(context, "Glass", "touchanim/glass/01.webp", GlassAnimPart.class));
		resList.add(initTouchItem(context, "Feather", "touchanim/feather/01.png", FeatherAnimPart.class));
		resList.add(initTouchItem(context, "Hazelnut", "touchanim/hazelnut/01.png", HazelnutAnimPart.class));
		resList.add(initTouchItem(context, "Leaf", "touchanim/leaf/01.png", LeafAnimPart.class));
		resList.add(initTouchItem(context, "Red Heart", "touchanim/heart/heart_red.webp", RedHeartAnimPart.class));
		// "Color Star" (26) and "Colours Star" (59) differ only in spelling; getRes("Color Star")
		// returns position 26 and never 59.
		resList.add(initTouchItem(context, "Color Star", "touchanim/colorstar/01.webp", ColorStarAnimPart.class));
		resList.add(initTouchItem(context, "Gold Snow", "touchanim/goldsnow/01.webp", GoldSnowAnimPart.class));
		// "Gold Dot" (28) takes its icon from the colorstar folder, next to Color Star's, while
		// its part class is its own.
		resList.add(initTouchItem(context, "Gold Dot", "touchanim/colorstar/03.webp", GoldDotAnimPart.class));
		resList.add(initTouchItem(context, "Rose", "touchanim/rose/touch01.webp", RoseAnimPart.class));
		resList.add(initTouchItem(context, "Color Brush", "touchanim/brush/img_frame_star01.webp", ColorBrushAnimPart.class));
		resList.add(initTouchItem(context, "Mouth Color", "touchanim/mouth_color/201.webp", MouthColorAnimPart.class));
		resList.add(initTouchItem(context, "Gift", "touchanim/gift/301.png", GiftAnimPart.class));
		resList.add(initTouchItem(context, "Emojis", "touchanim/amojis/01.webp", EmojisAnimPart.class));
		resList.add(initTouchItem(context, "Carrot", "touchanim/carrot/01.webp", CarrotAnimPart.class));
		resList.add(initTouchItem(context, "Color Egg", "touchanim/coloregg/01.png", ColorEggAnimPart.class));
		resList.add(initTouchItem(context, "Flower", "touchanim/flower/01.webp", FlowerAnimPart.class));
		resList.add(initTouchItem(context, "Good", "touchanim/good/img_good.webp", GoodAnimPart.class));
		resList.add(initTouchItem(context, "Particle Texture", "touchanim/particle/01.webp", ParticleTextureAnimPart.class));
		resList.add(initTouchItem(context, "Ha Symbols", "touchanim/literalsymbols/Ha.webp", HaSymbolsAnimPart.class));
		resList.add(initTouchItem(context, "Soul", "touchanim/soul/01.webp", SoulAnimPart.class));
		resList.add(initTouchItem(context, "Skull", "touchanim/skull/01.webp", SkullAnimPart.class));
		resList.add(initTouchItem(context, "Bat", "touchanim/bat/04.webp", BatAnimPart.class));
		resList.add(initTouchItem(context, "Thanks Leaf", "touchanim/tks_day_leaf/1.webp", TksDayLeafAnimPart.class));
		resList.add(initTouchItem(context, "Thanks Flower", "touchanim/tks_day_flower/01.webp", TksDayFlowerAnimPart.class));
		resList.add(initTouchItem(context, "Thanks Love", "touchanim/tks_day_love/02.webp", TksDayLoveAnimPart.class));
		resList.add(initTouchItem(context, "Xmas Star", "touchanim/cd_star/01.webp", CDStarAnimPart.class));
		resList.add(initTouchItem(context, "Xmas Cookies", "touchanim/cd_cookies/01.webp", CDCookiesAnimPart.class));
		resList.add(initTouchItem(context, "Xmas Gift", "touchanim/cd_gift/001.webp", CDGiftAnimPart.class));
		resList.add(initTouchItem(context, "Xmas Spew", "touchanim/cd_spew/01.webp", CDSpewAnimPart.class));
		resList.add(initTouchItem(context, "Xmas Clusters Star", "touchanim/cd_custar/01.webp", CDClustersStarAnimPart.class));
		// "New Year Balloon" (51) is a separate item from "Balloon" (8); a lookup needs the full
		// name.
		resList.add(initTouchItem(context, "New Year Balloon", "touchanim/ny_balloon/01.webp", NyBalloonAnimPart.class));
		resList.add(initTouchItem(context, "New Year Cookies", "touchanim/ny_cookies/01.webp", NyCookiesAnimPart.class));
		resList.add(initTouchItem(context, "Valentine Heart One", "touchanim/vd_heart_one/1.webp", VDHeartOneAnimPart.class));
		resList.add(initTouchItem(context, "Valentine Heart Blue", "touchanim/vd_heart_blue/01.webp", VDHeartBlueAnimPart.class));
		resList.add(initTouchItem(context, "Valentine Heart Three", "touchanim/vd_heart_three/01.webp", VDHeartThreeAnimPart.class));
		resList.add(initTouchItem(context, "Valentine Love", "touchanim/vd_love/01.webp", VDLoveAnimPart.class));
		resList.add(initTouchItem(context, "Valentine Heart Hit", "touchanim/vd_heart_hit/02.webp", VDHeartHitAnimPart.class));
		resList.add(initTouchItem(context, "Valentine Gold Love", "touchanim/vd_gold_love/03.png", VDGoldLoveAnimPart.class));
		resList.add(initTouchItem(context, "Colours Star", "touchanim/colourstar/stars1.webp", ColoursStarAnimPart.class));
		resList.add(initTouchItem(context, "Fireworks", "touchanim/fireworks/touch01.webp", FireworksAnimPart.class));
		resList.add(initTouchItem(context, "Leafage", "touchanim/leafage/touch_01.webp", LeafageAnimPart.class));
		resList.add(initTouchItem(context, "Human Skeleton", "touchanim/human_skeleton/01.webp", HumanSkeletonAnimPart.class));
		resList.add(initTouchItem(context, "Fingerprint", "touchanim/fingerprint/01.webp", FingerprintAnimPart.class));
		resList.add(initTouchItem(context, "Sugar", "touchanim/sugar/01.png", SugarAnimPart.class));
		// The name "Pumpkin" belongs only to this finger effect (65). "Pumpkin Frame" (72),
		// "Halloween Pumpkin" (101), "Halloween Pumpkins" (134) and "Pumpkin Border" (145) are
		// distinct names, so each lookup lands on one item.
		resList.add(initTouchItem(context, "Pumpkin", "touchanim/pumpkin/01.png", PumpkinAnimPart.class));
		resList.add(initTouchItem(context, "Mother Flower", "touchanim/motherflower/01.webp", MotherFlowerAnimPart.class));
		resList.add(initTouchItem(context, "Music Note", "touchanim/music_note/01.webp", MusicNoteAnimPart.class));
		resList.add(initTouchItem(context, "Mom Text", "touchanim/textmom/01.png", TextMOMAnimPart.class));
		// "Easter Eggs" (69) and the frame "Easter Egg" (109) differ by one letter; equals keeps
		// them apart.
		resList.add(initTouchItem(context, "Easter Eggs", "touchanim/easter_egg/01.webp", EasterEggAnimPart.class));
		resList.add(initTouchItem(context, "Mom Heart", "touchanim/mom_heart/01.webp", MOMHeartAnimPart.class));
		// animated frames, played while held
		resList.add(initTouchItem(context, "Gold", "frame/gold/gold_01.webp", GoldFramePart.class));
		resList.add(initTouchItem(context, "Pumpkin Frame", "frame/pumpkin/pumpkin_01.png", PumpkinFramePart.class));
		resList.add(initTouchItem(context, "Santa Claus", "frame/santaclaus/01.png", SantaclausFramePart.class));
		resList.add(initTouchItem(context, "Deer", "frame/deer/01.webp", DeerFramePart.class));
		resList.add(initTouchItem(context, "Mosaic", "frame/mosaic/mosaic_01.png", MosaicFramePart.class));
		// "Snow" (76) and "Snow New" (86) take icons from the same frame/snow folder but hold
		// different part classes.
		resList.add(initTouchItem(context, "Snow", "frame/snow/snow_01.png", SnowFramePart.class));
		resList.add(initTouchItem(context, "Barrage", "frame/barrage/01.png", BarrageFramePart.class));
		resList.add(initTouchItem(context, "Turkey", "frame/turkey/img_turkey_01.png", TurkeyFramePart.class));
		resList.add(initTouchItem(context, "Snowman", "frame/snowman/01.webp", SnowmanFramePart.class));
		resList.add(initTouchItem(context, "Gold Heart", "frame/gold_heart/01.webp", GoldHeartFramePart.class));
		resList.add(initTouchItem(context, "Purple Heart", "frame/purple_heart/03.webp", PurpleHeartFramePart.class));
		resList.add(initTouchItem(context, "Egg", "frame/egg/01.webp", EggFramePart.class));
		resList.add(initTouchItem(context, "Grass", "frame/grass/01.webp", GrassFramePart.class));
		resList.add(initTouchItem(context, "Mother Love", "frame/motherlove/01.png", MotherLoveFramePart.class));
		resList.add(initTouchItem(context, "Starry", "frame/starry/01.webp", StarryFramePart.class));
		resList.add(initTouchItem(context, "Snow New", "frame/snow/_s_fire.png", SnowNewFramePart.class));
		resList.add(initTouchItem(context, "Halloween Ghost", "frame/hw_ghost/01.webp", HWGhostFramePart.class));
		resList.add(initTouchItem(context, "Halloween Spider", "frame/wh_spider/spider01.webp", HWSpiderFramePart.class));
		resList.add(initTouchItem(context, "Thanks Filbert", "frame/tks_filbert/01.webp", TksFilbertFramePart.class));
		resList.add(initTouchItem(context, "Thanks Shatter", "frame/tks_shatter/01.webp", TksShatterFramePart.class));
		resList.add(initTouchItem(context, "Thanks Leaves", "frame/tks_leaves/01.webp", TksLeavesFramePart.class));
		resList.add(initTouchItem(context, "Thanks Videotape", "frame/tks_videotape/01.webp", TksVideotapeFramePart.class));
		resList.add(initTouchItem(context, "Thanks Dog", "frame/tks_dog/01.webp", TksDogFramePart.class));
		resList.add(initTouchItem(context, "Xmas Snowflake", "frame/cd_snowflake/01.png", CDSnowflakeFramePart.class));
		resList.add(initTouchItem(context, "Xmas Gold Snow", "frame/cd_goldsnow/01.webp", CDGoldSnowFramePart.class));
		resList.add(initTouchItem(context, "Xmas Socks", "frame/cd_socks/01.webp", CDSocksFramePart.class));
		resList.add(initTouchItem(context, "New Year Balls", "frame/ny_balls/01.webp", NyBallsFramePart.class));
		resList.add(initTouchItem(context, "New Year Date", "frame/ny_date/01.webp", NyDataFramePart.class));
		resList.add(initTouchItem(context, "Colorful Love", "frame/colorful_love/01.webp", ColorfulLoveFramePart.class));
		resList.add(initTouchItem(context, "Valentine Rose", "frame/rose/01.webp", VDRoseFramePart.class));
		resList.add(initTouchItem(context, "Halloween Pumpkin", "frame/rose/01.webp", HWPumpkinFramePart.class));
		resList.add(initTouchItem(context, "Valentine Candy", "frame/vd_candy/09.webp", VDCandyFramePart.class));
		resList.add(initTouchItem(context, "Valentine Heart", "frame/vd_heart/01.webp", VDHeartFramePart.class));
		resList.add(initTouchItem(context, "White Cloud", "frame/white_cloud/01.webp", WhiteCloudFramePart.class));
		resList.add(initTouchItem(context, "Valentine Pink Love", "frame/vd_pink_love/01.webp", VDPinkLoveFramePart.class));
		resList.add(initTouchItem(context, "Petal Frame", "frame/petal/petal_1.png", PetalFramePart.class));
		resList.add(initTouchItem(context, "Lightning Frame", "frame/lightning/lightning_1.png", LightningFramePart.class));
		resList.add(initTouchItem(context, "Jellyfish", "frame/jellyfish/jellyfish_1.png", JellyfishFramePart.class));
		resList.add(initTouchItem(context, "Easter Egg", "frame/easter_egg/01.webp", EasterEggFramePart.class));
		resList.add(initTouchItem(context, "Easter Flower", "frame/easter_flower/01.png", EasterFlowerFramePart.class));
		resList.add(initTouchItem(context, "Mothers Day", "frame/mothersday/01.png", MothersDayFramePart.class));
		resList.add(initTouchItem(context, "Mom Love", "frame/mom_love/01.webp", MOMLoveFramePart.class));
		resList.add(initTouchItem(context, "Mom Flower", "frame/mom_flower/01.png", MoMFlowerFramePart.class));
		resList.add(initTouchItem(context, "Beach", "frame/beach/beach_1.webp", BeachFramePart.class));
		resList.add(initTouchItem(context, "Surfing", "frame/surfing/surfing_0.webp", SurfingFramePart.class));
		resList.add(initTouchItem(context, "Pass Through", "frame/passthrough/pass_through_0.webp", PassThroughFramePart.class));
		resList.add(initTouchItem(context, "Technological Elements", "frame/technological/technological_elements_0.webp", TechnologicalElementsFramePart.class));
		// Open Up Down (118) through Black (123), and Colour Edge (130), take their icons from
		// effect/icon like the filters, unlike the other animated frames.
		resList.add(initTouchItem(context, "Open Up Down", "effect/icon/img_frame_open_up_down.png", OpenUpDownFramePart.class));
		resList.add(initTouchItem(context, "Open Left Right", "effect/icon/img_frame_open_left_right.png", OpenLeftRightFramePart.class));
		resList.add(initTouchItem(context, "Close Left Right", "effect/icon/img_frame_close_left_right.png", CloseLeftRightFramePart.class));
		resList.add(initTouchItem(context, "Close Up Down", "effect/icon/img_frame_close_up_down.png", CloseUpDownFramePart.class));
		resList.add(initTouchItem(context, "Movie Sense", "effect/icon/img_frame_movie_sense.png", MovieSenseFramePart.class));
		resList.add(initTouchItem(context, "Black", "effect/icon/img_frame_black.png", BlackFramePart.class));
		resList.add(initTouchItem(context, "Rainbow Light", "frame/rainbow_light/img_frame_rainbow1.webp", RainbowLightFramePart.class));
		resList.add(initTouchItem(context, "Sun Light", "frame/sun_light/sun_light_01.webp", SunLightFramePart.class));
		// "Polaroid" (126) uses the frame/polaroid folder, while Polaroid Two, Three and Four
		// (127–129) use frame/pailide.
		resList.add(initTouchItem(context, "Polaroid", "frame/polaroid/img_frame_2.webp", PolaroidFramePart.class));
		resList.add(initTouchItem(context, "Polaroid Two", "frame/pailide/img_frame_3.webp", PolaroidTwoFramePart.class));
		resList.add(initTouchItem(context, "Polaroid Three", "frame/pailide/img_frame_4.webp", PolaroidThreeFramePart.class));
		resList.add(initTouchItem(context, "Polaroid Four", "frame/pailide/img_frame_5.webp", PolaroidFourFramePart.class));
		resList.add(initTouchItem(context, "Colour Edge", "effect/icon/img_frame_colour_edge.png", ColourEdgeFramePart.class));
		resList.add(initTouchItem(context, "Camera", "frame/camera_frame/1.png", CameraFramePart.class));
		// "Film" (132) is an animated frame here; "Film Screen" (140) is a border frame built from
		// a folder path.
		resList.add(initTouchItem(context, "Film", "frame/film/1.webp", FilmFramePart.class));
		resList.add(initTouchItem(context, "Halloween Candy", "frame/hw_candy/01.webp", HWCandyFramePart.class));
		resList.add(initTouchItem(context, "Halloween Pumpkins", "frame/hw_pumpkin/1.webp", HWPumpkinPart.class));
		resList.add(initTouchItem(context, "Halloween Night", "frame/night/2.webp", HWNightFramePart.class));
		// border frames, shown while held
		resList.add(initFrameItem(context, "Open Screen", "effect/icon/img_frame_open_screen.png", "frame/open_screen"));
		resList.add(initFrameItem(context, "Close Screen", "effect/icon/img_frame_close_screen.png", "frame/close_screen"));
		resList.add(initFrameItem(context, "Open Screen 2", "effect/icon/img_frame_open2_screen.png", "frame/open2_screen"));
		resList.add(initFrameItem(context, "Close Screen 2", "effect/icon/img_frame_close2_screen.png", "frame/close2_screen"));
		resList.add(initFrameItem(context, "Film Screen", "effect/icon/img_frame_film_screen.png", "frame/film_screen"));
		// From here on each icon sits inside the item's own frame folder, for example
		// frame/hw_01/02.webp for the folder frame/hw_01.
		resList.add(initFrameItem(context, "Halloween Border", "frame/hw_01/02.webp", "frame/hw_01"));
		resList.add(initFrameItem(context, "Bat Border", "frame/hw_02/01.webp", "frame/hw_02"));
		resList.add(initFrameItem(context, "Skull Border", "frame/hw_03/02.png", "frame/hw_03"));
		resList.add(initFrameItem(context, "Spider Border", "frame/hw_04/01.webp", "frame/hw_04"));
		resList.add(initFrameItem(context, "Pumpkin Border", "frame/hw_05/01.webp", "frame/hw_05"));
		resList.add(initFrameItem(context, "Bone Border", "frame/hw_06/01.webp", "frame/hw_06"));
		resList.add(initFrameItem(context, "Moving Spiders", "frame/hw_07/01.webp", "frame/hw_07"));
		resList.add(initFrameItem(context, "Moving Ants", "frame/hw_08/01.webp", "frame/hw_08"));
		resList.add(initFrameItem(context, "Witch Border", "frame/hw_09/b1.webp", "frame/hw_09"));
		resList.add(initFrameItem(context, "Ghost Border", "frame/hw_10/02.webp", "frame/hw_10"));
	}

	/**
	 * Built once; later calls ignore their context argument.
	 */
	public static EffectItemMananger getInstance(Context context) {
		if (effectItemMananger == null) {
			// The context given on this first call is the one stored in every item.
			effectItemMananger = new EffectItemMananger(context);
		}
		return effectItemMananger;
	}

	/**
	 * A filter item sets only its GPU type beyond the common fields: no part class and no frame
	 * path.
	 */
	private FilterRes initResItem(Context context, String name, String iconFileName, GPUFilterType type) {
		FilterRes res = new FilterRes();
		res.setContext(context);
		res.setName(name);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		res.setGpuFilterType(type);
		return res;
	}

	/**
	 * partClass is a raw Class and is stored as given; nothing here checks which part type it
	 * names.
	 */
	private TouchAnimRes initTouchItem(Context context, String name, String iconFileName, Class partClass) {
		TouchAnimRes res = new TouchAnimRes();
		res.setContext(context);
		res.setName(name);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		res.setaClass(partClass);
		return res;
	}

	/**
	 * framePath is a folder path, not a file; the border items pass the folder their part is built
	 * from.
	 */
	private FrameRes initFrameItem(Context context, String name, String iconFileName, String framePath) {
		FrameRes res = new FrameRes();
		res.setContext(context);
		res.setName(name);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		res.setFramePath(framePath);
		return res;
	}

	/**
	 * Answers through List.contains, so the item's equals decides the match.
	 */
	public boolean contains(WBRes res) {
		return resList.contains(res);
	}

	@Override
	public int getCount() {
		// 151 with the list as built: 8 filters, 63 finger effects, 65 animated frames and 15
		// border frames.
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// Valid positions run from 0 to getCount() - 1; any other index makes the list throw
		// IndexOutOfBoundsException.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		// Returns the first item whose name equals the argument, case-sensitive: "Swirl" gives
		// position 7, while "swirl" or null gives null.
		for (WBRes res : resList) {
			if (res.getName().equals(name)) {
				return res;
			}
		}
		return null;
	}

	@Override
	public boolean isRes(String name) {
		// True exactly when getRes(name) finds an item, so it follows the same exact,
		// case-sensitive match.
		return getRes(name) != null;
	}
}
