/*
 * A bottom-styled dialog that lists the seven user levels. For each level it shows the name,
 * experience range and a package number taken from the fixed arrays. The close button only
 * dismisses.
 */
package com.autonavi.dvr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.autonavi.dvr.R;
import com.autonavi.dvr.adapter.UserLevelAdapter;
import com.autonavi.dvr.bean.user.UserLevelExpBean;

import java.util.ArrayList;
import java.util.List;

public class UserLevelDialog extends Dialog{
	
	private Context mContext;

	private RelativeLayout mContentView;
	private Button dialog_close_btn;
	private ListView userLevelListView;
	/**
	 * levelName, expStr and packages are parallel arrays read by the same index, so each needs at
	 * least seven entries.
	 */
	private String[] levelName=new String[]{"新晋差使","业余差使","职业差使","资深差使","明星差使","金牌差使","王牌差使"};

	private String[] expStr=new String[]{"0～29","30～219","220～2719","2720～5919","5920～11119","11120～32119","32120以上"};

	private int[]  packages = new int[]{1, 1, 2, 3, 5, 6, 8};
	
	
	public UserLevelDialog(Context context) {
		super(context, R.style.layout_bottom_dialog_theme);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = (RelativeLayout) inflater.inflate(R.layout.user_level_dialog, null);
		setContentView(mContentView);
		initView();
	}

	private void initView() {
		dialog_close_btn = (Button)mContentView.findViewById(R.id.dialog_close_btn);
		dialog_close_btn.setOnClickListener(new View.OnClickListener() { // 关闭弹窗
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
        userLevelListView = (ListView) mContentView.findViewById(R.id.userLevelListView);
        // A divider height of zero removes the gaps between rows.
        userLevelListView.setDividerHeight(0);
        List<UserLevelExpBean> list = new ArrayList<UserLevelExpBean>();
        // The loop bound of 7 is fixed rather than taken from the arrays. Level numbers are the
        // index plus one, so levels run from 1 to 7.
        for(int i = 0; i < 7; i ++){
        	UserLevelExpBean userLevelExpBean = new UserLevelExpBean();
        	userLevelExpBean.setLevel(i+1);
        	userLevelExpBean.setPackageNum(packages[i]);
        	userLevelExpBean.setLevelName(levelName[i]);
        	userLevelExpBean.setExp(expStr[i]);
        	list.add(userLevelExpBean);
        }
        UserLevelAdapter userLevelAdapter = new UserLevelAdapter(mContext, list);
        userLevelListView.setAdapter(userLevelAdapter);
	}
}
