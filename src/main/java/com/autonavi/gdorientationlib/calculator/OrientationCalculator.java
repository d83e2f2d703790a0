/*
 * Contract for turning sensor readings into a GDOrientationResult: one overload takes a single
 * reading, and the other pairs magnetic and accelerometer readings and may throw
 * GDOrientationException.
 */
package com.autonavi.gdorientationlib.calculator;

import com.autonavi.gdorientationlib.exception.GDOrientationException;
import com.autonavi.gdorientationlib.model.GDOrientationData;
import com.autonavi.gdorientationlib.model.GDOrientationResult;

public abstract class OrientationCalculator
{
  public abstract GDOrientationResult calculate(GDOrientationData data);

  public abstract GDOrientationResult calculate(GDOrientationData magneticData, GDOrientationData accelerateData)
    throws GDOrientationException;
}
