/*
 * Checked exception that carries only a detail message.
 */
package com.autonavi.gdorientationlib.exception;

public class GDOrientationException extends Exception {

	public GDOrientationException(String detailMessage) {
		super(detailMessage);
	}

}
