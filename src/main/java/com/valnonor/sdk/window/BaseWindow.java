/*
 * Builds a slide-in panel that is added straight to the WindowManager instead of being hosted by
 * an activity. The constructor reads the screen orientation once and then runs a fixed sequence.
 * It inflates the subclass layout into a FrameLayout wrapper, adds that wrapper to the window
 * manager and sizes its first child, wires the back and container taps, registers the window with
 * UConstants, lets the subclass fill its content, and then plays the entry slide. In portrait the
 * panel is a 500dp strip pinned to the bottom. In landscape it is a 360dp column at the left edge.
 * closeWindow plays the reverse slide, and its animation listener removes the view, unregisters it
 * from UConstants and notifies the WindowCloseListener.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.DisplayUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.UConstants;

/**
 * initializeContent runs inside this constructor, before any subclass field initializers, so a
 * subclass field given an explicit initializer would be reset after initializeContent has assigned
 * it.
 */
public abstract class BaseWindow {
    /**
     * Both sizes are in dp and go through DisplayUtils.dpToPx; each one serves both as the panel
     * size and as the slide distance for its orientation.
     */
    public final int DEFAULT_LANDSCAPE_WIDTH = 360;
    public final int DEFAULT_PORTRAIT_HEIGHT = 500;
    public Context context;
    public WindowManager windowManager;
    public View rootView;

    /**
     * Captured once in the constructor; a later rotation does not update it, so size and animation
     * keep following the original orientation.
     */
    public boolean isPortraitMode;
    public WindowCloseListener windowCloseListener;
    /**
     * Epoch milliseconds of the last accepted click; starting at 0 means the first click is always
     * accepted.
     */
    public long lastClickTime = 0;

    public BaseWindow(Context context) {
        this.context = context;
        this.isPortraitMode = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        performInitialization();
    }

    /**
     * Order matters: rootView must exist before setupWindowManager adds it and before the listener
     * lookups run, and the window is registered before the subclass content and the animation
     * start.
     */
    private final void performInitialization() {
        initializeLayout();
        setupWindowManager();
        setupEventListeners();
        UConstants.addWindow(this);
        initializeContent();
        showWithAnimation();
    }

    /**
     * Each lookup is wrapped in its own try block so that a layout lacking either id, or a failing
     * lookup, does not abort construction. Giving ll_window a no-op listener makes the panel
     * clickable, so taps on it are consumed there instead of reaching the root's dismiss-all
     * listener.
     */
    private void setupEventListeners() {
        try {
            View backBtn = findViewById("iv_back");
            if (backBtn != null) backBtn.setOnClickListener(new BackButtonClickListener(this));
        } catch (Exception e) {}
        try {
            View container = findViewById("ll_window");
            if (container != null) container.setOnClickListener(new WindowContainerClickListener(this));
        } catch (Exception e) {}
    }

    @Deprecated
    public <V extends View> V getViewByName(String name) { return findViewById(name); }

    @Deprecated
    public BaseWindow setCloseListener(WindowCloseListener listener) { return setWindowCloseListener(listener); }

    @Deprecated
    public void setClickListeners(View.OnClickListener listener, String... ids) { setOnClickListener(listener, ids); }

    @Deprecated
    public void adjustSize(ViewGroup.LayoutParams params) { adjustWindowSize(params); }

    @Deprecated
    public void showMessage(CharSequence text) { showToast(text); }

    @Deprecated
    public void setViewText(String id, CharSequence text) { setTextViewText(id, text); }

    @Deprecated
    public boolean isRapidClick() { return isFastClick(); }

    @Deprecated
    public void dismissWindow() { closeWindow(); }

    @Deprecated
    public String getWindowLayoutName() { return getLayoutName(); }

    @Deprecated
    public View getRootViewAlias() { return getRootView(); }

    @Deprecated
    public void dismissKeyboard() { hideSoftKeyboard(); }

    @Deprecated
    public void reinitializeContent() { initializeContent(); }

    @Deprecated
    public void reinitializeLayout() { initializeLayout(); }

    @Deprecated
    public void detachWindow() { removeWindow(); }

    @Deprecated
    public void reattachWindowManager() { setupWindowManager(); }

    @Deprecated
    public void replayShowAnimation() { showWithAnimation(); }

    @Deprecated
    public String layoutName() { return getLayoutName(); }

