/*
 * Displays a single task package that failed assessment on a map, along with a status legend, a
 * bottom panel listing the failed items grouped by type, and actions to retake the package or view
 * example pictures. onCreate reads the package bean from the intent and builds the views. initData
 * then attaches a TaskDetailController to the map and requests the assessment details. Those
 * details fill the adapter, and clicking a row filters the map through the controller and sets
 * selectedAssessDetailBean, which the picture button relies on. Lifecycle calls are forwarded to
 * the MapView.
 */
package com.autonavi.dvr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.AdcodeBean;
import com.autonavi.dvr.bean.errorreport.ErrorBigPicItemBean;
import com.autonavi.dvr.bean.legend.StatusColorBean;
import com.autonavi.dvr.bean.legend.StatusesPriceBean;
import com.autonavi.dvr.bean.taskpackage.OfflineDataTag;
import com.autonavi.dvr.bean.taskpackage.TaskPackageAssessDetailBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.control.TaskDataBiz;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.manager.LegendManager;
import com.autonavi.dvr.render.task.controller.TaskDetailController;
import com.autonavi.dvr.render.task.manager.Rect;
import com.autonavi.dvr.utils.DateUtil;
import com.autonavi.dvr.utils.RootCheckUtils;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.view.TaskBottomDialog;
import com.autonavi.dvr.view.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click listener for the two title buttons and the picture button, and as the bottom
 * dialog's callback for the retake action.
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener, TaskBottomDialog.TaskAction {
	private TextView mTitleCenterText;
	private LinearLayout llLegend;
	MapView mapView;
	private FrameLayout mainFrameLayout;
	/**
	 * Fixed id for the button built in code, so that onClick can tell it apart from the title
	 * buttons that come from the layout.
	 */
	private static final int ID_BUTTON_SHOW_PICS = 1000;
	Button btnShowPicture;
	TaskDetailController taskDetailController;
	static final LogBiz LOG = new LogBiz("TaskDetailActivity");
	/**
	 * Stays null until a grid row is clicked; onClick ignores the picture button while it is null.
	 */
	TaskPackageAssessDetailBean selectedAssessDetailBean;

	TaskBottomDialog mTaskBottomDialog;
	TaskPackageBean mTaskPackageBean;
	private RequestBiz requestBiz;
	/**
	 * Set only when the assessment request returns a non-empty list; onTasksRendered checks it for
	 * null for that reason.
	 */
	TaskPackageAssessDetailAdapter adapter;

	TaskDataBiz taskDataBiz;
	public static final String INTENT_BUNDLE_DATA_KEY = "task_package_bean";

	@SuppressWarnings({ "deprecation", "ResourceType" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		taskDataBiz = new TaskDataBiz(this);
		Intent intent = getIntent();
		// If the extra is missing, mTaskPackageBean stays null: initView shows an empty title and
		// initData returns early, so no tasks are drawn.
		if (intent!=null&&intent.getSerializableExtra(INTENT_BUNDLE_DATA_KEY)!=null) {
			mTaskPackageBean = (TaskPackageBean) getIntent().getSerializableExtra(INTENT_BUNDLE_DATA_KEY);
		} else {
			LOG.i("初始化失败，intent数据为Null");
		}

		// initView must come before mapView.onCreate because it is what assigns mapView, and
		// initData needs both the map and llLegend to exist.
		initView();
		mapView.onCreate(savedInstanceState);
		initData();
	}

	private void initView() {
		mTitleCenterText = (TextView) findViewById(R.id.title_mid_text);
		mTitleCenterText.setText(mTaskPackageBean == null ? "" : mTaskPackageBean.getCity());
		findViewById(R.id.title_left_button).setOnClickListener(this);

		//右上角显示常见问题
		findViewById(R.id.title_right_button).setOnClickListener(this);

		mapView = (MapView) findViewById(R.id.map);
		mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
		mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
		mapView.getMap().showBuildings(false);

		//地图的相关的按钮对齐
		mainFrameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts dp sizes to pixels; for example, 35 * density on a 2.0-density screen gives a
		// 70 px wide button.
		float density = dm.density;

		// Vertical column pinned to the bottom of the frame, holding from top to bottom the
		// picture button, the legend and the task panel.
		LinearLayout mapLeftButtonsLayout = new LinearLayout(this);//最下面的线性布局
		mapLeftButtonsLayout.setBackgroundColor(Color.TRANSPARENT);
		int mapLeftButtonsLayoutWidth = LayoutParams.MATCH_PARENT;
		int mapLeftButtonsLayoutHeight = LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams mapLeftButtonsLayoutParams = new LinearLayout.LayoutParams(mapLeftButtonsLayoutWidth,mapLeftButtonsLayoutHeight);
		mapLeftButtonsLayout.setLayoutParams(mapLeftButtonsLayoutParams);
		mapLeftButtonsLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams llLayoutParamsAdc = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llLayoutParamsAdc.gravity = Gravity.BOTTOM;
		mainFrameLayout.addView(mapLeftButtonsLayout,llLayoutParamsAdc);

		//查看示例图按钮
		btnShowPicture = new Button(this);
		btnShowPicture.setId(ID_BUTTON_SHOW_PICS);
		btnShowPicture.setOnClickListener(this);
		btnShowPicture.setBackgroundResource(R.drawable.ic_view_pics);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams((int) (35*density),(int) (40*density));
		btnParams.leftMargin = (int) (10*density);
		btnParams.bottomMargin = (int)(10*density);
		// Kept hidden until the selected row reports isShowPicture equal to 1.
		btnShowPicture.setVisibility(View.GONE);
		mapLeftButtonsLayout.addView(btnShowPicture,btnParams);

		llLegend = new LinearLayout(this);
		llLegend.setBackgroundColor(Color.parseColor("#E5FFFFFF"));
		llLegend.setPadding(20, 10, 0, 10);
		LinearLayout.LayoutParams llLegendParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		llLegendParams.leftMargin = (int)(10*density);
		// The negative bottom margin pulls the legend 6 dp down, so it overlaps the top of the
		// task panel below it.
		llLegendParams.bottomMargin = (int)(-6*density);
		mapLeftButtonsLayout.addView(llLegend,llLegendParams);

		mTaskBottomDialog = new TaskBottomDialog(this);
		int taskButtonLayoutWidth = LayoutParams.MATCH_PARENT;
		int taskButtonLayoutHeight = LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams taskButtonLayoutParams = new LinearLayout.LayoutParams(taskButtonLayoutWidth,taskButtonLayoutHeight);
		mapLeftButtonsLayout.addView(mTaskBottomDialog,taskButtonLayoutParams);

	}

	private void initData() {
		// Returning here leaves taskDetailController and requestBiz null; onDestroy checks the
		// controller before using it.
		if (null == mTaskPackageBean) {
			return;
		}
		// 初始化地图图层
		initMapLegend(LegendManager.getInstance(this).getStatusPrices());

		// 初始化地图中心
		taskDetailController = new TaskDetailController(this, mapView, new MapListener() {
			@Override
			public void onMapLoaded(Rect drawRect, LatLng cityCenter, float cameraZoom) {
				List<TaskPackageBean> packageMapList = new ArrayList<TaskPackageBean>();
				packageMapList.add(mTaskPackageBean);
				// 取第一个adcode的城市编码
				final String cityCode = ((AdcodeBean) mTaskPackageBean.getAdcodes().get(0)).getCityCode();
				taskDetailController.setTaskPackages(packageMapList, cityCode, mTaskPackageBean.getTaskClasses());
				// Divides the stored coordinates by 3600 to get degrees, with yCrood as latitude
				// and xCrood as longitude; for example, 417600 becomes 116.0.
				mapView.getMap().moveCamera(
								CameraUpdateFactory.changeLatLng(new LatLng(mTaskPackageBean.getyCrood()/3600., mTaskPackageBean.getxCrood()/3600.)));
			}

			@Override
			public void onMapClick(LatLng center) {
			}

			@Override
			public void onCameraChanged(Rect drawRect, LatLng center, float zoom) {
			}

			@Override
			public void onTasksRendered(boolean current) {
				// When the current render completes, highlights row 0, which after sorting is the
				// type -1 total row. This only changes the highlight; it does not call
				// showTaskByFailType.
				if (null != adapter && adapter.getCount() > 0 && current) {
					// 模拟点击第一个项目
					adapter.setOnItemClick(0);
				}
			}
		});

		/**
		 * 初始化任务包
		 */
		int[] day = DateUtil.getTimeOffset(mTaskPackageBean.getCheckdate(), false);
		// Claimed becomes 3 only if the status is ASSESS_FAIL, retakeCount is 0 or less, and the
		// first value DateUtil returns for the check date is below 1; otherwise it is 4. For
		// example, a failed package with retakeCount 1 gets 4.
		mTaskPackageBean.setClaimed(mTaskPackageBean.getStatus() == TaskPackageBean.TaskPackageStatus.ASSESS_FAIL.value()
				&& mTaskPackageBean.getRetakeCount() < 1 && day[0]< 1 ? 3 : 4);
		mTaskBottomDialog.setLayoutVisibility(TaskBottomDialog.LayoutVisibility.ASSESS_FAIL);
		mTaskBottomDialog.setTaskInfo(mTaskPackageBean);
		mTaskBottomDialog.setTaskAction(this);

		requestBiz = new RequestBiz(this);
		requestBiz.getTaskPackageAssessDetail(mTaskPackageBean.getId(), mTaskPackageBean.getPeriodId(), new ResponseListener<TaskPackageAssessDetailBean>(){

			@Override
			public void onFinish(final List<TaskPackageAssessDetailBean> list, Object tag) {

				// With an empty result the grid is hidden and adapter stays null, so
				// onTasksRendered selects nothing.
				if (0 == list.size()) {
					mTaskBottomDialog.setAssessFailGridViewVisibility(View.GONE);
					return;
				}
				mTaskBottomDialog.setAssessFailGridViewVisibility(View.VISIBLE);

				// 计算每类的总里程
				int assessDetailSize = list.size();
				// Builds the overall total and a total per type in one pass; for example, type 0
				// items of 2.5 and 1.0 plus a type 1 item of 3.0 give a total of 6.5 and the map
				// {0: 3.5, 1: 3.0}.
				Map<Integer, Double> mileageMap = new HashMap<Integer, Double>(assessDetailSize);
				Iterator<TaskPackageAssessDetailBean> iterator = list.iterator();
				double sumNormalMileage = 0f;
				while(iterator.hasNext()) {
					TaskPackageAssessDetailBean next = iterator.next();
					sumNormalMileage += next.getMileage();
					if (!mileageMap.containsKey(next.getType())) {
						mileageMap.put(next.getType(), next.getMileage());
					} else {
						double mileage = mileageMap.get(next.getType());
						mileage += next.getMileage();
						mileageMap.put(next.getType(), mileage);
					}
				}

				final List<TaskPackageAssessDetailBean> detailBeans = new ArrayList<TaskPackageAssessDetailBean>();
				// 先添加一个全部的
				TaskPackageAssessDetailBean full = new TaskPackageAssessDetailBean(0, -1, "全部",sumNormalMileage, 0);
				detailBeans.add(full);
				// 计算出每种类型所占的里程
				Set<Map.Entry<Integer, Double>> mileageSet = mileageMap.entrySet();
				Iterator<Map.Entry<Integer, Double>> sumIterator = mileageSet.iterator();
				while(sumIterator.hasNext()) {
					Map.Entry<Integer, Double> next = sumIterator.next();
					// One subtotal row per type, labelled 全部 and carrying that type's summed
					// mileage; the HashMap's iteration order does not matter because the sort
					// below groups rows by type.
					TaskPackageAssessDetailBean assessDetailBean = new TaskPackageAssessDetailBean(0,next.getKey(),"全部",next.getValue(),0);
					detailBeans.add(assessDetailBean);
				}
				for (TaskPackageAssessDetailBean bean : list) {
					detailBeans.add(bean);
				}

				// Collections.sort is stable, so within each type the subtotal row, which was
				// added before the raw items, stays first. For example, the result is [-1 total, 0
				// total, 0 a, 0 b, 1 total, 1 c]. getHeaderId relies on this grouping for the
				// sticky headers.
				Collections.sort(detailBeans, new Comparator<TaskPackageAssessDetailBean>() {
					@Override
					public int compare(TaskPackageAssessDetailBean lhs, TaskPackageAssessDetailBean rhs) {
						return lhs.getType() - rhs.getType();
					}
				});

				adapter = new TaskPackageAssessDetailAdapter(detailBeans);
				mTaskBottomDialog.setAssessFailAdapter(adapter, new AdapterView.OnItemClickListener() {
					// A single handler and runnable are shared across clicks; each click posts
					// another redraw one second later, so quick clicks queue several redraws.
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable(){
						@Override
						public void run() {
							mapView.getMap().runOnDrawFrame();
						}
					};
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						adapter.setOnItemClick(position);
						// position indexes detailBeans, the same list the adapter holds, so the
						// bean always matches the clicked row.
						selectedAssessDetailBean = detailBeans.get(position);
						// The map is filtered by the row's fail code and type, so subtotal rows
						// and individual items can produce different filters.
						taskDetailController.showTaskByFailType(selectedAssessDetailBean.getFailCode(),
								selectedAssessDetailBean.getType());
						if (selectedAssessDetailBean.isShowPicture() == 1) {
							btnShowPicture.setVisibility(View.VISIBLE);
						} else {
							btnShowPicture.setVisibility(View.GONE);
						}
						// 延迟1秒执行, 因为先执行了adapter.setOnItemClick(position), 导致item本身进行了变化, 所以再重绘地图需要延迟更新
						handler.postDelayed(runnable, 1000);
					}
				});
			}

			@Override
			public void onError(ErrorBean error, Object tag) {
				// On a request error the grid is hidden and adapter is never set.
				mTaskBottomDialog.setAssessFailGridViewVisibility(View.GONE);
			}
		},null);
	}

	/**
	 * 初始化地图图例
	 *
	 * @param statusesPriceBean
	 */
	private void initMapLegend(StatusesPriceBean statusesPriceBean) {
		// Clearing first means that calling this again rebuilds the legend instead of adding
		// duplicate entries.
		llLegend.removeAllViews();
		if (null == statusesPriceBean) {
			llLegend.setVisibility(View.GONE);
		} else {
			llLegend.setVisibility(View.VISIBLE);
			List<StatusColorBean> statusPriceColorBeans = statusesPriceBean.getStatuses();
			for (StatusColorBean bean : statusPriceColorBeans) {
				View view = LayoutInflater.from(this).inflate(R.layout.map_legend_item, null);
				ImageView ivColor = (ImageView) view.findViewById(R.id.color);
				TextView price = (TextView) view.findViewById(R.id.price);
				price.setTextColor(ContextCompat.getColor(this, R.color.tab_normal));
				// Statuses other than 3, 5 and 6 leave the label text unset but still add a color
				// swatch.
				switch (bean.getStatus()) {
				case 3:// 未完成
					price.setText("未完成(含轨迹严重漂移等)");
					break;
				case 5:// 已通过
					price.setText("已通过");
					break;
				case 6:// 未通过
					price.setText("未通过");
					break;
				default:
					break;
				}
				ivColor.setBackgroundColor(bean.getColor().toColor());
				llLegend.addView(view);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map write its own state into the same bundle that onCreate later passes back to
		// it.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mapView.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_BUTTON_SHOW_PICS:
			// The button stays inert until a row has been clicked and a package is loaded.
			if (mTaskPackageBean == null || selectedAssessDetailBean==null) {
				return;
			}
			toLookPics();
			break;
			case R.id.title_left_button:// 返回按钮
	            finish();
	            break;
	          case R.id.title_right_button:// 常见问题
	              startActivity(new Intent(TaskDetailActivity.this, CommonProblemActivity.class));
	              break;
		default:
			break;
		}
	}

	private void toLookPics(){
		// An indeterminate dialog that cannot be cancelled; both callbacks dismiss it before doing
		// anything else.
		final ProgressDialog proDialog = ProgressDialog.show(TaskDetailActivity.this,"获取示例图","正在获取示例图，请稍后..." , true, false);
		// 显示示例图
		new RequestBiz(this).getErrorBigPic(mTaskPackageBean.getId(), selectedAssessDetailBean.getFailCode(), new ResponseListener<ErrorBigPicItemBean>() {
			@Override
			public void onFinish(List<ErrorBigPicItemBean> list, Object tag) {
				proDialog.dismiss();
				// A null or empty list shows a toast instead of opening the picture screen.
				if (list !=null&&list.size()>0){
					Intent intent = new Intent(TaskDetailActivity.this,ErrorBigPicActivity.class);
					// The list is cast to Serializable so the intent can carry it under the key
					// picarry.
					intent.putExtra("picarry",(Serializable)list);
					startActivity(intent);
				}else{
					ShowSingleToastUtil.getInstance().showGlobalToast(TaskDetailActivity.this,"暂无示例图");
				}

			}

			@Override
			public void onError(ErrorBean error, Object tag) {
				proDialog.dismiss();
				UIUtils.showToast(TaskDetailActivity.this,error.getDescription());
			}
		},null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Null when the intent had no package bean, because initData returned before creating the
		// controller.
		if (taskDetailController != null) {
			taskDetailController.onDestroy();
		}
	}

	@Override
	public void onTaskAction(final TaskPackageBean mTaskPackageBean) {
		// When allowAction returns false, no confirmation dialog appears and nothing is sent.
		if (!RootCheckUtils.allowAction()) {
			return;
		}

		new AlertDialog.Builder(TaskDetailActivity.this).setTitle("提示")
				.setMessage("已审核通过的有效里程已保留，您要补做未通过审核的任务吗？")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LOG.operate("" + mTaskPackageBean.getId(), "补采任务包", "发起操作", "");
						RequestBiz requestBiz = new RequestBiz(TaskDetailActivity.this);
						requestBiz.retakePackage("" + mTaskPackageBean.getId(), new ResponseListener() {
							@Override
							public void onFinish(List list, Object tag) {
								LOG.operate("" + mTaskPackageBean.getId(), "补采任务包", "操作成功", "");
								UIUtils.showToast(CEApplication.mContext, "您可以补做这个任务包了");
								// Result code 1002 is set before finish so that the calling
								// activity receives it.
								setResult(1002);
								// Tags the package's offline data with value 1 through taskDataBiz
								// before the screen closes.
								OfflineDataTag offlineDataTag = new OfflineDataTag(mTaskPackageBean.getId(), 1);
								taskDataBiz.opreateFullAmountOfflineData(mTaskPackageBean.getId(), offlineDataTag);
								finish();
							}

							@Override
							public void onError(ErrorBean error, Object tag) {
								UIUtils.showToast(TaskDetailActivity.this, error.getDescription());
								LOG.operate("" + mTaskPackageBean.getId(), "补采任务包", "操作失败," + error.getDescription(), "");
							}
						},null);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
	}

	/**
	 * Rounds half up to the given scale. new BigDecimal(double) keeps the exact binary value, so
	 * 2.675 becomes 2.67 because the stored double is slightly below 2.675. NaN or infinity
	 * throws, which yields 0.
	 */
	private double formatDecimal(double value, int scale) {
		double result = 0f;
		try {
			result = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Grid adapter over the sorted rows that also supplies sticky headers. mSelectedIndex starts
	 * at 0, so the first row appears selected before any click.
	 */
	class TaskPackageAssessDetailAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{
		private List<TaskPackageAssessDetailBean> mBeans;
		private int mSelectedIndex;

		public TaskPackageAssessDetailAdapter(List<TaskPackageAssessDetailBean> list) {
			mBeans = list;
		}

		@Override
		public int getCount() {
			return mBeans.size();
		}

		@Override
		public TaskPackageAssessDetailBean getItem(int position) {
			return mBeans.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			TaskPackageAssessDetailBean detailBean = getItem(position);

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_task_package_assess_detail, null);
				viewHolder = new ViewHolder();
				viewHolder.centerView = (LinearLayout) convertView.findViewById(R.id.center_view);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tvMileage = (TextView) convertView.findViewById(R.id.tv_mileage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvTitle.setText(detailBean.getDescription());
			// Mileage is shown rounded to two places, for example 3.456 becomes 3.46km.
			viewHolder.tvMileage.setText(formatDecimal(detailBean.getMileage(), 2) + "km");

			// Only the row at mSelectedIndex gets the selected background and white text; all
			// other rows use the normal colors.
			viewHolder.centerView.setBackgroundResource(mSelectedIndex == position ? R.drawable.shape_item_assess_fail_selected : R.drawable.shape_item_assess_fail);
			viewHolder.tvTitle.setTextColor(mSelectedIndex == position ? Color.WHITE : Color.parseColor("#3d92fb"));
			viewHolder.tvMileage.setTextColor(mSelectedIndex == position ? Color.WHITE : Color.parseColor("#757575"));

			return convertView;
		}
		/**
		 * Updates the highlight and redraws the grid; it does not filter the map by itself.
		 */
		public void setOnItemClick(int selectedIndex) {
			mSelectedIndex = selectedIndex;
			this.notifyDataSetChanged();
		}

		@Override
		public long getHeaderId(int position) {
			return mBeans.get(position).getType();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			final HeaderViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new HeaderViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_task_package_assess_detail_title, parent, false);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HeaderViewHolder) convertView.getTag();
			}

			TaskPackageAssessDetailBean tapbead = mBeans.get(position);
			String typeName = "";
			// Type 0 maps to 常规任务, 1 maps to 报错任务, and any other value, including the -1 total,
			// maps to 全部任务.
			switch (tapbead.getType()) {
				case 0:
					typeName = "常规任务";
					break;
				case 1:
					typeName = "报错任务";
					break;
				default:
					typeName = "全部任务";
			}
			viewHolder.tvTitle.setText(typeName);

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply positions, so they change whenever the list order changes.
			return position;
		}
	}

	/*
 * 审核失败的viewholder
	 */
	static class ViewHolder{
		/**
		 * Cached child views of a row, stored in the row's tag so that recycled rows skip
		 * findViewById.
		 */
		LinearLayout centerView;
		TextView tvTitle;
		TextView tvMileage;
	}

	/*
 * 审核失败分组标题的viewholder
	 */
	static class HeaderViewHolder{
		/**
		 * The cached title view of a group header, reused the same way as the row holder.
		 */
		public TextView tvTitle;
	}

}
