/*
 * Tests the audioRecorder module's prepare, start and stop lifecycle through the Weex instance. A
 * MediaRecorder shadow records every recorder created and can be told to fail in prepare or in
 * stop. Every status event goes to the callback id given to prepare ("rec") with keepAlive true,
 * and carries a status and a data map; event and data read them back by index. The tests cover
 * permission gating, release of the recorder after failure, after a repeated prepare and on
 * activity destroy, and how record options fall back to defaults.
 */
package com.melmeno.weex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;

import com.melmeno.weex.PermissionAnswer;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WXAudioRecorderModuleTest.ShadowDeviceRecorder.class)
public class WXAudioRecorderModuleTest {

    /** A recorder that fails where a device's may: prepare on settings it cannot record, stop right after start. */
    @Implements(MediaRecorder.class)
    public static class ShadowDeviceRecorder extends ShadowMediaRecorder {
        /**
         * Recorders in creation order, so made.get(i) is the i-th MediaRecorder the module built
         * during the test.
         */
        static final List<ShadowDeviceRecorder> made = new ArrayList<>();
        /**
         * Static flags outlive a single test, which is why open resets them along with the list.
         */
        static boolean failPrepare, failStop;

        {
            // The instance initializer runs for every shadow Robolectric creates, which is what
            // fills made.
            made.add(this);
        }

        @Implementation
        @Override
        protected void prepare() {
            if (failPrepare) {
                throw new IllegalStateException("unsupported settings");
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void stop() {
            if (failStop) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }
    }

    private WeexActivity activity;
    private WXSDKInstance instance;

    @Before
    public void open() {
        ShadowDeviceRecorder.made.clear();
        ShadowDeviceRecorder.failPrepare = ShadowDeviceRecorder.failStop = false;
        activity = Robolectric.buildActivity(WeexActivity.class).setup().get();
        instance = activity.getWXSDKInstance();
    }

    private static boolean released(int index) {
        // A recorder counts as released when its shadow state is STATE_RELEASED.
        return ShadowDeviceRecorder.made.get(index).getState() == ShadowMediaRecorder.STATE_RELEASED;
    }

    private static Map<?, ?> event(WXSDKInstance instance, int index) {
        List<Object[]> callbacks = instance.getJSCallbacks();
        // Checks that entry index is a "rec" event with keepAlive true before handing back its
        // payload.
        assertEquals("rec", callbacks.get(index)[0]);
        assertEquals(true, callbacks.get(index)[2]);
        return (Map<?, ?>) callbacks.get(index)[1];
    }

    private static Map<?, ?> data(WXSDKInstance instance, int index) {
        return (Map<?, ?>) event(instance, index).get("data");
    }

    @Test
    public void prepareAfterPermissionThenStartAndStopWithElapsedTime() throws InterruptedException {
        instance.callModuleMethod("audioRecorder", "prepare", "{\"outputFormat\":\"mpeg_4\"}", "rec");
        // Without a granted permission, prepare first asks for RECORD_AUDIO instead of building a
        // recorder.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        PermissionAnswer.answer(activity, false);
        assertEquals("fail", event(instance, 0).get("status"));
        // Refusing the permission gives a fail event whose data message is permission_denied.
        assertEquals("permission_denied", data(instance, 0).get("message"));

        instance.callModuleMethod("audioRecorder", "prepare", "{\"outputFormat\":\"mpeg_4\"}", "rec");
        PermissionAnswer.answer(activity, true);
        assertEquals("begin", event(instance, 1).get("status"));
        String uri = (String) data(instance, 1).get("uri");
        // The output file sits directly in the app's files directory and, for mpeg_4, is named
        // audio-<digits>.mp4.
        assertEquals(activity.getFilesDir(), new File(uri).getParentFile());
        assertTrue(uri, new File(uri).getName().matches("audio-\\d+\\.mp4"));

        instance.callModuleMethod("audioRecorder", "start");
        assertEquals("recording", event(instance, 2).get("status"));
        assertEquals(uri, data(instance, 2).get("uri"));
        // The sleep makes the reported recording time at least 30 ms.
        Thread.sleep(30);
        instance.callModuleMethod("audioRecorder", "stop");
        assertEquals("ended", event(instance, 3).get("status"));
        assertTrue((Long) data(instance, 3).get("time") >= 30);
        // A second stop adds no fourth event.
        instance.callModuleMethod("audioRecorder", "stop");
        assertEquals(4, instance.getJSCallbacks().size());
    }

    @Test
    public void failedRepeatedOrDroppedPrepareReleasesTheRecorder() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowDeviceRecorder.failPrepare = true;
        instance.callModuleMethod("audioRecorder", "prepare", "{}", "rec");
        // The failed prepare reports only a fail event and leaves recorder 0 released.
        assertEquals(1, instance.getJSCallbacks().size());
        assertEquals("fail", event(instance, 0).get("status"));
        assertTrue(released(0));
        instance.callModuleMethod("audioRecorder", "start");
        // With no prepared recorder, start reports illegal_state:not prepared at index 1.
        assertEquals("illegal_state:not prepared", data(instance, 1).get("message"));

        ShadowDeviceRecorder.failPrepare = false;
        instance.callModuleMethod("audioRecorder", "prepare", "{}", "rec");
        // Preparing twice releases recorder 1 from the first call. The events are 0 fail, 1 start
        // error, 2 begin and 3 begin.
        instance.callModuleMethod("audioRecorder", "prepare", "{}", "rec");
        assertEquals("begin", event(instance, 3).get("status"));
        assertTrue(released(1));
        instance.onActivityDestroy();
        // Destroying the activity releases recorder 2, the one that is still prepared.
        assertTrue(released(2));
    }

