/*
 * Shows the user's group contract summary. After inflating the layout, it makes the presenter the
 * click listener for the back button and the invitation text. It also shows or hides a badge based
 * on a stored preference. The presenter later passes a bean to updateUI, which shows either the
 * contract panel with its figures and ranking list or the not-contract panel. Analytics session
 * tracking pauses and resumes with the activity.
 */
package com.autonavi.dvr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.adapter.MyLandlordAdapter;
import com.autonavi.dvr.landlord.MyLandlordPresenter;
import com.autonavi.dvr.landlord.bean.MyLandlordBean;
import com.autonavi.dvr.mvp.AbstractManagerActivity;
import com.autonavi.dvr.utils.DateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * mPresenter, built by createPresenter, handles clicks on both the back button and the invitation
 * text, so its onClick must tell them apart by view id.
 */
public class MyLandlordActivity extends AbstractManagerActivity<MyLandlordPresenter> {	 private static final Logger log = Logger.getLogger(MyLandlordActivity.class.getSimpleName());
	private TextView mGroupAreaTV;
	private TextView mCompletePackageTV,mCompleteMilesTV,mPersonCountTV;
	private TextView mSurplusPackageTV,mSurplusMilesTV;
	private TextView mBeginTimeTV;
	private ListView mRankingListView;

	private LinearLayout mContractLayout,mNotContractLayout;
    private TextView textViewLordInvitation;
	private ImageView ivIncomingTodo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_landlord);
		// initViews must follow setContentView, because findViewById searches the layout that was
		// just inflated and would return null before it.
		initViews();
	}

	private void initViews() {
		Button btn_back = (Button) findViewById(R.id.title_left_button);
		TextView title = (TextView) findViewById(R.id.title_mid_text);
		title.setText(getResources().getString(R.string.title_activity_my_landowner));
		btn_back.setOnClickListener(mPresenter);
		mGroupAreaTV = (TextView) findViewById(R.id.group_area_tv);
		mCompletePackageTV = (TextView) findViewById(R.id.complete_package_tv);
		mCompleteMilesTV = (TextView) findViewById(R.id.complete_miles_tv);
		mPersonCountTV = (TextView) findViewById(R.id.person_count_tv);
		mSurplusPackageTV = (TextView) findViewById(R.id.surplus_package_tv);
		mSurplusMilesTV = (TextView) findViewById(R.id.surplus_miles_tv);
		mBeginTimeTV = (TextView) findViewById(R.id.begin_time_tv);
		mRankingListView = (ListView) findViewById(R.id.ranking_listview);
		mContractLayout = (LinearLayout) findViewById(R.id.contract_layout);
		mNotContractLayout = (LinearLayout) findViewById(R.id.not_contract_layout);
		textViewLordInvitation = (TextView) findViewById(R.id.lord_invitation);
		ivIncomingTodo = (ImageView) findViewById(R.id.iv_incoming_todo);
		textViewLordInvitation.setOnClickListener(mPresenter);
		// The badge is shown only when the stored int is exactly 1; any other stored value hides
		// it.
		if(1 == SharedPreferencesUtil.getIntValue("lord_invitation")){
			ivIncomingTodo.setVisibility(View.VISIBLE);
		}else{
			ivIncomingTodo.setVisibility(View.GONE);
		}

	}

	@Override
	public MyLandlordPresenter createPresenter() {
		return new MyLandlordPresenter(this);
	}

	/**
	 * A null bean and a bean with isContract false both show only the not-contract panel and leave
	 * the contract fields holding whatever text they had.
	 */
	public void updateUI(MyLandlordBean myLandlordBean){
		if(myLandlordBean!=null && myLandlordBean.isContract()){
			mContractLayout.setVisibility(View.VISIBLE);
			mNotContractLayout.setVisibility(View.GONE);
			mGroupAreaTV.setText(myLandlordBean.getGroupArea());
			// Concatenating with an empty string passes a CharSequence, so an int value is shown
			// as text rather than taken by setText as a resource id.
			mCompletePackageTV.setText(myLandlordBean.getCompletePackage()+"");
			mCompleteMilesTV.setText(myLandlordBean.getCompleteMiles()+"");
			mPersonCountTV.setText(myLandlordBean.getPersonCount()+"人");
			mSurplusPackageTV.setText(myLandlordBean.getSurplusPackage()+"个");
			mSurplusMilesTV.setText(myLandlordBean.getSurplusMiles()+"km");
			// The begin time is a string of epoch milliseconds parsed with Long.parseLong; a
			// non-numeric string throws NumberFormatException, and a null one leaves the previous
			// text in place.
			if(myLandlordBean.getBeginTime()!=null) {
				mBeginTimeTV.setText(DateUtil.getFormatDate(Long.parseLong(myLandlordBean.getBeginTime())));
			}
			// Each update builds a new adapter over the bean's collect list, replacing the ranking
			// list's previous contents.
			MyLandlordAdapter adapter = new MyLandlordAdapter(this,myLandlordBean.getCollectList());
			mRankingListView.setAdapter(adapter);

		}else{
			mContractLayout.setVisibility(View.GONE);
			mNotContractLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);

	}

	/**
	 * Exposes the badge view so code outside this class can change its visibility after the
	 * initial preference check.
	 */
	public ImageView getIvIncomingTodo() {
		return ivIncomingTodo;
	}

}
