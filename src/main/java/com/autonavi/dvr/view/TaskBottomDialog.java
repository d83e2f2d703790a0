/*
 * A bottom-anchored panel that shows one task package: its name, income breakdown, end date or
 * executable days, mileage, and the distance to the device's last known location. It also sets an
 * action button whose text, enablement and visibility depend on the package's claimed code and
 * assignMode. setLayoutVisibility switches between the package pane, a general-task pane with a
 * price legend, and a pane listing reasons an assessment failed. The button's click hands the bean
 * stored by the latest setTaskInfo call to the registered TaskAction.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.legend.LegendBean;
import com.autonavi.dvr.bean.legend.PriceColorBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean.TaskClassGroup;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.utils.DecimalUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.view.stickygridheaders.StickyGridHeadersGridView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * A LinearLayout with bottom gravity that wraps one inflated RelativeLayout, rather than a Dialog;
 * the host adds it to its own view tree.
 */
public class TaskBottomDialog extends LinearLayout {
	private Context mContext;
    private RelativeLayout mContentView;
    private TextView mTaskNameText;
    private TextView mTaskIncomeText;
    private TextView mLeftTextView;
    private TextView mCenterTextView;
    private TextView mRightTextView;
    
    private LinearLayout package_layout;
    private LinearLayout general_task_layout;
    private LinearLayout legend_layout;

    private TextView mTaskIncomeKeyText;
    private TextView mTaskStatus;
    
    private TextView general_task_miles;

    private Button button;

    /**
     * Last bean passed to setTaskInfo; the button's click handler reads it at click time, so it is
     * null until setTaskInfo runs with a non-null bean.
     */
    TaskPackageBean mTaskBean;
    
