/*
 * Watches call state for WeexActivity and, once a call that went off hook ends, hands the number
 * to the JS callback held in PhoneManager. OFFHOOK arms a flag, and the next IDLE with a callback
 * set invokes it, calls removeCallback and then clears the flag.
 */
package com.taobao.demo.weex;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.taobao.demo.weex.phone.PhoneManager;

class MyPhoneStateListener extends PhoneStateListener {

    /**
     * Stays true from OFFHOOK until a callback fires; if no callback is set when IDLE arrives it
     * is not cleared, so a later IDLE with a callback set still fires it.
     */
    private boolean wentOffHook=false;

    @Override

    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
            switch (state) {

            case TelephonyManager.CALL_STATE_IDLE:
                if(PhoneManager.callback != null){
                    // wentOffHook is set only on OFFHOOK, so a ringing call that is rejected or missed
                    // and goes straight back to idle triggers nothing.
                    if (wentOffHook){
                        Log.i("MyPhoneStateListener", "挂断");
                        //只在通话接通过之后挂断时回调
                        PhoneManager.callback.invoke(incomingNumber);
                        PhoneManager.removeCallback();
                        wentOffHook=false;
                    }
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:

                Log.i("MyPhoneStateListener", "接听");

                wentOffHook=true;

                break;

            case TelephonyManager.CALL_STATE_RINGING:

                Log.i("MyPhoneStateListener", "响铃:" + incomingNumber);

                break;

            default:

                break;

            }

    }

}
