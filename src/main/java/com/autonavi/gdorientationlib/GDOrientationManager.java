/*
 * Wraps the Android SensorManager so that registered listeners receive orientation results built
 * from accelerometer and magnetic-field readings by a SensorOrientationCalculator. Registering a
 * listener starts the hardware sensors on first use. The isRegisted flags record which sensors are
 * live and gate onSensorChanged. Removing the last listener stops all sensors again. Each
 * accelerometer or magnetic event overwrites its own GDOrientationData buffer, then recomputes
 * from the latest copies of both buffers. A GDOrientationException from the calculator is turned
 * into an onAccuracyLow callback instead of an orientation update.
 */
package com.autonavi.gdorientationlib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.autonavi.gdorientationlib.calculator.OrientationCalculator;
import com.autonavi.gdorientationlib.calculator.SensorOrientationCalculator;
import com.autonavi.gdorientationlib.config.DefaultGDOrientationConfig;
import com.autonavi.gdorientationlib.config.GDOrientationConfig;
import com.autonavi.gdorientationlib.exception.GDOrientationException;
import com.autonavi.gdorientationlib.model.GDOrientationData;
import com.autonavi.gdorientationlib.model.GDOrientationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GDOrientationManager implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor accelerateSensor;
	private Sensor magneticFieldSensor;
	private Sensor orientationSensor;

	/**
	 * Set only from the return value of registerListener, and cleared when the last listener is
	 * removed; onSensorChanged ignores events for a sensor whose flag is false.
	 */
	private boolean isRegistedA;
	private boolean isRegistedG;
	private boolean isRegistedO;

	/**
	 * Gates both the orientation-sensor fallback during registration and the handling of
	 * TYPE_ORIENTATION events.
	 */
	private boolean isAllowOrientationSensor = false;

	private Context applicationContext;

	/**
	 * 监听器
	 */
	private List allListeners = new ArrayList();
	/**
	 * One calculator serves the manager's whole lifetime, so its smoothing queues span every event
	 * from every registered listener.
	 */
	private OrientationCalculator mOrientationCalculator;
	private GDOrientationConfig mOrientationConfig;

	public GDOrientationManager(Context context) {
		this(context, null);
	}

	/**
	 * A null config falls back to DefaultGDOrientationConfig; only the application context is
	 * kept, not the context passed in.
	 */
	public GDOrientationManager(Context context, GDOrientationConfig config) {
		// 传入上下文
		applicationContext = context.getApplicationContext();
		// 获取传感器服务
		sensorManager = (SensorManager) applicationContext
				.getSystemService(Context.SENSOR_SERVICE);
		// 获取传感器
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// getDefaultSensor returns null when the device lacks that sensor; hasAcceMagneticSensor
		// and hasOrientationSensor decide from these nulls.
		accelerateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// 初始化配置
		mOrientationConfig = (config == null ? new DefaultGDOrientationConfig() : config);
		// 初始化计算器
		mOrientationCalculator = new SensorOrientationCalculator(
				mOrientationConfig);
	}

	/**
	 * 低精度
	 */
	private void notifyAccuracyLow(String info) {
		for (Iterator iterator = this.allListeners.iterator(); iterator.hasNext();) {
			GDOrientationListener listener = (GDOrientationListener) iterator.next();
			// Null entries are skipped rather than failing the whole notification.
			if (listener == null) {
				continue;
			}
			listener.onAccuracyLow(info);
		}
	}

	/**
	 * 现在的方向
	 */
	private void notifyOrientationChanged(final GDOrientationResult result) {
		// The calculator returns null when no rotation matrix can be built, and the single-reading
		// overload always returns null; such events reach no listener.
		if (result == null) {
			return;
		}
		// Iterating a copy lets a listener unregister itself inside onOrientationChanged without
		// disturbing this loop.
		for (Iterator iterator = new ArrayList(this.allListeners).iterator(); iterator.hasNext();) {
			GDOrientationListener listener = (GDOrientationListener) iterator.next();
			if (listener == null) {
				continue;
			}
			listener.onOrientationChanged(result);
		}
	}

	/**
	 * 加速度传感器和磁力传感器
	 */
	public boolean hasAcceMagneticSensor() {
		// The minDelay values are only logged; the result depends solely on both sensors being
		// present.
		if (accelerateSensor != null) {
			GDOLog.v("delay", "accelerate minDelay:"
					+ accelerateSensor.getMinDelay());
		}
		if (magneticFieldSensor != null) {
			GDOLog.v("delay",
					"magnetic minDelay:" + magneticFieldSensor.getMinDelay());
		}
		return accelerateSensor != null && magneticFieldSensor != null;
	}

	/**
	 * 方向传感器
	 */
	public boolean hasOrientationSensor() {
		if (orientationSensor != null) {
			GDOLog.v("delay",
					"orientation minDelay:" + orientationSensor.getMinDelay());
		}
		return orientationSensor != null;
	}

	/**
	 * Accuracy is read from each event's accuracy field instead and judged by the calculator.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		GDOLog.v("NewOrientation", "sensor " + event.sensor.getType());
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Late events that arrive after unregistration cleared the flag are dropped.
			if (!isRegistedA) {
				return;
			}
			mAccelerateData.accuracy = event.accuracy;
			mAccelerateData.mTime = event.timestamp;
			// The buffers persist between events, so this reading is paired with the most recent
			// magnetic reading, or with whatever the magnetic buffer held if none has arrived yet.
			System.arraycopy(event.values, 0, mAccelerateData.mValues, 0,
					mAccelerateData.mValues.length);
			try {
				notifyOrientationChanged(mOrientationCalculator.calculate(
						mMagneticData, mAccelerateData));
			} catch (GDOrientationException e) {
				// The exception message, holding either the field strength or the low-accuracy
				// count, goes to listeners, and no orientation is emitted for this event.
				notifyAccuracyLow(e.getMessage());

				e.printStackTrace();
			}
			return;
		case Sensor.TYPE_MAGNETIC_FIELD:
			if (!isRegistedG) {
				return;
			}
			mMagneticData.accuracy = event.accuracy;
			mMagneticData.mTime = event.timestamp;
			System.arraycopy(event.values, 0, mMagneticData.mValues, 0,
					mMagneticData.mValues.length);
			try {
				notifyOrientationChanged(mOrientationCalculator.calculate(
						mMagneticData, mAccelerateData));
			} catch (GDOrientationException e) {
				notifyAccuracyLow(e.getMessage());

				e.printStackTrace();
			}
			return;
		case Sensor.TYPE_ORIENTATION:
			if (!isAllowOrientationSensor) {
				return;
			}
			if (!isRegistedO) {
				return;
			}
			System.arraycopy(event.values, 0, mOrientationData.mValues, 0,
					mOrientationData.mValues.length);
			notifyOrientationChanged(mOrientationCalculator
					.calculate(mOrientationData));
			return;
		}
	}

	/**
	 * 磁力数据
	 */
	private GDOrientationData mMagneticData = new GDOrientationData();
	/**
	 * 加速度数据
	 */
	private GDOrientationData mAccelerateData = new GDOrientationData();
	/**
	 * 方向数据
	 */
	private GDOrientationData mOrientationData = new GDOrientationData();

	/**
	 * 注册传感器
	 */
	public void registOrientationDegressListener(
			GDOrientationRegisterListener listener) {
		if (listener == null) {
			return;
		}
		// The listener is added only on success, and a listener registered twice is stored twice.
		boolean regResult = false;
		// The accelerometer and magnetic pair takes precedence; the orientation sensor is tried
		// only when that pair is missing.
		if (hasAcceMagneticSensor()) {
			if (!isRegistedG) {
				isRegistedG = sensorManager.registerListener(this,
						magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME);
			}
			if (!isRegistedA) {
				isRegistedA = sensorManager.registerListener(this,
						accelerateSensor, SensorManager.SENSOR_DELAY_GAME);
			}
			// If only one of the two registrations succeeded, that one stays registered, and a
			// later call retries only the failed sensor.
			regResult = isRegistedA && isRegistedG;
			if (regResult) {
				listener.onRegistSuccess();
				allListeners.add(listener);
			} else {
				// Error codes: 3 means SensorManager refused registration, 1 means the orientation
				// fallback is not allowed, and 2 means no orientation sensor exists.
				listener.onRegistError(3);
			}
		} else {
			if (!isAllowOrientationSensor) {
				listener.onRegistError(1);
				return;
			}
			if (!hasOrientationSensor()) {
				listener.onRegistError(2);
				return;
			}
			if (!isRegistedO) {
				isRegistedO = sensorManager.registerListener(this,
						orientationSensor, SensorManager.SENSOR_DELAY_GAME);
			}
			regResult = isRegistedO;
			if (regResult) {
				listener.onRegistSuccess();
				allListeners.add(listener);
			} else {
				listener.onRegistError(3);
			}
		}
	}

	/**
	 * 反注册
	 */
	public void unRegistOrientationDegressListener(
			GDOrientationRegisterListener listener) {
		// Removing a listener that was never added does nothing, yet the emptiness check below
		// still runs, so this call with any listener releases every sensor when none remain.
		if (allListeners.contains(listener)) {

			allListeners.remove(listener);
		}
		if (allListeners.isEmpty()) {
			if (isRegistedA) {
				sensorManager.unregisterListener(this, accelerateSensor);
				isRegistedA = false;
			}
			if (isRegistedG) {
				sensorManager.unregisterListener(this, magneticFieldSensor);
				isRegistedG = false;
			}
			if (isRegistedO) {
				sensorManager.unregisterListener(this, orientationSensor);
				isRegistedO = false;
			}
		}
	}
}
