/*
 * Logs the number of each outgoing call; WeexActivity registers it for the new-outgoing-call
 * broadcast, whose result data holds the dialed number.
 */
package com.taobao.demo.weex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class InnerOutCallReceiver extends BroadcastReceiver{

    @Override

    public void onReceive(Context context, Intent intent) {
        Log.e("InnerOutCallReceiver","outPhone:"+getResultData());//打印拨出的电话号码
    }

}
