/*
 * Exercises two geolocation modules against Robolectric's LocationManager: the one registered
 * under "geolocation" and an AMapGeolocationModule that the test builds itself. A shadow Geocoder
 * answers every reverse lookup with one fixed address. fix() moves the looper clock forward and
 * then pushes one location from both the GPS and the network provider, so a module gets the fix
 * whichever provider it listens to. Results are read back from the instance's recorded callbacks.
 * The tests cover one-shot versus watch delivery, clearWatch, the permission error code, the
 * params error code, and listener removal on destroy.
 */
package com.melmeno.weex.geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.melmeno.weex.geolocation.amap.AMapGeolocationModule;
import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Applies the geocoder shadow to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeolocationModuleTest.ShadowCityGeocoder.class)
public class GeolocationModuleTest {

    /** A geocoder that knows one place, for every Geocoder the code makes. */
    @Implements(Geocoder.class)
    public static class ShadowCityGeocoder {
        /**
         * Reports a geocoder as available, so code that checks for one goes on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("湖南省");
            address.setLocality("长沙市");
            // Appending the latitude makes each fix produce a different address line.
            address.setAddressLine(0, "湖南省长沙市岳麓区" + latitude);
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private WXSDKInstance instance;

    @Before
    public void open() {
        // A fresh activity for each test gives a new instance with an empty callback list.
        instance = Robolectric.buildActivity(WeexActivity.class).setup().get().getWXSDKInstance();
    }

    private void fix(double latitude) {
        LocationManager manager = app.getSystemService(LocationManager.class);
        // Moves the main looper clock forward three seconds and runs any work due by then, so
        // fixes from successive calls are spaced apart in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(112.9);
            // Current wall-clock and elapsed-realtime stamps make each fix carry the present time.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
        // Runs the callbacks that the location listeners posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object[] last() {
        List<Object[]> callbacks = instance.getJSCallbacks();
        // Newest recorded callback; this throws if nothing has been recorded yet.
        return callbacks.get(callbacks.size() - 1);
    }

    private Object code() {
        return ((Map<?, ?>) last()[1]).get("errorCode");
    }

    @SuppressWarnings("unchecked")
    private static Object coord(Object[] callback, String key) {
        // Coordinates sit in a nested "coords" map inside the callback data.
        return ((Map<String, Object>) ((Map<String, Object>) callback[1]).get("coords")).get(key);
    }

    @Test
    public void defaultLocationOnceWatchUntilClearedAddressWhenAsked() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        instance.callModuleMethod("geolocation", "getCurrentPosition", "once", "onceErr", "{\"enableHighAccuracy\":true,\"address\":true}");
        // Two fixes arrive, but the single entry checked below shows that a one-shot request
        // reports only the first one.
        fix(28.1);
        fix(28.2);
        assertEquals(1, instance.getJSCallbacks().size());
        Object[] once = last();
        assertEquals("once", once[0]);
        assertEquals(false, once[2]);
        assertEquals(28.1, coord(once, "latitude"));
        Map<?, ?> result = (Map<?, ?>) once[1];
        // A successful result carries errorCode 90000 in the same map as the coordinates.
        assertEquals(90000, result.get("errorCode"));
        assertEquals("长沙市", ((Map<?, ?>) result.get("address")).get("city"));

        instance.callModuleMethod("geolocation", "watchPosition", "watch", "watchErr", "{}");
        fix(28.3);
        fix(28.4);
        // Both watch fixes are reported: one earlier entry plus two gives three.
        assertEquals(3, instance.getJSCallbacks().size());
        assertEquals("watch", last()[0]);
        assertEquals(true, last()[2]);
        assertEquals(28.4, coord(last(), "latitude"));
        assertFalse(((Map<?, ?>) last()[1]).containsKey("address"));
        // The first watch started on this instance is cleared with id "1", and after that the fix
        // at 28.5 adds nothing.
        instance.callModuleMethod("geolocation", "clearWatch", "1");
        fix(28.5);
        assertEquals(3, instance.getJSCallbacks().size());
    }

    @Test
    public void defaultLocationRefusesWithoutPermissionOrParams() {
        // Without location permission, the call fails with 90001 even though the params are valid.
        instance.callModuleMethod("geolocation", "getCurrentPosition", "s", "e", "{}");
        assertEquals(90001, code());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once permission is granted, params that are not JSON and params that are empty both give
        // 90002.
        instance.callModuleMethod("geolocation", "watchPosition", "s", "e", "not json");
        assertEquals(90002, code());
        instance.callModuleMethod("geolocation", "getCurrentPosition", "s", "e", "");
        assertEquals(90002, code());
    }

    @Test
    public void amapLocationOnceWatchAndErrors() {
        AMapGeolocationModule module = new AMapGeolocationModule();
        // The module is given the instance directly instead of being reached through
        // callModuleMethod, so its callbacks land in the same recorded list.
        module.mWXSDKInstance = instance;
        module.getCurrentPosition("s", "e", "{}");
        assertEquals(90001, code());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Null params are refused with the same 90002 code.
        module.getCurrentPosition("s", "e", null);
        assertEquals(90002, code());

        module.getCurrentPosition("once", "e", "{\"enableHighAccuracy\":true,\"address\":true}");
        fix(28.1);
        fix(28.2);
        // Three entries: the two error callbacks plus one success, even though two fixes were
        // pushed.
        assertEquals(3, instance.getJSCallbacks().size());
        assertEquals("once", last()[0]);
        assertEquals(false, last()[2]);
        assertEquals("长沙市", ((Map<?, ?>) ((Map<?, ?>) last()[1]).get("address")).get("city"));

        module.watchPosition("watch", "e", "{}");
        fix(28.3);
        fix(28.4);
        // Two more watch entries bring the total to five, and each one has keepAlive true.
        assertEquals(5, instance.getJSCallbacks().size());
        assertEquals(true, last()[2]);
        assertEquals(28.4, coord(last(), "latitude"));
        module.clearWatch("1");
        fix(28.5);
        assertEquals(5, instance.getJSCallbacks().size());

        // a device with location off: the client's error reaches the error callback
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // This call's error id is "off", so the newest entry shows that the failure went to the
        // error callback.
        module.watchPosition("watch", "off", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", last()[0]);
        assertFalse(0 == (Integer) code());
    }

    @Test
    public void amapWatchStopsWhenThePageIsGoneBeforeDestroy() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapGeolocationModule module = new AMapGeolocationModule();
        module.mWXSDKInstance = instance;
        // Starting a watch registers at least one listener with the LocationManager.
        module.watchPosition("watch", "e", "{}");
        LocationManager manager = app.getSystemService(LocationManager.class);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // The activity is destroyed first and the module after it, and no listener may remain
        // registered.
        instance.onActivityDestroy();
        module.destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
