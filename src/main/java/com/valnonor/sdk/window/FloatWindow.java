/*
 * Keeps one draggable floating icon over the app, added directly to the WindowManager and held as
 * a static singleton. The icon starts hidden and only appears when showFloatWindow is called while
 * UConstants.SHOW_WINDOW is true. A drag moves the window under the finger. On release, the icon
 * snaps half off the nearest side edge, its vertical position is clamped to the screen, and the
 * side is recorded in UConstants.LEFT_WINDOW. A tap hides the icon and opens MainWindow.
 * destroyFloatWindow removes the view and clears the singleton, so the next getInstance call
 * builds a new icon.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.util.DeviceUtils;
import com.valnonor.sdk.util.DisplayUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

public class FloatWindow {
    public static FloatWindow instance;
    public final Context context;
    public WindowManager windowManager;
    /**
     * Shared with the touch listener, which changes x and y and pushes them through
     * updateViewLayout.
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * Screen size is read once at initialisation and is used for both the edge snap and the
     * vertical clamp.
     */
    public int screenWidth;
    public int screenHeight;
    public View rootView;
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initializeFloatWindow attaches it.
     */
    public View.OnTouchListener touchListener = new FloatWindowTouchListener(this);

    public FloatWindow(Context context) {
        this.context = context;
        initializeFloatWindow();
    }

    /**
     * The context from the first call is kept; while an instance exists, later contexts are
     * ignored.
     */
    public static FloatWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatWindow.class) {
                instance = new FloatWindow(context);
            }
        }
        return instance;
    }

    /**
     * The layout params and the window manager must be ready before addView, and the icon is wired
     * only after the view has been inflated.
     */
    public final void initializeFloatWindow() {
        Logger.msg("初始化悬浮窗");
        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
        setupWindowLayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        createFloatView();
        windowManager.addView(rootView, layoutParams);
        setupFloatViewInteraction();
    }

    private void setupWindowLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps the icon from taking key focus from the app.
        // FLAG_LAYOUT_NO_LIMITS lets x go negative or past the screen edge, so the icon can hang
        // half off screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With START|TOP gravity, x and y are offsets from the top-left corner, which the drag and
        // snap maths assume.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Inflated with no parent and left GONE until showFloatWindow is called.
     */
    private void createFloatView() {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(MResource.getIdByName(context, "layout", "valnonor_view_float"), null);
        rootView.setVisibility(View.GONE);
    }

    public final void setupFloatViewInteraction() {
        // Measuring with UNSPECIFIED specs fills in the measured sizes that the drag maths reads.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        ImageView floatIcon = findViewById("iv_float");
        DeviceUtils.loadImageFromUrl(context, UConstants.URL_WINDOW_LOGO, floatIcon);
        // The touch listener returns false, so taps and long presses still reach the click
        // handlers. The long-click handler returns true, so a long press is consumed and does not
        // also count as a click.
        floatIcon.setOnTouchListener(touchListener);
        floatIcon.setOnLongClickListener(new FloatWindowLongClickListener(this));
        floatIcon.setOnClickListener(new FloatWindowClickListener(this));
    }

    public void showFloatWindow() {
        // Does nothing unless the SHOW_WINDOW flag is set.
        if (rootView != null && UConstants.SHOW_WINDOW) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloatWindow() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing instance makes the next getInstance call build and add a new icon.
     */
    public void destroyFloatWindow() {
        windowManager.removeView(rootView);
        rootView = null;
        instance = null;
    }

    public final <V extends View> V findViewById(String id) {
        return rootView.findViewById(MResource.getIdByName(context, "id", id));
    }

    class FloatWindowTouchListener implements View.OnTouchListener {
        private final FloatWindow floatWindow;

        public FloatWindowTouchListener(FloatWindow floatWindow) {
            this.floatWindow = floatWindow;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The side is chosen by the finger position against half the screen width. For
            // example, with a width of 1080, a raw x of 400 is below 540, so the icon snaps left.
            boolean leftSide = (event.getRawX() < (floatWindow.screenWidth / 2));

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Dims the icon to half opacity at rest.
                    v.setAlpha(0.5f);
                    if (leftSide) {
                        // With an icon 120 wide on a 1080 screen, a left snap gives x = -60 and a
                        // right snap gives x = 1080 - 60 = 1020, leaving half the icon visible
                        // either way.
                        floatWindow.layoutParams.x = -(v.getWidth() / 2);
                        UConstants.LEFT_WINDOW = true;
                    } else {
                        floatWindow.layoutParams.x = floatWindow.screenWidth - (v.getWidth() / 2);
                        UConstants.LEFT_WINDOW = false;
                    }
                    // y is clamped to the range 0 to screenHeight minus the icon height. For
                    // example, with a height of 1920, an icon height of 120 and y = 1850, y
                    // becomes 1800.
                    if (floatWindow.layoutParams.y < 0) {
                        floatWindow.layoutParams.y = 0;
                    } else {
                        floatWindow.layoutParams.y = Math.min(
                            (floatWindow.screenHeight - v.getMeasuredHeight()),
                            floatWindow.layoutParams.y
                        );
                    }
                    floatWindow.windowManager.updateViewLayout(floatWindow.rootView, floatWindow.layoutParams);
                    break;
                case MotionEvent.ACTION_MOVE:
                    v.setAlpha(1f);
                    // Centres the icon under the finger: a raw x of 500 with a measured width of
                    // 120 gives x = 440.
                    floatWindow.layoutParams.x = (int) event.getRawX() - (v.getMeasuredWidth() / 2);
                    floatWindow.layoutParams.y = (int) event.getRawY() - (v.getMeasuredHeight() / 2);
                    floatWindow.windowManager.updateViewLayout(floatWindow.rootView, floatWindow.layoutParams);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so click detection still runs.
            return false;
        }
    }

    class FloatWindowLongClickListener implements View.OnLongClickListener {
        private final FloatWindow floatWindow;

        public FloatWindowLongClickListener(FloatWindow floatWindow) {
            this.floatWindow = floatWindow;
        }

        @Override
        public boolean onLongClick(View v) { return true; }
    }

    class FloatWindowClickListener implements View.OnClickListener {
        private final FloatWindow floatWindow;

        public FloatWindowClickListener(FloatWindow floatWindow) {
            this.floatWindow = floatWindow;
        }

        /**
         * If MainWindow construction throws, the error is logged and swallowed, and the icon stays
         * hidden because onClick hides it first.
         */
        private void showMainWindow() {
            try {
                new MainWindow(floatWindow.context);
                Logger.msg("悬浮窗点击，成功显示主界面");
            } catch (Exception e) {
                Logger.msg("显示主界面失败: " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // The icon is hidden before the main window opens, and nothing here shows it again.
            floatWindow.hideFloatWindow();
            showMainWindow();
        }
    }

    @Deprecated
    public static FloatWindow getFloatInstance(Context context) {
        return getInstance(context);
    }

    @Deprecated
    public void showFloat() {
        showFloatWindow();
    }

    @Deprecated
    public void hideFloat() {
        hideFloatWindow();
    }

    @Deprecated
    public void destroyFloat() {
        destroyFloatWindow();
    }

    @Deprecated
    public final void initFloatWindow() {
        initializeFloatWindow();
    }

    @Deprecated
    public final void initFloatInteraction() {
        setupFloatViewInteraction();
    }

    @Deprecated
    public final <V extends View> V getViewByName(String id) {
        return findViewById(id);
    }
}
