/*
 * Receives accelerometer and gyroscope events, copies each reading into the tracker's shared
 * three-element buffer with the axes remapped, and passes that buffer to the tracker's fusion
 * engine. The fusion step runs while holding the fusion object's lock, the same lock the tracker
 * holds when it reads a predicted pose.
 */
package com.a.a.a.a;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class OrientationSensorListener implements SensorEventListener 
{
    private OrientationTracker oTracker;
    
    OrientationSensorListener(OrientationTracker tracker) {
        oTracker = tracker;
    }  
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long realsystemTime = System.nanoTime();
        
        // The device X and Y axes are swapped and one is negated, a 90-degree turn about Z; for
        // example, raw (1, 2, 3) is stored as (-2, 1, 3).
        oTracker.sensorValues[0] = -event.values[1];
        oTracker.sensorValues[1] = event.values[0];
        oTracker.sensorValues[2] = event.values[2];
        
        synchronized(oTracker.fusion) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            	oTracker.fusion.processAccelerometer(oTracker.sensorValues, event.timestamp);
            }
            else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Arrival time comes from System.nanoTime so the tracker can compare it with its
                // own System.nanoTime, while the fusion engine gets the event's own timestamp.
                oTracker.lastGyroNanos = realsystemTime;
            	oTracker.fusion.processGyro(oTracker.sensorValues, event.timestamp);
            }
        }
    }
}
