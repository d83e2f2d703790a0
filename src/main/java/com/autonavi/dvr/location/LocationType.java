/*
 * Chooses the CeLocation source and which stored fix getLastLocation returns.
 */
package com.autonavi.dvr.location;

public enum LocationType {
	AMAP,
	GPS
}