    @Deprecated
    public void initContent() { initializeContent(); }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public BaseWindow setWindowCloseListener(WindowCloseListener listener) {
        this.windowCloseListener = listener;
        return this;
    }

    /**
     * A no-argument WindowManager.LayoutParams defaults to MATCH_PARENT in both directions, so the
     * wrapper covers the window and only its first child is resized. FLAG_NOT_TOUCH_MODAL lets
     * touches outside this window pass to the windows behind it.
     */
    public void setupWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManager.addView(rootView, params);
        ((FrameLayout.LayoutParams) ((FrameLayout) rootView).getChildAt(0).getLayoutParams()).gravity = Gravity.BOTTOM;
        adjustWindowSize(((FrameLayout) rootView).getChildAt(0).getLayoutParams());
    }

    /**
     * Mutates the given params in place. Portrait gives a full-width strip 500dp tall, which the
     * BOTTOM gravity pins to the bottom. Landscape gives a full-height column 360dp wide, which
     * sits at the left edge because no horizontal gravity is set.
     */
    public void adjustWindowSize(ViewGroup.LayoutParams params) {
        if (isPortraitMode) {
            params.height = DisplayUtils.dpToPx(context, DEFAULT_PORTRAIT_HEIGHT);
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.width = DisplayUtils.dpToPx(context, DEFAULT_LANDSCAPE_WIDTH);
        }
    }

    public void closeWindow() {
        // Clearing the root listener stops a tap outside the panel during the 300 ms exit from
        // triggering removeAllWindows.
        getRootView().setOnClickListener(null);
        TranslateAnimation animation;
        if (isPortraitMode) {
            float distance = DisplayUtils.dpToPx(context, DEFAULT_PORTRAIT_HEIGHT);
            // Portrait slides the panel down by its own height; landscape slides it left by its
            // width, reversing showWithAnimation.
            animation = new TranslateAnimation(0, 0, 0, distance);
        } else {
            float distance = DisplayUtils.dpToPx(context, DEFAULT_LANDSCAPE_WIDTH);
            animation = new TranslateAnimation(0, -distance, 0, 0);
        }
        animation.setDuration(300);
        animation.setFillEnabled(true);
        // fillAfter keeps the panel at its off-screen end position until onAnimationEnd removes
        // the view, which avoids a flash back into place.
        animation.setFillAfter(true);
        ((FrameLayout) rootView).getChildAt(0).startAnimation(animation);
        // The animation only starts on a later draw pass on the UI thread, so this listener is in
        // place before onAnimationEnd can fire.
        animation.setAnimationListener(new WindowCloseAnimationListener(this));
    }

    public View getRootView() { return rootView; }

    public void hideKeyboard() {
        hideSoftKeyboard();
    }

    /**
     * Hides any input method bound to this panel's window token; it does nothing if the service is
     * unavailable.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * Name of a layout resource, resolved at runtime by MResource. It is called during
     * construction, so it must not depend on subclass fields.
     */
    public abstract String getLayoutName();

    /**
     * With attachToRoot set to true, inflate returns the new FrameLayout parent rather than the
     * layout's own root. rootView is therefore always a FrameLayout whose child 0 is the panel,
     * which the casts in setupWindowManager and closeWindow rely on.
     */
    public void initializeLayout() {
        rootView = LayoutInflater.from(context).inflate(
            MResource.getLayoutId(context, getLayoutName()),
            new FrameLayout(context),
            true
        );
        // A tap on the wrapper outside the panel closes every registered window through
        // UConstants.removeAllWindows, not just this one.
        rootView.setOnClickListener(new RootViewClickListener(this));
    }

    /**
     * This is a one-second debounce. For example, a click at 5000 ms is accepted and stored. A
     * click at 5600 ms gives 600 < 1000, so it returns true and leaves the stored time alone. A
     * click at 6100 ms gives 1100, so it is accepted and stored. Rejected clicks never extend the
     * window.
     */
    public boolean isFastClick() {
        long now = System.currentTimeMillis();
        Logger.msg("currentTime: " + now + "\tlastClickTime: " + lastClickTime);
        if (now - lastClickTime < 1000) return true;
        lastClickTime = now;
        return false;
    }

    /**
     * This detaches the panel at once, with no animation, no UConstants.removeWindow call and no
     * close-listener notification.
     */
    public void removeWindow() {
        windowManager.removeView(getRootView());
        windowManager = null;
    }

    /**
     * Every id must resolve to a view; if a lookup returns null, the call throws
     * NullPointerException.
     */
    public void setOnClickListener(View.OnClickListener listener, String... ids) {
        for (String id : ids) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * The id is resolved by name at runtime. The generic result is an unchecked cast, so a wrong
     * target type shows up as a ClassCastException where the caller assigns it.
     */
    public <V extends View> V findViewById(String name) {
        return rootView.findViewById(MResource.getViewId(getRootView().getContext(), name));
    }

    /**
     * This throws if the view is missing or is not a TextView; setTextContent below skips a null
     * view instead.
     */
    public void setTextViewText(String viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    public void setTextContent(String id, String content) {
        TextView tv = findViewById(id);
        if (tv != null) tv.setText(content);
    }

    /**
     * Null or empty text is dropped, so callers can pass server messages without checking them
     * first.
     */
    public void showToast(CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * This mirrors closeWindow: portrait rises from 500dp below its place and landscape enters
     * from 360dp to the left, over the same 300 ms.
     */
    public void showWithAnimation() {
        TranslateAnimation animation;
        if (isPortraitMode) {
            float distance = DisplayUtils.dpToPx(context, DEFAULT_PORTRAIT_HEIGHT);
            animation = new TranslateAnimation(0, 0, distance, 0);
        } else {
            float distance = DisplayUtils.dpToPx(context, DEFAULT_LANDSCAPE_WIDTH);
            animation = new TranslateAnimation(-distance, 0, 0, 0);
        }
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        ((ViewGroup) rootView).getChildAt(0).startAnimation(animation);
    }

    /**
     * Called once from the constructor, after the window has been added and registered; subclasses
     * look up their views and start loads here.
     */
    public abstract void initializeContent();

    /**
     * Invoked after the close animation has removed the view and the window has been unregistered.
     */
    public interface WindowCloseListener {
        void onWindowClosed();
    }

    /**
     * Closes only this window, with the animated exit.
     */
    class BackButtonClickListener implements View.OnClickListener {
        private final BaseWindow baseWindow;
        public BackButtonClickListener(BaseWindow window) { this.baseWindow = window; }
        @Override public void onClick(View v) { baseWindow.closeWindow(); }
    }

    class WindowContainerClickListener implements View.OnClickListener {
        private final BaseWindow baseWindow;
        public WindowContainerClickListener(BaseWindow window) { this.baseWindow = window; }
        @Override public void onClick(View v) {}
    }

    /**
     * Bound to the wrapper in initializeLayout and detached again in closeWindow.
     */
    class RootViewClickListener implements View.OnClickListener {
        private final BaseWindow baseWindow;
        public RootViewClickListener(BaseWindow window) { this.baseWindow = window; }
        @Override public void onClick(View v) { UConstants.removeAllWindows(); }
    }

    class WindowCloseAnimationListener implements Animation.AnimationListener {
        private final BaseWindow baseWindow;
        public WindowCloseAnimationListener(BaseWindow window) { this.baseWindow = window; }

        @Override
        public void onAnimationStart(Animation animation) {}

        /**
         * The view is removed first, then the reference is cleared and the window unregistered,
         * and the listener runs last, so the listener sees this window already gone.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            baseWindow.windowManager.removeView(baseWindow.getRootView());
            baseWindow.windowManager = null;
            UConstants.removeWindow();
            if (baseWindow.windowCloseListener != null) {
                baseWindow.windowCloseListener.onWindowClosed();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    }

    /**
     * Only clears windowManager and notifies the close listener; it neither removes the view nor
     * calls UConstants.
     */
    class WindowCloseCallback implements Runnable {
        private BaseWindow window;
        public WindowCloseCallback(BaseWindow window) { this.window = window; }
        @Override
        public void run() {
            window.windowManager = null;
            if (window.windowCloseListener != null) window.windowCloseListener.onWindowClosed();
        }
    }

    /**
     * Same animated close as the back button.
     */
    class CloseButtonClickListener implements View.OnClickListener {
        private BaseWindow window;
        public CloseButtonClickListener(BaseWindow window) { this.window = window; }
        @Override
        public void onClick(View v) { window.closeWindow(); }
    }
}
