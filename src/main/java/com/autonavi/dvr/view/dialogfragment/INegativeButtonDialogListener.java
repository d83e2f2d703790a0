package com.autonavi.dvr.view.dialogfragment;

/**
 * Told when the negative button of a {@link SimpleDialogFragment} is clicked.
 */
public interface INegativeButtonDialogListener {

    void onNegativeButtonClicked(int requestCode);
}
