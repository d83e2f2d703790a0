/*
 * List adapter for task packages built on the multi-type base adapter. It supplies a view-model
 * factory for the row types and a fixed header and footer count. Constructing it initializes the
 * shared ExecuteBiz with the application context. Any non-null tag set on a row is also passed to
 * the fragment listener's readInvalidImage.
 */
package com.autonavi.dvr.mytaskpackages;

import android.content.Context;

import com.autonavi.common.multitype.ITypeFactory;
import com.autonavi.common.multitype.MultiTypeAdapter;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.mytaskpackages.viewmodel.ViewModelTypeFactory;

import java.util.List;

/**
 * @see MultiTypeAdapter
 */
public class MyTaskPackagesAdapter extends MultiTypeAdapter {

    private static final int HEADER_AND_FOOTER_COUNT = 1000;
    private MyTaskPackagesPresenter.IMyTaskFragmentListener mMyTaskFragmentListener;

    public MyTaskPackagesAdapter(Context context, List<TaskPackageBean> models) {
        super(context, models);
        ExecuteBiz.getInstance().init(CEApplication.mContext);
    }

    @Override
    public ITypeFactory getTypeFactory(Context context) {
        return new ViewModelTypeFactory(context);
    }

    @Override
    public int getHeaderAndFooterCount() {
        return HEADER_AND_FOOTER_COUNT;
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, so an id belongs to a row slot rather than to a
        // package.
        return position;
    }

    @Override
    public void setTag(int position, Object tag) {
        super.setTag(position, tag);
        if (tag != null && mMyTaskFragmentListener != null) {
            // Assumes every non-null tag is an Integer; a tag of any other type throws
            // ClassCastException here, after the base class has already stored it.
            mMyTaskFragmentListener.readInvalidImage((Integer) tag);
        }
    }

    public void setmMyTaskFragmentListener(MyTaskPackagesPresenter.IMyTaskFragmentListener mMyTaskFragmentListener) {
        this.mMyTaskFragmentListener = mMyTaskFragmentListener;
    }
}
