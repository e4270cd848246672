/*
 * Records microphone audio for Weex JavaScript with Android's MediaRecorder. prepare first makes
 * sure RECORD_AUDIO is granted, asking for it and waiting on a local broadcast if needed.
 * prepareInternal then resolves options from the JS params, prepares a recorder that writes to a
 * new file in the app's files directory, and emits "begin". start and stop drive that single
 * recorder, and stop releases it, so each recording needs its own prepare. Every event goes
 * through emit as a status-and-data map to the callback kept from the latest prepare.
 */
package com.melmeno.weex.recorder;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.StringDef;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXAudioRecorderModule extends WXSDKEngine.DestroyableModule {

    /**
     * Answer to a runtime permission request. Both methods get the request code, so a listener can
     * ignore requests that are not its own.
     */
    interface OnRequestPermissionCallback {
        void onPermissionGranted(int requestCode);
        void onPermissionDenied(int requestCode);
    }

    private static final String TAG = "audio-recorder";

    /**
     * Passed to requestPermissions and compared in the prepare listener; a broadcast without a
     * requestCode extra reads as 0 and is ignored there.
     */
    private static final int REQUEST_AUDIO_PERMISSION_CODE = 15001;

    /**
     * Values of the "status" key sent to JS; CallbackState limits emit's state argument to these
     * four.
     */
    private static final String STATE_BEGIN = "begin";
    private static final String STATE_RECORD = "recording";
    private static final String STATE_END = "ended";
    private static final String STATE_FAIL = "fail";

    private static final String ELAPSE_TIME = "time";

    private static final String RECORD_URI = "uri";

    private static final String MESSAGE = "message";

    private static final String CODE = "code";

    /**
     * Non-null from a successful prepare until stop or destroy releases it; start refuses to run
     * without it.
     */
    private MediaRecorder mRecorder;
    /**
     * Set by prepareInternal and read by start, stop and both recorder listeners, so every event
     * of a recording goes to the callback of the prepare that made it.
     */
    private JSCallback mJSCallback;

    private String mRecordFileName;
    /**
     * Wall-clock milliseconds when start ran; stop subtracts it to report the elapsed time.
     */
    private long mRecordStartTime;
    /**
     * True only between a successful start and the next stop.
     */
    private boolean isRecording;

    /**
     * Options of the prepared recording, cleared by stop along with the file name.
     */
    private RecordOptions mRecordOptions;

    /**
     * Receivers of permission requests made by this module, unregistered at destroy().
     */
    private final List<InnerReceiver> mReceivers = new ArrayList<>();

    /**
     * Any active recording is stopped first, which emits "ended" while the callback is still set.
     * A prepared but unstarted recorder is released, and a permission answer that comes after
     * this is not acted on.
     */
    @Override
    public void destroy() {
        stop();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        Context context = provideContext();
        if (context != null) {
            for (InnerReceiver receiver : mReceivers) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            }
        }
        mReceivers.clear();
        mJSCallback = null;
    }

    /**
     * Recorder settings resolved from JS params; the field defaults stay unchanged when params is
     * null or empty.
     */
    static class RecordOptions {
        String quality;
        int sampleRate = 44100;
        int channels = 2;
        int encoding = MediaRecorder.AudioEncoder.AMR_NB;
        int outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
        int duration;

        static RecordOptions resolveFrom(Map<String, Object> params) {
            RecordOptions options = new RecordOptions();
            if (params != null && !params.isEmpty()) {
                int sampleRate = WXUtils.getInt(params.get("sampleRate"));
                // Any sample rate not above 0 becomes 44100.
                sampleRate = (sampleRate > 0 ? sampleRate : 44100);

                int channels = WXUtils.getInt(params.get("channels"));
                // Anything but 1 or 2 becomes 1, unlike the field default of 2, which applies only
                // when params is null or empty.
                channels = (channels == 1 || channels == 2) ? channels : 1;

                // Kept as given; doPrepare applies it as the recorder's maximum duration in
                // milliseconds only when it is above 0.
                int duration = WXUtils.getInt(params.get("duration"));

                // An unknown encoding name falls back to AMR_NB, the same as a missing one.
                String encoding = WXUtils.getString(params.get("encoding"), "amr_nb");
                int encodingValue;
                switch (encoding) {
                    case "amr_wb":
                        encodingValue = MediaRecorder.AudioEncoder.AMR_WB;
                        break;
                    case "aac":
                        encodingValue = MediaRecorder.AudioEncoder.AAC;
                        break;
                    case "he_aac":
                        encodingValue = MediaRecorder.AudioEncoder.HE_AAC;
                        break;
                    case "aac_eld":
                        encodingValue = MediaRecorder.AudioEncoder.AAC_ELD;
                        break;
                    case "vorbis":
                        encodingValue = MediaRecorder.AudioEncoder.VORBIS;
                        break;
                    case "amr_nb":
                        encodingValue = MediaRecorder.AudioEncoder.AMR_NB;
                        break;
                    default:
                        encodingValue = MediaRecorder.AudioEncoder.AMR_NB;
                }

                // An unknown format name falls back to THREE_GPP, the same as a missing one.
                String format = WXUtils.getString(params.get("outputFormat"), "3gp");
                int formatValue;
                switch (format) {
                    case "amr_nb":
                        formatValue = MediaRecorder.OutputFormat.AMR_NB;
                        break;
                    case "amr_wb":
                        formatValue = MediaRecorder.OutputFormat.AMR_WB;
                        break;
                    case "aac_adts":
                        formatValue = MediaRecorder.OutputFormat.AAC_ADTS;
                        break;
                    case "mpeg_4":
                        formatValue = MediaRecorder.OutputFormat.MPEG_4;
                        break;
                    case "webm":
                        formatValue = MediaRecorder.OutputFormat.WEBM;
                        break;
                    case "3gp":
                        formatValue = MediaRecorder.OutputFormat.THREE_GPP;
                        break;
                    default:
                        formatValue = MediaRecorder.OutputFormat.THREE_GPP;
                }

                // fall back to the defaults where the platform lacks the requested codec or container
                int encodingCompatible, formatCompatible;
                // Example: "vorbis" on API 19 becomes AMR_NB and stays VORBIS on API 21; HE_AAC
                // and AAC_ELD need API 16.
                switch (encodingValue) {
                    case MediaRecorder.AudioEncoder.HE_AAC:
                        encodingCompatible = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            ? encodingValue
                            : MediaRecorder.AudioEncoder.AMR_NB;
                        break;
                    case MediaRecorder.AudioEncoder.AAC_ELD:
                        encodingCompatible = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            ? encodingValue
                            : MediaRecorder.AudioEncoder.AMR_NB;
                        break;
                    case MediaRecorder.AudioEncoder.VORBIS:
                        encodingCompatible = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            ? encodingValue
                            : MediaRecorder.AudioEncoder.AMR_NB;
                        break;
                    default:
                        encodingCompatible = encodingValue;
                }

                // Format and encoding fall back independently, so "webm" on API 19 becomes
                // THREE_GPP whatever happened to the encoding.
                switch (formatValue) {
                    case MediaRecorder.OutputFormat.AAC_ADTS:
                        formatCompatible = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            ? formatValue
                            : MediaRecorder.OutputFormat.THREE_GPP;
                        break;
                    case MediaRecorder.OutputFormat.WEBM:
                        formatCompatible = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            ? formatValue
                            : MediaRecorder.OutputFormat.THREE_GPP;
                        break;
                    default:
                        formatCompatible = formatValue;
                }

                options.sampleRate = sampleRate;
                options.channels = channels;
                options.encoding = encodingCompatible;
                options.duration = duration;
                options.outputFormat = formatCompatible;
            }

            return options;
        }
    }

    @JSMethod
    public void prepare(final Map<String, Object> params, final JSCallback callback) {
        // Stopping first sends "ended" to the previous callback and releases its recorder before
        // this prepare replaces both.
        if (isRecording) {
            WXLogUtils.w(TAG, "already recording. trying stop recording first.");
            stop();
        }

        final Context context = provideContext();
        // The permission check and requestPermissions both need an Activity; without one the call
        // returns and nothing is emitted.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        if (!hasRecordingPermission((Activity) context)) {
            // Preparation waits for the broadcast answer. A denial goes to this call's callback
            // directly, because mJSCallback is not set for it yet.
            requireRecordingPermission(context, new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (requestCode == REQUEST_AUDIO_PERMISSION_CODE) {
                        prepareInternal(params, callback);
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    if (requestCode == REQUEST_AUDIO_PERMISSION_CODE) {
                        Map<String, Object> exData = new HashMap<>(4);
                        exData.put(MESSAGE, "permission_denied");
                        exData.put(CODE, -1);

                        emit(callback, STATE_FAIL, exData);
                    }
                }
            });
        } else {
            prepareInternal(params, callback);
        }
    }

    @JSMethod
    public void start() {
        Context context = provideContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        // Permission can be revoked after prepare, so it is checked again before recording.
        if (!hasRecordingPermission((Activity) context)) {
            Map<String, Object> exData = new HashMap<>(4);
            exData.put(MESSAGE, "permission_denied");
            exData.put(CODE, -1);

            emit(mJSCallback, STATE_FAIL, exData);
            return;
        }

        // Both state errors use status "recording" with code -1, while a missing permission uses
        // "fail"; neither changes any state.
        if (mRecorder == null) {
            Map<String, Object> exData = new HashMap<>(4);
            exData.put(MESSAGE, "illegal_state:not prepared");
            exData.put(CODE, -1);

            emit(mJSCallback, STATE_RECORD, exData);
            return;
        }

        if (isRecording) {
            Map<String, Object> exData = new HashMap<>(4);
            exData.put(MESSAGE, "illegal_state:already recording");
            exData.put(CODE, -1);

            emit(mJSCallback, STATE_RECORD, exData);
            return;
        }

        // mRecorder is non-null here only after doPrepare succeeded, because prepareInternal
        // clears it on failure and stop clears it after use.
        mRecorder.start();
        mRecordStartTime = System.currentTimeMillis();
        isRecording = true;

        Map<String, Object> startData = new HashMap<>(4);
        startData.put(RECORD_URI, mRecordFileName);
        // Elapsed time is 0 at start; stop reports the real duration.
        startData.put(ELAPSE_TIME, 0);

        emit(mJSCallback, STATE_RECORD, startData);
    }

    @JSMethod
    public void stop() {
        Context context = provideContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        // Without permission only a "fail" event is sent, and the recorder and isRecording are
        // left as they are.
        if (!hasRecordingPermission((Activity) context)) {
            Map<String, Object> exData = new HashMap<>(4);
            exData.put(MESSAGE, "permission_denied");
            exData.put(CODE, -1);

            emit(mJSCallback, STATE_FAIL, exData);
            return;
        }

        // Does nothing before start or after an earlier stop, so calling stop twice emits "ended"
        // once.
        if (mRecorder != null && isRecording) {
            // "ended" is emitted, the recorder released and the state reset even if stop()
            // throws. The exception still propagates.
            try {
                mRecorder.stop();
            } finally {
                mRecorder.release();
                Map<String, Object> endData = new HashMap<>();
                endData.put(RECORD_URI, mRecordFileName);
                // Example: started at 10000 ms and stopped at 13500 ms, it reports time 3500.
                endData.put(ELAPSE_TIME, System.currentTimeMillis() - mRecordStartTime);

                emit(mJSCallback, STATE_END, endData);

                // With all per-recording state cleared, the next start reports not prepared until
                // prepare runs again.
                isRecording = false;
                mRecorder = null;
                mRecordOptions = null;
                mRecordFileName = null;
            }
        }
    }

    /**
     * The callback is assigned before doPrepare, so a failure inside doPrepare goes to this call's
     * callback; the recorder is then released and "begin" is not emitted. A recorder prepared
     * earlier and not started is released first.
     */
    private void prepareInternal(Map<String, Object> params, JSCallback callback) {
        WXLogUtils.d(TAG, "preparing audio recorder...");

        if (mRecorder != null) {
            mRecorder.release();
        }
        mRecorder = new MediaRecorder();
        // Options are resolved before the file name is made, because the suffix depends on the
        // resolved output format.
        mRecordOptions = RecordOptions.resolveFrom(params);
        String suffix = getSuffixFrom(mRecordOptions);
        // Null when no context or files directory is available.
        mRecordFileName = generateRecordFile(suffix);
        mJSCallback = callback;
        if (!doPrepare(mRecorder, mRecordOptions, mRecordFileName)) {
            mRecorder.release();
            mRecorder = null;
            return;
        }
        // Listeners are attached only after a successful prepare, and they read mJSCallback when
        // an event fires.
        addRecordListenersOn(mRecorder);

        Map<String, Object> beginData = new HashMap<>(4);
        beginData.put(RECORD_URI, mRecordFileName);

        emit(mJSCallback, STATE_BEGIN, beginData);
    }

    /**
     * Builds the path "audio-<current millis><ext>" in the app's internal files directory and
     * returns it; no file is created here.
     */
    private String generateRecordFile(String ext) {
        Context context = provideContext();
        if (context == null) {
            return null;
        }

        File dir = context.getFilesDir();
        if (dir == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("audio-").append(System.currentTimeMillis()).append(ext);
        File recordFile = new File(dir, sb.toString());

        return recordFile.toString();
    }

    private void addRecordListenersOn(MediaRecorder recorder) {
        if (recorder == null) {
            return;
        }

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                boolean needStop = false;
                String msg;

                // Reaching either limit ends the recording: the reason goes out first as a
                // "recording" event, then stop emits "ended". Any other info code is only reported
                // as "unknown".
                switch (what) {
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                        msg = "max_duration_reached";
                        needStop = true;
                        break;
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                        msg = "max_file_size_reached";
                        needStop = true;
                        break;
                    default:
                        msg = "unknown";
                }

                Map<String, Object> eventData = new HashMap<>(4);
                eventData.put(MESSAGE, msg);
                // extra is passed through as the code without interpretation.
                eventData.put(CODE, extra);

                emit(mJSCallback, STATE_RECORD, eventData);

                if (needStop) {
                    stop();
                }
            }
        });

        // Errors are reported as "fail" only; the recorder is neither stopped nor released here.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                String msg;

                switch (what) {
                    case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                        msg = "server_died";
                        break;
                    default:
                        msg = "unknown";
                }

                Map<String, Object> eventData = new HashMap<>(4);
                eventData.put(MESSAGE, msg);
                eventData.put(CODE, extra);

                emit(mJSCallback, STATE_FAIL, eventData);
            }
        });
    }

    /**
     * Formats not listed, including THREE_GPP and both AMR formats, keep ".3gp".
     */
    private String getSuffixFrom(RecordOptions recordOptions) {
        String suffix = ".3gp";
        switch (recordOptions.outputFormat) {
            case MediaRecorder.OutputFormat.MPEG_4:
                suffix = ".mp4";
                break;
            case MediaRecorder.OutputFormat.AAC_ADTS:
                suffix = ".aac";
                break;
            case MediaRecorder.OutputFormat.WEBM:
                suffix = ".webm";
                break;
        }
        return suffix;
    }

    /**
     * MediaRecorder requires the source before the format, the format before the encoder, and
     * everything before prepare(). Reordering these calls makes MediaRecorder throw
     * IllegalStateException. Returns false when the recorder is not prepared.
     */
    private boolean doPrepare(MediaRecorder recorder, RecordOptions options, String output) {
        if (recorder == null || options == null) {
            return false;
        }

        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(options.outputFormat);
            recorder.setAudioEncoder(options.encoding);
            recorder.setAudioSamplingRate(options.sampleRate);
            recorder.setAudioChannels(options.channels);
            // With 0 or less, setMaxDuration is not called and the recording has no time limit.
            if (options.duration > 0) {
                recorder.setMaxDuration(options.duration);
            }
            recorder.setOutputFile(output);
            recorder.prepare();
            return true;
        } catch (Throwable e) {
            // Any failure from the setters or prepare is logged and sent as "fail" with the
            // exception message and code -1.
            WXLogUtils.e(TAG, e.getMessage());

            Map<String, Object> errorData = new HashMap<>();
            errorData.put(MESSAGE, e.getMessage());
            errorData.put(CODE, -1);

            emit(mJSCallback, STATE_FAIL, errorData);
            return false;
        }
    }

    /**
     * Drops the event when no callback is stored, for example a start before any prepare.
     */
    private void emit(JSCallback callback, @CallbackState String state, Map<String, Object> data) {
        if (callback == null) {
            return;
        }

        Map<String, Object> result = new HashMap<>();
        result.put("status", state);
        result.put("data", data);

        // invokeAndKeepAlive lets one callback receive the begin, recording, ended and fail events
        // of a recording in turn.
        callback.invokeAndKeepAlive(result);
    }

    /**
     * The StringDef is kept only in source: lint checks that emit gets one of the four status
     * constants, and nothing of it remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({STATE_BEGIN, STATE_RECORD, STATE_END, STATE_FAIL})
    @interface CallbackState {}

    private Context provideContext() {
        if (mWXSDKInstance == null) {
            return null;
        }
        return mWXSDKInstance.getContext();
    }

    /**
     * ContextCompat does the check on every API level; before runtime permissions, the manifest
     * grant decides it.
     */
    private boolean hasRecordingPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED;
    }

    private void requireRecordingPermission(Context context, OnRequestPermissionCallback callback) {
        // The receiver is registered before the request is made, so the broadcast carrying the
        // answer is caught; each call adds one receiver to mReceivers.
        InnerReceiver receiver = new InnerReceiver(callback);
        mReceivers.add(receiver);
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, new IntentFilter("actionRequestPermissionsResult"));
        ActivityCompat.requestPermissions(
            ((Activity) context),
            new String[]{Manifest.permission.RECORD_AUDIO},
            REQUEST_AUDIO_PERMISSION_CODE
        );
    }

    /**
     * Waits for a local broadcast with requestCode and grantResults extras, reports granted or
     * denied, then unregisters itself.
     */
    static class InnerReceiver extends BroadcastReceiver {

        private OnRequestPermissionCallback mCallback;

        InnerReceiver(OnRequestPermissionCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCallback == null) {
                return;
            }

            int requestCode = intent.getIntExtra("requestCode", 0);
            int[] grantResults = intent.getIntArrayExtra("grantResults");

            // An empty result array counts as denied.
            if (grantResults.length > 0) {
                int granted = 1;
                for (int grantResult : grantResults) {
                    // Granted only if every result is PERMISSION_GRANTED: {GRANTED, DENIED} gives
                    // 1 & 1 & 0 = 0, so the request is denied.
                    granted &= (grantResult == PackageManager.PERMISSION_GRANTED ? 1 : 0);
                }
                if (granted == 1) {
                    mCallback.onPermissionGranted(requestCode);
                } else {
                    mCallback.onPermissionDenied(requestCode);
                }
            } else {
                mCallback.onPermissionDenied(requestCode);
            }

            // Only the first broadcast on the action is handled; the receiver then unregisters
            // itself but stays in mReceivers until destroy.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
