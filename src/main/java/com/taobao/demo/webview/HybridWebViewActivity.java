package com.taobao.demo.webview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.taobao.windvane.runtimepermission.PermissionProposer;

import com.melmeno.hybrid.view.EmasHybridWebViewHelper;

/**
 * The H5 screen: shows its intent's URL in the H5 container. Opened by the Navigator API (category
 * com.melmeno.android.intent.category.HYBRID) and by http/https VIEW intents.
 */
public class HybridWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restart the fragment manager brings the web view fragment back itself.
        if (savedInstanceState == null) {
            EmasHybridWebViewHelper.getInstance().installWebView(this, getIntent().getData(),
                    android.R.id.content, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionProposer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
