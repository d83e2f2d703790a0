/*
 * Declares two ways to set an empty view, one internal and one public.
 */
package com.autonavi.common.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyViewInternal(View emptyView);

	void setEmptyView(View newEmptyView);

}