    @Test
    public void failedStopStillReleasesTheRecorder() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        instance.callModuleMethod("audioRecorder", "prepare", "{}", "rec");
        instance.callModuleMethod("audioRecorder", "start");
        ShadowDeviceRecorder.failStop = true;
        // The exception from stop reaches the caller, yet the ended event is still sent and
        // recorder 0 is still released, so a later start finds nothing prepared.
        assertThrows(RuntimeException.class, () -> instance.callModuleMethod("audioRecorder", "stop"));
        assertEquals("ended", event(instance, 2).get("status"));
        assertTrue(released(0));
        instance.callModuleMethod("audioRecorder", "start");
        assertEquals("illegal_state:not prepared", data(instance, 3).get("message"));
    }

    @Test
    public void optionsResolveWithFallbacks() {
        // Null params give the defaults of two channels and THREE_GPP output.
        WXAudioRecorderModule.RecordOptions defaults = WXAudioRecorderModule.RecordOptions.resolveFrom(null);
        assertEquals(2, defaults.channels);
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, defaults.outputFormat);

        Map<String, Object> params = new HashMap<>();
        // A sample rate of 0 falls back to 44100, and 5 channels becomes 1. Duration 3000 and the
        // names aac and webm are kept as given.
        params.put("sampleRate", 0);
        params.put("channels", 5);
        params.put("duration", 3000);
        params.put("encoding", "aac");
        params.put("outputFormat", "webm");
        WXAudioRecorderModule.RecordOptions options = WXAudioRecorderModule.RecordOptions.resolveFrom(params);
        assertEquals(44100, options.sampleRate);
        assertEquals(1, options.channels);
        assertEquals(3000, options.duration);
        assertEquals(MediaRecorder.AudioEncoder.AAC, options.encoding);
        assertEquals(MediaRecorder.OutputFormat.WEBM, options.outputFormat);

        // Names it does not map, mp3 and flac, fall back to AMR_NB and THREE_GPP.
        params.put("encoding", "mp3");
        params.put("outputFormat", "flac");
        options = WXAudioRecorderModule.RecordOptions.resolveFrom(params);
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, options.encoding);
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, options.outputFormat);
    }
}
