/*
 * Checks how WeexActivity takes its bundle URL from the data URI of a VIEW intent. It also checks
 * that a permission result passed to the activity is re-sent as a local broadcast carrying the
 * request code, permissions and grant results.
 */
package com.taobao.demo.weex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeexActivityTest {

    private static WeexActivity open(Intent intent) {
        // setup runs the activity through create, start and resume, so the Weex instance already
        // exists.
        return Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
    }

    @Test
    public void bundleUrlComesFromIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pages.example/a.js"));
        // The intent's data URI becomes the bundle URL unchanged.
        assertEquals("http://pages.example/a.js", open(intent).getWXSDKInstance().getBundleUrl());
    }

    @Test
    public void permissionResultReachesInstanceAndIsRelayed() {
        WeexActivity activity = open(new Intent());
        final List<Intent> relayed = new ArrayList<>();
        // Listens for the relayed action on the local broadcast manager, collecting every intent
        // it receives.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent);
            }
        }, new IntentFilter("actionRequestPermissionsResult"));

        // Calling the callback directly stands in for the system's answer to a permission request.
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Local broadcasts are delivered through the main looper, so it must be run before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one broadcast, with the request code, permissions and grant results copied into
        // extras.
        assertEquals(1, relayed.size());
        assertEquals(7, relayed.get(0).getIntExtra("requestCode", -1));
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, relayed.get(0).getStringArrayExtra("permissions"));
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, relayed.get(0).getIntArrayExtra("grantResults"));
    }
}
