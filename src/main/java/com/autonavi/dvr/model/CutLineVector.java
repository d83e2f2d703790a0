/*
 * Holds the geometry of a drawn line: points along its center axis and left and right vertex sets,
 * each vertex carrying a position and a texture coordinate, plus a flag for whether the line is
 * complete. The three lists start empty and can be replaced whole through the setters.
 */
package com.autonavi.dvr.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放画线图形顶点坐标的结构
 */
public class CutLineVector {
	// 中心轴线的点坐标
	private List<PointF> mAxisPoint = new ArrayList<PointF>();
	// 切线的左顶点集
    private List<Vectex> mLeftVectex = new ArrayList<Vectex>();
    // 切线的右顶点集
    private List<Vectex> mRightVectex = new ArrayList<Vectex>();
	
	private boolean isEntire = false; //画线是否完整
	
	/**
	 * Empties the lists in place, so lists taken from the getters or passed to the setters become
	 * empty too; isEntire is not reset, and a list set to null makes this throw
	 * NullPointerException.
	 */
	public void clear(){
		mAxisPoint.clear();
        mLeftVectex.clear();
        mRightVectex.clear();
	}

    public List<PointF> getmAxisPoint() {
        return mAxisPoint;
    }

    public void setmAxisPoint(List<PointF> mAxisPoint) {
        this.mAxisPoint = mAxisPoint;
    }

    public List<Vectex> getmLeftVectex() {
        return mLeftVectex;
    }

    public void setmLeftVectex(List<Vectex> mLeftVectex) {
        this.mLeftVectex = mLeftVectex;
    }

    public List<Vectex> getmRightVectex() {
        return mRightVectex;
    }

    public void setmRightVectex(List<Vectex> mRightVectex) {
        this.mRightVectex = mRightVectex;
    }

    public boolean isEntire() {
        return isEntire;
    }

    public void setEntire(boolean isEntire) {
        this.isEntire = isEntire;
    }

}
