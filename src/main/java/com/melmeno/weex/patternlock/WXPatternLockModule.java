/*
 * Bridges a pattern-lock library to Weex JavaScript. set, auth and change hand off to PatternLock,
 * and their outcomes come back as local broadcasts on PatternLockAction.ACTION, with a result code
 * under PatternLockAction.KEY. The first of those three calls registers one receiver, which reads
 * that code and routes it to the stored callback for set, auth or change. Each stored callback
 * wraps the JS callbacks of the latest call of its kind, so earlier calls stop getting results.
 * isSet and showLine call PatternLock directly and need no receiver, and destroy unregisters the
 * receiver.
 */
package com.melmeno.weex.patternlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.emas.xcomponent.patternlock.PatternLock;
import com.alibaba.emas.xcomponent.patternlock.PatternLockAction;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class WXPatternLockModule extends WXSDKEngine.DestroyableModule {

  private interface SetCallback {
    void onSucc();
    void onFail();
  }

  private interface AuthCallback {
    void onSucc();
    void onFail();
  }

  private interface ChangeCallback {
    void onFail();
  }

  private static final String TAG = "wx_pl";

  /**
   * Each field stays null until its JS method is first called; a broadcast whose code maps to a
   * null field is dropped.
   */
  private SetCallback mSetCallback;
  private AuthCallback mAuthCallback;
  private ChangeCallback mChangeCallback;
  /**
   * Shared by set, auth and change, and non-null exactly while registered, which keeps
   * registration to one receiver.
   */
  private BroadcastReceiver mReceiver;

  @JSMethod(uiThread = true)
  public void set(final JSCallback succCallback, final JSCallback errCallback) {
    if (mWXSDKInstance == null) {
      return;
    }

    // The receiver is registered before the callback is stored and PatternLock is called, so it is
    // in place when a result is broadcast.
    createReceiverIfNeeded(mWXSDKInstance.getContext());

    // Replaced on every call, so results go to the latest call's JS callbacks.
    // invokeAndKeepAlive lets those callbacks fire on every later result.
    mSetCallback = new SetCallback() {
      @Override
      public void onSucc() {
        succCallback.invokeAndKeepAlive(null);
      }

      @Override
      public void onFail() {
        errCallback.invokeAndKeepAlive(null);
      }
    };

    PatternLock.set(mWXSDKInstance.getContext());
  }

  @JSMethod(uiThread = false)
  public boolean isSet() {
    if (mWXSDKInstance == null) {
      return false;
    }

    return PatternLock.isSet(mWXSDKInstance.getContext());
  }

  @JSMethod(uiThread = true)
  public void auth(boolean forcePattern, final JSCallback succCallback, final JSCallback errCallback) {
    if (mWXSDKInstance == null) {
      return;
    }

    createReceiverIfNeeded(mWXSDKInstance.getContext());

    // As in set, the latest auth call's callbacks are kept.
    mAuthCallback = new AuthCallback() {
      @Override
      public void onSucc() {
        succCallback.invokeAndKeepAlive(null);
      }

      @Override
      public void onFail() {
        errCallback.invokeAndKeepAlive(null);
      }
    };

    PatternLock.auth(mWXSDKInstance.getContext(), forcePattern);
  }

  @JSMethod(uiThread = true)
  public void change(final JSCallback errCallback) {
    if (mWXSDKInstance == null) {
      return;
    }

    createReceiverIfNeeded(mWXSDKInstance.getContext());

    // change has only a failure path; the receiver routes no success code to it.
    mChangeCallback = new ChangeCallback() {
      @Override
      public void onFail() {
        errCallback.invokeAndKeepAlive(null);
      }
    };

    PatternLock.change(mWXSDKInstance.getContext());
  }

  /**
   * Runs off the UI thread and registers no receiver, since it reports nothing back to JavaScript.
   */
  @JSMethod(uiThread = false)
  public void showLine(final boolean visibility) {
    if (mWXSDKInstance == null) {
      return;
    }

    PatternLock.showLine(mWXSDKInstance.getContext(), visibility);
  }

  @Override
  public void destroy() {
    if (mWXSDKInstance != null) {
      LocalBroadcastManager.getInstance(mWXSDKInstance.getContext())
        .unregisterReceiver(mReceiver);
      // Clearing mReceiver lets a later set, auth or change register a fresh receiver through
      // createReceiverIfNeeded.
      mReceiver = null;
    }
  }


  private void createReceiverIfNeeded(Context context) {
    if (mReceiver == null) {
      Log.d(TAG, "[createReceiverIfNeeded]");
      mReceiver = new WXPatternLockReceiver();
      // Listens on the in-process LocalBroadcastManager rather than system-wide broadcasts,
      // filtered to PatternLockAction.ACTION.
      LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, new IntentFilter(PatternLockAction.ACTION));
    }
  }

  private class WXPatternLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast without the key reads as CODE_UNKNOWN, which falls to the default branch and
      // is ignored.
      int code = intent.getIntExtra(PatternLockAction.KEY, PatternLockAction.CODE_UNKNOWN);
      Log.d(TAG, "WXR onReceive: " + code);
      // 0/1: set result, 2: change failed, 3/4: auth result
      switch (code) {
        case PatternLockAction.CODE_SET_FAIL:
          if (mSetCallback != null) {
            mSetCallback.onFail();
          }
          break;

        case PatternLockAction.CODE_SET_SUCC:
          if (mSetCallback != null) {
            mSetCallback.onSucc();
          }
          break;

        case PatternLockAction.CODE_CHANGE_FAIL:
          if (mChangeCallback != null) {
            mChangeCallback.onFail();
          }
          break;

        case PatternLockAction.CODE_AUTH_FAIL:
          if (mAuthCallback != null) {
            mAuthCallback.onFail();
          }
          break;

        case PatternLockAction.CODE_AUTH_SUCC:
          if (mAuthCallback != null) {
            mAuthCallback.onSucc();
          }
          break;

        default:
          break;
      }
    }
  }

}
