/*
 * Turns each accelerometer event into a rotation angle and passes it to the listener given at
 * construction; with a null listener the result is dropped. The axes are negated first. The angle
 * comes from x and y alone, and z only decides whether there is an angle at all.
 */
package com.selbeTix.app.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 由加速度传感器计算屏幕方向角度（0-359，手机平放时为 -1），交给 OnOrientationChangeListener
 */
public class OrientationListener implements SensorEventListener {

    private final OnOrientationChangeListener listener;

    public OrientationListener(OnOrientationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        int angle = -1;
        // Only when the phone is held up enough (not lying flat) is there a direction.
        if ((x * x + y * y) * 4 >= z * z) {
            // Held upright, raw y is about 9.8, so y = -9.8, atan2(9.8, 0) is 90 degrees and the
            // angle is 0. Tilted so that x = -9.8, atan2(0, -9.8) is 180, and 90 - 180 = -90,
            // which the loops below wrap to 270.
            angle = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
            while (angle >= 360) {
                angle -= 360;
            }
            while (angle < 0) {
                angle += 360;
            }
        }
        if (listener != null) {
            listener.orientationChanged(angle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnOrientationChangeListener {
        void orientationChanged(int orientationAngle);
    }
}
