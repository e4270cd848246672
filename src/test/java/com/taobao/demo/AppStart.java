/*
 * Boots the app under Robolectric with native graphics and follows the package's launch intent to
 * WeexActivity. With no saved dev settings, the page loads the default entry bundle. The decor
 * view is then given a fixed 1080×1920 size, its view tree is printed, and it is drawn into a
 * bitmap that is written out as a PNG.
 */
package com.taobao.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.demo.weex.WeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user opens it: DemoApplication, then the manifest's launcher activity.
 * Prints what the screen holds and saves target/app-start.png. Run: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void opensLauncherOnDefaultEntry() throws Exception {
        // The application object is the manifest's DemoApplication, so its startup has already
        // run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DemoApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WeexActivity.class.getName(), launch.getComponent().getClassName());

        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, launch).setup().get();
        String url = activity.getWXSDKInstance().getBundleUrl();
        // The default entry URL holds only while no dev host or page URL has been saved.
        assertEquals("http://mobile-test.example/dist/pages/index/entry.js", url);

        View root = activity.getWindow().getDecorView();
        // Without measure and layout every view would have zero size and draw nothing into the
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("bundle URL: " + url);
        print(root, "  ");

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes draw put real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved: " + png.getAbsolutePath());
        // A non-zero length confirms that the PNG was written.
        assertTrue(png.length() > 0);
    }

    private static void print(View view, String indent) {
        // Only views with a positive id get a resource name, and TextViews also show their text in
        // quotes.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name)
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        // Recurses depth-first into children, with two more spaces of indent per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
