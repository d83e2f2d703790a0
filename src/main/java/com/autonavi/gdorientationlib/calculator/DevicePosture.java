/*
 * Four postures assigned by SensorOrientationCalculator from pitch and roll ranges.
 */
package com.autonavi.gdorientationlib.calculator;

public enum DevicePosture
{
  VERTICAL, HORIZATION, LEFT, RIGHT;
}
