/*
 * Creates the scanner component by its registered name in a Robolectric-built activity, feeds
 * decoded QR results through its ZXing host view, and checks the "scan" events the instance
 * records. With autoStop set, only the first result is fired. Without it, each result is fired,
 * and an empty code is reported as failed.
 */
package com.alibaba.emas.xcomponent.weex.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The scanner component, created by its registered name; results come from its camera view. */
@RunWith(RobolectricTestRunner.class)
public class WXQRCodeScannerComponentTest {
    private final WeexActivity activity = Robolectric.buildActivity(WeexActivity.class).setup().get();
    private final WXSDKInstance instance = activity.getWXSDKInstance();

    private static void decoded(WXComponent scanner, String text) {
        ((ZXingScannerView) scanner.getHostView())
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // Idling the main looper for a simulated second lets any work that barcodeResult posted or
        // delayed run before the test looks at the fired events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Map<?, ?> lastScan() {
        List<Object[]> events = instance.getFiredEvents();
        // Each fired event is an array whose second element is the event name and whose third is
        // the payload map.
        Object[] event = events.get(events.size() - 1);
        assertEquals("scan", event[1]);
        return (Map<?, ?>) event[2];
    }

    @Test
    public void decodedCodeFiresScanAndAutoStopPassesOnlyTheFirst() {
        WXComponent scanner = instance.createComponent("scanner", null,
                Collections.<String, Object>singletonMap("autoStop", "true"));
        decoded(scanner, "ORDER-42");
        assertEquals("success", lastScan().get("result"));
        assertEquals("ORDER-42", ((Map<?, ?>) lastScan().get("data")).get("code"));

        decoded(scanner, "ORDER-43");
        // The count is still one: with autoStop, the second decoded code fires no event.
        assertEquals(1, instance.getFiredEvents().size());
    }

    @Test
    public void withoutAutoStopEveryResultFiresAndEmptyOneFails() {
        WXComponent scanner = instance.createComponent("scanner", null, null);
        decoded(scanner, "A");
        decoded(scanner, "");
        assertEquals(2, instance.getFiredEvents().size());
        assertEquals("failed", lastScan().get("result"));
    }
}
