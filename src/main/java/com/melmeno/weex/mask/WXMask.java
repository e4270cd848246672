/*
 * Container component that shows its children in a full-screen PopupWindow over the activity's
 * decor view, just below the status bar, rather than in its parent's view tree. Creating the host
 * view shows the popup, fires visiblechanged with true and registers a global layout listener on
 * the decor view. That listener, plus one delayed run, calls detectWindowFrameAndUpdate, which
 * measures the visible display frame and posts a changed size back through the bridge as the
 * component's width and height styles. removeVirtualComponent dismisses the popup, which fires
 * visiblechanged with false, and drops the listener; setHostLayoutParams places the host from
 * style edges plus margins.
 */
package com.melmeno.weex.mask;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.dom.CSSShorthand;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * mask component class to show mask like a popupwindow
 *
 */
public class WXMask extends WXVContainer {

    /**
     * Edge selectors for getEdgeMargin; any other value yields a margin of 0.
     */
    private static final int LEFT = 0;

    private static final int RIGHT = 1;

    private static final int TOP = 2;

    private static final int BOTTOM = 3;

    /**
     * Kept so the same listener instance can be removed from the decor view in
     * removeVirtualComponent.
     */
    private MaskGlobalLayoutObserver mObserver;

    /**
     * Pixel size the visible frame is compared with; initLastSize resets it to the screen size at
     * the start of every check, so the comparison is against the screen rather than the last size
     * sent.
     */
    private int lastWidth = 0;

    private int lastHeight = 0;

    /**
     * Stays null when the component context is not an Activity, which makes frame detection return
     * early.
     */
    private View mDecorView;

