/*
 * A dialog that inflates take_package_dialog as its content and shows it pinned to the top-left of
 * the window, pushed down from a caller-given y position. A caller can register an
 * OnDismissListener that is told after the dialog closes.
 */
package com.autonavi.dvr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.autonavi.dvr.R;
import com.autonavi.dvr.utils.Pix2Dip;

public class TakePackageDialog extends Dialog {
	
	private Context mContext;

	private RelativeLayout mContentView;

	private OnDismissListener mOnDismissListener;
	
	private Window window = null;

	public TakePackageDialog(Context context) {
		super(context, R.style.layout_dialog_theme);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = (RelativeLayout) inflater.inflate(R.layout.take_package_dialog, null);
		
		setContentView(mContentView);

	}
	public void setmOnDismissListener(OnDismissListener onDismissListener){
		mOnDismissListener = onDismissListener;
	}
	
	/**
	 * Sets the window's top-left gravity so params.y counts down from the top edge. The dialog
	 * lands 13 dip below y, converted to pixels for this screen, with the window width set to w;
	 * touching outside closes it.
	 */
	public void showDialog(int x, int y,int w){
		window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = y + Pix2Dip.dip2px(mContext, 13f);
		params.width = w;
		window.setAttributes(params);
		window.setGravity(Gravity.TOP | Gravity.LEFT);
		this.setCanceledOnTouchOutside(true);
		this.show();
	}

	/**
	 * super.dismiss() runs before the listener, so the dialog is already closing when the callback
	 * fires. Dialog.cancel() also goes through dismiss(), so an outside-touch close notifies the
	 * listener too.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (null != mOnDismissListener) {
			mOnDismissListener.dialogDismiss();
		}
	}

	public interface OnDismissListener {

		void dialogDismiss();

	}

}
