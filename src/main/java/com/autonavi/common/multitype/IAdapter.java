/*
 * Adapter operations a row binder may call: models, refresh, row tags.
 */
package com.autonavi.common.multitype;

import java.util.List;

public interface IAdapter<T extends IVisitable> {

    List<T> getModels();

    void refreshListView();

    void setTag(int position, Object tag);
}
