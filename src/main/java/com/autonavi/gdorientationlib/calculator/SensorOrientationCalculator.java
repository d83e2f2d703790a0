/*
 * Converts the latest magnetic and accelerometer readings into median-smoothed azimuth, pitch and
 * roll in whole degrees. Each call first checks the field magnitude against the config and keeps a
 * sliding window of accuracy values, throwing GDOrientationException when too many are low. It
 * then builds a rotation matrix, smooths pitch and roll, and uses them to pick a DevicePosture.
 * For three of the postures it remaps the matrix and recomputes the angles before smoothing
 * azimuth. The queues and sortBuffer live on the instance, so each result depends on the history
 * of earlier calls.
 */
package com.autonavi.gdorientationlib.calculator;

import android.hardware.SensorManager;

import com.autonavi.gdorientationlib.GDOLog;
import com.autonavi.gdorientationlib.config.GDOrientationConfig;
import com.autonavi.gdorientationlib.exception.GDOrientationException;
import com.autonavi.gdorientationlib.model.GDOrientationData;
import com.autonavi.gdorientationlib.model.GDOrientationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SensorOrientationCalculator extends OrientationCalculator
{
  /**
   * Holds up to getAccuracyQueueLength recent magnetic accuracy values, oldest first.
   */
  private LinkedList accuracyQueue;

  @Override
  public GDOrientationResult calculate(GDOrientationData mGData, GDOrientationData mAData) throws GDOrientationException {
    float[] mG = mGData.mValues;
    float[] mA = mAData.mValues;

    // The magnitude of the magnetic vector; for example, (30, 0, 40) gives 50. A magnitude of
    // exactly zero skips the range check.
    double curLux = Math.sqrt(mG[0]*mG[0] + mG[1]*mG[1] + mG[2]*mG[2]);

    if(curLux > 0.0D && !this.config.isAccuracyRight(curLux)) {
      throw new GDOrientationException("Lux = " + curLux);

    }

    int mAccuracy = mGData.accuracy;

    int lowCount = 0;
    GDOLog.v("NewCalculator", "current accuracy:" + mAccuracy);
    // lowCount is counted only once the window is full, so calls made while it fills never throw.
    // When full, the oldest value is dropped before the new one is added, keeping the size fixed.
    if(this.accuracyQueue.size() >= this.config.getAccuracyQueueLength()){
      this.accuracyQueue.removeFirst();
      this.accuracyQueue.addLast(Integer.valueOf(mAccuracy));
      Iterator iterator = this.accuracyQueue.iterator();

      while(iterator.hasNext())
      {
        Integer i = (Integer)iterator.next();
        // Values below 2 (SENSOR_STATUS_ACCURACY_MEDIUM) count as low.
        if(i.intValue() < 2)
          lowCount++;
      }

    }
    else
    {
      this.accuracyQueue.addLast(Integer.valueOf(mAccuracy));
    }

    GDOLog.v("NewCalculator", "low accuracy count:" + lowCount);

    // For example, with a length of 10 and a rate of 0.5, lowCount values from 6 to 9 throw, while
    // 10, where every value is low, passes through.
    if((lowCount > this.config.getAccuracyQueueLength() * this.config.getAccuracyCorrectRate()) && (lowCount != this.config.getAccuracyQueueLength()))
    {
      throw new GDOrientationException("low data count = " + lowCount);
    }

    float[] R = new float[9];
    // getRotationMatrix returns false when it cannot build a matrix, such as near free fall; the
    // caller then receives null.
    if(!SensorManager.getRotationMatrix(R, null, mA, mG)){
      GDOLog.v("NewCalculator", "rotation matrix unavailable, return!!");
      return null;
    }

    float[] orientation = new float[3];
    SensorManager.getOrientation(R, orientation);

    // getOrientation yields radians; adding 360 after the degree conversion and taking modulo 360
    // maps the value into 0..359 with truncation, so -30.7 becomes 329.
    int newAngle1 = (int)(Math.toDegrees(orientation[0])+360)%360;//Azimuth（方位角）绕z
    int newAngle2 = (int)(Math.toDegrees(orientation[1])+360)%360;//Pitch（俯仰角）绕x
    int newAngle3 = (int)(Math.toDegrees(orientation[2])+360)%360;//Roll（翻滚角） 绕y

    // Pitch and roll are median-smoothed before the posture test, so one noisy sample does not
    // flip the posture.
    int p1 = smoothY(newAngle2);
    int p3 = smoothZ(newAngle3);

    if(p1 < 0 || p3 < 0){
      GDOLog.v("NewCalculator", "yQueue size:" + this.yDegreeQueue.size() + " return!!");
      GDOLog.v("NewCalculator", "zQueue size:" + this.zDegreeQueue.size() + " return!!");
      return null;
    }

    GDOrientationResult gdoRes = new GDOrientationResult();
    gdoRes.setLux(curLux);
    gdoRes.setyDegree(p1);
    gdoRes.setzDegree(p3);
    gdoRes.setyDegreeQueue(joinQueue(this.yDegreeQueue));
    gdoRes.setzDegreeQueue(joinQueue(this.zDegreeQueue));


    DevicePosture dp;
    // Pitch takes precedence over the roll tests. Here pitch and roll are recomputed from a matrix
    // remapped with AXIS_X and AXIS_Z, and replace the smoothed values without being smoothed
    // again.
    if ((p1 < 300) && (p1 > 240)){
      dp = DevicePosture.VERTICAL;
      float[] inR = new float[9];

      SensorManager.remapCoordinateSystem(R, 1, 3, inR);
      SensorManager.getOrientation(inR, orientation);

      newAngle1 = (int)(Math.toDegrees(orientation[0])+360)%360;
      p1 = (int)(Math.toDegrees(orientation[1])+360)%360;
      p3 = (int)(Math.toDegrees(orientation[2])+360)%360;
    }else if ((p3 > 60) && (p3 < 120)){
      dp = DevicePosture.RIGHT;
      float[] inR = new float[9];
      SensorManager.remapCoordinateSystem(R, 3, 2, inR);
      SensorManager.getOrientation(inR, orientation);

      // Azimuth is shifted by -90 and roll by +180; a remapped azimuth of 100 becomes
      // (100+360-90)%360 = 10.
      newAngle1 = (int)(Math.toDegrees(orientation[0])+360 - 90)%360;
      p1 = (int)(Math.toDegrees(orientation[1])+360)%360;
      p3 = (int)(Math.toDegrees(orientation[2])+360+180)%360;
    }else if( (p3 > 240 && p3 < 300) ){
      dp = DevicePosture.LEFT;

      float[] inR = new float[9];
      SensorManager.remapCoordinateSystem(R, 3, 2, inR);
      SensorManager.getOrientation(inR, orientation);

      // Same remap as RIGHT, but azimuth is shifted by +90 and roll is left unshifted.
      newAngle1 = (int)(Math.toDegrees(orientation[0])+360+90)%360;//z
      p1 = (int)(Math.toDegrees(orientation[1])+360)%360;//x
      p3 = (int)(Math.toDegrees(orientation[2])+360)%360;//y
    }else{
      // Keeps the unremapped azimuth and the smoothed pitch and roll.
      dp = DevicePosture.HORIZATION;
    }

    gdoRes.setOrientation(dp);
    // The same array is written on every call and handed to setResult.
    this.orientationAngles[0] = newAngle1;
    this.orientationAngles[1] = p1;
    this.orientationAngles[2] = p3;

    // Once the window is full, azimuth becomes the element at index length/2 of the sorted window;
    // for length 5 and [10,12,15,350,355] that is 15.
    if(this.xDegreeQueue.size() >= this.config.getDegreeQueueLength()){
      this.xDegreeQueue.removeFirst();
      this.xDegreeQueue.addLast(newAngle1);
      this.sortBuffer.clear();
      this.sortBuffer.addAll(this.xDegreeQueue);
      Collections.sort(this.sortBuffer);
      this.orientationAngles[0] = ((Integer)this.sortBuffer.get(this.config.getDegreeQueueLength()/2)).intValue();
      GDOLog.v("NewCalculator", "Mid x:" + this.orientationAngles[0]);
    } else{
      // While the window fills, the raw azimuth is reported.
      this.xDegreeQueue.addLast(newAngle1);
      GDOLog.v("NewCalculator", "new x:" + this.orientationAngles[0]);
    }
    gdoRes.setxDegreeQueue(joinQueue(this.xDegreeQueue));

    gdoRes.setResult(this.orientationAngles);
    return gdoRes;
  }

  /**
   * Joins values each followed by a comma, so [3,4] gives "3,4," and an empty queue gives "".
   */
  private String joinQueue(List queue) {
    StringBuilder deList = new StringBuilder();
    Iterator iterator = queue.iterator();

    while(iterator.hasNext())
    {
      Object o = iterator.next();
      deList.append(o.toString()).append(",");
    }

    return deList.toString();
  }

  /**
   * Always null, so the manager's orientation-sensor path notifies nothing.
   */
  @Override
  public GDOrientationResult calculate(GDOrientationData values)
  {
    return null;
  }

  /**
   * Returns the raw angle while the queue fills, then slides the window and returns its median;
   * sortBuffer is scratch space shared with smoothZ and the azimuth step.
   */
  private int smoothY(int newAngles){
    if(this.yDegreeQueue.size() < this.config.getDegreeQueueLength()){
      this.yDegreeQueue.add(Integer.valueOf(newAngles));
      return newAngles;
    } else{
      this.yDegreeQueue.removeFirst();
      this.yDegreeQueue.addLast(Integer.valueOf(newAngles));
      this.sortBuffer.clear();
      this.sortBuffer.addAll(this.yDegreeQueue);
      Collections.sort(this.sortBuffer);
      Integer medianY = (Integer)this.sortBuffer.get(this.config.getDegreeQueueLength()/2);
      return medianY.intValue();
    }
  }

  private int smoothZ(int newAngles){
    if(this.zDegreeQueue.size() < this.config.getDegreeQueueLength()){
      this.zDegreeQueue.add(Integer.valueOf(newAngles));
      return newAngles;
    } else{
      this.zDegreeQueue.removeFirst();
      this.zDegreeQueue.addLast(Integer.valueOf(newAngles));
      this.sortBuffer.clear();
      this.sortBuffer.addAll(this.zDegreeQueue);
      Collections.sort(this.sortBuffer);
      Integer medianZ = (Integer)this.sortBuffer.get(this.config.getDegreeQueueLength()/2);
      return medianZ.intValue();
    }
  }

  private GDOrientationConfig config;
  private LinkedList yDegreeQueue;
  private LinkedList zDegreeQueue;
  private LinkedList xDegreeQueue;
  private List sortBuffer;
  private int[] orientationAngles = new int[3];

  /**
   * Every queue starts empty, so the first getDegreeQueueLength calls return unsmoothed angles.
   */
  public SensorOrientationCalculator(GDOrientationConfig config){
    this.yDegreeQueue = new LinkedList();
    this.zDegreeQueue = new LinkedList();
    this.accuracyQueue = new LinkedList();
    this.xDegreeQueue = new LinkedList();
    this.sortBuffer = new ArrayList();
    this.config = config;
  }

}
