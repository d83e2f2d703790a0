/*
 * Picks the item view model from a task-package status and then binds items with it. type(status)
 * turns the status code into a TaskPackageStatus, builds a new view model for that status, stores
 * it in viewModelContext and returns its layout id. setItemView reuses whatever type() stored
 * last, so type must be called for an item before setItemView. If setItemView is called before any
 * type call, it fails on a null viewModelContext.
 */
package com.autonavi.dvr.mytaskpackages.viewmodel;

import android.content.Context;
import android.view.View;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.common.multitype.ITypeFactory;
import com.autonavi.common.multitype.IVisitable;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.mytaskpackages.viewmodel.status.ViewModelAssesSuccess;
import com.autonavi.dvr.mytaskpackages.viewmodel.status.ViewModelAssessFail;
import com.autonavi.dvr.mytaskpackages.viewmodel.status.ViewModelAssessing;
import com.autonavi.dvr.mytaskpackages.viewmodel.status.ViewModelDiscard;
import com.autonavi.dvr.mytaskpackages.viewmodel.status.ViewModelExecute;
import com.autonavi.dvr.mytaskpackages.viewmodel.status.ViewModelExpired;
import com.autonavi.dvr.mytaskpackages.viewmodel.status.ViewModelSettled;
import com.autonavi.dvr.mytaskpackages.viewmodel.status.ViewModelShutDown;

public class ViewModelTypeFactory implements ITypeFactory {
    /**
     * Shared between type and setItemView. Each type call replaces it, so binding always uses the
     * model chosen by the most recent type call.
     */
    private ViewModelContext viewModelContext;

    private Context mContext;

    public ViewModelTypeFactory(Context context) {
        mContext = context;
    }

    @Override
    public int type(int status) {
        TaskPackageBean.TaskPackageStatus statusInstance =
                TaskPackageBean.TaskPackageStatus.valueOf(status);
        // A status that valueOf cannot map returns null and is shown with the expired model
        // instead of failing in the switch.
        if (statusInstance == null) {
            statusInstance = TaskPackageBean.TaskPackageStatus.EXPIRED;
        }
        switch (statusInstance) {
            case EXECUTING:
                viewModelContext = new ViewModelContext(new ViewModelExecute(mContext));
                break;
            case ASSESSING:
                viewModelContext = new ViewModelContext(new ViewModelAssessing(mContext));
                break;
            case ASSESS_FAIL:
                viewModelContext = new ViewModelContext(new ViewModelAssessFail(mContext));
                break;
            case SHUTDOWN:
                viewModelContext = new ViewModelContext(new ViewModelShutDown(mContext));
                break;
            case EXPIRED:
                viewModelContext = new ViewModelContext(new ViewModelExpired(mContext));
                break;
            case DISCARDED:
                viewModelContext = new ViewModelContext(new ViewModelDiscard(mContext));
                break;
            case ASSESS_SUCCESS:
                viewModelContext = new ViewModelContext(new ViewModelAssesSuccess(mContext));
                break;
            case SETTLED:
                viewModelContext = new ViewModelContext(new ViewModelSettled(mContext));
                break;
            // Any status constant not listed above falls back to the settled model.
            default:
                viewModelContext = new ViewModelContext(new ViewModelSettled(mContext));
                break;
        }
        // A fresh view model is created on every call, and its getResId result is what the adapter
        // receives as the view type.
        return viewModelContext.getResId();
    }

    @Override
    public void setItemView(int type, View view, IVisitable visitable, IAdapter iMutilTypeAdapter) {
        // The visitable must be a TaskPackageBean, otherwise this cast throws ClassCastException.
        TaskPackageBean bean = (TaskPackageBean) visitable;
        viewModelContext.setItemView(type, view, bean, iMutilTypeAdapter);
    }
}
