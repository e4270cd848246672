/*
 * Drives the image picker module by its registered name inside a Robolectric-built activity and
 * reads each outcome from the last JS callback the instance recorded. The library test walks the
 * permission round trip: the module first starts a storage permission request with code 14002, and
 * only after the grant does it start the pick intent. The URI that pick returns is resolved
 * through a test content provider into a file path and a size. The camera test checks that the
 * capture output URI carries the provider authority, that the file written there is reported back,
 * and that a cancelled capture gives a failure.
 */
package com.alibaba.emas.xcomponent.weex.imgpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.emas.xcomponent.weex.base.XComponentModulesTest;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/** imagePicker, called by its registered name; results come back through the activity. */
@RunWith(RobolectricTestRunner.class)
public class WXImagePickerModuleTest {
    private final WeexActivity activity = Robolectric.buildActivity(WeexActivity.class).setup().get();
    private final WXSDKInstance instance = activity.getWXSDKInstance();

    /**
     * The second element of the newest callback entry is the map handed back to JS, whose "status"
     * and "data" keys the tests read.
     */
    private Map<?, ?> lastCallback() {
        List<Object[]> callbacks = instance.getJSCallbacks();
        return (Map<?, ?>) callbacks.get(callbacks.size() - 1)[1];
    }

    /**
     * Registers a fake app that handles the intent, because Robolectric's package manager resolves
     * nothing by default and the module would find no picker to start.
     */
    private void handledBy(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.gallery";
        info.activityInfo.name = "Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void libraryPhotoAfterGrantGivesFilePathAndSize() throws Exception {
        handledBy(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // Serves the "media" authority from the shared test provider so the content URI returned
        // by the picker can be queried; the row added below supplies path, display name and the
        // value 1.
        Robolectric.setupContentProvider(XComponentModulesTest.Media.class, "media");
        File photo = new File(activity.getFilesDir(), "p.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // Five bytes are written so that the reported fileSize can be checked as "5".
            out.write(new byte[5]);
        }
        XComponentModulesTest.Media.rows.add(new Object[]{photo.getPath(), "p.jpg", 1L});

        instance.callModuleMethod("imagePicker", "pick", "{\"type\":\"library\"}", "i1");
        ShadowActivity shadow = shadowOf(activity);
        // The first started activity is the permission request, with code 14002; the pick intent
        // follows only once that result is delivered.
        assertEquals(14002, shadow.getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(14002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        shadow.receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertEquals("success", lastCallback().get("status"));
        Map<?, ?> data = (Map<?, ?>) lastCallback().get("data");
        assertEquals("file://" + photo.getPath(), data.get("uri"));
        assertEquals("5", data.get("fileSize"));
    }

    @Test
    public void cameraPhotoIsWrittenThroughTheProviderAndCancelFails() throws Exception {
        // as on a device, the public Pictures directory lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        handledBy(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        instance.callModuleMethod("imagePicker", "pick", "{\"type\":\"camera\",\"mediaType\":\"photo\"}", "c1");
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The location handed to the camera must be a content URI under the provider authority
        // asserted here.
        assertEquals("com.dorsario.zoina.sale.provider", output.getAuthority());
        // the camera app writes the file that the provider's "external" root names
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        // The provider path maps onto external storage by dropping its "/external/" prefix, so a
        // path /external/a/b.jpg is written as a/b.jpg under the external storage directory.
        try (OutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[3]);
        }
        // The null result data stands for a capture that wrote to EXTRA_OUTPUT, so the module has
        // to find the photo through the URI it passed.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Map<?, ?> data = (Map<?, ?>) lastCallback().get("data");
        assertEquals("3", data.get("fileSize"));
        assertEquals("file://" + shot.getPath(), data.get("uri"));

        // This second pick leaves out mediaType; the camera and storage permissions granted above
        // still hold, so the capture intent is started straight away.
        instance.callModuleMethod("imagePicker", "pick", "{\"type\":\"camera\"}", "c2");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("fail", lastCallback().get("status"));
        assertEquals("pick failed", lastCallback().get("data"));
    }
}
