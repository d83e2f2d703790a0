/*
 * Contract for a status-specific item: which layout resource to use, and how to fill an inflated
 * view from a task package.
 */
package com.autonavi.dvr.mytaskpackages.viewmodel;

import android.view.View;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;

public interface IViewModel {

    int getResId();

    void setItemView(int type, View view, TaskPackageBean bean, IAdapter iMutilTypeAdapter);
}
