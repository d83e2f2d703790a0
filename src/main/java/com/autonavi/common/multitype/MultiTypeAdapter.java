/*
 * Drives an Android list whose rows each choose their own layout. getView asks the model at a
 * position for its type through the shared factory, uses that value as the layout resource to
 * inflate, and lets the factory bind the row. Each position reports itself as its own view type.
 */
package com.autonavi.common.multitype;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MultiTypeAdapter<T extends IVisitable> extends BaseAdapter implements IAdapter {

    public final List<T> mModels;

    public ITypeFactory typeFactory;

    /**
     * getTypeFactory is called from this constructor, before subclass fields are initialised.
     */
    public MultiTypeAdapter(Context context, List<T> models) {
        mModels = models;
        typeFactory = getTypeFactory(context);
    }

    public abstract int getHeaderAndFooterCount();

    public abstract ITypeFactory getTypeFactory(Context context);

    @Override
    public final int getViewTypeCount() {
        if (mModels == null || mModels.size() < 1) {
            return 1;
        } else {
            return mModels.size() + getHeaderAndFooterCount();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        T t = mModels.get(position);
        int type = t.type(typeFactory);
        View view = null;
        // A recycled view is reused only when its tag holds the same layout id.
        if (convertView == null || (Integer) convertView.getTag() != type) {
            view = View.inflate(parent.getContext(), type, null);
            view.setTag(type);
        } else {
            view = convertView;
        }
        typeFactory.setItemView(position, view, t, this);
        return view;
    }

    @Override
    public void refreshListView() {
        notifyDataSetChanged();
    }

    @Override
    public List<T> getModels() {
        return mModels;
    }

    @Override
    public void setTag(int position, Object tag) {

    }
}
