/*
 * Calls the notificationChecker, qrcode, screenshot and shake Weex modules through a real
 * WeexActivity and checks the callbacks the instance recorded; the data of the last callback is a
 * map. Robolectric shadows supply the device side: the notification switch, granted or denied
 * permissions, a media-store provider that addImage feeds, and an accelerometer whose events the
 * test sends. Each callback array holds the callback id, the data and a flag, which is true for
 * callbacks kept for later events.
 */
package com.alibaba.emas.xcomponent.weex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.alibaba.emas.xcomponent.shakedetector.XShakeDetector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** notificationChecker, qrcode, screenshot and shake, called by their registered names. */
@RunWith(RobolectricTestRunner.class)
public class XComponentModulesTest {
    /**
     * Field initialisers build a fresh activity and instance for each test, since JUnit makes a
     * new test object per method.
     */
    private final WeexActivity activity = Robolectric.buildActivity(WeexActivity.class).setup().get();
    private final WXSDKInstance instance = activity.getWXSDKInstance();

    private Map<?, ?> lastCallback() {
        // Takes the data element of the newest callback, and throws if no callback has fired.
        List<Object[]> callbacks = instance.getJSCallbacks();
        return (Map<?, ?>) callbacks.get(callbacks.size() - 1)[1];
    }

