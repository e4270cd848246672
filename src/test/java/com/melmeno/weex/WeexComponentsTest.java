package com.melmeno.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.drawable.ScalingUtils;
import com.melmeno.weex.adapter.FrescoImageView;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeexComponentsTest {

    private static WXSDKInstance page() {
        return Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get().getWXSDKInstance();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void imageIsFrescoViewKeepingBorderRadiusOnTag() {
        WXComponent image = page().createComponent("image", null, map("borderTopLeftRadius", "8"));
        FrescoImageView view = (FrescoImageView) image.getHostView();
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
        assertEquals(ScalingUtils.ScaleType.FIT_XY, view.getHierarchy().getActualImageScaleType());
        assertEquals("8", view.getTag(R.id.border_radius));
        assertEquals("8", image.getAttrs().get("borderTopLeftRadius"));

        // a property other than a radius leaves the tag alone and still reaches WXImage
        image.updateProperties(map("resize", "cover"));
        assertEquals("8", view.getTag(R.id.border_radius));
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        WXComponent plain = page().createComponent("image", null, map("src", "http://img.example/a.png"));
        assertNull(plain.getHostView().getTag(R.id.border_radius));
        assertEquals("http://img.example/a.png", plain.getAttrs().get("src"));
    }

    private static ColorFilter tint(ProgressBar view) {
        return ((LayerDrawable) view.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getColorFilter();
    }

    @Test
    public void progressBarShowsPercentModeAndColor() {
        WXComponent bar = page().createComponent("progressbar", null, map("color", "#f00", "progress", 0.25));
        ProgressBar view = (ProgressBar) bar.getHostView();
        assertFalse(view.isIndeterminate());
        assertEquals(25, view.getProgress());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), tint(view));

        bar.updateProperties(map("indeterminate", "true"));
        assertTrue(view.isIndeterminate());
        // a later progress leaves the spinner and is kept in 0..100
        bar.updateProperties(map("progress", "1.5"));
        assertFalse(view.isIndeterminate());
        assertEquals(100, view.getProgress());
        bar.updateProperties(map("progress", -0.3));
        assertEquals(0, view.getProgress());

        // a colour that does not parse falls back to blue
        bar.updateProperties(map("color", "not-a-colour", "progress", 0.5));
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), tint(view));
    }

    @Test
    public void maskShowsAsPopupAndReportsVisibility() {
        WXSDKInstance instance = page();
        WXComponent mask = instance.createComponent("mask",
                map("left", 10, "marginLeft", "5px", "top", 3.7, "marginRight", 2), null);
        shadowOf(Looper.getMainLooper()).idle();
        View host = mask.getHostView();
        assertTrue(host.isAttachedToWindow());
        List<Object[]> events = instance.getFiredEvents();
        assertEquals("visiblechanged", events.get(0)[1]);
        assertEquals(Collections.singletonMap("visible", true), events.get(0)[2]);

        mask.setLayout(300, 400, 0, 0, 0, 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) host.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(15, params.leftMargin);
        assertEquals(3, params.topMargin);
        assertEquals(2, params.rightMargin);
        assertEquals(0, params.bottomMargin);

        instance.removeComponent(mask);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isAttachedToWindow());
        Object[] last = events.get(events.size() - 1);
        assertEquals(mask.getRef(), last[0]);
        assertEquals(Collections.singletonMap("visible", false), last[2]);
    }
}
