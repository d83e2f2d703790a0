package com.autonavi.dvr.view.dialogfragment;

/**
 * Told of both buttons of a {@link SimpleDialogFragment}.
 */
public interface ISimpleDialogListener extends IPositiveButtonDialogListener, INegativeButtonDialogListener {
}
