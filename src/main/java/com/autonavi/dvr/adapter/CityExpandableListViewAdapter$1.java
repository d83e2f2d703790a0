/*
 * Declares a package-private class with no fields or methods.
 */
package com.autonavi.dvr.adapter;

class CityExpandableListViewAdapter$1
{
}
