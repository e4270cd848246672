/*
 * Checks the fingerprint module through a WeexActivity's instance while the shadowed
 * FingerprintManager's hardware and enrollment flags change between calls. Each callback is
 * recorded in the instance's JS callback list as {id, data, keepAlive}. The asserts read indexes
 * 0, 1 and 2, so they depend on exactly one entry being added per finished auth: first the
 * enrollment error, then the match, then the dialog cancel.
 */
package com.melmeno.weex.fingerprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXFingerprintModuleTest {

    @Test
    public void authReportsMatchAndErrorsToKeptAliveCallbacks() {
        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class).setup().get();
        WXSDKInstance instance = activity.getWXSDKInstance();
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        List<Object[]> callbacks = instance.getJSCallbacks();

        // isSupport follows the hardware flag, and isUserSet follows the enrollment flag, which is
        // still false here.
        assertEquals(false, instance.callModuleMethod("fingerprint", "isSupport"));
        sensor.setIsHardwareDetected(true);
        assertEquals(true, instance.callModuleMethod("fingerprint", "isSupport"));
        assertEquals(false, instance.callModuleMethod("fingerprint", "isUserSet"));
        // With hardware present but no enrolled print, auth reports straight away on the error id,
        // with keepAlive true.
        instance.callModuleMethod("fingerprint", "auth", "ok", "err");
        assertArrayEquals(new Object[]{"err", "未录入指纹", true}, callbacks.get(0));

        sensor.setHasEnrolledFingerprints(true);
        assertEquals(true, instance.callModuleMethod("fingerprint", "isUserSet"));
        instance.callModuleMethod("fingerprint", "auth", "ok", "err");
        // Runs queued main-thread work so the auth request is in place before the shadow delivers
        // a failure and then a success.
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationFails();
        // A single failed match adds no callback, so the entry count stays at the one left by the
        // earlier error.
        assertEquals(1, callbacks.size());
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[]{"ok", null, true}, callbacks.get(1));

        // The third auth is ended by pressing the negative button of the latest dialog, and the
        // cancel message goes to the err2 id.
        instance.callModuleMethod("fingerprint", "auth", "ok2", "err2");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three entries show that the cancel added exactly one callback.
        assertEquals(3, callbacks.size());
        assertArrayEquals(new Object[]{"err2", "已取消", true}, callbacks.get(2));
    }
}
