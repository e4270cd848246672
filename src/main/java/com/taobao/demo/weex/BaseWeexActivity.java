package com.taobao.demo.weex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.dorsario.zoina.sale.R;
import com.taobao.weex.WXFragment;
import com.taobao.weex.WXSDKInstance;

/**
 * Hosts one Weex page: works out its URL, renders it into the layout's container, passes results
 * on to the page, and renders again when a module asks to reload.
 */
public class BaseWeexActivity extends AppCompatActivity {
    /**
     * The launching intent's data, else the index page saved by ChangeDevIpActivity. Empty means
     * the subclass's default page; createFragment puts a saved dev IP in place of its host[:port].
     */
    protected String mBundleUrl;

    private final BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WXSDKInstance instance = getWXSDKInstance();
            if (instance == null) {
                return;
            }
            String url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                instance.refresh();
            } else {
                mBundleUrl = url;
                instance.renderByUrl(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundleUrl = bundleUrl();
        registerReceiver(mReloadReceiver, new IntentFilter("INSTANCE_RELOAD"));
    }

    private String bundleUrl() {
        Uri data = getIntent().getData();
        return data != null ? data.toString() : getSharedPreferences("indexPage", MODE_PRIVATE).getString("indexPage", "");
    }

    /** Renders the page at url into the layout's container, on the saved dev IP's host[:port] if any. */
    protected void createFragment(String url) {
        String ip = getSharedPreferences("devIp", MODE_PRIVATE).getString("ip", "");
        Uri uri = Uri.parse(url);
        if (!TextUtils.isEmpty(ip) && uri.getEncodedAuthority() != null) {
            url = uri.buildUpon().encodedAuthority(ip).build().toString();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, WXFragment.newInstance(url))
                .commitNowAllowingStateLoss();
    }

    public WXSDKInstance getWXSDKInstance() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment instanceof WXFragment ? ((WXFragment) fragment).getWXSDKInstance() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WXSDKInstance instance = getWXSDKInstance();
        if (instance != null) {
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WXSDKInstance instance = getWXSDKInstance();
        if (instance != null) {
            instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        Intent intent = new Intent("actionRequestPermissionsResult");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReloadReceiver);
        super.onDestroy();
    }
}
