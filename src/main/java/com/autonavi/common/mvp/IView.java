/*
 * Marker interface binding a view to its presenter type, without methods.
 */
package com.autonavi.common.mvp;

public interface IView<Presenter extends IPresenter> {
}
