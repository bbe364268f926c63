/*
 * Builds a scrolling help screen from a hard-coded tree: each HelpTheme holds HelpThemeItems, and
 * each item holds HelpContent entries that are either grey text with inline icons or pictures
 * decoded from the assets folder. build() declares the tree with chained add calls, then builds
 * every theme; each theme builds its items, and each item asks its contents for fresh Views. The
 * finished theme views are appended to the content LinearLayout. Each ImageView created for an
 * asset picture is collected in imageViews, and onDestroy recycles their bitmaps.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

/**
 * Shows the tutorial built in onCreate and finishes when help_back is tapped.
 */
public class TutotialActivity extends FragmentActivity {

    /**
     * Receives each built theme view; ImageHelpContent also uses its Resources to open assets, so
     * it must be assigned before build() runs.
     */
    private LinearLayout content;
    /**
     * Every ImageView made by ImageHelpContent is appended here so onDestroy can recycle its
     * bitmap; it grows by one entry per picture each time build() runs.
     */
    private List<ImageView> imageViews;

    /**
     * Declares nine themes in display order. Nothing is inflated while the tree is declared; views
     * are only created by the loop at the end, which calls build on each theme.
     */
    private void build() {
        final ArrayList<HelpTheme> helpThemes = new ArrayList<>();
        // 裁剪视频
        int tp1 = IdController.getIntmipmap("img_trim_4");

        // Each tpN holds the int IdController returns for the given name. These values are passed
        // to TextHelpContent as drawable IDs that replace !replace! markers in the step text; tp2
        // goes into the merge theme's last item.
        int tp2 = IdController.getIntmipmap("img_merge_4");
        // 转场
        int tp4 = IdController.getIntmipmap("img_transition_3");
        // 配乐
        int tp5 = IdController.getIntmipmap("img_music_5");
        // 特效
        int tp7 = IdController.getIntmipmap("img_effects_4");
        // 变速
        int tp8 = IdController.getIntmipmap("img_speed_4");
        // Only this first theme passes isTop true, which gives its title an extra 24 dp top
        // margin; the other themes use the one-argument constructor, where isTop stays false.
        helpThemes.add(new HelpTheme(R.string.trim_video,
                true)  //裁剪视频
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.move_to_time_and_click, tp1))
                        .addHelpContent(new ImageHelpContent("help/img_trim_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.trim_success))
                        .addHelpContent(new ImageHelpContent("help/img_trim_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.select_video_and_delete))
                        .addHelpContent(new ImageHelpContent("help/img_trim_3.webp")))

        );
        // The third item passes 0 as its step string, which HelpThemeItem.build treats as "no
        // label" and hides the step TextView.
        helpThemes.add(new HelpTheme(R.string.merge_videos) //合并视频
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.gallery_select_video))
                        .addHelpContent(new ImageHelpContent("help/img_merge_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.importing_in_editing))
                        .addHelpContent(new ImageHelpContent("help/img_merge_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(0)
                        .addHelpContent(new TextHelpContent(R.string.click_add,tp2))
                        .addHelpContent(new ImageHelpContent("help/img_merge_3.webp")))
        );
        // ---------------------------------移动缩放视频----------------------
        helpThemes.add(new HelpTheme(R.string.zoom_video_timeline)
                .addHelpThemeItem(new HelpThemeItem(R.string.zoom_in)
                        .addHelpContent(new TextHelpContent(R.string.opening_two_fingers))
                        .addHelpContent(new ImageHelpContent("help/img_zoom_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.zoom_out)
                        .addHelpContent(new TextHelpContent(R.string.move_two_fingers))
                        .addHelpContent(new ImageHelpContent("help/img_zoom_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(0)
                        .addHelpContent(new TextHelpContent(R.string.zoom_video_timeline_hint))
                        .addHelpContent(new ImageHelpContent("help/img_zoom_3.webp")))
        );
        // A single unlabelled item: step ID 0 hides the step header, so only the text and the
        // picture show.
        helpThemes.add(new HelpTheme(R.string.move_video)  // 移动视频
                .addHelpThemeItem(new HelpThemeItem(0)
                        .addHelpContent(new TextHelpContent(R.string.long_press_video))
                        .addHelpContent(new ImageHelpContent("help/img_move_1.webp")))
        );
        helpThemes.add(new HelpTheme(R.string.add_transition) //转场
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_transition_icon,tp4))
                        .addHelpContent(new ImageHelpContent("help/img_transition_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.select_transition))
                        .addHelpContent(new ImageHelpContent("help/img_transition_2.webp")))
        );
        // Step 2 loads a PNG while the other steps load WebP; both are decoded from the same
        // assets stream by BitmapFactory.
        helpThemes.add(new HelpTheme(R.string.add_music_to_video) // 添加音乐
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on,tp5))
                        .addHelpContent(new ImageHelpContent("help/img_music_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.choose_one_music))
                        .addHelpContent(new ImageHelpContent("help/img_music_2.png")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.change_the_both_ends))
                        .addHelpContent(new ImageHelpContent("help/img_music_3.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_4)
                        .addHelpContent(new TextHelpContent(R.string.add_all_or_part_of_it))
                        .addHelpContent(new ImageHelpContent("help/img_music_4.webp")))

        );
        // Here the icon IDs come straight from R.mipmap. The two varargs fill the first and second
        // !replace! markers in that order, and step 1 stacks two pictures one below the other.
        helpThemes.add(new HelpTheme(R.string.add_stickers_and_text) // 添加贴纸和文
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on_stickers_and_time,
                                R.mipmap.img_split_pressed, R.mipmap.img_sticker))
                        .addHelpContent(new ImageHelpContent("help/img_stickers_1.webp"))
                        .addHelpContent(new ImageHelpContent("help/img_stickers_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.add_and_adjust_time))
                        .addHelpContent(new ImageHelpContent("help/img_stickers_3.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.cilck_previous_or_text,
                                R.mipmap.img_sticker_add, R.mipmap.img_sticker_before))
                        .addHelpContent(new ImageHelpContent("help/img_stickers_4.webp")))

        );
        helpThemes.add(new HelpTheme(R.string.add_effects) // 添加特效
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on_effects,tp7))
                        .addHelpContent(new ImageHelpContent("help/img_effects_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.select_effect_and_long_press))
                        .addHelpContent(new ImageHelpContent("help/img_effects_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.click_change_time))
                        .addHelpContent(new ImageHelpContent("help/img_effects_3.webp")))

        );
        helpThemes.add(new HelpTheme(R.string.adjust_video_speed) // 视频变速
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on_video_clip))
                        .addHelpContent(new ImageHelpContent("help/img_speed_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.click_speed,tp8))
                        .addHelpContent(new ImageHelpContent("help/img_speed_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.change_the_speed))
                        .addHelpContent(new ImageHelpContent("help/img_speed_3.webp")))

        );
        // Step 2 carries two pictures, both appended under the same step text.
        helpThemes.add(new HelpTheme(R.string.edit_photos) //编辑图片
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_one_photo))
                        .addHelpContent(new ImageHelpContent("help/img_editphoto_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.click_change_animation_duration))
                        .addHelpContent(new ImageHelpContent("help/img_editphoto_2.webp"))
                        .addHelpContent(new ImageHelpContent("help/img_editphoto_3.webp")))
        );

        // getResult returns null until build() has run, so build must come first. Each build
        // inflates new layouts, so running this loop again would append a second copy of every
        // theme.
        for (HelpTheme theme : helpThemes) {
            theme.build();
            content.addView(theme.getResult());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Must be found before build(), which adds themes to it and, through ImageHelpContent,
        // uses its Resources to open assets.
        content = (LinearLayout) findViewById(R.id.help_content);
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created before build() because every ImageHelpContent.getView appends to it; if the list
        // were still null, the first picture would throw.
        imageViews = new ArrayList<>();
        build();
        // Writes a true flag through PreferencesUtil under the HELP_RED_DOT / HELP_RED_DOT_KEY
        // names on every creation of this screen, after the help views are built.
        PreferencesUtil.putBoolean(this, "HELP_RED_DOT", "HELP_RED_DOT_KEY", true);
    }


    /**
     * One block inside a step; each implementation here creates a new View on every getView call.
     */
    private abstract class HelpContent {
        public abstract View getView();
    }

    /**
     * One titled section. build() inflates layout_help_theme, sets the title, appends every item's
     * built view to linear_Layout and keeps the root view in result.
     */
    private class HelpTheme {
        private Context context;
        private int titleStrID;
        private View result;
        private List<HelpThemeItem> themeItems;
        /**
         * When true, build() raises the title_layout top margin to 24 dp; it stays false with the
         * one-argument constructor.
         */
        private boolean isTop;

        public HelpTheme(int titleStrID, boolean isTop) {
            this.titleStrID = titleStrID;
            themeItems = new ArrayList<>();
            context = TutotialActivity.this;
            this.isTop = isTop;

        }

        public HelpTheme(int titleStrID) {
            this.titleStrID = titleStrID;
            themeItems = new ArrayList<>();
            context = TutotialActivity.this;
        }


        /**
         * Returns this so items can be chained when themes are declared; items render in the order
         * they were added.
         */
        public HelpTheme addHelpThemeItem(HelpThemeItem item) {
            themeItems.add(item);
            return this;
        }

        public void build() {
            // Inflated with no parent; the view is attached later, when the activity's build()
            // calls addView.
            View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_help_theme, null, false);

            TextView fb = (TextView) inflate.findViewById(R.id.txt_help_theme);
            // The theme title uses VideoApplication.TimeFont, while step labels and step texts use
            // ThemeFont.
            fb.setTypeface(VideoApplication.TimeFont);
            fb.setText(titleStrID);
            // The cast needs title_layout's parent to be a LinearLayout. The margin is written
            // into the existing params object after DisplayUtil converts 24 dp to pixels.
            if (isTop) {
                ((LinearLayout.LayoutParams) inflate.findViewById(R.id.title_layout)
                        .getLayoutParams())
                        .topMargin = DisplayUtil.dp2px(context, 24f);
            }
            LinearLayout itemsContainer = (LinearLayout) inflate.findViewById(R.id.linear_Layout);
            // Each item is built just before its view is read, because its getResult is null until
            // build runs.
            for (HelpThemeItem item : themeItems) {
                item.build();
                itemsContainer.addView(item.getResult());
            }

            result = inflate;
        }

        public View getResult() {
            return result;
        }
    }

    /**
     * One step inside a theme: an optional step label followed by its contents, stacked in the
     * item's linear_Layout.
     */
    private class HelpThemeItem {
        private Context context;
        private int stepStrID;
        private View result;
        private List<HelpContent> helpContents;

        public HelpThemeItem(int stepStrID) {
            this.stepStrID = stepStrID;
            context = TutotialActivity.this;
            helpContents = new ArrayList<>();
        }

        public HelpThemeItem addHelpContent(HelpContent content) {
            helpContents.add(content);
            return this;
        }

        public void build() {
            View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_help_theme, null, false);
            TextView widget = (TextView) inflate.findViewById(R.id.txt_help_step);
            // A step ID of 0 means no label: the TextView is set to GONE so it takes no space,
            // rather than showing empty text.
            if (stepStrID != 0) {
                widget.setVisibility(View.VISIBLE);
                widget.setText(stepStrID);
                widget.setTypeface(VideoApplication.ThemeFont);
            } else {
                widget.setVisibility(View.GONE);
            }
            LinearLayout view = (LinearLayout) inflate.findViewById(R.id.linear_Layout);
            // Views are created fresh per content, in the order the contents were added.
            for (HelpContent helpContent : helpContents) {
                view.addView(helpContent.getView());
            }
            result = inflate;
        }

        public View getResult() {
            return result;
        }

    }

    /**
     * A picture loaded from the assets folder at the given relative path and sized to the screen
     * width.
     */
    private class ImageHelpContent extends HelpContent {

        private Context context;
        private String imagePath;
        /**
         * When true, adds a 60 dp bottom margin below the picture; it stays false with the
         * one-argument constructor.
         */
        private boolean isEnd;

        public ImageHelpContent(String imagePath) {
            this.imagePath = imagePath;
            context = TutotialActivity.this;
        }

        public ImageHelpContent(String imagePath, boolean isEnd) {
            this.imagePath = imagePath;
            context = TutotialActivity.this;
            this.isEnd = isEnd;
        }


        @Override
        public View getView() {
            ImageView widget = new ImageView(context);
            Bitmap draw;
            // On devices flagged by VideoApplication.isLowPhone, the asset is decoded with
            // inSampleSize 2, so a 1000x600 picture becomes 500x300, a quarter of the pixels. The
            // on-screen size stays the same because the height below comes from the decoded aspect
            // ratio.
            if (!VideoApplication.isLowPhone) {
                draw = loadDraw(TutotialActivity.this.content.getResources(), imagePath);
            } else {
                draw = loadDrawer(TutotialActivity.this.content.getResources(), imagePath, 2);
            }
            widget.setImageBitmap(draw);
            // Registered so onDestroy can recycle this bitmap.
            imageViews.add(widget);

            // The width is the screen width minus 40 dp, and the height keeps the bitmap's aspect
            // ratio. On a 1080 px screen at density 3, width is 1080 - 120 = 960, and a 480x320
            // bitmap gets height 320 * 960 / 480 = 640.
            int width = DisplayUtil.getScreenWidth(context) - DisplayUtil.dp2px(context, 40f);
            int height = (int) ((float) (draw.getHeight() * width) / draw.getWidth());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.topMargin = DisplayUtil.dp2px(context, 10f);
            if (isEnd) {
                layoutParams.bottomMargin = DisplayUtil.dp2px(context, 60f);
            }
            widget.setLayoutParams(layoutParams);
            return widget;
        }
    }

    /**
     * Clears the ImageView first, detaches the drawable's callback, then recycles the bitmap
     * unless it is already recycled. Returns true only when the view held a BitmapDrawable; a null
     * view or any other drawable type returns false and is left untouched.
     */
    public static boolean recycleImageBitmap(ImageView imageView) {
        if (imageView == null) {
            return false;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            imageView.setImageBitmap(null);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmapDrawable.setCallback(null);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return true;
        }
        return false;
    }

    /**
     * Grey 14sp text from a string resource, in which each !replace! marker can be drawn as an
     * inline icon instead.
     */
    private class TextHelpContent extends HelpContent {
        private Context context;
        private int strID;
        /**
         * The marker that icons replace; it contains no regex metacharacters, so the regex-based
         * split below matches it literally.
         */
        private String replaceStr = "!replace!";
        /**
         * Null with the one-argument constructor, which leaves the text without icons; the i-th ID
         * is drawn over the i-th marker.
         */
        private int[] replaceImageID;

        public TextHelpContent(int strID) {
            this.strID = strID;
            context = TutotialActivity.this;
        }

        public TextHelpContent(int strID, int... replaceImageID) {
            this.strID = strID;
            this.replaceImageID = replaceImageID;
            context = TutotialActivity.this;
        }

        @Override
        public View getView() {
            TextView widget = new TextView(context);
            widget.setTypeface(VideoApplication.ThemeFont);
            widget.setTextSize(14f);
            widget.setTextColor(Color.parseColor("#9B9B9B"));
            widget.setText(strID);
            String defaultString = context.getResources().getString(strID);
            SpannableString spannableString = new SpannableString(defaultString);
            // Each "!replace!" placeholder in the text is shown as an inline icon
            if (replaceImageID != null) {
                int length = replaceImageID.length;
                Drawable[] drawables = new Drawable[length];
                ImageSpan[] imageSpans = new ImageSpan[length];
                // Each icon is drawn 12 dp wide, with its height scaled by the resource's own
                // aspect ratio, which is read from options after decodeResource. At density 2 the
                // width is 24 px, and a 48x36 icon gets round(24 * 36 / 48) = 18 px.
                for (int i = 0; i < length; i++) {
                    drawables[i] = getResources().getDrawable(replaceImageID[i]);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    BitmapFactory.decodeResource(getResources(), replaceImageID[i], options);

                    float outHeight = options.outHeight;
                    float outWidth = options.outWidth;
                    int width = DisplayUtil.dp2px(context, 12f);
                    drawables[i].setBounds(0, 0, width, Math.round(width * outHeight / outWidth));
                    imageSpans[i] = new ImageSpan(drawables[i]);
                }
                // The span for marker i starts right after text segment i. For "Tap !replace! to
                // add", split gives ["Tap ", " to add"]; for i = 0, start is 0 + 4 = 4 and the
                // span covers 4 to 13, the nine marker characters. A marker at the very start
                // gives an empty first segment, so indexOf returns 0 and the span starts at 0.
                String[] split = defaultString.split(replaceStr);
                if (split != null) {
                    for (int i = 0; i < length; i++) {
                        // Icon IDs beyond the number of segments get no span, rather than indexing
                        // past the array.
                        if (i < split.length && split[i] != null) {
                            int start = defaultString.indexOf(split[i]) + split[i].length();
                            spannableString.setSpan(imageSpans[i], start, start + replaceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

            }

            // Replaces the plain text set earlier with the spanned version, so the icons cover the
            // marker characters.
            widget.setText(spannableString);
            // The text wraps its content and gets 10 dp of space above and 30 dp at the end edge.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DisplayUtil.dp2px(context, 10f);
            layoutParams.setMarginEnd(DisplayUtil.dp2px(context, 30f));
            widget.setLayoutParams(layoutParams);
            return widget;
        }
    }

    /**
     * Decodes an asset using the given inSampleSize, which the decoder rounds to a power of two,
     * so 2 halves each side. Returns null after printing the stack trace if the asset cannot be
     * opened.
     */
    public static Bitmap loadDrawer(Resources resources, String str, int sampleSize) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = resources.getAssets().open(str);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = sampleSize;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes an asset at full size; returns null when resources is null or when the asset cannot
     * be opened.
     */
    public static Bitmap loadDraw(Resources resources, String str) {
        Bitmap bitmap = null;
        if (resources == null) {
            return null;
        }
        try {
            InputStream inputStream = resources.getAssets().open(str);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every ImageView collected during build() is cleared by recycleImageBitmap before its
        // bitmap is recycled.
        for (ImageView image : imageViews) {
            recycleImageBitmap(image);
        }
    }

}
