/*
 * Declares tuning values: two queue lengths, a correction rate, and a test for whether an accuracy
 * value is acceptable.
 */
package com.autonavi.gdorientationlib.config;

public interface GDOrientationConfig {

	public int getDegreeQueueLength();

	public int getAccuracyQueueLength();

	public double getAccuracyCorrectRate();

	public boolean isAccuracyRight(double accuracy);
}
