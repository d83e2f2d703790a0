/*
 * Supplies fixed defaults: queue lengths of 11 and 25, a correction rate of one third, and
 * accepted accuracy strictly between 20 and 80.
 */
package com.autonavi.gdorientationlib.config;

public class DefaultGDOrientationConfig implements GDOrientationConfig {

	@Override
	public int getDegreeQueueLength() {
		return 11;
	}

	@Override
	public int getAccuracyQueueLength() {
		return 25;
	}

	@Override
	public double getAccuracyCorrectRate() {
		return (double) 1 / 3;
	}

	@Override
	public boolean isAccuracyRight(double accuracy) {
		return accuracy > 20 && accuracy < 80;
	}

}
