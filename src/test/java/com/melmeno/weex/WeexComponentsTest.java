/*
 * Tests the Weex image, progressbar and mask components that a WeexActivity page creates through
 * createComponent. Image tests serve PNGs from MockWebServer or local files and poll the Fresco
 * drawee hierarchy until each image shows either a picture or its failure layer. The progressbar
 * test reads the progress and the tint from the Android ProgressBar. The mask test checks popup
 * attachment, margins and the visiblechanged events the instance records.
 */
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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.melmeno.weex.adapter.FrescoImageView;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class WeexComponentsTest {

    /**
     * Every call builds and sets up a new activity, so each test works on its own page.
     */
    private static WXSDKInstance page() {
        return Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get().getWXSDKInstance();
    }

    /**
     * Pairs up alternating key and value arguments in order; keys must be Strings, and an odd
     * count throws on kv[i + 1].
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Encodes a 4x4 RGB image with ImageIO on the JVM, so tests need no image resource.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Index of the failure layer within the FadeDrawable, passed to isLayerOn.
     */
    private static final int FAILURE = 5;

    private static GenericDraweeHierarchy hierarchy(WXComponent image) {
        return ((FrescoImageView) image.getHostView()).getHierarchy();
    }

    private static FadeDrawable layers(WXComponent image) {
        // The top-level drawable's current child is the FadeDrawable that holds the placeholder,
        // image and failure layers.
        return (FadeDrawable) hierarchy(image).getTopLevelDrawable().getCurrent();
    }

    /** Waits until every image has its picture or its failure placeholder on the main thread. */
    private static void awaitLoaded(WXComponent... images) throws InterruptedException {
        // Polls up to 250 times with a 20 ms sleep, about 5 seconds. On timeout it returns quietly
        // and leaves the failure to the caller's assertions.
        for (int i = 0; i < 250; i++) {
            // Fresco delivers its results by posting to the main thread, so the looper must run
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = true;
            for (WXComponent image : images) {
                // The &= keeps done true only if every image has finished; a single pending image
                // triggers another round.
                done &= hierarchy(image).hasImage() || layers(image).isLayerOn(FAILURE);
            }
            if (done) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void imageShowsHttpAndFileSrcAndPlaceholderOnFailure() throws Exception {
        WXSDKInstance instance = page();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths ending in ".png" get a freshly encoded PNG and anything else gets 404,
                // which drives the "/gone" image to its failure layer.
                try {
                    return request.getPath().endsWith(".png")
                            ? new MockResponse().setBody(new Buffer().write(png())) : new MockResponse().setResponseCode(404);
                } catch (Exception e) {
                    // dispatch cannot throw checked exceptions, so a failure in png() is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local.png");
        Files.write(file.toPath(), png());
        try {
            WXComponent a = instance.createComponent("image", null, map("src", server.url("/a.png").toString()));
            WXComponent b = instance.createComponent("image", null, map("src", server.url("/b.png").toString()));
            WXComponent local = instance.createComponent("image", null, map("src", Uri.fromFile(file).toString()));
            WXComponent missing = instance.createComponent("image", null, map("src", server.url("/gone").toString()));
            awaitLoaded(a, b, local, missing);
            for (WXComponent image : new WXComponent[]{a, b, local}) {
                assertTrue(hierarchy(image).hasImage());
                assertFalse(layers(image).isLayerOn(FAILURE));
            }
            assertFalse(hierarchy(missing).hasImage());
            assertTrue(layers(missing).isLayerOn(FAILURE));
            // Three requests come from a, b and missing; the file: URI is read locally and never
            // reaches the server.
            assertEquals(3, server.getRequestCount());
            // With no border radius set, the image has no rounding params at all.
            assertNull(hierarchy(a).getRoundingParams());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void imageRoundsCornersByBorderRadius() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "round.png");
        Files.write(file.toPath(), png());
        WXComponent image = page().createComponent("image", null,
                map("borderTopLeftRadius", "8", "src", Uri.fromFile(file).toString()));
        FrescoImageView view = (FrescoImageView) image.getHostView();
        assertEquals("8", view.getTag(R.id.border_radius));
        // a property other than a radius leaves the tag alone, so the loaded image is still rounded
        image.updateProperties(map("resize", "cover"));
        awaitLoaded(image);
        assertTrue(view.getHierarchy().hasImage());
        assertEquals(8f, view.getHierarchy().getRoundingParams().getCornersRadii()[0], 0f);
    }

    private static ColorFilter tint(ProgressBar view) {
        // The tint sits on the progress layer of the bar's LayerDrawable, not on the whole
        // drawable.
        return ((LayerDrawable) view.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getColorFilter();
    }

    @Test
    public void progressBarShowsPercentModeAndColor() {
        // Progress is a fraction, so 0.25 shows as 25; "#f00" is short hex for red.
        WXComponent bar = page().createComponent("progressbar", null, map("color", "#f00", "progress", 0.25));
        ProgressBar view = (ProgressBar) bar.getHostView();
        assertFalse(view.isIndeterminate());
        assertEquals(25, view.getProgress());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), tint(view));

        bar.updateProperties(map("indeterminate", "true"));
        assertTrue(view.isIndeterminate());
        // In indeterminate mode the spinner drawable carries the same SRC_IN red tint.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), view.getIndeterminateDrawable().getColorFilter());
        // a later progress leaves the spinner, shows the colour set meanwhile and is kept in 0..100
        bar.updateProperties(map("color", "#0f0"));
        // A string "1.5" becomes 150 and is clamped to 100.
        bar.updateProperties(map("progress", "1.5"));
        assertFalse(view.isIndeterminate());
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), tint(view));
        assertEquals(100, view.getProgress());
        // A numeric -0.3 becomes -30 and is clamped to 0, so both strings and numbers are
        // accepted.
        bar.updateProperties(map("progress", -0.3));
        assertEquals(0, view.getProgress());

        // a colour that does not parse falls back to blue
        bar.updateProperties(map("color", "not-a-colour", "progress", 0.5));
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), tint(view));
    }

    @Test
    public void maskShowsAsPopupAndReportsVisibility() {
        WXSDKInstance instance = page();
        // Here the position values go in the second map argument, not in the third as for the
        // images.
        WXComponent mask = instance.createComponent("mask",
                map("left", 10, "marginLeft", "5px", "top", 3.7, "marginRight", 2), null);
        // The popup is shown through the main looper, so it is idled before the window attachment
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View host = mask.getHostView();
        assertTrue(host.isAttachedToWindow());
        List<Object[]> events = instance.getFiredEvents();
        // Each recorded event is an array of component ref, event type and parameter map.
        assertEquals("visiblechanged", events.get(0)[1]);
        assertEquals(Collections.singletonMap("visible", true), events.get(0)[2]);

        mask.setLayout(300, 400, 0, 0, 0, 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) host.getLayoutParams();
        assertEquals(300, params.width);
        // leftMargin 15 is the left 10 plus the marginLeft "5px" value of 5.
        assertEquals(15, params.leftMargin);
        // A top of 3.7 truncates to 3.
        assertEquals(3, params.topMargin);
        assertEquals(2, params.rightMargin);
        assertEquals(0, params.bottomMargin);

        // Removing the component dismisses the popup, and that in turn fires visiblechanged with
        // false for the mask's ref.
        instance.removeComponent(mask);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.isAttachedToWindow());
        Object[] last = events.get(events.size() - 1);
        assertEquals(mask.getRef(), last[0]);
        assertEquals(Collections.singletonMap("visible", false), last[2]);
    }
}
