/*
 * Checks for a fingerprint sensor and enrolled fingers through FingerprintManager, which is only
 * asked on Android 6 and later, and runs authentication inside a DialogFragment. auth answers the
 * callback at once when there is no sensor or no finger; otherwise it shows one AuthPrompt under a
 * fixed tag. The prompt starts a new listening session in onResume and cancels it in onPause.
 * Every outcome goes through finish, which stops listening, dismisses the prompt and calls the
 * callback at most once.
 */
package com.alibaba.emas.xcomponent.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

/**
 * 指纹识别: whether the device has a fingerprint sensor and a finger enrolled, and authentication
 * through a prompt dialog shown on the given FragmentManager. The prompt listens while it is in
 * front; a match reports onSucc, a system error or the user's cancel reports onError, a finger
 * that does not match only asks again.
 */
public final class Fingerprint {

    public interface AuthCallback {
        void onSucc();

        void onError(CharSequence errorMsg);
    }

    private static final String TAG_PROMPT = "fingerprint_auth";

    private Fingerprint() {
    }

    public static boolean isSupport(Context context) {
        FingerprintManager manager = manager(context);
        return manager != null && manager.isHardwareDetected();
    }

    public static boolean isUserSet(Context context) {
        FingerprintManager manager = manager(context);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static void auth(Activity activity, FragmentManager fragmentManager, AuthCallback callback) {
        if (!isSupport(activity)) {
            callback.onError("设备不支持指纹识别");
            return;
        }
        if (!isUserSet(activity)) {
            callback.onError("未录入指纹");
            return;
        }
        // A prompt already shown under the tag means an authentication is running, so this call
        // shows nothing and its callback is not called.
        if (fragmentManager.findFragmentByTag(TAG_PROMPT) != null) {
            return;
        }
        AuthPrompt prompt = new AuthPrompt();
        // The callback sits on the fragment object rather than in its arguments, so a prompt the
        // system recreates has none; onCreate handles that case.
        prompt.mCallback = callback;
        prompt.show(fragmentManager, TAG_PROMPT);
    }

    private static FingerprintManager manager(Context context) {
        // Below Android 6 (M), or with a null context, there is no manager, so isSupport and
        // isUserSet both return false.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static class AuthPrompt extends DialogFragment {
        AuthCallback mCallback;
        private CancellationSignal mSignal;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                // restored by the system without its caller: nobody to answer
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle("指纹验证")
                    .setMessage("请验证已录入的指纹")
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish(false, "已取消");
                        }
                    })
                    .create();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Each resume gets a new signal, because a cancelled CancellationSignal stays
            // cancelled. The local copy lets callbacks from an older session see their own
            // cancelled signal and stay silent.
            final CancellationSignal signal = new CancellationSignal();
            mSignal = signal;
            manager(getActivity()).authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (!signal.isCanceled()) {
                        finish(true, null);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (!signal.isCanceled()) {
                        // The cancellation caused by stopListening also arrives here as an error.
                        // The isCanceled check keeps it from reporting a failure after a success
                        // or a pause.
                        finish(false, errString);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    if (!signal.isCanceled()) {
                        setMessage(helpString);
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (!signal.isCanceled()) {
                        // A finger that does not match leaves the session listening. Only the
                        // message changes, so the user can try again.
                        setMessage("指纹不匹配，请重试");
                    }
                }
            }, null);
        }

        @Override
        public void onPause() {
            // Leaving the foreground cancels the session, and onResume starts a new one, so a
            // prompt that is still open listens again when the user returns.
            stopListening();
            super.onPause();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelling the dialog, for example with back, is reported the same way as the cancel
            // button.
            finish(false, "已取消");
        }

        private void setMessage(CharSequence message) {
            // Before the dialog exists, or after it is gone, there is nothing to update.
            if (getDialog() != null) {
                ((AlertDialog) getDialog()).setMessage(message);
            }
        }

        private void stopListening() {
            if (mSignal != null) {
                mSignal.cancel();
                mSignal = null;
            }
        }

        private void finish(boolean success, CharSequence errorMsg) {
            stopListening();
            // Taking the callback and clearing the field before calling it means a second finish,
            // such as a late error from the cancelled session, finds null and returns.
            AuthCallback callback = mCallback;
            mCallback = null;
            if (isAdded()) {
                // The AllowingStateLoss variant lets this run from a system callback after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }
            if (callback == null) {
                return;
            }
            if (success) {
                callback.onSucc();
            } else {
                callback.onError(errorMsg);
            }
        }
    }
}
