/*
 * Detects shakes from accelerometer readings. start registers this object with the SensorManager
 * and allocates a 25-slot ring buffer. onSensorChanged keeps only events at least 20 ms apart,
 * stores each one's magnitude, and calls detectShake over the readings from the last 500 ms. When
 * more than 66% of them reach the threshold, every ShakeListener is called unless the previous
 * callback was under frequencyInMillis ago. stop unregisters and drops all listeners, so they must
 * be registered again after a restart.
 */
package com.alibaba.emas.xcomponent.shakedetector;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的摇一摇实现类
 */
public class XShakeDetector implements SensorEventListener {

    /**
     * 摇一摇监听器
     */
    public interface ShakeListener {
        void onShake();
    }

    private static final int SHAKE_SAMPLE_SIZE = 25;//摇一摇采样点个数
    private static final int SHAKE_WINDOW_SIZE = 500 * 1000000;//摇一摇窗口大小（500毫秒，与事件时间戳同为纳秒）
    /**
     * Compared with the vector magnitude sqrt(x²+y²+z²) in m/s², which includes gravity, so a
     * device at rest reads about 9.8 and stays below it.
     */
    private static final int SHAKE_ACCELERATION_THRESHOLD = 25;//摇一摇判定threshold
    /**
     * A percentage; detectShake divides it by 100 and requires the positive share to exceed it
     * strictly.
     */
    private static final int SHAKE_POSITIVE_SAMPLE_RATE_THRESHOLD = 66;//摇一摇命中样本占比

    private SensorManager sensorManager;
    private final List<ShakeListener> shakeListeners = new ArrayList<ShakeListener>(4);
    private long lastSensorTimestamp;
    /**
     * Null until start allocates them, which onSensorChanged and detectShake check before touching
     * the buffers.
     */
    private double[] magnitudes;
    private long[] timestamps;
    private int sampleIndex;
    private long lastShakeTime;//上一次回调时间
    private long frequencyInMillis = 500;//两次回调的最小间隔

    /**
     * 启动检测
     */
    public void start(SensorManager sensorManager) {
        if (sensorManager == null) {
            return;
        }

        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            this.sensorManager = sensorManager;
            lastSensorTimestamp = -1;
            sampleIndex = 0;
            magnitudes = new double[SHAKE_SAMPLE_SIZE];
            timestamps = new long[SHAKE_SAMPLE_SIZE];
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 注册摇一摇监听器
     */
    public void registerShakeListener(ShakeListener listener) {
        if (listener != null) {
            shakeListeners.add(listener);
        }
    }

    // 停止检测
    public void stop() {
        // Acts only after a start that found an accelerometer; otherwise registered listeners stay
        // in the list.
        if (sensorManager != null) {
            sensorManager.unregisterListener(XShakeDetector.this);
            sensorManager = null;
            shakeListeners.clear();
        }
    }

    /**
     * 设置两次回调的最小间隔（单位毫秒）
     */
    public void setFrequencyInMillis(long frequencyInMillis) {
        this.frequencyInMillis = frequencyInMillis;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (timestamps == null || magnitudes == null) {
            return;
        }

        // Events closer than 20 ms (timestamps are in nanoseconds) to the last kept one are dropped
        // and never enter the buffer.
        if ((event.timestamp - lastSensorTimestamp) < 20 * 1000000) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        lastSensorTimestamp = event.timestamp;
        // The slot is written before detectShake and sampleIndex advances only afterwards, so
        // detectShake sees the newest sample at offset i = 0.
        timestamps[sampleIndex] = event.timestamp;
        magnitudes[sampleIndex] = Math.sqrt(x * x + y * y + z * z);

        detectShake(event.timestamp);

        sampleIndex = ((sampleIndex + 1) % SHAKE_SAMPLE_SIZE);
    }

    private void detectShake(long currentTimestamp) {
        if (timestamps == null || magnitudes == null) {
            return;
        }

        int positiveSampleCount = 0;
        int sampleCount = 0;
        for (int i = 0; i < SHAKE_SAMPLE_SIZE; i++) {
            // Walks backwards from the newest slot; adding SHAKE_SAMPLE_SIZE keeps the modulo
            // non-negative, e.g. sampleIndex 2 and i 5 give (2-5+25)%25 = 22.
            int index = (sampleIndex - i + SHAKE_SAMPLE_SIZE) % SHAKE_SAMPLE_SIZE;

            long timestamp = timestamps[index];
            if ((currentTimestamp - timestamp) < SHAKE_WINDOW_SIZE) {
                sampleCount++;
                if (magnitudes[index] >= SHAKE_ACCELERATION_THRESHOLD) {
                    positiveSampleCount++;
                }
            }
        }

        // sampleCount is at least 1 because the newest sample has zero age. Example: 10 of 15
        // windowed samples at or above 25 gives 0.667 > 0.66, a shake; 9 of 15 gives 0.6, no
        // shake.
        if ((positiveSampleCount / (double)sampleCount) > (SHAKE_POSITIVE_SAMPLE_RATE_THRESHOLD / 100.) && !shakeListeners.isEmpty()) {
            //窗口期内的回调，丢弃
            if (lastShakeTime != 0 && (System.currentTimeMillis() - lastShakeTime) < frequencyInMillis) {
                return;
            }

            // A copy, as a listener may call stop(), which clears the list.
            for (ShakeListener listener : new ArrayList<ShakeListener>(shakeListeners)) {
                listener.onShake();
            }
            // Set after the callbacks, so the minimum interval counts from when the last listener
            // returns.
            lastShakeTime = System.currentTimeMillis();
        }
    }
}
