package com.autonavi.dvr.view.dialogfragment;

/**
 * Told when the positive button of a {@link SimpleDialogFragment} is clicked.
 */
public interface IPositiveButtonDialogListener {

    void onPositiveButtonClicked(int requestCode);
}