    private LinearLayout llAssessFail;
    private TextView tvAssessFail;
    private StickyGridHeadersGridView gvAssessFail;
	/**
	 * Replaces any earlier click listener. A null taskAction leaves the button clickable but with
	 * no effect.
	 */
	public void setTaskAction(final TaskAction taskAction) {
	        button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(taskAction!=null){		
						taskAction.onTaskAction(mTaskBean);
					}
				}
			});
	        
	}
    
    public TaskBottomDialog(Context context) {
        super(context);
        mContext = context;
        setGravity(Gravity.BOTTOM);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = (RelativeLayout) inflater.inflate(R.layout.task_bottom_dialog, null);
        // initContent binds every view field; all other public methods use those fields, so it
        // must run inside the constructor.
        initContent();

        addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * 初始化content部分
     */
    private void initContent() {
    		button = (Button)mContentView.findViewById(R.id.task_action);
    		mTaskNameText = (TextView) mContentView.findViewById(R.id.task_name);
    		mTaskIncomeText = (TextView) mContentView.findViewById(R.id.task_income_value);
    		mTaskStatus = (TextView) mContentView.findViewById(R.id.task_status);
    		mLeftTextView = (TextView) mContentView.findViewById(R.id.left_text_info);
    		mCenterTextView = (TextView) mContentView.findViewById(R.id.center_text_info);
    		mRightTextView = (TextView) mContentView.findViewById(R.id.right_text_info);
         mTaskIncomeKeyText = (TextView)mContentView.findViewById(R.id.task_income_key);
         
         package_layout = (LinearLayout)mContentView.findViewById(R.id.package_layout);
         general_task_layout = (LinearLayout)mContentView.findViewById(R.id.general_task_layout);
         legend_layout = (LinearLayout)mContentView.findViewById(R.id.legend_layout);
         
         general_task_miles = (TextView)mContentView.findViewById(R.id.general_task_miles);
         
         //审核未通过
 		 llAssessFail = (LinearLayout) mContentView.findViewById(R.id.ll_assess_fail);
 		 tvAssessFail = (TextView) mContentView.findViewById(R.id.tv_assess_fail);
 		 gvAssessFail = (StickyGridHeadersGridView) mContentView.findViewById(R.id.gv_assess_fail);
    }

    /**
     * 展示任务详情数据
     * @param taskPackageBean
     */
    public void setTaskInfo(TaskPackageBean taskPackageBean){
    	// A null bean returns at once, leaving every view and mTaskBean as they were.
    	if(taskPackageBean == null){
    		return;
    	}
    	mTaskBean = taskPackageBean;
    	mTaskNameText.setText(taskPackageBean.getName());
		// PERSONAL packages hide the income row entirely; every other group gets a computed income
		// string.
		if(TaskClassGroup.valueOf(taskPackageBean.getTaskClasses())==TaskClassGroup.PERSONAL){
			mTaskIncomeKeyText.setVisibility(View.GONE);
			mTaskIncomeText.setVisibility(View.GONE);
		}else{
			mTaskIncomeKeyText.setVisibility(View.VISIBLE);
			mTaskIncomeText.setVisibility(View.VISIBLE);
			// Base income always appears; bonus, plus price and reward are each appended only when
			// above zero, and reward is left out for MAJOR_NEW. Example: base 20, bonus 5, the
			// rest 0, gives "¥" + base + "+" + bonus + "(奖励)".
			String incoomne_temp = "¥"+DecimalUtil.formatDecimal(taskPackageBean.getBaseincome(),2);
			incoomne_temp += taskPackageBean.getBonus()>0?"+"+DecimalUtil.formatDecimal(taskPackageBean.getBonus(),2)+"(奖励)":"";
			incoomne_temp += taskPackageBean.getPlusPrice()>0?"+"+DecimalUtil.formatDecimal(taskPackageBean.getPlusPrice(),2)+"(加价)":"";
			incoomne_temp += taskPackageBean.getReward()>0&&taskPackageBean.getTaskClassGroup()!=TaskClassGroup.MAJOR_NEW?"+"+DecimalUtil.formatDecimal(taskPackageBean.getReward(),2)+"(活动奖励)":"";
			mTaskIncomeText.setText(incoomne_temp);
		}		
		mCenterTextView.setVisibility(View.VISIBLE);
		// Unclaimed MAJOR_NEW packages show executable days instead of an end date, with a
		// negative delay shown as 0.
		if(TaskClassGroup.valueOf(taskPackageBean.getTaskClasses()) == TaskClassGroup.MAJOR_NEW){
			if(taskPackageBean.getClaimed() == 1){
				showEndDate(taskPackageBean);
			}else{
				int specialPackageDelayDay = taskPackageBean.getSpecialPackageDelayDay();
				mCenterTextView.setText("可执行天数："+(specialPackageDelayDay>0? specialPackageDelayDay:0));
			}			
		}else{
			showEndDate(taskPackageBean);
		}	
		
		// Any stored value other than "GPS", including a missing one, selects AMAP.
		String default_locate_way = SharedPreferencesUtil.getValueWithKey("locate_way");
		LocationType type = null;
		
		if ("AMAP".equals(default_locate_way)) {
			type = LocationType.AMAP; 
		} else if ("GPS".equals(default_locate_way)) {
			type = LocationType.GPS;
		} else {
			type = LocationType.AMAP; // default
		}
		Location location= CeLocationFactory.createLocation(type).getLastLocation();
		
		
		DecimalFormat df = new DecimalFormat("0.00");
		
		// The right-hand text first shows the server-supplied distance. It is replaced below only
		// when a last location exists.
		mLeftTextView.setText("任务里程："+df.format(taskPackageBean.getTotal())+"km");
		mRightTextView.setText("距您："+df.format(taskPackageBean.getDistance())+"km");

		// Stays 0 when there is no location, so the scope check for unclaimed packages then passes
		// and the button stays enabled.
		double distance_te = 0.0;
		if(location != null){
			// The location is stored as "longitude,latitude", longitude first.
			SharedPreferencesUtil.setValues("latlngstring", location.getLongitude()+","+location.getLatitude());
			// Package coordinates are divided by 3600 to get degrees, with y used as latitude and
			// x as longitude. getDistance returns metres, so the text divides by 1000 for km.
			distance_te = getDistance(taskPackageBean.getyCrood()/3600.0,taskPackageBean.getxCrood()/3600.0,location.getLatitude(), location.getLongitude());
			mRightTextView.setText("距您："+df.format(distance_te/1000)+"km");
		}
		// Each claimed code sets the button and status text.
		if(taskPackageBean.getClaimed() == 0){  // 未领取状态
			button.setVisibility(View.VISIBLE);
			// Scope is in km and distance_te is in metres. Example: 12500 m against scope 10 gives
			// 12500 − 10000 > 0, so the button is greyed and disabled.
			if(distance_te - taskPackageBean.getScope()*1000>0){
				button.setEnabled(false);
				button.setText(R.string.morethan_scope);
				button.setBackgroundResource(R.drawable.icon_button_bg_gray);
			}else{
				button.setEnabled(true);
				button.setText(R.string.task_use);
				button.setBackgroundResource(R.drawable.dialog_task_button_selector);
			}
			mTaskStatus.setText("未领取");
			mTaskStatus.setVisibility(View.VISIBLE);
		} else if(taskPackageBean.getClaimed() == 1){ //taskStatus 1 是领取未做
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.dialog_task_button_selector);
			button.setVisibility(View.VISIBLE);
			button.setText("执行");
			mTaskStatus.setVisibility(View.VISIBLE);
			mTaskStatus.setText("您已领取");
		} else if(taskPackageBean.getClaimed() == 2){ //taskStatus 2 是他人已领
			// Code 2 re-enables and restyles the button before hiding it, so a later call that
			// shows the button does not inherit a grey disabled state.
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.dialog_task_button_selector);
			button.setVisibility(View.GONE);
			mTaskStatus.setVisibility(View.VISIBLE);
			mTaskStatus.setText("他人已领");
		} else if(taskPackageBean.getClaimed() == 3){ //taskStatus 3 是可补
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.dialog_task_button_selector);
			button.setVisibility(View.VISIBLE);
			button.setText("补做");
			mTaskStatus.setVisibility(View.GONE);
			// Codes 3 and 4 hide the centre text.
			mCenterTextView.setVisibility(View.GONE);
		}else if(taskPackageBean.getClaimed()==4){
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.dialog_task_button_selector);
			button.setVisibility(View.GONE);
			button.setText("补做");
			mTaskStatus.setVisibility(View.GONE);
			mCenterTextView.setVisibility(View.GONE);
		}else if(taskPackageBean.getClaimed()==5){  // 不在领取时间
			// An empty start date swaps the order, putting the limit string first and start_string
			// second.
			String startDate = taskPackageBean.getStartDate();
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.icon_button_bg_gray);
			button.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(startDate)){
				button.setText(startDate+"\n"+mContext.getResources().getString(R.string.claimtime_limit_2000));
			}else{
				button.setText(mContext.getResources().getString(R.string.claimtime_limit_2000)+"\n"+mContext.getResources().getString(R.string.start_string));
			}
			mTaskStatus.setText("即将开始");
			mTaskStatus.setVisibility(View.VISIBLE);
		}else if(taskPackageBean.getClaimed()==6){
			String startDate = taskPackageBean.getStartDate();
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.icon_button_bg_gray);
			button.setVisibility(View.VISIBLE);
			// Users at level 3 or higher get the 1930 claim-time string; lower levels get the same
			// 2000 string as code 5.
			if(taskPackageBean.getUserLevel() >= 3){
				if(!TextUtils.isEmpty(startDate)){
					button.setText(startDate+"\n"+mContext.getResources().getString(R.string.claimtime_limit_1930));
				}else{
					button.setText(mContext.getResources().getString(R.string.claimtime_limit_1930)+"\n"+mContext.getResources().getString(R.string.start_string));
				}
			}else{
				if(!TextUtils.isEmpty(startDate)){
					button.setText(startDate+"\n"+mContext.getResources().getString(R.string.claimtime_limit_2000));
				}else{
					button.setText(mContext.getResources().getString(R.string.claimtime_limit_2000)+"\n"+mContext.getResources().getString(R.string.start_string));
				}
			}
			mTaskStatus.setText("即将开始");
			mTaskStatus.setVisibility(View.VISIBLE);
		}
		// Checked after the claimed chain so that assignMode 1 hides the button whatever the
		// claimed code set.
		if(taskPackageBean.getAssignMode()==1){
			button.setVisibility(View.GONE);
		}
    }
    
    /**
     * An end date of 0 or less shows just the label. Otherwise the value is formatted as epoch
     * milliseconds in the device's default time zone.
     */
    private void showEndDate(TaskPackageBean taskPackageBean){
		if(taskPackageBean.getEnddate()<=0){
			mCenterTextView.setText("结束时间：");
		}else{
			SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mCenterTextView.setText("结束时间："+formatter.format(taskPackageBean.getEnddate()));
		}
    }
    
    /**
     * Returns the metres between the two points from Location.distanceBetween, widened from float
     * to double.
     */
    public double getDistance(double c_latitude, double c_longitude, double latitude, double longitude) {
        float[] result = new float[1];
        android.location.Location.distanceBetween(c_latitude, c_longitude, latitude, longitude, result);
        return result[0];
    }

    public static interface TaskAction{
    	void onTaskAction(TaskPackageBean data);
    }
    
    public static enum LayoutVisibility{
    	PACKAGE,
    	TASK,
    	ASSESS_FAIL,
    	GONE
    }
    
    /**
     * Each case shows at most one of the three panes; GONE hides all three. legend_layout is not
     * changed here.
     */
    public void setLayoutVisibility(LayoutVisibility lv){
    	switch(lv){
    		case PACKAGE:
    			package_layout.setVisibility(View.VISIBLE);
    			general_task_layout.setVisibility(View.GONE);
    			llAssessFail.setVisibility(View.GONE);
    			break;
    		case TASK:
    			package_layout.setVisibility(View.GONE);
    			general_task_layout.setVisibility(View.VISIBLE);
    			llAssessFail.setVisibility(View.GONE);
    			break;
    		case ASSESS_FAIL:
    			package_layout.setVisibility(View.GONE);
    			general_task_layout.setVisibility(View.GONE);
    			llAssessFail.setVisibility(View.VISIBLE);
    			break;
    		case GONE:
    			package_layout.setVisibility(View.GONE);
    			general_task_layout.setVisibility(View.GONE);
    			llAssessFail.setVisibility(View.GONE);
    			break;
    	}	
    }
    
    /**
     * 普通任务里程等
     * @param miles
     */
    public void setGeneralTaskMiles(double miles, String taskId){
    	// Switching to the TASK pane comes first, so this call alone is enough to show the
    	// general-task pane.
    	setLayoutVisibility(LayoutVisibility.TASK);
    	// Zero or negative mileage shows the no-task message and hides both the button and the
    	// legend.
    	if(miles<=0){
    		general_task_miles.setText("当前城市暂无任务");
    		button.setVisibility(View.GONE);
    		legend_layout.setVisibility(View.GONE);
    	}else{
    		general_task_miles.setText("普通任务里程："+DecimalUtil.formatDecimal(miles,2)+"km");
    		button.setVisibility(View.VISIBLE);
    		button.setText("执行");
    		legend_layout.setVisibility(View.VISIBLE);
    	}
    	
    }
    
    /**
     * 审核未通过详细原因
     * @param adapter
     */
    public void setAssessFailAdapter(ListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener){
    	gvAssessFail.setAdapter(adapter);
    	gvAssessFail.setOnItemClickListener(onItemClickListener);
    }
    
    /**
     * GONE switches the heading to the no-details message. Any other value keeps the normal
     * heading and is passed to the grid as is.
     */
    public void setAssessFailGridViewVisibility(int visibility){
		tvAssessFail.setText(visibility==View.GONE?"暂无审核未通过原因详情":"审核未通过原因");
		gvAssessFail.setVisibility(visibility);
    }
    
    public void initMapLegend(LegendBean legend){
    	// Cleared first so repeated calls do not stack rows; a null legend therefore leaves the
    	// area empty and shows a toast.
    	legend_layout.removeAllViews();
    	if(legend==null){
    		UIUtils.showToast(mContext, "图例信息获取失败");
    		return;
    	}
    	// Row count is the ceiling of prices/4. Example: 10 prices gives 10/4 = 2 plus 1 for the
    	// remainder, so 3 rows, and the last row holds 2 items.
    	int line_num = legend.getPrices().size()/4;
    	if(legend.getPrices().size()%4>0){
    		line_num++;
    	}
    	for(int i=0; i<line_num;i++){
    		LinearLayout linear = new LinearLayout(mContext);
    		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		legend_layout.addView(linear, params);
    		for(int ii=0;ii<4;ii++){
    			int k = i*4+ii;
    			// Skips slots past the end of the list, so only the final row can hold fewer than
    			// four items.
    			if(k<legend.getPrices().size()){
    				PriceColorBean pcb = legend.getPrices().get(k);
    		    	View view = LayoutInflater.from(mContext).inflate(R.layout.map_legend_item, null);
    		    	ImageView color = (ImageView) view.findViewById(R.id.color);
    		    	TextView price = (TextView) view.findViewById(R.id.price);
    		    	price.setTextColor(ContextCompat.getColor(mContext, R.color.tab_normal));
    		    	price.setText(pcb.getPrice()+"元/公里");
    		    	color.setBackgroundColor(pcb.getColor().toColor());
    		    	linear.addView(view);
    			}
    		}
    	}
    }
}
