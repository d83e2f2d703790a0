/*
 * Marker annotation with no elements, targets or retention declared, so default CLASS retention
 * applies.
 */
package com.autonavi.donwloader.interfaces;

public @interface DownloadNullable {

}
