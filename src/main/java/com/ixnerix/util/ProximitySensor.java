/*
 * Turns the screen off while something is close to the proximity sensor. setListening(true)
 * registers for sensor events; each reading below the sensor's maximum range acquires a proximity
 * wake lock, which blanks the screen, and a reading at or beyond it releases the lock.
 * setListening(false) unregisters and releases the lock.
 */
package com.ixnerix.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

public final class ProximitySensor implements SensorEventListener {
	private final double initialMax = 50000, initialMin = -50000;

	private boolean listening = false;
	private double maxValue;
	private double minValue;
	private Sensor proximitySensor;
	private SensorManager sensorManager;
	private float maxRange;
	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;

	public ProximitySensor(final Context context) {
		minValue = initialMin;
		maxValue = initialMax;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// 10000 stays as the far threshold when the device has no proximity sensor.
		maxRange = 10000;
		try
		{
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if(proximitySensor != null)
			{
				maxRange = proximitySensor.getMaximumRange();
			}
			wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void releaseWakeLock() {
		try
		{
			if(wakeLock.isHeld())
			{
				wakeLock.release();
			}
		}
		catch (Exception e)
		{
		}
	}
	public void setListening(final boolean listen) {
		listening = listen;
		if(!listen)
		{
			try
			{
				sensorManager.unregisterListener(this);
			}
			catch (Exception e)
			{
			}
			try
			{
				releaseWakeLock();
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			try
			{
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
			}
			catch (Exception e)
			{
			}
		}
	}
	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}
	@Override
	public void onSensorChanged(final SensorEvent event) {
		// The flag drops events that still arrive after setListening(false).
		if(listening)
		{
			// With a maximum range of 5, a reading of 5 releases the lock and a reading of 0
			// acquires it.
			if(event.values[0] >= maxRange)
			{
				releaseWakeLock();
			}
			else
			{
				try
				{
					// The isHeld check keeps repeated near readings from acquiring more than once;
					// wake locks are reference counted by default, so extra acquires would each
					// need a matching release.
					if(!wakeLock.isHeld()) wakeLock.acquire();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
