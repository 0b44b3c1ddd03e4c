/*
 * Turns accelerometer readings into shake events. It measures the acceleration in g and treats a
 * reading above a threshold as a shake. Later readings within a set time are ignored, so one shake
 * is reported once. Readings arrive only between resume and pause.
 */
package com.melnobex.library.truthordare;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between resume and pause, and reports each shake once.
 */
public class ShakeDetector implements SensorEventListener {
	public interface ShakeListener {
		void onShake();
	}

	// acceleration, in g, that counts as a shake
	private static final float SHAKE_THRESHOLD = 2.5f;
	// readings this soon after a shake belong to the same shake
	private static final long SHAKE_GAP_MS = 1000;

	private final SensorManager sensorManager;
	private ShakeListener listener;
	/**
	 * Starts at 0, so the first strong reading always passes the time check.
	 */
	private long lastShake;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setShakeListener(ShakeListener listener) {
		this.listener = listener;
	}

	public void resume() {
		// Devices without an accelerometer get no events, and no shake is ever reported.
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void pause() {
		// Unregisters this listener from every sensor, so readings stop until the next resume.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// A phone at rest reads about 1 g; the reading (0, 0, 29.4) gives 29.4 / 9.81 ≈ 3.0 g,
		// which counts as a shake.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (g > SHAKE_THRESHOLD && now - lastShake > SHAKE_GAP_MS) {
			// Stamped even without a listener, so readings in the next second are ignored either
			// way.
			lastShake = now;
			if (listener != null) {
				listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