    private void grant(String... permissions) {
        // Grants go to the shadow application, so the modules' permission checks see them.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void notificationCheckerReportsSwitchAndOpensAppSettings() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The switch is reported as the strings "false" and "true", not as booleans.
        shadowOf(manager).setNotificationsEnabled(false);
        instance.callModuleMethod("notificationChecker", "isNotifyOpen", "n1");
        assertEquals("false", lastCallback().get("isOpen"));
        shadowOf(manager).setNotificationsEnabled(true);
        instance.callModuleMethod("notificationChecker", "isNotifyOpen", "n2");
        assertEquals("true", lastCallback().get("isOpen"));

        // goToSetting opens the notification settings page for this app's package.
        instance.callModuleMethod("notificationChecker", "goToSetting");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(activity.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void qrcodeWritesJpegThatDecodesToTheCode() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The long code is 27 + 12 × 11 = 159 characters.
        String longCode = "https://example.com/orders?" + String.join("", java.util.Collections.nCopies(12, "item=12345&"));
        String[] codes = {"https://example.com/a?b=1", longCode};
        // the long code needs more than the 50 px asked for
        String[] widths = {"300", "50"};
        for (int i = 0; i < codes.length; i++) {
            // Each call builds JSON options with the code and width, plus a fresh callback id; the
            // callback data is the path of the written file.
            instance.callModuleMethod("qrcode", "generate", "{\"code\":\"" + codes[i] + "\",\"width\":" + widths[i] + "}", "q" + i);
            assertEquals("success", lastCallback().get("result"));
            File file = new File((String) lastCallback().get("data"));
            assertTrue(file.getName().endsWith(".jpg"));

            // The JPEG is read back and decoded with ZXing. HybridBinarizer thresholds the pixels,
            // so the lossy compression still has to yield the original text.
            BufferedImage image = ImageIO.read(file);
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
            assertEquals(codes[i], new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        }
    }

    @Test
    public void qrcodeGivesErrorForEmptyOrChineseCodeAndRefusedPermission() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty code and a code with Chinese characters both fail with error, and the callback
        // still carries its own id.
        instance.callModuleMethod("qrcode", "generate", "{\"code\":\"\"}", "q1");
        assertEquals("error", lastCallback().get("result"));
        instance.callModuleMethod("qrcode", "generate", "{\"code\":\"订单12\"}", "q2");
        assertEquals("error", lastCallback().get("result"));
        assertEquals("q2", instance.getJSCallbacks().get(instance.getJSCallbacks().size() - 1)[0]);

        // With the permission denied, no callback is sent yet. The answer comes only when the
        // activity receives the result for request code 14001. Here that result is a denial, which
        // produces error with the data "permission denied".
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = instance.getJSCallbacks().size();
        instance.callModuleMethod("qrcode", "generate", "{\"code\":\"abc\"}", "q3");
        assertEquals(before, instance.getJSCallbacks().size());
        activity.onRequestPermissionsResult(14001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error", lastCallback().get("result"));
        assertEquals("permission denied", lastCallback().get("data"));
    }

    /** The media store: the newest image first. */
    public static class Media extends ContentProvider {
        /**
         * Static so addImage can fill it; onCreate clears it when Robolectric sets the provider
         * up, which keeps tests apart.
         */
        public static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows are walked from last added to first, so the newest image comes first. A
            // one-column projection gets only the path; any other projection gets the whole row of
            // path, file name and seconds.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = rows.get(i);
                cursor.addRow(projection.length == 1 ? new Object[]{row[0]} : row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void addImage(String path) {
        // The time is in seconds. The change notice on the external images URI, plus the idle,
        // lets the screenshot observer run and query at once.
        Media.rows.add(new Object[]{path, new File(path).getName(), System.currentTimeMillis() / 1000});
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenshotReportsEachNewScreenshotOnceUntilEndListen() {
        // Registers Media under the media authority that MediaStore URIs use, so the module's
        // queries reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        // Without read permission, startListen fails at once.
        instance.callModuleMethod("screenshot", "startListen", "s1");
        assertEquals("fail", lastCallback().get("status"));

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        instance.callModuleMethod("screenshot", "startListen", "s2");
        // A camera photo sends no callback, while a file under a Screenshots folder is reported as
        // a file URL of its path.
        addImage("/sdcard/DCIM/Camera/IMG_1.jpg");
        assertEquals(1, instance.getJSCallbacks().size());
        addImage("/sdcard/Pictures/Screenshots/Screenshot_2.png");
        assertEquals("file:///sdcard/Pictures/Screenshots/Screenshot_2.png", lastCallback().get("url"));
        // kept alive, so later screenshots reach JS too
        assertEquals(true, instance.getJSCallbacks().get(1)[2]);
        // A repeated change notice with no new row sends nothing, so each screenshot is reported
        // once.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, instance.getJSCallbacks().size());

        // After endListen a new screenshot is ignored.
        instance.callModuleMethod("screenshot", "endListen");
        addImage("/sdcard/Pictures/Screenshots/Screenshot_3.png");
        assertEquals(2, instance.getJSCallbacks().size());
    }

    @Test
    public void shakeCallsBackWhenMostRecentSamplesPassThresholdAndStopUnregisters() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // A shadow accelerometer is added before detection starts, so the module finds a sensor to
        // register on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        instance.callModuleMethod("shake", "startShakeDetect", "k1");

        // timestamps in nanoseconds, 60 ms apart as at SENSOR_DELAY_UI
        float[][] samples = {{0, 0, 9.8f}, {20, 20, 20}, {0, 30, 0}};
        // The sample vectors have lengths 9.8, about 34.6 and 30.
        for (int i = 0; i < samples.length; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, samples[i])
                    .setTimestamp(10_000_000_000L + 60_000_000L * i).build());
            // one calm and one strong sample are half of the window: no shake yet
            assertEquals(i < 2 ? 0 : 1, instance.getJSCallbacks().size());
        }
        // the callback stays alive for later shakes
        assertEquals(true, instance.getJSCallbacks().get(0)[2]);

        instance.callModuleMethod("shake", "stopShakeDetect");
        // Stopping detection leaves no registered listener.
        assertTrue(shadow.getListeners().isEmpty());

        // a listener may stop detection from onShake
        final XShakeDetector detector = new XShakeDetector();
        final int[] shakes = {0};
        // This detector is used directly, and its listener stops it from inside onShake.
        detector.registerShakeListener(new XShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                shakes[0]++;
                detector.stop();
            }
        });
        detector.start(sensors);
        // Two strong samples produce exactly one shake, and no listener stays registered
        // afterwards.
        for (int i = 0; i < 2; i++) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 30, 0})
                    .setTimestamp(20_000_000_000L + 60_000_000L * i).build());
        }
        assertEquals(1, shakes[0]);
        assertTrue(shadow.getListeners().isEmpty());
    }
}