    public WXMask(WXSDKInstance instance, WXVContainer parent,
                  BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    private WXMaskView mContainerView;

    private PopupWindow mPopupWindow;

    @Override
    protected View initComponentHostView(Context context) {

        // The mask view becomes the popup's content, so the children are laid out inside the popup
        // window.
        mContainerView = new WXMaskView(context);

        mPopupWindow = new PopupWindow(context);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // setAttachedInDecor exists only from API 22, hence the version guard.
            mPopupWindow.setAttachedInDecor(true);
        }


        mPopupWindow.setContentView(mContainerView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // The soft keyboard neither resizes nor pans the popup; size changes are instead picked up
        // from the decor view's visible frame.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mPopupWindow.setFocusable(true);

        // Every dismissal, whether from removeVirtualComponent or from the window itself, reports
        // visible as false.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fireVisibleChangedEvent(false);
            }
        });

        // Identifier 0 means the platform dimen was not found, and the vertical offset then falls
        // back to 0.
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        int statusBarHeight = statusBarHeightId > 0 ? context.getResources().getDimensionPixelSize(statusBarHeightId)
                : 0;

        // The context is cast to Activity here without a check; with a 63 px status bar the
        // popup's top edge sits at y = 63.
        mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
                Gravity.START | Gravity.TOP, 0, statusBarHeight);

        fireVisibleChangedEvent(true);

        // Only an Activity context gives a decor view to watch; otherwise no listener is
        // registered.
        if (getContext() != null
                && getContext() instanceof Activity) {
            mDecorView = ((Activity)getContext()).getWindow().getDecorView();
            if (mDecorView != null) {
                mObserver = new MaskGlobalLayoutObserver();
                mDecorView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(mObserver);
            }
        }

        // One frame (16 ms) later the frame is measured once, even if no global layout pass
        // follows.
        mContainerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                detectWindowFrameAndUpdate();
            }
        }, 16);

        return mContainerView;
    }

    private class MaskGlobalLayoutObserver  implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            detectWindowFrameAndUpdate();
        }
    }

    @Override
    public boolean isVirtualComponent() {
        return true;
    }

    /**
     * Example: a 1080x2340 screen with a 63 px status bar gives a baseline of 1080x2277; if the
     * keyboard shrinks the visible frame to 1080x1400, the API is above 21 and fullscreen is not
     * false, then width 1080 and height 1400 are posted.
     */
    private void detectWindowFrameAndUpdate() {

        // Must run before the comparison, because it rebuilds the baseline from the current screen
        // metrics.
        initLastSize();

        if (mDecorView == null) {
            return;
        }

        Rect rect = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(rect);
        final int visibleHeight = rect.height();
        final int visibleWidth = rect.width();

        // ignore if the visible frame size is unchanged
        if (lastHeight == visibleHeight && lastWidth == visibleWidth) {
            WXLogUtils.w("WXMask", "Frame not changed");
            return;
        }

        // On API 21 and below nothing is sent, even when the frame changed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        //ignore if mask is not full screen
        if (!isFullScreen()) {
            WXLogUtils.w("Mask", "Mask is not fullscreen");
            return;
        }

        // Stored, but the next call replaces it again through initLastSize.
        lastWidth = visibleWidth;
        lastHeight = visibleHeight;

        // The style updates run on the bridge's thread, using the final locals captured here.
        WXBridgeManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                WXBridgeManager.getInstance().setStyleWidth(getInstanceId(), getRef(), visibleWidth);
                WXBridgeManager.getInstance().setStyleHeight(getInstanceId(), getRef(), visibleHeight);
            }
        });
    }

    /**
     * check whether mask is fullscreen
     *
     * @return is fullscreen
     */
    private boolean isFullScreen() {
        // A missing or null attribute gives true, as does any exception thrown while reading it.
        try {
            if (getAttrs() != null && getAttrs().get("fullscreen") != null) {
                return WXUtils.getBoolean(getAttrs().get("fullscreen"), true);
            }
        } catch (Throwable e) {
        }
        return true;
    }

    /**
     * Starts from WXViewUtils' screen size, then replaces it with the resources' display metrics
     * when they are available; an early return leaves the previous values in place.
     */
    private void initLastSize() {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(getInstanceId());
        if (instance == null) {
            return;
        }

        Context context = instance.getUIContext();
        if (context == null) {
            return;
        }

        int h = WXViewUtils.getScreenHeight(context);
        int w = WXViewUtils.getScreenWidth(context);

        Resources resources = context.getResources();
        if (resources != null) {
            w = resources.getDisplayMetrics().widthPixels;
            h = resources.getDisplayMetrics().heightPixels;
        }

        // The status bar height is subtracted only above API 21 and only when the environment
        // holds an application.
        if (WXEnvironment.getApplication() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Application application = WXEnvironment.getApplication();
            int statusBarHeightId = application.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                h = h - application.getResources().getDimensionPixelSize(statusBarHeightId);
            }
        }

        lastWidth = w;
        lastHeight = h;
    }

    @Override
    public void removeVirtualComponent() {
        // dismiss triggers the dismiss listener and with it visiblechanged false.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        if (mDecorView != null) {
            // removeOnGlobalLayoutListener exists only from API 16, so below that the listener
            // stays registered while the reference is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mObserver);
            }
            mObserver = null;
        }
    }


    private void fireVisibleChangedEvent(boolean visible) {
        // Event detail holds one entry, for example {visible: false}.
        Map<String, Object> detail = new HashMap<>(1);
        detail.put("visible", visible);
        fireEvent("visiblechanged", detail);
    }

    /**
     * The layout's edge arguments are ignored; each margin comes from the style edge plus the CSS
     * margin, applied to getHostView().
     */
    @Override
    protected void setHostLayoutParams(View host, int width, int height, int left, int right, int top,
                                       int bottom) {

        int leftMargin = getEdgeMargin(LEFT);

        int rightMargin = getEdgeMargin(RIGHT);

        int topMargin = getEdgeMargin(TOP);

        int bottomMargin = getEdgeMargin(BOTTOM);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        getHostView().setLayoutParams(params);
    }

    /**
     * Example: style left 20 with margin-left 10 returns 30; an unknown pos or any exception
     * returns 0.
     */
    private int getEdgeMargin(int pos) {
        try {
            CSSShorthand margin = getMargin();
            WXStyle style = getStyles();
            if (pos == LEFT) {
                // margin
                float leftMargin = margin.get(CSSShorthand.EDGE.LEFT);

                // left
                float left = style.getLeft();

                return add(left, leftMargin);

            } else if (pos == RIGHT) {

                // margin
                float rightMargin = margin.get(CSSShorthand.EDGE.RIGHT);

                // right
                float right = style.getRight();

                return add(right, rightMargin);

            } else if (pos == TOP) {

                // margin
                float topMargin = margin.get(CSSShorthand.EDGE.TOP);

                // top
                float top = style.getTop();

                return add(top, topMargin);

            } else if(pos == BOTTOM){

                // margin
                float bottomMargin = margin.get(CSSShorthand.EDGE.BOTTOM);
                // bottom
                float bottom = style.getBottom();

                return add(bottom, bottomMargin);
            }
        }catch (Throwable e){
        }

        return 0;
    }


    /**
     * NaN operands count as 0 and the sum is truncated toward zero, so 10.7 + 0.6 = 11.3 becomes
     * 11.
     */
    private int add(float v1, float v2){
        float fixed1 = Float.isNaN(v1) ? 0 : v1;
        float fixed2 = Float.isNaN(v2) ? 0 : v2;

        return (int)(fixed1+fixed2);
    }
}
