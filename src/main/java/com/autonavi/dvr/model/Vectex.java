/*
 * Pairs a vertex position with its texture coordinate, both PointF; CutLineVector keeps left and
 * right lists of these.
 */
package com.autonavi.dvr.model;

import android.graphics.PointF;

public class Vectex {
	private PointF pos;
	private PointF texturePos;
	
	/**
	 * Keeps the given PointF references, so changing a point afterwards changes this vertex too.
	 */
	public Vectex(PointF pos,PointF texturePos) {
		this.pos = pos;
		this.texturePos = texturePos;
	}

	public PointF getPos() {
		return pos;
	}

	public void setPos(PointF pos) {
		this.pos = pos;
	}
	
	public PointF getTexturePos() {
		return texturePos;
	}

	public void setTexturePos(PointF texturePos) {
		this.texturePos = texturePos;
	}
	
}
