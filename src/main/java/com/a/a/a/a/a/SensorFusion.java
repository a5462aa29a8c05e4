package com.a.a.a.a.a;

/**
 * Sensor fusion: integrates the gyroscope's angular rate into the device's orientation and pulls
 * its tilt toward the gravity that the accelerometer measures.
 *
 * The orientation is kept as a 3x3 rotation (row-major) taking device axes to world axes, the world's
 * z axis pointing up. Rates are in rad/s, timestamps in nanoseconds.
 */
public final class SensorFusion {

    /** Seconds over which the accelerometer pulls the tilt most of the way to gravity. */
    private static final double TILT_SECONDS = 1.0d;

    private final double[] rotation = new double[9];
    private final double[] rate = new double[3];
    private final double[] predicted = new double[9];
    private final double[] matrix = new double[16];
    private boolean hasGyro;
    private long gyroNanos;
    private boolean hasAccel;
    private long accelNanos;

    /** Resets to no rotation and no sensor history. */
    public void reset() {
        setIdentity(rotation);
        rate[0] = rate[1] = rate[2] = 0;
        hasGyro = false;
        hasAccel = false;
    }

    /** Gyroscope sample: the last rate turns the device until this sample, then this rate holds. */
    public void processGyro(float[] gyro, long timestampNanos) {
        if (hasGyro) {
            rotate(rotation, rate, (timestampNanos - gyroNanos) * 1e-9d);
        }
        rate[0] = gyro[0];
        rate[1] = gyro[1];
        rate[2] = gyro[2];
        gyroNanos = timestampNanos;
        hasGyro = true;
    }

    /** Accelerometer sample: turns the tilt toward the measured up by a part growing with the time since the last sample. */
    public void processAccelerometer(float[] accel, long timestampNanos) {
        double norm = Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
        if (hasAccel && norm > 0) {
            double dt = (timestampNanos - accelNanos) * 1e-9d;
            double[] m = { accel[0] / norm, accel[1] / norm, accel[2] / norm };
            // the world's up in device axes (the transposed rotation's third column)
            double[] u = { rotation[6], rotation[7], rotation[8] };
            double[] axis = {
                m[1] * u[2] - m[2] * u[1],
                m[2] * u[0] - m[0] * u[2],
                m[0] * u[1] - m[1] * u[0] };
            double sin = Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
            if (sin > 0 && dt > 0) {
                double angle = Math.atan2(sin, m[0] * u[0] + m[1] * u[1] + m[2] * u[2]);
                double part = angle * dt / (TILT_SECONDS + dt) / sin;
                double[] step = { axis[0] * part, axis[1] * part, axis[2] * part };
                rotate(rotation, step, 1);
            }
        }
        accelNanos = timestampNanos;
        hasAccel = true;
    }

    /**
     * The rotation predicted seconds ahead with the last rate, as a 4x4 OpenGL (column-major) view
     * matrix: world axes to device axes.
     */
    public double[] getPredictedMatrix(double seconds) {
        System.arraycopy(rotation, 0, predicted, 0, 9);
        rotate(predicted, rate, seconds);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // view = transposed rotation; column-major index col * 4 + row
                matrix[col * 4 + row] = predicted[col * 3 + row];
            }
        }
        matrix[3] = matrix[7] = matrix[11] = 0;
        matrix[12] = matrix[13] = matrix[14] = 0;
        matrix[15] = 1;
        return matrix;
    }

    private static void setIdentity(double[] m) {
        for (int i = 0; i < 9; i++) {
            m[i] = i % 4 == 0 ? 1 : 0;
        }
    }

    /** m = m * R, R turning by |w| * seconds radians about w (Rodrigues). */
    private static void rotate(double[] m, double[] w, double seconds) {
        double len = Math.sqrt(w[0] * w[0] + w[1] * w[1] + w[2] * w[2]);
        double angle = len * seconds;
        if (angle == 0) {
            return;
        }
        double x = w[0] / len, y = w[1] / len, z = w[2] / len;
        double s = Math.sin(angle), c = Math.cos(angle), t = 1 - c;
        double[] r = {
            t * x * x + c, t * x * y - s * z, t * x * z + s * y,
            t * x * y + s * z, t * y * y + c, t * y * z - s * x,
            t * x * z - s * y, t * y * z + s * x, t * z * z + c };
        double[] out = new double[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                out[i * 3 + j] = m[i * 3] * r[j] + m[i * 3 + 1] * r[3 + j] + m[i * 3 + 2] * r[6 + j];
            }
        }
        System.arraycopy(out, 0, m, 0, 9);
    }
}
