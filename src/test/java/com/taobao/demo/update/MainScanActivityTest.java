/*
 * Starts MainScanActivity the way zxing's IntentIntegrator does, without a camera. It hands one
 * decoded QR result to the activity's BarcodeView handler, then checks that the scanner finishes.
 * Its result is checked by parsing it back through IntentIntegrator to the scanned text and
 * format.
 */
package com.taobao.demo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.dorsario.zoina.sale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainScanActivityTest {

    @Test
    public void scannedTextGoesBackToTheCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // initiateScan starts the chosen capture activity for a result, with beep off, and the
        // request is read back from the caller.
        new IntentIntegrator(caller).setCaptureActivity(MainScanActivity.class).setBeepEnabled(false).initiateScan();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(MainScanActivity.class.getName(), request.intent.getComponent().getClassName());

        MainScanActivity scanner = Robolectric.buildActivity(MainScanActivity.class, request.intent).setup().get();
        // The manifest gives the scanner activity the zxing capture theme.
        assertEquals(R.style.zxing_CaptureTheme, caller.getPackageManager()
                .getActivityInfo(request.intent.getComponent(), 0).getThemeResource());
        // a decoded frame, as the camera's decoder thread hands it to the scanner view
        BarcodeView view = scanner.findViewById(R.id.zxing_barcode_surface);
        // resultHandler is a private field of BarcodeView, read by reflection; a library without
        // that field makes this throw NoSuchFieldException.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // A zxing_decode_succeeded message carrying a BarcodeResult is what the view's handler
        // acts on.
        Message.obtain((Handler) handler.get(view), R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result("https://shop.example/o/7", null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // Running the main looper delivers the message and lets the activity set its result and
        // finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(scanner.isFinishing());
        // The request code from the original call is needed for IntentIntegrator to recognise this
        // result as its own.
        IntentResult result = IntentIntegrator.parseActivityResult(request.requestCode,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("https://shop.example/o/7", result.getContents());
        assertEquals("QR_CODE", result.getFormatName());
    }
}
