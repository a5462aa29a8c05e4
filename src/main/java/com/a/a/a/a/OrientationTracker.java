/*
 * Tracks device orientation by fusing accelerometer and gyroscope readings, and hands out a
 * rotation matrix predicted slightly ahead in time. start resets the fusion engine, creates the
 * sensor listener and launches a thread running SensorThreadRunnable with this tracker. stop
 * unregisters that listener and quits the stored looper, so looper must be non-null by the time
 * stop runs. The listener writes fusion state under the fusion object's lock, and
 * getRotationMatrix reads it under the same lock.
 */
package com.a.a.a.a;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Looper;

import com.a.a.a.a.a.SensorFusion;

/**
 * Orientation tracker.
 *
 */
public final class OrientationTracker {

    final Context context;
    SensorEventListener sensorListener;
    /**
     * Guards start and stop so that repeated calls to either are ignored; volatile lets other
     * threads see the current value.
     */
    private volatile boolean started;
    Looper looper;
    
    /**
     * A -90 degree rotation about X, set once in the constructor and post-multiplied onto every
     * predicted pose.
     */
    private final float[] baseRotation = new float[16];
    private final float[] predictedPose = new float[16];
    
    /**
     * System.nanoTime of the latest gyroscope event, written by the listener under the fusion
     * lock.
     */
    long lastGyroNanos; 
    /**
     * Scratch buffer the listener fills before each fusion call.
     */
    final float[] sensorValues = new float[3];

    /**
     * Fusion engine for all sensordata.
     */
    final SensorFusion fusion = new SensorFusion();

    /**
     * Constructor.
     * 
     * @param context Context.
     */
    public OrientationTracker(Context context) {
        this.context = context;
        
        Matrix.setRotateEulerM(baseRotation, 0, -90, 0, 0);
    }

    
    /**
     * Starts the tracker.
     */
    public void start() {
        if (!started) {
            fusion.reset();
            sensorListener = new OrientationSensorListener(this);
            new Thread(new SensorThreadRunnable(this)).start();
            started = true;
        }
    }

 
    /**
     * Returns the most recent rotation estimate as 4x4 matrix.
     * 
     * @param out         the out float; must be at least 16. 
     * @param mOffset     unused.
     */
    public void getRotationMatrix(float[] out, int mOffset) {
        // Anything shorter than 16 floats is rejected before the lock is taken.
        if (out.length < 16) {
            throw new IllegalArgumentException(
                    "Not enough space to write the result");
        }
        
        synchronized (fusion) {
            double timeFromLastEvent = (System.nanoTime() - lastGyroNanos) * 1e-9d;
            // Predicts past the last gyroscope sample by one extra 1/30 s; a sample 10 ms old
            // gives 0.010 + 0.0333 ≈ 0.043 s ahead.
            double timeToPredict = timeFromLastEvent + (1.0d / 30.0d);
            
            double[] mat = fusion.getPredictedMatrix(timeToPredict);
            for (int i = 0; i < predictedPose.length; i++) {
                predictedPose[i] = (float) mat[i];
            }
        }
        
        // Writes predictedPose × baseRotation to out starting at index 0, whatever mOffset holds.
        Matrix.multiplyMM(out, 0, predictedPose, 0, baseRotation, 0);
    }

    /**
     * Stops the tracker.
     */
    public void stop() {
        if (started) {
            SensorManager sensorManager = 
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(sensorListener);
            sensorListener = null;
            
            this.looper.quit();
            this.looper = null;
            
            started = false;
        }
    }

    /**
     * The same two sensor types that OrientationSensorListener dispatches on.
     */
    static final int[] SENSOR_TYPES = new int[] {
        Sensor.TYPE_ACCELEROMETER,
        Sensor.TYPE_GYROSCOPE        
    };

}
