/*
 * Detects a shake from accelerometer readings and tells the listener once movement has settled.
 * start resets the state and registers for readings at normal delay; stop unregisters.
 * onSensorChanged compares each reading with the previous one and moves between state 0 (no
 * previous reading), 1 (calm) and 2 (moving), firing the listener after a movement burst is
 * followed by more than 250 ms of calm.
 */
package com.zallarix.record.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public class ShakeDetector implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor sensor;
	private Listener listener;

	private long lastShakeTime = 0;

	private Calendar calendar;

	private boolean shaking = false;
	private int state = 0;
	private int lastX, lastY, lastZ;

	private boolean listening;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start() {
		if (!listening) {
			// Resetting to state 0 makes the first reading after start only record values, so a
			// jump from the zeroed last values is not taken as movement.
			reset();
			listening = true;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stop() {
		listening = false;
		sensorManager.unregisterListener(this, sensor);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}

		// Axis values are truncated to whole numbers, so changes under one unit on an axis can
		// vanish.
		int x = (int) event.values[0];
		int y = (int) event.values[1];
		int z = (int) event.values[2];
		calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();

		if (state == 0) {
			lastShakeTime = time;
			state = 1;
		} else {
			int offsetX = Math.abs(lastX - x);
			int offsetY = Math.abs(lastY - y);
			int offsetZ = Math.abs(lastZ - z);

			// Euclidean distance between readings: a change of 1 on two axes gives about 1.41 and
			// counts as movement, while 1 on a single axis gives 1 and does not.
			double offset = Math.sqrt(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ);

			if (offset > 1.4d) {
				state = 2;
			} else {
				// The first calm reading after movement starts the timer; e.g. movement ends with
				// calm at 1000 ms, calm readings at 1200 and 1300 fire onShake at 1300, and new
				// movement before then restarts the timer.
				if (state == 2) {
					lastShakeTime = time;
					shaking = true;
				}

				if (shaking && time - lastShakeTime > 250) {
					shaking = false;
					if (listener != null) {
						listener.onShake();
					}
				}

				state = 1;
			}
		}

		lastX = x;
		lastY = y;
		lastZ = z;
	}

	private void reset() {
		state = 0;
		shaking = false;
		lastX = lastY = lastZ = 0;
	}

	public static interface Listener {
		public void onShake();
	}
}
