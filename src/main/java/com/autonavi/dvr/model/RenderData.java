/*
 * Collects triangle vertex coordinates, texture coordinates and indices in boxed lists, then
 * converts them into direct native-order buffers for drawing. The order of use is newList, filling
 * the lists, caculateBuffer, reading the buffers with nElementSize, and finally clearBuffer.
 * caculateBuffer nulls the lists, so getVectextCount reports data only before conversion.
 */
package com.autonavi.dvr.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class RenderData {
	public List<Float> mDirTranglesList = null;
	public List<Float> mDirTrangleTexturesList = null;
	public List<Short> mDirTrangleIndiceList = null;
	public FloatBuffer mDirTrangles = null;
	public FloatBuffer mDirTrangleTextures = null;
	public ShortBuffer mDirTrangleIndice = null;
	public int nElementSize = 0;


	
	/**
	 * If any list is null or empty it returns with nElementSize 0 and the lists untouched;
	 * otherwise each list is copied, cleared, nulled and wrapped, so a second call finds the list
	 * null and resets nElementSize to 0 while the buffers stay set.
	 */
	public void caculateBuffer() {
		nElementSize = 0;
		if (mDirTranglesList == null || mDirTranglesList.size() == 0)
			return;
		if (mDirTrangleTexturesList == null || mDirTrangleTexturesList.size() == 0) {
			return;
		}
		
		if(mDirTrangleIndiceList == null || mDirTrangleIndiceList.size() == 0) {
			return;
		}
		
		int nDirTranglesSize = mDirTranglesList.size();
		// Unboxing a null element from the list throws NullPointerException here.
		float[] tempTranglesArry = new float[nDirTranglesSize];
		for (int i = 0; i < nDirTranglesSize; i++) {
			tempTranglesArry[i] = mDirTranglesList.get(i);
		}
		mDirTranglesList.clear();
		mDirTranglesList = null;
		
		mDirTrangles = makeFloatBuffer(tempTranglesArry);
		
		int nDirTrangleTexturesSize = mDirTrangleTexturesList.size();
		float[] tempTextureArry = new float[nDirTrangleTexturesSize];
		for (int i = 0; i < nDirTrangleTexturesSize; i++) {
			tempTextureArry[i] = mDirTrangleTexturesList.get(i);
		}
		mDirTrangleTexturesList.clear();
		mDirTrangleTexturesList = null;
		
		
		mDirTrangleTextures = makeFloatBuffer(tempTextureArry);
		int nTrangleIndiceSize = mDirTrangleIndiceList.size();
		short[] tempIndiceArry = new short[nTrangleIndiceSize];
		for (int i = 0 ; i < nTrangleIndiceSize; i++) {
			tempIndiceArry[i] = mDirTrangleIndiceList.get(i);
		}
		
		mDirTrangleIndiceList.clear();
		mDirTrangleIndiceList = null;
		
		mDirTrangleIndice = makeShortBuffer(tempIndiceArry);
		
		// Counts indices, not triangles or vertices; two triangles with 6 indices give 6.
		nElementSize = nTrangleIndiceSize;
	}
	
	private FloatBuffer makeFloatBuffer(float[] arr){
		// Four bytes per float; native byte order matches the platform's layout of floats in
		// memory.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		// put moves the position to the end, so it is reset to 0 for readers; calling it through
		// Buffer binds to Buffer.position rather than the covariant FloatBuffer override that
		// newer Java versions declare.
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
  }
  
  
	private ShortBuffer makeShortBuffer(short[] arr){
		// Two bytes per short, with the same byte order and rewind as makeFloatBuffer.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*2);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer fb = bb.asShortBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}
    
	public int getVectextCount() {
		// Returns 0 once caculateBuffer has nulled the list; integer division drops an incomplete
		// triple, so 10 floats give 3.
		if (mDirTranglesList != null)
			return mDirTranglesList.size() / 3; // 除于三是因为每个顶点由三个点组成
		else
			return 0;
	}

	/**
	 * Any data already collected is dropped; the buffers and nElementSize are left as they are.
	 */
	public void newList() {
		mDirTranglesList = new ArrayList<Float>();
		mDirTrangleTexturesList = new ArrayList<Float>();
		mDirTrangleIndiceList = new ArrayList<Short>();
	}
	
	/**
	 * Buffer.clear only resets position and limit; the memory is freed when the nulled buffers are
	 * collected, and nElementSize keeps its value.
	 */
	public void clearBuffer() {
		if (mDirTrangles != null) {
			((Buffer) mDirTrangles).clear();
			mDirTrangles = null;
		}
		if (mDirTrangleTextures != null) {
			((Buffer) mDirTrangleTextures).clear();
			mDirTrangleTextures = null;
		}
		
		if (mDirTrangleIndice != null) {
			((Buffer) mDirTrangleIndice).clear();
			mDirTrangleIndice = null;
		}
	}

	public int getnElementSize() {
		return nElementSize;
	}

	
}
