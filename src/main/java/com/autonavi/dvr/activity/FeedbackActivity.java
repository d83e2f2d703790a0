/*
 * Builds a feedback screen in which the user picks a type from a grid, optionally picks a subtype
 * from a list, may type a description, and submits it through the static Feedback instance. On
 * creation the views are bound first, then two requests run: one loads the types into GridAdapter
 * and the other fills the QQ group line. Grid clicks refill the subtype list that ListAdapter
 * shows. Grid and list clicks both update selectedType, the submit button's state and whether the
 * description field is shown. The submit click checks these values, and mHandler shows the result
 * as a toast.
 */
package com.autonavi.dvr.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.QqGroupBean;
import com.autonavi.dvr.feedback.Feedback;
import com.autonavi.dvr.feedback.bean.FeedbackTypeBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	static final Logger log = Logger.getLogger(FeedbackActivity.class.getSimpleName());
	Button btnSubmit;
	GridView gvFeedbackTypes;
	GridAdapter gridAdapter;
	ListView lvFeedbackSubtypes;
	ListAdapter listAdapter;
	EditText etFeedbackContent;
	/**
	 * Type id sent on submit. -1 means there is no valid choice yet, 0 is set when the top-level
	 * other type is chosen, and a subtype click stores that subtype's id.
	 */
	int selectedType = -1;
	/**
	 * Minimum description length when the field is shown. For example, a 4-character text is
	 * rejected and a 5-character text passes.
	 */
	private static final int FEEDBACK_CONTENT_LENGTH_MIN = 5;


    TextView qqNumberTV;

    private RequestBiz requestBiz;

	/**
	 * Static, so a caller can set it through setFeedback before the screen opens. onClick
	 * dereferences it on submit, so it must be set by then.
	 */
	private static Feedback mFeedback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// initView must run first, because the callbacks started by initData write into the views
		// it looks up.
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.navi_left_button).setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.navi_right_button);
		btnSubmit.setOnClickListener(this);
		// Submit starts disabled, with the unselected look, until a choice is made.
		btnSubmit.setEnabled(false);
		btnSubmit.setBackgroundResource(R.drawable.shape_button_feedback);
		((TextView) findViewById(R.id.navi_title))
				.setText(getString(R.string.feedback_title));

		gvFeedbackTypes = (GridView) findViewById(R.id.gv_feedback_types);
		lvFeedbackSubtypes = (ListView) findViewById(R.id.lv_feedback_subtypes);
		etFeedbackContent = (EditText) findViewById(R.id.et_feedback_content);

        qqNumberTV = (TextView) findViewById(R.id.qqNumber);
	}

	private void initData() {
        requestBiz = new RequestBiz(this);
        requestBiz.getFeedbackTypes(new ResponseListener<FeedbackTypeBean>() {
            @Override
            public void onFinish(List<FeedbackTypeBean> result, Object obj) {
                // With an empty or missing list, neither the grid nor the subtype list gets an
                // adapter, so the screen shows no types.
                if (result == null || result.size() == 0)
                    return;

                // "其他" (other) always goes last in the type grid
                FeedbackTypeBean qita = null;
                // Example: descriptions A, other, B become A, B, other. If several entries read
                // other, only the last one is kept and the rest are dropped.
                List<FeedbackTypeBean> nomal = new ArrayList<FeedbackTypeBean>();
                for (FeedbackTypeBean f : result) {
                    if ("其他".equals(f.getDesc())) {
                        qita = f;
                    } else {
                        nomal.add(f);
                    }
                }

                final List<FeedbackTypeBean> feedbackTypes = new ArrayList<FeedbackTypeBean>();
                feedbackTypes.addAll(nomal);
                if (qita != null) {
                    feedbackTypes.add(qita);
                }

                gridAdapter = new GridAdapter(feedbackTypes);
                gvFeedbackTypes.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();

                // A single list instance, shared with ListAdapter below. Grid clicks change it in
                // place, so the subtype list follows the chosen type.
                final List<FeedbackTypeBean> subtypes = new ArrayList<FeedbackTypeBean>();
                gvFeedbackTypes
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Only the top-level other type can be submitted straight away.
                                // Any other type needs a subtype click first.
                                btnSubmit.setEnabled("其他".equals(feedbackTypes.get(position).getDesc()));
                                btnSubmit.setBackgroundResource("其他".equals(feedbackTypes.get(position).getDesc())
                                        ? R.drawable.shape_button_feedback_selected : R.drawable.shape_button_feedback);
                                gridAdapter.setPosition(position);
                                etFeedbackContent
                                        .setVisibility("其他".equals(feedbackTypes.get(position).getDesc())
                                                ? View.VISIBLE : View.GONE);
                                // Cleared on every type change, so text typed for one type is not
                                // carried over to the next.
                                etFeedbackContent.setText("");
                                subtypes.clear();
                                if (feedbackTypes.get(position).getSubtypes() != null) {
                                    subtypes.addAll(feedbackTypes.get(position)
                                            .getSubtypes());
                                }
                                // listAdapter is assigned further down in this callback, before
                                // any click can arrive. Resetting its selection also calls
                                // notifyDataSetChanged, which redraws the refilled subtypes list.
                                listAdapter.setPosition(-1);
                                // For a non-other type, selectedType -1 makes the submit click
                                // refuse until a subtype is chosen.
                                selectedType = "其他".equals(feedbackTypes.get(position).getDesc()) ? 0 : -1;
                            }
                        });

                listAdapter = new ListAdapter(subtypes);
                lvFeedbackSubtypes.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                lvFeedbackSubtypes
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                btnSubmit.setEnabled(true);
                                btnSubmit
                                        .setBackgroundResource(R.drawable.shape_button_feedback_selected);
                                listAdapter.setPosition(position);
                                // The subtype id replaces any earlier value. For a subtype
                                // described as other, the description field appears and must then
                                // pass the length checks.
                                selectedType = subtypes.get(position).getId();
                                etFeedbackContent
                                        .setVisibility("其他".equals(subtypes.get(
                                                position).getDesc()) ? View.VISIBLE
                                                : View.GONE);
                                etFeedbackContent.setText("");
                            }
                        });
            }

            @Override
            public void onError(ErrorBean error, Object bean) {
                Context context = FeedbackActivity.this;
                // Errors only show a toast and nothing is retried, so the grid stays empty.
                UIUtils.showToast(context, error.getDescription());
            }
        }, null);

        getQqGroup();
	}

    private void getQqGroup() {
        requestBiz.getQqGroup(new ResponseListener<QqGroupBean>() {
            @Override
            public void onFinish(List<QqGroupBean> result, Object obj) {
                // Only the first group is used. On an empty result or an error, the text view
                // keeps its layout text.
                if (result != null && result.size() > 0) {
                    QqGroupBean tmp = result.get(0);
                    qqNumberTV.setText(getString(R.string.add_QQ_desc1) + tmp.getQqGroup()
                            + getString(R.string.add_QQ_desc2));
                }
            }

            @Override
            public void onError(ErrorBean error, Object bean) {
                log.e("getQqGroup error," + error.getDescription());
            }
        }, null);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_left_button:
			this.finish();
			break;
			
		case R.id.navi_right_button:
			// Catches the case where no subtype has been chosen under a type other than other.
			if(selectedType < 0) {
				UIUtils.showToast(this, "请选择上报类型");
				return;
			}

			// When the field is hidden, its text was cleared on the last selection, so an empty
			// description is sent.
			String desc = etFeedbackContent.getText().toString();
			if (etFeedbackContent.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(desc)) {
					UIUtils.showToast(this, "问题描述不能为空");
					return;
				} else {
					int len = desc.length();
					if (len < FEEDBACK_CONTENT_LENGTH_MIN) {
						UIUtils.showToast(this, "问题描述不应过短");
						return;
					}
				}
			}

			mFeedback.submit(selectedType, desc, new Feedback.Callback() {

				@Override
				public void onFinish(boolean isSuccess) {
					// The result goes through mHandler, so the toast is shown on the handler's
					// thread rather than directly in this callback.
					Message m = new Message();
					m.obj = isSuccess;
					mHandler.sendMessage(m);
					// On success the screen closes right away; on failure it stays open so the
					// user can try again.
					if (isSuccess) {
						finish();
					}
				}

			});
			break;
		default:
			break;
		}
	}

	/**
	 * Must be called before the user submits, since onClick has no other source for the Feedback.
	 */
	public static void setFeedback(Feedback feedback) {
		mFeedback = feedback;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the activity.
	 * msg.obj must hold a Boolean, as the submit callback sets it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			boolean isOK = (Boolean) msg.obj;
			UIUtils.showToast(FeedbackActivity.this, isOK ? "反馈成功" : "反馈失败");
		}

	};

	/**
	 * Holds the inflated cell's text view in the view's tag, so recycled views skip findViewById.
	 */
	static class GridViewHolder {
		TextView tvType;
	}

	/**
	 * 反馈类型
	 * 
	 */
	class GridAdapter extends BaseAdapter {

		private List<FeedbackTypeBean> mList = new ArrayList<FeedbackTypeBean>();
		/**
		 * Index of the highlighted cell; -1 highlights none.
		 */
		private int mPosition = -1;

		public GridAdapter(List<FeedbackTypeBean> list) {
			// Keeps the caller's list reference itself, so any later changes to that list show
			// after notifyDataSetChanged.
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@SuppressLint("InflateParams")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses convertView when one is given and reads the holder from its tag. Otherwise it
			// inflates a new cell and stores the holder.
			View v = convertView;
			GridViewHolder holder = null;
			if (v == null) {
				holder = new GridViewHolder();
				v = LayoutInflater.from(FeedbackActivity.this).inflate(
						R.layout.item_feedback_type, null);
				holder.tvType = (TextView) v.findViewById(R.id.tv_title);
				v.setTag(holder);
			} else {
				holder = (GridViewHolder) v.getTag();
			}

			FeedbackTypeBean info = mList.get(position);
			// Both states are set on every bind, since a recycled view may still carry the
			// highlight of another position.
			holder.tvType
					.setBackgroundResource(mPosition == position ? (R.drawable.shape_button_feedback_selected)
							: (R.drawable.shape_button_feedback));
			holder.tvType.setTextColor(Color
					.parseColor(mPosition == position ? "#ffffff" : "#333333"));
			holder.tvType.setText(info.getDesc());

			return v;
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply the positions.
			return position;
		}

		public void setPosition(int p) {
			this.mPosition = p;
			// Redraws so that both the old and the new selection update.
			this.notifyDataSetChanged();
		}
	}

	static class ListViewHolder {
		TextView tvType;
		ImageView ivStatus;
	}

	/**
	 * 反馈子类型
	 * 
	 */
	class ListAdapter extends BaseAdapter {

		private List<FeedbackTypeBean> mList = new ArrayList<FeedbackTypeBean>();
		/**
		 * -1 means no subtype is checked. A grid click resets it whenever the subtype list is
		 * refilled.
		 */
		private int mPosition = -1;

		public ListAdapter(List<FeedbackTypeBean> l) {
			// Shares the activity's subtypes list, which grid clicks clear and refill in place.
			this.mList = l;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@SuppressLint("InflateParams")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ListViewHolder holder = null;
			if (v == null) {
				holder = new ListViewHolder();
				v = LayoutInflater.from(FeedbackActivity.this).inflate(
						R.layout.item_feedback_subtype, null);
				holder.tvType = (TextView) v.findViewById(R.id.tv_title);
				holder.ivStatus = (ImageView) v.findViewById(R.id.iv_status);
				v.setTag(holder);
			} else {
				holder = (ListViewHolder) v.getTag();
			}

			// The checked row gets blue text and a visible status icon. All other rows are reset
			// explicitly, because rows are recycled.
			holder.tvType.setTextColor(Color
					.parseColor(mPosition == position ? "#3D92FB" : "#333333"));
			holder.ivStatus.setVisibility(mPosition == position ? View.VISIBLE
					: View.GONE);
			FeedbackTypeBean info = mList.get(position);
			holder.tvType.setText(info.getDesc());

			return v;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setPosition(int p) {
			this.mPosition = p;
			this.notifyDataSetChanged();
		}
	}

}
