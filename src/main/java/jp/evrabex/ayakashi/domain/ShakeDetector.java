/*
 * Turns each accelerometer reading into a g-force magnitude and keeps the last shake's time and a
 * running count across calls, passing the new count to the listener on each counted shake.
 */
package jp.evrabex.ayakashi.domain;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports shakes: a reading over SHAKE_THRESHOLD_GRAVITY g counts as
 * one shake, readings within SHAKE_SLOP_TIME_MS of the last shake are ignored, and the count
 * starts again after SHAKE_COUNT_RESET_TIME_MS without one.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // No shakes are counted while no listener is set.
        if (mListener == null || event.values == null || event.values.length < 3) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // For values (0, 0, 29.4), gZ is about 3.0, so gForce is 3.0, above 2.7; a phone lying
        // still reads about 1.0.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // Ignored readings leave the timestamp as it was. With shakes at 1000 ms, 1300 ms
            // (ignored), 1600 ms (count 2) and 5000 ms, the last comes over 3000 ms after 1600 and
            // restarts the count at 1.
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }
}
