/*
 * Robolectric tests for OrientationTracker that feed gyroscope and accelerometer events through
 * the shadow SensorManager at fixed 10 ms steps, then read back its 4x4 rotation matrix. setUp
 * starts the tracker and waits until its listener is registered, and each test moves time forward
 * only through hold, which advances the shared timestamp. The tests check that listeners are
 * registered on a separate looper thread and removed by stop, that the gyroscope rate is
 * integrated over time, that the accelerometer gradually pulls tilt back to gravity, and that a
 * short output array is refused.
 */
package com.a.a.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import com.lanridex.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(AppTestRunner.class)
public class OrientationTrackerTest {

	/**
	 * Zero angular rate, paired with LEVEL: gravity along the device's z axis, so the device lies
	 * flat.
	 */
	private static final float[] STILL = { 0, 0, 0 };
	private static final float[] LEVEL = { 0, 0, 9.81f };

	private SensorManager sensors;
	private Sensor accelerometer;
	private Sensor gyroscope;
	private OrientationTracker tracker;
	/**
	 * Event timestamp in nanoseconds, starting at 1 s; because it is a field, consecutive holds
	 * continue one timeline without gaps.
	 */
	private long nanos = 1000000000L;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(gyroscope);
		tracker = new OrientationTracker(context);
		tracker.start();
		// start registers on the tracker's own thread, so this polls up to 250 × 20 ms = 5 s for
		// the gyroscope listener; events sent before it is registered would be lost.
		for (int i = 0; i < 250 && !shadowOf(sensors).hasListener(tracker.sensorListener, gyroscope); i++) {
			Thread.sleep(20);
		}
	}

	@After
	public void tearDown() {
		tracker.stop();
	}

	/** Sends a gyroscope and (unless null) an accelerometer sample every 10 ms for the given time. */
	private void hold(double seconds, float[] rate, float[] gravity) {
		// Math.round(seconds * 100) steps of 10 ms each, so hold(0.5) sends 50 samples and
		// hold(0.01) sends exactly one.
		for (int i = 0; i < Math.round(seconds * 100); i++) {
			nanos += 10000000L;
			send(gyroscope, rate);
			if (gravity != null) {
				send(accelerometer, gravity);
			}
		}
	}

	private void send(Sensor sensor, float[] values) {
		// The values are cloned so that nothing the tracker does to an event's array can change
		// the shared STILL or LEVEL arrays.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).setTimestamp(nanos).build());
	}

	private float[] rotation() {
		float[] out = new float[16];
		tracker.getRotationMatrix(out, 0);
		return out;
	}

	/** The tracker's fixed turn of its device frame to the screen (-90 degrees about x). */
	private static float[] base() {
		float[] base = new float[16];
		Matrix.setRotateEulerM(base, 0, -90, 0, 0);
		return base;
	}

	/** How far the tracked "up" leans from the world's up, in radians. */
	private float tilt() {
		float[] view = new float[16];
		float[] back = new float[16];
		// The transpose of a rotation matrix is its inverse, so multiplying by it removes the
		// fixed base turn and leaves only the tracked rotation.
		Matrix.transposeM(back, 0, base(), 0);
		Matrix.multiplyMM(view, 0, rotation(), 0, back, 0);
		// view[10] is the cosine of the angle between the tracked and world z axes; clamping it to
		// 1 stops rounding just above 1 from making acos return NaN.
		return (float) Math.acos(Math.min(1, view[10]));
	}

	@Test
	public void startRegistersOnItsOwnLooperThreadAndStopEndsIt() throws Exception {
		assertTrue(shadowOf(sensors).hasListener(tracker.sensorListener, accelerometer));
		assertTrue(shadowOf(sensors).hasListener(tracker.sensorListener, gyroscope));
		Thread thread = tracker.looper.getThread();
		assertNotSame(Thread.currentThread(), thread);
		assertTrue(thread.isAlive());

		Object listener = tracker.sensorListener;
		tracker.stop();
		// After stop the listener must be gone, and the looper thread must end within 5 s of the
		// join.
		assertFalse(shadowOf(sensors).getListeners().contains(listener));
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void heldStillItStaysPutAndATurnTurnsItByRateTimesTime() {
		hold(1, STILL, LEVEL);
		// After a second held still and level, only the base turn may remain, within 1e-5 per
		// element.
		assertArrayEquals(base(), rotation(), 1e-5f);

		// 0.5 rad/s about the device's z axis for 2 s, then still: one radian
		hold(2, new float[] { 0, 0, 0.5f }, LEVEL);
		hold(0.5, STILL, LEVEL);
		float[] turn = new float[16];
		float[] expected = new float[16];
		// 1 rad is about 57.3 degrees. The expected matrix applies that turn, with a negative
		// sign, about z before the base; the half second held still just before must add nothing.
		Matrix.setRotateM(turn, 0, (float) -Math.toDegrees(1), 0, 0, 1);
		Matrix.multiplyMM(expected, 0, turn, 0, base(), 0);
		assertArrayEquals(expected, rotation(), 1e-4f);
	}

	@Test
	public void theAccelerometerPullsTheTiltBackToGravity() {
		hold(0.5, STILL, LEVEL);
		// the gyroscope alone reports a 0.4 rad lean about the device's x axis
		hold(1, new float[] { 0.4f, 0, 0 }, null);
		// One still gyroscope sample, with no accelerometer sample, ends the lean before tilt is
		// measured.
		hold(0.01, STILL, null);
		float leaned = tilt();
		assertEquals(0.4f, leaned, 1e-3f);

		hold(1, STILL, LEVEL);
		float after = tilt();
		// One second of level gravity must remove more than half of the lean but not all of it, so
		// the correction is gradual rather than a jump to gravity.
		assertTrue(after + " of " + leaned, after > 0.05f && after < leaned / 2);
		hold(8, STILL, LEVEL);
		assertEquals(0, tilt(), 0.01f);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMatrixShorterThanSixteenIsRefused() {
		// 15 floats from offset 0 cannot hold a 16-element matrix.
		tracker.getRotationMatrix(new float[15], 0);
	}
}
