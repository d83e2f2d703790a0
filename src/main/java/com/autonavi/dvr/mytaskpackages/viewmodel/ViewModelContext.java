/*
 * Holds one IViewModel and forwards getResId and setItemView to it unchanged, so callers work with
 * the chosen status model through a single type.
 */
package com.autonavi.dvr.mytaskpackages.viewmodel;

import android.view.View;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;

public class ViewModelContext {

    /**
     * Set once in the constructor. A null model makes both forwarding calls fail.
     */
    private IViewModel viewModel;

    public ViewModelContext(IViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public int getResId() {
        return viewModel.getResId();
    }

    public void setItemView(int type, View view, TaskPackageBean bean, IAdapter iMutilTypeAdapter) {
        viewModel.setItemView(type, view, bean, iMutilTypeAdapter);
    }
}
