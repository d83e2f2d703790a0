/*
 * Runs the account page. It shows the available income, the rank and level, the give-up and finish
 * rates as text and as a bar chart, the unread-message badges and the identity-check label. Each
 * onResume and each pull-to-refresh calls refresh, which starts two independent requests, one for
 * the wallet and one for the rank. Each callback hands its result to UserManager and calls
 * initMineFragement, which repaints every view from CEApplication.mUserInfo. The two shared flags,
 * bRefreshedIncome and bRefreshedLevel, let whichever reply lands second stop the pull-to-refresh
 * spinner and clear both flags for the next round. onClick logs a MobclickAgent event and opens
 * the matching screen.
 */
package com.autonavi.dvr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.pulltorefresh.PullToRefreshBase;
import com.autonavi.common.pulltorefresh.PullToRefreshScrollView;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.AboutActivity;
import com.autonavi.dvr.activity.AgreeActivity;
import com.autonavi.dvr.activity.CommonProblemActivity;
import com.autonavi.dvr.activity.DiscardRateListActivity;
import com.autonavi.dvr.activity.IncomeActivity;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.activity.MessageListActivity;
import com.autonavi.dvr.activity.MyLandlordActivity;
import com.autonavi.dvr.bean.user.FinishRat;
import com.autonavi.dvr.bean.user.UserIncomeBean;
import com.autonavi.dvr.bean.user.UserRankInfoBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.identity.IdentityActivity;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.model.UserIncome;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.networkold.ProtocolHandler;
import com.autonavi.dvr.networkold.http.util.HttpModel;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.utils.Utils;
import com.autonavi.dvr.view.FinishRateView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MineFragment extends Fragment implements View.OnClickListener {

	private static final Logger log = Logger.getLogger("MineFragment");

	/**
	 * Message code that the handler below treats as "stop the spinner"; onError posts it instead
	 * of calling the view directly.
	 */
	public static final int REFRESH_PULL_REFRESH_SCROLL_VIEW = 1001;
	private static final int WITH_DRAW_STANDARD = 700;

	private RelativeLayout layoutAboutOurs; //关于我们
	private RelativeLayout layoutMyincome;//我的收益
	private LinearLayout layoutMyDiscardRate;
	private RelativeLayout layoutMyadvise;//与房东联系
	private RelativeLayout layoutNewMessage;//消息
	private RelativeLayout layoutUserguide;//常见问题
	private LinearLayout lineHead;
	private RelativeLayout layoutRecommend;//推荐房源
	private RelativeLayout layoutIdCard;
	private ImageView ivMyAccountNew;
	private TextView imgUserMessage;
	private ImageView ivIncomingTodo;
	private ImageView ivArror;
	private LinearLayout layoutPopWindow;
	private TextView textViewNew;
	private TextView txtCheckResult;

	//用户信息布局
	private TextView txtUserID;
	private TextView txtUserLevelDesc;
	private TextView txtUserIncome; //待提现金额
	private TextView txtNickname; //用户昵称
	private LinearLayout layoutLevel; //用户等级布局框
	private TextView txtUserDiscardRate; //放弃率
	private TextView txtFinishRat; //完成率
	FinishRateView mFinishRateView; //等级完成率柱状图
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Set to true once the wallet leg of a refresh has answered, by success or error. The spinner
	 * stops only when this and bRefreshedLevel are both true, and then both go back to false.
	 */
	boolean bRefreshedIncome = false;
	private static final String STRING_MONEY = "money";

	/**
	 * Handler for replies from the older protocol layer. Case 38 carries a wallet response in
	 * msg.obj.
	 */
	ProtocolHandler mProtocolHandlerWallet = new ProtocolHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 钱包信息返回
				case 38: {
					// Marks the wallet leg done before the reply is checked, so a reply that is
					// null or has a code other than 1 still counts as answered.
					bRefreshedIncome = true;
					HttpModel.WalletRsp walletrsp = (HttpModel.WalletRsp) msg.obj;
					if ((walletrsp != null) && (walletrsp.code == 1)) {
						UserManager.getInstance();
						UserIncome userIncome = new UserIncome();
						// Cash-in and cash-out each add the regular and reward parts, for example
						// reg_cashin 10 plus rew_cashin 5 gives 15.
						userIncome.cashin_cny = (walletrsp.reg_cashin + walletrsp.rew_cashin);
						userIncome.cashout_cny = (walletrsp.reg_cashout + walletrsp.rew_cashout);
						initMineFragement();
						if (bRefreshedIncome && bRefreshedLevel) {
							mPullRefreshScrollView.onRefreshComplete();
							bRefreshedIncome = false;
							bRefreshedLevel = false;
						}
					}
					break;
				}

				case REFRESH_PULL_REFRESH_SCROLL_VIEW:
					mPullRefreshScrollView.onRefreshComplete();
					break;
			}

		}

		@Override
		public void onError(Throwable ex) {
			// A failed wallet call still counts as done, so the level reply can still complete the
			// refresh.
			bRefreshedIncome = true;
			if (bRefreshedIncome && bRefreshedLevel) {
				mProtocolHandlerWallet.sendEmptyMessage(REFRESH_PULL_REFRESH_SCROLL_VIEW);
				bRefreshedIncome = false;
				bRefreshedLevel = false;
			}
		}

		@Override
		public void onSuccess() {

		}
	};

	/**
	 * Counterpart of bRefreshedIncome for the rank request, set by both getUserLevel callbacks.
	 */
	boolean bRefreshedLevel = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		if (Logger.DBG) {
			log.i("onCreateView");
		}

		View layout = inflater.inflate(R.layout.fragment_mine, container, false);
		// This badge lives in the host activity's layout, not in this fragment's, so the cast
		// requires the fragment to sit in a MainTabActivity.
		ivMyAccountNew = (ImageView) ((MainTabActivity) getActivity()).findViewById(R.id.iv_mainTab_myAccount_new);
		txtUserID = (TextView) layout.findViewById(R.id.txt_userid);
		txtUserLevelDesc = (TextView) layout.findViewById(R.id.txt_userlevel);
		txtUserDiscardRate = (TextView) layout.findViewById(R.id.txt_user_discard_rate);
		txtUserIncome = (TextView) layout.findViewById(R.id.txt_user_income);
		imgUserMessage = (TextView) layout.findViewById(R.id.iv_mine_myAccount_new);
		layoutMyincome = (RelativeLayout) layout.findViewById(R.id.layout_myincome);
		layoutMyDiscardRate = (LinearLayout) layout.findViewById(R.id.layout_my_discard_rate);
		lineHead = (LinearLayout) layout.findViewById(R.id.head_line);
		layoutMyadvise = (RelativeLayout) layout.findViewById(R.id.layout_myadvise);
		layoutNewMessage = (RelativeLayout) layout.findViewById(R.id.layout_newMessage);
		layoutUserguide = (RelativeLayout) layout.findViewById(R.id.layout_userguide);
		layoutRecommend = (RelativeLayout) layout.findViewById(R.id.layout_recommend);
		layoutAboutOurs = (RelativeLayout) layout.findViewById(R.id.layout_aboutours);
		layoutIdCard = (RelativeLayout) layout.findViewById(R.id.layout_id_card);
		mFinishRateView = (FinishRateView) layout.findViewById(R.id.frv_finish_rate);
		txtFinishRat = (TextView) layout.findViewById(R.id.txt_finish_rat);
		txtNickname = (TextView) layout.findViewById(R.id.txt_nickname);
		layoutLevel = (LinearLayout) layout.findViewById(R.id.level_layout);
		ivArror = (ImageView) layout.findViewById(R.id.arrorImg);
		ivIncomingTodo = (ImageView) layout.findViewById(R.id.iv_incoming_todo);
		layoutPopWindow = (LinearLayout) layout.findViewById(R.id.layout_popWindow);
		textViewNew = (TextView) layout.findViewById(R.id.iv_mine_myAccount_new_for_mylord);
		txtCheckResult = (TextView) layout.findViewById(R.id.checkResultTV);
		layoutAboutOurs.setOnClickListener(this);
		layoutMyincome.setOnClickListener(this);
		layoutMyDiscardRate.setOnClickListener(this);
		layoutMyadvise.setOnClickListener(this);
		layoutNewMessage.setOnClickListener(this);
		layoutUserguide.setOnClickListener(this);
		layoutRecommend.setOnClickListener(this);
		lineHead.setOnClickListener(this);
		layoutIdCard.setOnClickListener(this);
		mPullRefreshScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.pull_refresh_scrollview);
		// The flags are cleared before requesting so that a true value left from an earlier round
		// cannot end this spinner early.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				bRefreshedIncome = false;
				bRefreshedLevel = false;
				refresh();
			}
		});
		// Stores the income status first, because initMineFragement reads it right after to decide
		// whether the withdraw hint shows.
		resetIncomingStatus();
		initMineFragement();
		// Clears both flags after the first paint, so the first refresh starts from a clean state.
		bRefreshedIncome = false;
		bRefreshedLevel = false;

		return layout;
	}

	/**
	 * With an available amount of 700 or more, it stores status "false" with that amount; for
	 * example, 750 stores ("false", 750), which makes the hint visible. Below 700, the stored
	 * status is left as it is. With no income loaded, it stores "false" with -1.
	 */
	private void resetIncomingStatus() {
		UserInfo userInfo = CEApplication.mUserInfo;
		if (userInfo.mUserIncome != null) {
			double moneyAmount = userInfo.mUserIncome.getAvailable();
			if (moneyAmount >= 700) {
				SharedPreferencesUtil.setIncomingStatus("userinfo_username", "false", moneyAmount);
			}
		} else {
			SharedPreferencesUtil.setIncomingStatus("userinfo_username", "false", -1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored value of 1 shows the "new" label on the landlord row; any other value hides it.
		int i = SharedPreferencesUtil.getIntValue("lord_invitation");

		if (1 == i) {
			textViewNew.setVisibility(View.VISIBLE);
		} else {
			textViewNew.setVisibility(View.GONE);
		}

		// Uses the cached check result from the last repaint. "1" shows the label with whatever
		// text it already has, "2" shows the failure string, and anything else hides it.
		String idNumberCheck = SharedPreferencesUtil.getIdNumberCheck();
		if ("1".equals(idNumberCheck)) {
			txtCheckResult.setVisibility(View.VISIBLE);
		} else if ("2".equals(idNumberCheck)) {
			txtCheckResult.setVisibility(View.VISIBLE);
			txtCheckResult.setText(getResources().getString(R.string.idcheck_failure));
		} else {
			txtCheckResult.setVisibility(View.GONE);
		}
		MobclickAgent.onPageStart("MineFragment");
		// Every resume refetches, so the page reflects changes made on screens opened from here.
		refresh();
	}


	/**
	 * Call order does not matter: the replies may arrive in either order, and the flags decide
	 * when the refresh ends.
	 */
	final void refresh() {
		getUserWallet();
		getUserLevel();
	}

	/**
	 * 获取用户等級信息
	 */
	private void getUserLevel() {

		// A fresh RequestBiz is built for each call; the reply is handled entirely in the listener
		// below.
		RequestBiz requestBiz = new RequestBiz(getActivity().getApplicationContext());

		requestBiz.getRankFinishRat(new ResponseListener<UserRankInfoBean>() {
			@Override
			public void onFinish(List<UserRankInfoBean> lists, Object o) {

				if (lists != null && lists.size() > 0) {
					// Only the first bean is used, and it is stored in UserManager before the
					// repaint reads it back.
					UserRankInfoBean rankBean = lists.get(0);
					bRefreshedLevel = true;
					if (rankBean == null) {
						return;
					}
					UserManager userManager = UserManager.getInstance();
					userManager.setUserLevel(rankBean);
					initMineFragement();
					//完成率
					List<FinishRat> finishRatList = rankBean.getFinishRateHis();
					if (finishRatList != null) {
						// Sorts history by seq, newest first; for example, seqs 1, 3, 2 become 3,
						// 2, 1.
						Collections.sort(finishRatList, new Comparator<FinishRat>() {
							@Override
							public int compare(FinishRat lhs, FinishRat rhs) {
								return rhs.getSeq() - lhs.getSeq();
							}
						});
					}
					List<FinishRateView.FinishRateBean> beanList = new ArrayList<>();
					if (finishRatList != null && finishRatList.size() > 0) {
						for (int i = 0; i < finishRatList.size(); i++) {
							long pid = finishRatList.get(i).getPid();
							float avgFinishRat = finishRatList.get(i).getRate();
							// A pid of 0 is labelled with a dash, and any other pid with its
							// number, so 12345 becomes "12345".
							beanList.add(new FinishRateView.FinishRateBean(pid == 0 ? "—" : (pid + ""), avgFinishRat));
						}
						// The chart is replaced only when history exists; an empty history leaves
						// the bars from the previous paint.
						mFinishRateView.setFinishRates(beanList);
					}
					if (bRefreshedIncome && bRefreshedLevel) {
						mPullRefreshScrollView.onRefreshComplete();
						bRefreshedIncome = false;
						bRefreshedLevel = false;
					}
				} else {
					// An empty or null list counts as answered and shows the eight placeholder
					// bars.
					bRefreshedLevel = true;
					setDefaultRates();
					if (bRefreshedIncome && bRefreshedLevel) {
						mPullRefreshScrollView.onRefreshComplete();
						bRefreshedIncome = false;
						bRefreshedLevel = false;
					}
				}
			}


			@Override
			public void onError(ErrorBean errorBean, Object o) {

				Log.i("TAG", "Level onError: " + errorBean.toString());
				// An error also completes the level leg and resets the chart to placeholders.
				bRefreshedLevel = true;
				setDefaultRates();
				if (bRefreshedIncome && bRefreshedLevel) {
					mPullRefreshScrollView.onRefreshComplete();
					bRefreshedIncome = false;
					bRefreshedLevel = false;
				}
			}
		}, null);
	}


	private static final int NUM_EIGHT = 8;

	/**
	 * Fills the chart with eight bars labelled with a dash, each at rate 0.
	 */
	final void setDefaultRates() {
		List<FinishRateView.FinishRateBean> beanList = new ArrayList<>();
		for (int i = 0; i < NUM_EIGHT; i++) {
			beanList.add(new FinishRateView.FinishRateBean("—", 0.0f));
		}
		mFinishRateView.setFinishRates(beanList);
	}


	/**
	 * Builds a fixed sample rank with four history entries. The last one has pid 0, which
	 * getUserLevel would label with a dash, and the give-up rate 0.99345 would show as "99".
	 */
	private UserRankInfoBean getUserRankInfoBean() {
		List<FinishRat> finishRats = new ArrayList<>();
		FinishRat finishRat1 = new FinishRat();
		finishRat1.setAvgFinishRate(0.73278975f);
		finishRat1.setPid(12345);
		FinishRat finishRat2 = new FinishRat();
		finishRat2.setAvgFinishRate(0.8339789f);
		finishRat2.setPid(22345);
		FinishRat finishRat3 = new FinishRat();
		finishRat3.setAvgFinishRate(0.2f);
		finishRat3.setPid(32345);
		FinishRat finishRat4 = new FinishRat();
		finishRat4.setAvgFinishRate(0);
		finishRat4.setPid(0);

		finishRats.add(finishRat1);
		finishRats.add(finishRat2);
		finishRats.add(finishRat3);
		finishRats.add(finishRat4);
		UserRankInfoBean rankBean = new UserRankInfoBean();
		rankBean.setFinishRateHis(finishRats);
		rankBean.setRankName("采集大神");
		rankBean.setRank(100);
		rankBean.setGiveUpRate(0.99345f);
		rankBean.setAvgFinishRate(0.118f);
		return rankBean;
	}

	/**
	 * 获取用户微袋
	 */
	private void getUserWallet() {
		RequestBiz requestBiz = new RequestBiz(getActivity().getApplicationContext());
		requestBiz.getWallet(new ResponseListener<UserIncomeBean>() {
			@Override
			public void onFinish(List<UserIncomeBean> List, Object o) {
				// Any reply marks the wallet as done. Only a non-empty list updates the stored
				// income.
				bRefreshedIncome = true;
				// Stores the first income bean before repainting, so initMineFragement sees the
				// new available amount.
				if (List.size() > 0) {
					UserManager mUserManger = UserManager.getInstance();
					mUserManger.setUserIncome(List.get(0));
					initMineFragement();
				}
				if (bRefreshedIncome && bRefreshedLevel) {
					mPullRefreshScrollView.onRefreshComplete();
					bRefreshedIncome = false;
					bRefreshedLevel = false;
				}
			}

			@Override
			public void onError(ErrorBean errorBean, Object o) {

				Log.i("TAG", "Wallet onError: " + errorBean.toString());
				bRefreshedIncome = true;
				if (bRefreshedIncome && bRefreshedLevel) {
					mPullRefreshScrollView.onRefreshComplete();
					bRefreshedIncome = false;
					bRefreshedLevel = false;
				}
			}
		}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 关于我们
			case R.id.layout_aboutours:
				MobclickAgent.onEvent(getActivity(), "MineFragment_layout_aboutours");
				Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
				getActivity().startActivity(aboutIntent);
				break;
			// 身份认证
			case R.id.layout_id_card:
				MobclickAgent.onEvent(getActivity(), "MineFragment_id_card");
				// The identity screen opens only when the cached result is not "1"; for the other
				// values the tap does nothing beyond logging.
				if (!"1".equals(SharedPreferencesUtil.getIdNumberCheck())) {
					Intent intent = new Intent(getActivity(), IdentityActivity.class);
					getActivity().startActivity(intent);
				}
				break;

			//我的放弃率
			case R.id.layout_my_discard_rate:
				MobclickAgent.onEvent(getActivity(), "MineFragment_layout_my_discard_rate");
				startActivity(new Intent(getActivity(), DiscardRateListActivity.class));
				break;
			//我的收益
			case R.id.layout_myincome:
				// Opening income hides the hint and stores status "true" with the current amount.
				// After that, initMineFragement shows the hint again only when the amount is at
				// least 700 and not below the stored value; for example, with 750 stored, 800
				// shows it and 720 keeps it hidden.
				layoutPopWindow.setVisibility(View.GONE);
				ivIncomingTodo.setVisibility(View.GONE);
				UserInfo userInfo = CEApplication.mUserInfo;
				if (userInfo.mUserIncome != null) {
					SharedPreferencesUtil.setIncomingStatus("userinfo_username", "true", userInfo.mUserIncome.getAvailable());
				} else {
					SharedPreferencesUtil.setIncomingStatus("userinfo_username", "true", 0);
				}

				startActivity(new Intent(getActivity(), IncomeActivity.class));
				MobclickAgent.onEvent(getActivity(), "MineFragment_layout_myincome");
				break;

			//我的消息
			case R.id.layout_newMessage:
				MobclickAgent.onEvent(getActivity(), "MineFragment_layout_newMessage");
				// Opens the list only when this count (flag false) is above zero; it then clears
				// both badges at once, without waiting for the next repaint.
				if (DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getMsgCount(UserManager.getInstance().getUserInfoId(), false) > 0) {
					startActivity(new Intent(getActivity(), MessageListActivity.class));
					imgUserMessage.setText("0");
					ivMyAccountNew.setVisibility(View.GONE);
					imgUserMessage.setVisibility(View.GONE);
				} else {
					Utils.showGlobalToast(getActivity(), getActivity().getString(R.string.message_none));
				}

				break;
			// 使用指南
			case R.id.layout_userguide:
				MobclickAgent.onEvent(getActivity(), "MineFragment_layout_userguide");
				Intent usrintent = new Intent(getActivity(), CommonProblemActivity.class);
				startActivity(usrintent);
				break;
			// 推荐房源
			case R.id.layout_recommend:
				MobclickAgent.onEvent(getActivity(), "MineFragment_layout_recommend");
				Intent agreeintent = new Intent(getActivity(), AgreeActivity.class);
				agreeintent.putExtra("agree_url", "https://service.example/html/tjjx/index.html");
				// The agree_type extra is passed as given, alongside the page address;
				// AgreeActivity reads both.
				agreeintent.putExtra("agree_type", 8);
				getActivity().startActivity(agreeintent);

				break;
			// 栏目教程
			case R.id.head_line:
				MobclickAgent.onEvent(getActivity(), "MineFragment_head_line");
				Intent headIntent = new Intent(getActivity(), AgreeActivity.class);
				headIntent.putExtra("agree_url", "https://mp.weixin.qq.com/s?__biz=MzI4MDAzNDcyNA==&mid=2650378517&idx=1&sn=139cf6a0428ec128952ad4cd653ba5e9&chksm=f3b39ddec4c414c854e3a44dc60511a68ba399c4b0b36b5221d7bdefa9ca61c4a6cba37a2811#rd");
				headIntent.putExtra("agree_type", 11);
				getActivity().startActivity(headIntent);
				break;
			case R.id.layout_myadvise:
				MobclickAgent.onEvent(getActivity(), "MineFragment_layout_myadvise");
				Intent myLandLordActivity = new Intent(getActivity(), MyLandlordActivity.class);
				startActivity(myLandLordActivity);
				break;
			default:
				break;
		}
	}

	/**
	 * Repaints everything from CEApplication.mUserInfo. It is called on create and after each
	 * reply, so it must tolerate income or level still being null.
	 */
	final void initMineFragement() {
		Map<String, String> incomingStatus;

		UserInfo userInfo = CEApplication.mUserInfo;
		if (userInfo.mUserIncome != null) {
			// A negative amount shows "--"; otherwise the amount is shown to two decimals, so
			// 12.345 shows "12.35".
			if (userInfo.mUserIncome.getAvailable() >= 0) {
				txtUserIncome.setText(String.format("%.2f", userInfo.mUserIncome.getAvailable()));
			} else {
				txtUserIncome.setText("--");
			}
			incomingStatus = SharedPreferencesUtil.getIncomingStatus();
			String moneyAmount = "";
			if (incomingStatus != null && incomingStatus.containsKey(STRING_MONEY)) {
				moneyAmount = incomingStatus.get(STRING_MONEY);
			}
			if (userInfo.mUserIncome.getAvailable() >= 700) {
				if (incomingStatus != null) {
					// Shows the hint when the stored user name matches the current one and the
					// stored status is "false", meaning income has not been opened since the
					// amount reached 700.
					if (SharedPreferencesUtil.getUserName("userinfo_username").equals(incomingStatus.get("userName")) && "false".equals(incomingStatus.get("incomingStatus"))) {
						ivIncomingTodo.setVisibility(View.VISIBLE);
						layoutPopWindow.setVisibility(View.VISIBLE);
					} else if (SharedPreferencesUtil.getUserName("userinfo_username").equals(incomingStatus.get("userName")) && userInfo.mUserIncome.getAvailable() >= Double.valueOf(moneyAmount) && "true".equals(incomingStatus.get("incomingStatus"))) {
						ivIncomingTodo.setVisibility(View.VISIBLE);
						layoutPopWindow.setVisibility(View.VISIBLE);
					} else {
						ivIncomingTodo.setVisibility(View.GONE);
						layoutPopWindow.setVisibility(View.GONE);
					}
				}
			} else {
				ivIncomingTodo.setVisibility(View.GONE);
				layoutPopWindow.setVisibility(View.GONE);
			}

			if (userInfo.mUserLevel != null) {
				// Caches the level's check result so onResume and onClick can read it before the
				// next rank reply. "1" means verified, and "2" or "3" means failed.
				SharedPreferencesUtil.setIdNumberCheck(userInfo.mUserLevel.getIdentityCheckResult());
				if ("1".equals(userInfo.mUserLevel.getIdentityCheckResult())) {
					txtCheckResult.setVisibility(View.VISIBLE);
					txtCheckResult.setText("已验证");
				} else if ("2".equals(userInfo.mUserLevel.getIdentityCheckResult()) || "3".equals(userInfo.mUserLevel.getIdentityCheckResult())) {
					txtCheckResult.setVisibility(View.VISIBLE);
					txtCheckResult.setText("未通过");
				} else {
					txtCheckResult.setVisibility(View.GONE);
				}
			}
		}

		txtUserID.setText("ID:" + UserManager.getInstance().getUserInfoId());
		txtNickname.setText(UserManager.getInstance().getNickName());
		if (userInfo.mUserLevel != null) {
			// Contract users get the landlord background with no arrow and no level text. Others
			// see "LV", the rank and the rank name, for example "LV100  " followed by the name.
			if (userInfo.mUserLevel.isContractUser()) {
				layoutLevel.setBackgroundResource(R.drawable.landlord_bg);
				ivArror.setVisibility(View.GONE);
				txtUserLevelDesc.setText("");
			} else {
				layoutLevel.setBackgroundResource(R.drawable.white_shap);
				ivArror.setVisibility(View.VISIBLE);
				txtUserLevelDesc.setText("LV" + userInfo.mUserLevel.getRank() + "  " + userInfo.mUserLevel.getRankName());
			}
		}
		// This count (flag true) drives both badges. Zero hides them, and any positive value shows
		// its number.
		int unreadCount = DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
				.getMsgCount(UserManager.getInstance().getUserInfoId(), true);
		imgUserMessage.setText(String.valueOf(unreadCount));

		if (unreadCount > 0) {
			ivMyAccountNew.setVisibility(View.VISIBLE);
			imgUserMessage.setVisibility(View.VISIBLE);
		} else {
			ivMyAccountNew.setVisibility(View.GONE);
			imgUserMessage.setVisibility(View.GONE);
		}

		if (userInfo.mUserLevel != null) {
			float floatRat = userInfo.mUserLevel.getGiveUpRate();
			float scaleRate = 0.0f;
			scaleRate = floatRat * 100;

			// Turns the give-up fraction into a whole percent capped at 100: 0.99345 becomes
			// 99.345, shown as "99", and 1.2 becomes 120, shown as "100".
			String discardRate = String.format("%.0f", scaleRate > 100 ? 100 : scaleRate);
			txtUserDiscardRate.setText(discardRate);
			// Rounds to thousandths and then scales to a one-decimal percent: 0.73278975 times
			// 1000 is 732.79, which rounds to 733, times 0.1 gives "73.3".
			float finishRat = (Math.round(1000 * userInfo.mUserLevel.getAvgFinishRate())) * 0.1f;
			String scaleFloatRat = String.format("%.1f", finishRat);
			txtFinishRat.setText(scaleFloatRat);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page opened by onPageStart in onResume.
		MobclickAgent.onPageEnd("MineFragment");
	}

	/**
	 * Returns the landlord "new" label whose visibility onResume sets from the lord_invitation
	 * flag.
	 */
	public TextView getTextViewNew() {
		return textViewNew;
	}
}
