/*
 * Maps models to row layout ids and binds data into inflated rows.
 */
package com.autonavi.common.multitype;

import android.view.View;

public interface ITypeFactory<T extends IVisitable> {

    int type(int index);

    void setItemView(int postion, View view, T model, IAdapter adapter);
}
