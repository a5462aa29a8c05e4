package com.a.a.a.a;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * The tracker's sensor thread: registers the tracker's listener for its sensors on this thread's
 * looper and loops until stop() quits the looper.
 */
final class SensorThreadRunnable implements Runnable {
    private final OrientationTracker tracker;

    SensorThreadRunnable(OrientationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        Looper.prepare();
        tracker.looper = Looper.myLooper();
        Handler handler = new Handler();

        SensorManager sensorManager =
            (SensorManager) tracker.context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : OrientationTracker.SENSOR_TYPES) {
            sensorManager.registerListener(tracker.sensorListener,
                    sensorManager.getDefaultSensor(type),
                    SensorManager.SENSOR_DELAY_GAME, handler);
        }

        Looper.loop();
    }
}
