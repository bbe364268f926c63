/*
 * Hosts a full-screen text-editing panel. It inflates a layout with a TextFixedView editor, a font
 * list, color and setting panels, and a bottom bar whose buttons switch between the keyboard and
 * those panels one at a time. editText(TextDrawer) starts a session by binding the drawer to the
 * editor, showing the keyboard and syncing each panel to the drawer. finishEditText and cancelEdit
 * end the session through the InstaTextView given to setInstaTextView, and they reach it only if
 * one has been set. onSizeChanged uses the height lost to the keyboard to size the panel area, and
 * cancels editing once the keyboard closes.
 */
package nobo.svideop.lib.instatextview.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import nobo.svideop.lib.instatextview.R;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.textview.EditColorView;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.instatextview.textview.SettingView;
import nobo.svideop.lib.instatextview.utils.SelectorImageView;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class EditTextView extends FrameLayout {

    /**
     * Created on the constructing thread, so posted runnables run on that thread's looper after
     * the current layout or event work.
     */
    private Handler handler = new Handler();
    private SelectorImageView keyImage;
    private SelectorImageView typefaceImage;
    private SelectorImageView finishImage;
    private SelectorImageView colorImage;
    private SelectorImageView settingImage;
    private EditColorView editColorView;
    private TextFixedView editText;
    private InputMethodManager imm;
    private ListView fontList;
    private RelativeLayout colorLayout;
    private RelativeLayout settingLayout;
    private FontAdapter fontAdapter;
    private SettingView settingView;
    private View keyButton;
    private View typefaceButton;
    private View finishButton;
    private View colorButton;
    private View settingButton;
    /**
     * True while the keyboard is meant to be shown. invalidViews clears it, and the keyboard and
     * edit paths set it again. onSizeChanged only resizes the layouts while it is true.
     */
    private boolean showInputFlag = true;
    /**
     * First height seen by onSizeChanged, taken as the full height with no keyboard. Later heights
     * are subtracted from it to get the keyboard height.
     */
    private int topViewHeight = 0;
    /**
     * Stays false through the first keyboard resize pass, so the full-height size seen at creation
     * does not count as the keyboard closing.
     */
    private boolean onCreateFlag = false;
    private FrameLayout listLayout;
    private FrameLayout editLayout;
    private InstaTextView instaTextView;
    private Context mcontext;

    public EditTextView(Context context) {
        super(context);
        mcontext = context;
        iniView();
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        iniView();
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext = context;
        iniView();
    }

    View rootLayout;

    /**
     * Selects exactly one of the four mode icons. finishImage is not part of this group.
     */
    private void imageSelect(SelectorImageView image) {
        keyImage.setSelected(false);
        typefaceImage.setSelected(false);
        colorImage.setSelected(false);
        settingImage.setSelected(false);
        image.setSelected(true);
    }

    /**
     * The editor is registered as the color listener, so color picks apply directly to the text
     * being edited. This must run after editText has been looked up.
     */
    private void iniColor() {
        colorLayout = (RelativeLayout) rootLayout.findViewById(R.id.bg_layout);
        editColorView = (EditColorView) rootLayout.findViewById(R.id.edit_color_view);
        editColorView.setColorListener(editText);
    }

    /**
     * Reads the editor's current drawer, so it is only meaningful after setTextDrawer has bound a
     * non-null drawer.
     */
    private void iniData() {
        fontAdapter.setSelection(editText.getTextDrawer().getTypefaceIndex());
        editColorView.iniData();
        settingView.iniData();
    }

    private void iniFont() {
        fontAdapter = new FontAdapter(getContext());
        fontAdapter.setEditText(editText);
        fontList.setAdapter(fontAdapter);
    }

    private void iniSetting() {
        settingLayout = (RelativeLayout) rootLayout.findViewById(R.id.setting_layout);
        settingView = (SettingView) rootLayout.findViewById(R.id.edit_setting_view);
        settingView.setTextFixedView(editText);
    }

    /**
     * The root is inflated with no parent and attached by addView at the end. The panel
     * initialisers run after editText is found because each one is handed the editor.
     */
    private void iniView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = mInflater.inflate(R.layout.edit_text_view, null);

        editLayout = (FrameLayout) rootLayout.findViewById(R.id.edit_layout);
        listLayout = (FrameLayout) rootLayout.findViewById(R.id.list_layout);

        keyButton = rootLayout.findViewById(R.id.bottom_key);
        typefaceButton = rootLayout.findViewById(R.id.bottom_typeface);
        colorButton = rootLayout.findViewById(R.id.bottom_color);
        settingButton = rootLayout.findViewById(R.id.bottom_setting);
        finishButton = rootLayout.findViewById(R.id.bottom_finish);
        fontList = (ListView) rootLayout.findViewById(R.id.font_list_view);
        editText = (TextFixedView) rootLayout.findViewById(R.id.editText1);

        keyImage = (SelectorImageView) rootLayout.findViewById(R.id.image_key);
        keyImage.setImgPath("text/text_ui/img_keyboard.png");
        // When click effects are off, the pressed path equals the normal path, so pressing shows
        // no visual change. The same pattern applies to each icon below.
        keyImage.setImgPressedPath(InstaTextView.isEditButtonClickEffect() ? "text/text_ui/img_keyboard_pressed.png" : "text/text_ui/img_keyboard.png");
        keyImage.loadImage();

        typefaceImage = (SelectorImageView) rootLayout.findViewById(R.id.image_typeface);
        typefaceImage.setImgPath("text/text_ui/img_text.png");
        typefaceImage.setImgPressedPath(InstaTextView.isEditButtonClickEffect() ? "text/text_ui/img_text_pressed.png" : "text/text_ui/img_text.png");
        typefaceImage.loadImage();

        colorImage = (SelectorImageView) rootLayout.findViewById(R.id.image_color);
        colorImage.setImgPath("text/text_ui/img_color.png");
        colorImage.setImgPressedPath(InstaTextView.isEditButtonClickEffect() ? "text/text_ui/img_color_pressed.png" : "text/text_ui/img_color.png");
        colorImage.loadImage();

        settingImage = (SelectorImageView) rootLayout.findViewById(R.id.image_setting);
        settingImage.setImgPath("text/text_ui/img_edit.png");
        settingImage.setImgPressedPath(InstaTextView.isEditButtonClickEffect() ? "text/text_ui/img_edit_pressed.png" : "text/text_ui/img_edit.png");
        settingImage.loadImage();

        finishImage = (SelectorImageView) rootLayout.findViewById(R.id.image_finish);
        finishImage.setImgPath("text/text_ui/img_confirm.png");
        finishImage.setImgPressedPath(InstaTextView.isEditButtonClickEffect() ? "text/text_ui/img_confirm_pressed.png" : "text/text_ui/img_confirm.png");
        finishImage.loadImage();
        finishImage.setTouchFlag(false);
        imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each mode handler is attached to both the bottom button and its icon, so tapping either
        // one switches mode.
        View.OnClickListener keyClick = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button's selected state marks the active mode, so repeated taps on an active
                // mode change nothing. The analytics event below is still logged on every tap.
                if (!keyButton.isSelected()) {
                    // invalidViews hides the keyboard and clears showInputFlag, so it must run
                    // before the keyboard is shown and the flag is set again.
                    invalidViews();
                    imm.showSoftInput(editText, 0); // 显示软件盘
                    showInputFlag = true;
                    keyButton.setSelected(true);
                    imageSelect(keyImage);
                    if (!editText.isShowCaretFlag())
                        editText.setShowCaretFlag(true);
                }


                // Logs only when a static listener has been installed on InstaTextView.
                if (InstaTextView.flurryAgentListener != null) {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("editButton", "key");
                    InstaTextView.flurryAgentListener.logEvent("TextWidget", parameters);
                }
            }
        };
        View.OnClickListener typefaceClick = new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!typefaceButton.isSelected()) {
                    invalidViews();
                    fontList.setVisibility(View.VISIBLE);
                    typefaceButton.setSelected(true);
                    imageSelect(typefaceImage);
                    // The caret is hidden while a panel replaces the keyboard, and the keyboard
                    // mode turns it back on.
                    if (editText.isShowCaretFlag())
                        editText.setShowCaretFlag(false);
                }

                if (InstaTextView.flurryAgentListener != null) {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("editButton", "Font");
                    InstaTextView.flurryAgentListener.logEvent("TextWidget", parameters);
                }
            }
        };
        View.OnClickListener finishClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is read before finishEditText clears it from the editor.
                finishEditText(editText.getTextDrawer());
            }
        };
        View.OnClickListener settingClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!settingButton.isSelected()) {
                    invalidViews();
                    settingLayout.setVisibility(View.VISIBLE);
                    settingButton.setSelected(true);
                    imageSelect(settingImage);
                    if (editText.isShowCaretFlag())
                        editText.setShowCaretFlag(false);
                }

                if (InstaTextView.flurryAgentListener != null) {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("editButton", "setting");
                    InstaTextView.flurryAgentListener.logEvent("TextWidget", parameters);
                }
            }
        };
        View.OnClickListener colorClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!colorButton.isSelected()) {
                    invalidViews();
                    colorLayout.setVisibility(View.VISIBLE);
                    colorButton.setSelected(true);
                    imageSelect(colorImage);
                    if (editText.isShowCaretFlag())
                        editText.setShowCaretFlag(false);
                }

                if (InstaTextView.flurryAgentListener != null) {
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("editButton", "color");
                    InstaTextView.flurryAgentListener.logEvent("TextWidget", parameters);
                }
            }
        };
        keyButton.setOnClickListener(keyClick);
        typefaceButton.setOnClickListener(typefaceClick);
        finishButton.setOnClickListener(finishClick);
        colorButton.setOnClickListener(colorClick);
        settingButton.setOnClickListener(settingClick);
        keyImage.setOnClickListener(keyClick);
        typefaceImage.setOnClickListener(typefaceClick);
        finishImage.setOnClickListener(finishClick);
        colorImage.setOnClickListener(colorClick);
        settingImage.setOnClickListener(settingClick);
        // Starts at full screen size. onSizeChanged later replaces these params once the keyboard
        // changes the view height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(getContext()), DisplayUtil.getScreenHeight(getContext()));
        editLayout.setLayoutParams(params);

        iniColor();
        iniFont();
        iniSetting();
        // With click effects on, the keyboard icon starts selected to match the initial keyboard
        // mode.
        if (InstaTextView.isEditButtonClickEffect())
            imageSelect(keyImage);
        if (InstaTextView.getEditSelectRectVisibility() == View.GONE)
            setSelectRectVisibility(View.GONE);
        addView(rootLayout);
    }

    /**
     * Returns to a state with no mode active: every panel is hidden, every button is deselected
     * and the keyboard is dismissed. Callers then enable exactly one mode.
     */
    private void invalidViews() {
        fontList.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        settingLayout.setVisibility(View.GONE);
        keyButton.setSelected(false);
        typefaceButton.setSelected(false);
        colorButton.setSelected(false);
        settingButton.setSelected(false);
        finishImage.setSelected(false);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏键盘
        showInputFlag = false;
    }

    private void setSelectRectVisibility(int visibility) {
        rootLayout.findViewById(R.id.image_key_select).setVisibility(visibility);
        rootLayout.findViewById(R.id.image_typeface_select).setVisibility(visibility);
        rootLayout.findViewById(R.id.image_color_select).setVisibility(visibility);
        rootLayout.findViewById(R.id.image_setting_select).setVisibility(visibility);
    }

    /**
     * Defers the visibility change to the handler's queue instead of applying it during the
     * current pass.
     */
    private void showView(final View view) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing until setInstaTextView has been called. Otherwise it notifies the host that
     * editing finished and then cancels the edit.
     */
    public void cancelEdit() {
        if (instaTextView != null) {
            instaTextView.callFinishEditText();
            instaTextView.cancelEdit();
        }
    }

    /**
     * Starts from the platform's config_showNavigationBar resource. The system property
     * qemu.hw.mainkeys then overrides it: "1" means hardware keys and no bar, and "0" forces a
     * bar. Any other value, or a reflection failure, keeps the resource value.
     */
    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = mcontext.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;

    }

    /**
     * A null drawer is ignored. Otherwise the drawer is bound before iniData, which reads it.
     * invalidViews runs before the keyboard is shown, so showInputFlag ends up true.
     */
    public void editText(TextDrawer textDrawer) {
        if (textDrawer == null)
            return;
        editText.setTextDrawer(textDrawer);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        invalidViews();
        imm.showSoftInput(editText, 0); // 显示软件盘
        showInputFlag = true;
        // keyButton is selected and keyImage is passed to imageSelect.
        keyButton.setSelected(true);
        imageSelect(keyImage);
        iniData();
        if (!editText.isShowCaretFlag())
            editText.setShowCaretFlag(true);
        // Copies the drawer's shadow setting onto the editor's paint so the text being edited
        // shows the same shadow.
        editText.setPaintShadowLayer(textDrawer.getPaintShadowLayer());
        invalidate();
    }

    /**
     * Unbinds the drawer from the editor first, then hides the keyboard and panels, and only then
     * hands the drawer to the host if one is set.
     */
    public void finishEditText(TextDrawer textDrawer) {
        editText.setTextDrawer(null);
        invalidViews();
        if (instaTextView != null) {
            instaTextView.finishEditText(textDrawer);
            instaTextView.callFinishEditText();
        }
    }

    /**
     * Real display height minus usable height gives the navigation bar height. For example, 1920
     * real minus 1794 usable is 126 px. If getDpi fails it returns 0, and the result is negative.
     */
    public int getBottomStatusHeight() {
        return getDpi() - getScreenHeight();
    }

    /**
     * Despite its name, returns the real display height in pixels, including system bars.
     * Display.getRealMetrics is called through reflection, and 0 is returned if that fails.
     */
    public int getDpi() {
        int dpi = 0;
        WindowManager windowManager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    public InstaTextView getInstaTextView() {
        return instaTextView;
    }

    /**
     * getMetrics reports the usable height, which excludes areas such as the navigation bar. This
     * is the counterpart to getDpi.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) mcontext.getSystemService(mcontext.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels; // 屏幕高px
    }

    public void loadImage() {
        settingView.loadImage();
    }

    /**
     * Worked case: the first size is 1800, so topViewHeight is 1800. When the keyboard opens and h
     * is 1000, the posted pass sets editLayout to 1000 and listLayout to 800, so panels fill the
     * space the keyboard used. When h returns to 1800 after the first pass while the view is
     * visible, the difference is 0 and editing is cancelled.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {

        if (topViewHeight == 0)
            topViewHeight = h;
        // Posted so that the layout changes run after the current layout pass. The check runs
        // then, so invalidViews clearing showInputFlag in the meantime skips the work.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (imm != null && showInputFlag && imm.isActive()) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
                    editLayout.setLayoutParams(params);

                    final int height = topViewHeight - h;
                    // This does not return, so listLayout is still given the computed height
                    // afterwards.
                    if (onCreateFlag && getVisibility() == VISIBLE && height == 0)
                        cancelEdit();
                    if (!onCreateFlag)
                        onCreateFlag = true;
                    params = new LinearLayout.LayoutParams(w, height);
                    // With a navigation bar, its height is also removed from the panel area.
                    if (checkDeviceHasNavigationBar())
                        params.height = height - getBottomStatusHeight();
                    listLayout.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Always returns true, so touches are consumed here and do not reach views behind the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    /**
     * The drawable must be a BitmapDrawable or null. Its bitmap is recycled and then detached, so
     * the ImageView no longer draws a recycled bitmap. A collection is then requested.
     */
    public void releaseImage(ImageView imageView) {
        if (imageView != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
                    .getDrawable();
            if (bitmapDrawable != null) {
                imageView.setBackgroundResource(0);
                bitmapDrawable.setCallback(null);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                imageView.setImageBitmap(null);
            }
            System.gc();

        }
    }

    public void setInstaTextView(InstaTextView instaTextView) {
        this.instaTextView = instaTextView;
    }

    /**
     * VISIBLE reloads the images and INVISIBLE frees them. GONE changes visibility only and
     * neither loads nor releases anything.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            editText.loadImage();
            loadImage();
        } else if (visibility == INVISIBLE) {
            editText.dispose();
            settingView.releaseImage();
            keyImage.releaseImage();
            typefaceImage.releaseImage();
            colorImage.releaseImage();
            settingImage.releaseImage();
            finishImage.releaseImage();
        }
    }


}
