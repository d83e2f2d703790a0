/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by Maven Central):
 * the refresh container type handed to the listeners.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
