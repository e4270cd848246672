/*
 * Exercises the patternLock Weex module and the PatternLockAuthActivity it starts. screen() calls
 * a module method as JS would, catches the started intent and builds that activity. Tests then
 * either draw on its pattern view with synthetic touches or call onComplete with a pattern string
 * directly. Patterns are strings of dot indexes 0-8 kept through PatternLockSession. Outcomes are
 * read from the visible texts, from isFinishing and from the JS callbacks the instance recorded;
 * each callback array holds a callback id, the data and a flag.
 */
package com.alibaba.emas.xcomponent.patternlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taobao.demo.weex.WeexActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WeexActivity page;
    private WXSDKInstance instance;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so its Weex instance exists
        // before a test calls modules on it.
        page = Robolectric.buildActivity(WeexActivity.class).setup().get();
        instance = page.getWXSDKInstance();
    }

    /** Calls patternLock.method from JS and opens the screen it starts. */
    private PatternLockAuthActivity screen(String method, Object... args) {
        instance.callModuleMethod("patternLock", method, args);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PatternLockAuthActivity.class.getName(), intent.getComponent().getClassName());
        PatternLockAuthActivity screen = Robolectric.buildActivity(PatternLockAuthActivity.class, intent).setup().get();
        // Idles the main looper so work the screen posted during startup has run before the test
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(PatternLockAuthActivity screen, int id) {
        TextView view = screen.findViewById(id);
        // A hidden text view reads as "", so an expected message only matches while it is shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Draws digits (dots 0-8, row by row) on the screen's pattern view with a finger. */
    private static void draw(PatternLockAuthActivity screen, int... digits) {
        stroke(screen, MotionEvent.ACTION_UP, digits);
    }

    /** Moves a finger over the digits inside the view's padding, ending the gesture with the given action. */
    private static void stroke(PatternLockAuthActivity screen, int end, int... digits) {
        View view = screen.findViewById(R.id.locusPatternView);
        // The dots sit on a 3 by 3 grid inside the largest centred square within the padding. Each
        // cell is 2 units wide, dot centres fall at 1, 3 and 5 units, the column is digit % 3 and
        // the row is digit / 3. Example: a 600 by 400 inner area gives length 400 and unit 66.7,
        // with an integer x offset of (600-400)/2 = 100. Digit 5 (column 2, row 1) then lands at x
        // = left padding + 100 + 333.3 and y = top padding + 200.
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        int length = Math.min(width, height);
        float unit = length / 6f;
        for (int i = 0; i < digits.length; i++) {
            float x = view.getPaddingLeft() + (width - length) / 2 + unit * (1 + 2 * (digits[i] % 3));
            float y = view.getPaddingTop() + (height - length) / 2 + unit * (1 + 2 * (digits[i] / 3));
            // The first dot starts the gesture and the others are moves; one more event with the
            // given action at the last dot ends it.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            if (i == digits.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, x, y, 0));
            }
        }
    }

    private Object[] lastCallback() {
        // Idles first so callbacks posted to the main thread are recorded; returns null when none
        // has fired.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> callbacks = instance.getJSCallbacks();
        return callbacks.isEmpty() ? null : callbacks.get(callbacks.size() - 1);
    }

    @Test
    public void setDrawnTwiceOnScreen() {
        // isSet answers synchronously, straight from callModuleMethod.
        assertEquals(false, instance.callModuleMethod("patternLock", "isSet"));
        PatternLockAuthActivity screen = screen("set", "ok", "err");
        assertEquals(app.getString(R.string.patternlock_set_new_first), text(screen, R.id.toastInfo));
        // A left padding of 120 followed by a layout pass checks that stroke's coordinates follow
        // the padding.
        screen.findViewById(R.id.locusPatternView).setPadding(120, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // a cancelled gesture leaves nothing for the next one
        stroke(screen, MotionEvent.ACTION_CANCEL, 6, 7);
        // Two dots are refused as too short. 0, 2, 5 is accepted because passing over dot 1
        // between 0 and 2 adds that dot, which is why the saved password is 0125.
        draw(screen, 0, 1);
        assertEquals(app.getString(R.string.patternlock_set_too_short), text(screen, R.id.errorToast));
        draw(screen, 0, 2, 5);
        assertEquals(app.getString(R.string.patternlock_set_new_second), text(screen, R.id.toastInfo));
        // After a mismatch the pattern is drawn twice more before the screen finishes with the
        // success callback.
        draw(screen, 0, 1, 2, 4);
        assertEquals(app.getString(R.string.patternlock_set_not_match), text(screen, R.id.errorToast));
        draw(screen, 0, 2, 5);
        draw(screen, 0, 2, 5);
        assertTrue(screen.isFinishing());
        assertArrayEquals(new Object[]{"ok", null, true}, lastCallback());
        assertEquals(true, instance.callModuleMethod("patternLock", "isSet"));
        assertTrue(PatternLockSession.checkPassword(app, "0125"));
        // No log message may hold a digit-dot-digit number, a checkAndAddPassbyItem index or a
        // bare digit, so neither touch coordinates nor drawn dots are logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.matches(".*\\d\\.\\d.*|checkAndAddPassbyItem \\d|\\d"));
        }
    }

    @Test
    public void authRightOrWrongUpToFiveTimes() {
        // The password is saved directly, which skips the set screen.
        PatternLockSession.savePassword(app, "0125");
        PatternLockAuthActivity screen = screen("auth", false, "ok", "err");
        // Each wrong pattern shows the attempts left, 4 after the first down to 1 after the
        // fourth; the fifth finishes the screen with the err callback.
        for (int i = 1; i < 5; i++) {
            screen.onComplete("3456");
            assertEquals(app.getString(R.string.patternlock_validate_fail_times, 5 - i), text(screen, R.id.errorToast));
        }
        assertFalse(screen.isFinishing());
        screen.onComplete("3456");
        assertTrue(screen.isFinishing());
        assertArrayEquals(new Object[]{"err", null, true}, lastCallback());

        screen = screen("auth", false, "ok2", "err2");
        screen.onComplete("0125");
        assertTrue(screen.isFinishing());
        assertArrayEquals(new Object[]{"ok2", null, true}, lastCallback());
        // A correct pattern finishes the screen with the new ok callback and resets the stored
        // error count to 0.
        assertEquals(0, PatternLockSession.getErrorCount(app));
    }

    @Test
    public void forgotAndBackEndWithFailure() {
        PatternLockSession.savePassword(app, "0125");
        PatternLockAuthActivity screen = screen("auth", true, "ok", "err");
        // Clicking forgot ends the screen with the failure callback.
        screen.findViewById(R.id.forgotPasswd).performClick();
        assertTrue(screen.isFinishing());
        assertArrayEquals(new Object[]{"err", null, true}, lastCallback());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // change takes only an err callback id.
        screen = screen("change", "err");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
        // Three callbacks in all: the forgot one and those from the two back presses. lastCallback
        // idles so that the last one is recorded.
        screen("auth", false, "ok", "err").onKeyDown(KeyEvent.KEYCODE_BACK, back);
        lastCallback();
        assertEquals(3, instance.getJSCallbacks().size());
    }

    @Test
    public void changeAsksOldThenNewAndFailsAfterFiveErrors() {
        PatternLockSession.savePassword(app, "0125");
        PatternLockAuthActivity screen = screen("change", "err");
        assertEquals(app.getString(R.string.patternlock_change_input_old), text(screen, R.id.toastInfo));
        // The old pattern is asked for first. Once it matches, the new pattern is entered twice
        // and replaces the old one.
        screen.onComplete("0125");
        assertEquals(app.getString(R.string.patternlock_set_new_first), text(screen, R.id.toastInfo));
        screen.onComplete("3456");
        screen.onComplete("3456");
        assertTrue(screen.isFinishing());
        assertTrue(PatternLockSession.checkPassword(app, "3456"));
        assertFalse(PatternLockSession.checkPassword(app, "0125"));

        // Five wrong old patterns end the change with err. The successful change earlier sent no
        // callback, so this is the only one.
        screen = screen("change", "err");
        for (int i = 0; i < 5; i++) {
            screen.onComplete("0125");
        }
        assertTrue(screen.isFinishing());
        assertArrayEquals(new Object[]{"err", null, true}, lastCallback());
        assertEquals(1, instance.getJSCallbacks().size());
    }

    /** The colour at the centre dot after a finger went down on it. */
    private int centreDotAfterTouch(PatternLockAuthActivity screen) {
        View view = screen.findViewById(R.id.locusPatternView);
        // Touches the view's centre, renders the view into a bitmap and reads the pixel there; the
        // native graphics mode gives real pixels.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showLineDecidesWhetherTheDrawnDotsShow() {
        // showLine is set before the screen opens and applies to screens opened afterwards. When
        // it is off, the touched dot reads grey (170,170,170); when on, it reads blue
        // (33,150,243).
        instance.callModuleMethod("patternLock", "showLine", false);
        assertEquals(Color.rgb(170, 170, 170), centreDotAfterTouch(screen("set", "ok", "err")));
        instance.callModuleMethod("patternLock", "showLine", true);
        assertEquals(Color.rgb(33, 150, 243), centreDotAfterTouch(screen("set", "ok", "err")));
    }
}
