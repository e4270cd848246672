/*
 * Saves a dev host and a page URL through the settings screen. It then checks that a second
 * settings screen shows them trimmed, and that a WeexActivity opened with an empty intent builds
 * its bundle URL from them. The saved settings persist across the activities built within the
 * test.
 */
package com.taobao.demo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.dorsario.zoina.sale.R;
import com.taobao.demo.weex.WeexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeDevIpActivityTest {

    @Test
    public void savedSettingsShowAgainAndPointTheWeexPageAtTheDevServer() {
        ChangeDevIpActivity settings = Robolectric.buildActivity(ChangeDevIpActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.idText)).setText(" localhost:8081 ");
        ((EditText) settings.findViewById(R.id.indexPageText)).setText(" http://pages.example:8080/dist/index.js ");
        // Both fields were padded with spaces, and the reopened screen below shows them trimmed.
        settings.findViewById(R.id.changeBtn).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        ChangeDevIpActivity again = Robolectric.buildActivity(ChangeDevIpActivity.class).setup().get();
        assertEquals("localhost:8081", ((EditText) again.findViewById(R.id.idText)).getText().toString());
        assertEquals("http://pages.example:8080/dist/index.js",
                ((EditText) again.findViewById(R.id.indexPageText)).getText().toString());

        WeexActivity page = Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get();
        // The page's host and port are replaced by the saved dev host while its path is kept, so
        // pages.example:8080 becomes localhost:8081.
        assertEquals("http://localhost:8081/dist/index.js", page.getWXSDKInstance().getBundleUrl());

        // with only the IP saved, the launcher's default page comes from the dev host
        ((EditText) again.findViewById(R.id.idText)).setText("localhost:9090");
        ((EditText) again.findViewById(R.id.indexPageText)).setText("");
        // The page field is cleared, so the launcher falls back to the default entry path served
        // from the new host.
        again.findViewById(R.id.changeBtn).performClick();
        WeexActivity launcher = Robolectric.buildActivity(WeexActivity.class, new Intent()).setup().get();
        assertEquals("http://localhost:9090/dist/pages/index/entry.js", launcher.getWXSDKInstance().getBundleUrl());
    }
}
