/*
 * Hosts a full-screen Weex page without the bottom navigation bar and, while it lives, listens for
 * call state changes and outgoing calls. onCreate registers both listeners before choosing what to
 * render, and onDestroy unregisters them, so each create is paired with one destroy. A recreated
 * instance renders nothing; it relaunches the app's launch activity and finishes.
 */
package com.taobao.demo.weex;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.taobao.demo.DemoApplication;
import com.dorsario.zoina.sale.R;
import com.umeng.socialize.UMShareAPI;

/**
 * Activity for render pure weex.
 */

public class WeexActivity extends BaseWeexActivity {

    /**
     * 电话管理类
     * */
    private TelephonyManager mTelephonyManager;

    /**
     * 电话状态类
     * */
    private MyPhoneStateListener phonestatelistener;

    /**
     * 广播接收者
     * */
    private InnerOutCallReceiver phonestatereceiver;


    private String TAG = "WeexActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: 进入WeexActivity onCreat方法");
        setContentView(R.layout.layout_weex_no_bar);
        ((DemoApplication)getApplication()).addActivity(this);//集合中存入该Activity，以便全局退出
        // setSystemUiVisibility replaces the whole flag set, so only the light status bar flag
        // stays on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.bottom_Navigation).setVisibility(View.GONE);
        //创建电话管理类与电话状态类
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phonestatelistener = new MyPhoneStateListener();
        // Registered before the restart check, so even an instance that finishes at once keeps
        // live listeners until onDestroy removes them.
        mTelephonyManager.listen(phonestatelistener, PhoneStateListener.LISTEN_CALL_STATE);
        phonestatereceiver = new InnerOutCallReceiver();//新建广播接收者
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);//创建意图过滤器
        registerReceiver(phonestatereceiver, filter);//注册拨出电话广播

        // Rather than restore the page, the launch activity is started with CLEAR_TOP and this
        // instance finishes.
        if (savedInstanceState != null) {//savedInstanceState只有在Activity被干掉时才不为空
                Intent intent = getPackageManager().
                        getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);//重启主界面
                finish();
        } else {
            // mBundleUrl is inherited from the base activity; when it is null or empty a fixed
            // default bundle address is rendered.
            if (!TextUtils.isEmpty(mBundleUrl)) {
                createFragment(mBundleUrl);
            } else {
                createFragment("http://mobile-test.example/dist/pages/index/entry.js");
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
        ((DemoApplication) getApplication()).popActivity(this);
        unregisterReceiver(phonestatereceiver);//取消注册
        // LISTEN_NONE detaches the listener; together with the unregister above this keeps the
        // listener and receiver from outliving the activity.
        mTelephonyManager.listen(phonestatelistener, PhoneStateListener.LISTEN_NONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share and login flows started from this activity
        // receive their answers.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
