/*
 * Runs the About screen: it shows the app name with version and routes taps to version checking,
 * choosing a storage path, the statement page, copying a contact ID, and logging out. Logout first
 * asks for confirmation, then calls the server, and only on success unbinds push, signs out of
 * Taobao when that was the login mode, clears the user and restarts at the login activity. Storage
 * paths are found through reflective StorageManager calls and saved in shared preferences. Fast
 * taps on the logo followed by the quit button open a hidden dialog instead of the logout prompt,
 * using click state shared by both buttons.
 */
package com.autonavi.dvr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.LoginService;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.activity.StatementActivity;
import com.autonavi.dvr.activity.manager.ActivityManager;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.listener.CheckUpdateListener;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.UpgradeUtils;
import com.autonavi.dvr.utils.Utils;
import com.autonavi.dvr.view.CustomDialog;
import com.autonavi.dvr.view.HiddenEggDialog;
import com.taobao.accs.ACCSManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends Fragment implements View.OnClickListener,CheckUpdateListener{
	private View rootView;
	static final Logger log = Logger.getLogger(AboutFragment.class.getSimpleName());
	/**
	 * Number of rapid logo taps that must be exceeded before the quit button opens the hidden
	 * dialog.
	 */
	private static final int CLICK_COUNT = 10;
	/**
	 * Time of the last counted tap in milliseconds; the logo and quit buttons both read and write
	 * it.
	 */
	private long lastClickTime = 0;
	private int clickCount = 0;
	/**
	 * Maximum gap in milliseconds between taps for them to count as one rapid sequence.
	 */
	private static final int BUTTON_CLICK_INTERVAL_1000 = 1000;
	/**
	 * Kept as a field so the asynchronous logout callbacks and the cancel button can dismiss the
	 * dialog that exitLogin created.
	 */
	AlertDialog exitLoginDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (Logger.DBG) {
			log.i("onCreateView");
		}
		rootView = inflater.inflate(R.layout.fragment_about, container, false);
		initView();
		return rootView;
	}
	/**
	 * 初始化控件
	 */
	void initView(){
		TextView title= (TextView) rootView.findViewById(R.id.app_title);
		// Title reads the app name followed by " V" and the version from Utils.getVersion().
		title.setText(getActivity().getResources().getString(R.string.app_name)+" V"+Utils.getVersion());
		rootView.findViewById(R.id.button_userdetail_checkversion).setOnClickListener(this);
		rootView.findViewById(R.id.store_path).setOnClickListener(this);
		rootView.findViewById(R.id.protocol).setOnClickListener(this);
		rootView.findViewById(R.id.button_userdetail_more_quit).setOnClickListener(this);
		rootView.findViewById(R.id.contact_us).setOnClickListener(this);
		((ImageView)rootView.findViewById(R.id.logoImg)).setOnClickListener(this);
	}
	/**
	 * Labels a volume path: only the primary external storage directory gets the internal-card
	 * label; any other path, including null, gets the extended-SD label.
	 */
	public static String getSdPathAlias(String path) {
		if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path))
			return "内置存储卡\n";
		else
			return "扩展SD卡\n";
	}

	/**
	 * API level from which the storage-path tap only shows a toast instead of the path chooser.
	 */
	private static final int VERSION_SDK_19 = 19;
	/**
	 * Filled by getAllSDPath just before showDialog runs; it may be null when no volume paths were
	 * reported.
	 */
	List<String> mPaths;

	/**
	 * Lists the paths in mPaths under their labels; a null or empty list gives a "no SD card"
	 * toast instead.
	 */
	private void showDialog() {
		if (mPaths != null && mPaths.size() > 0) {
			List<String> showList = new ArrayList<String>();
			for (int i = 0; i < mPaths.size(); i++) {
				// showList is built in the same order as mPaths, so the dialog's item index picks
				// the matching path.
				showList.add(getSdPathAlias(mPaths.get(i)));
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("选择采集数据存储位置");
			builder.setItems(showList.toArray(new String[showList.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writability is checked again at selection time, and an unwritable path is
					// not saved.
					if (!new File(mPaths.get(which)).canWrite()) {
						UIUtils.showToast(getActivity(), "该SD卡未安装或不可用！");
						return;
					}
					SharedPreferencesUtil.setValues("current_storage_path", mPaths.get(which));
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} else {
			UIUtils.showToast(getActivity(), "无SD卡");
		}
	}

	private void checkVersion() {
		// The singleton's earlier context and listener are cleared before it is set up again, so
		// results reach this fragment.
		UpgradeUtils upgrade = UpgradeUtils.getInstance();
		upgrade.clearContextAndListener();
		upgrade.initData(getContext());
		// The manual flag is what lets checkResult act on this check's result.
		upgrade.setManualUpdate(true); // 设置此次检查的操作为手动检查方式
		upgrade.setListener(this);
		upgrade.update();
	}

	/**
	 * 通过反射查询存储卷是否已挂载
	 */
	public static boolean checkSDCardMount14(Context context, final String mPath) {
		// A null path counts as not mounted.
		if (mPath == null)
			return false;
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		String mSdCardStatus = null;
		try {
			// getVolumeState is looked up by reflection; any failure, including a missing method,
			// is printed and reported as not mounted.
			Method method = storageManager.getClass().getMethod("getVolumeState", String.class);
			mSdCardStatus = (String) method.invoke(storageManager, mPath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// True only for a state exactly equal to MEDIA_MOUNTED; a null state gives false.
		return Environment.MEDIA_MOUNTED.equals(mSdCardStatus);
	}

	/**
	 * 获取所有可写且已挂载的sdcard路径
	 */
	public static List<String> getAllSDPath(Context context) {
		// Reflection failures are swallowed and the paths gathered so far are returned, which may
		// be an empty list.
		List<String> paths = new ArrayList<String>();
		try {
			// 获取所有磁盘路径
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
			String[] paths_temp = (String[]) getVolumePathsMethod.invoke(storageManager);
			// Returns null, not an empty list, when no volume paths are reported.
			if (paths_temp == null || paths_temp.length <= 0)
				return null;
			for (int i = 0; i < paths_temp.length; i++) {
				// A path is kept only if it is both writable and mounted.
				if (new File(paths_temp[i]).canWrite() && checkSDCardMount14(context, paths_temp[i])) {
					paths.add(paths_temp[i]);
				}
			}
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		} catch (NoSuchMethodException e) {
		}
		return paths;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			//点击检查更新
		case R.id.button_userdetail_checkversion:
			MobclickAgent.onEvent(getActivity(), "AboutFragment_button_userdetail_checkversion");
			checkVersion();
			break;
			
			
			//点击退出登录
		case R.id.button_userdetail_more_quit:
			// Hidden dialog path: after more than 10 rapid logo taps (12 taps, each within 1000 ms
			// of the previous one), a quit tap within 1000 ms of the last logo tap opens
			// HiddenEggDialog and resets the count.
			if(clickCount > CLICK_COUNT){
				if((System.currentTimeMillis()-lastClickTime)<BUTTON_CLICK_INTERVAL_1000){
					MobclickAgent.onEvent(getActivity(), "AboutFragment_Show_HiddenEggDialog");
					log.i("激活彩蛋功能");
					clickCount = 0;
					HiddenEggDialog hiddenDialog = new HiddenEggDialog(getActivity());
					hiddenDialog.show();
					
				}else{
					// The logo streak was too slow to reach the quit button, so the count resets
					// and the normal logout prompt is shown.
					lastClickTime = System.currentTimeMillis();
					clickCount = 0;
					exitLogin();
				}
			}else{
				exitLogin();
			}
			
			// Recorded for every quit tap, whichever branch ran.
			MobclickAgent.onEvent(getActivity(), "AboutFragment_button_userdetail_more_quit");
			
			break;
		case R.id.contact_us:// 复制微信
			clipWinXin();
			MobclickAgent.onEvent(getActivity(), "AboutFragment_contact_us");
			break;
		case R.id.logoImg:
			// A tap within 1000 ms of the previous one extends the streak; a slower tap restarts
			// it at 0 without counting itself.
			if(System.currentTimeMillis() - lastClickTime < BUTTON_CLICK_INTERVAL_1000){
				lastClickTime = System.currentTimeMillis();
				clickCount++;
			}else{
				lastClickTime = System.currentTimeMillis();
				clickCount = 0;
			}
			MobclickAgent.onEvent(getActivity(), "AboutFragment_logoImg");
			break;
		case R.id.protocol:
			Intent intent= new Intent(getActivity(), StatementActivity.class);
			startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "AboutFragment_protocol");
			break;
		case R.id.store_path:
			// From API 19 no chooser is offered; older versions scan the mounted volumes and show
			// them.
			if (Build.VERSION.SDK_INT >= VERSION_SDK_19) {
				UIUtils.showToast(getActivity(), "无需修改存储路径");
			} else {
				mPaths = getAllSDPath(getActivity());
				showDialog();
			}
			MobclickAgent.onEvent(getActivity(), "AboutFragment_store_path");
			break;
		default:
			break;
		}
	}

	/**
	 * 复制微信号
	 */
	private void clipWinXin() {
		// Before Honeycomb the android.text clipboard takes plain text; later versions use the
		// android.content clipboard with a ClipData.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(this.getResources().getString(R.string.weixin_name));
		} else {
			// 将文本内容放到系统剪贴板里。
			android.content.ClipboardManager clip = (android.content.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setPrimaryClip(ClipData.newPlainText("label", this.getResources().getString(R.string.weixin_name)));
		}
		ShowSingleToastUtil.getInstance().showGlobalToast(getActivity(),
				getActivity().getResources().getString(R.string.have_copy));
	}

	/**
	 * Shows the confirm/cancel dialog; only the confirm button makes the server logout request.
	 */
	private void exitLogin() {// 弹出对话框 确定退出登录吗？

		exitLoginDialog =CustomDialog.createDialogAndShow(getActivity(), getText(R.string.alert),getText(R.string.exit_areyousure),
				getText(R.string.confirm),new View.OnClickListener() {
			// 点击 OK 按钮方法
			@Override
			public void onClick(View v) {
				// The request and its toasts use CEApplication.mContext rather than the fragment's
				// activity.
				RequestBiz request=new RequestBiz(CEApplication.mContext);
				request.logout(new ResponseListener() {
					@Override
					public void onFinish(List list, Object extra) {
						// Local sign-out happens only after the server reports success.
						if(exitLoginDialog!=null) {
							exitLoginDialog.dismiss();
						}
						ACCSManager.unbindUser(CEApplication.mContext);
						// The Taobao check runs before UserManager.clear(), which then runs for
						// every login mode.
						int loginMode = UserManager.getInstance().getLoginMode();
						if(loginMode == CEConstant.LoginMode.Login_Taobao.value){
							taobaoLogout();
						}
						UserManager.getInstance().clear();
						Activity act=getActivity();
						// Navigation is skipped when the fragment has no activity or it is
						// finishing, though the user data has already been cleared.
						if(act != null && !act.isFinishing()) {
							Intent intent = new Intent(act, LoginAmapActivity.class);
							startActivity(intent);

							// The main tab activity and the rest of the activity stack are closed
							// so only the new login screen remains.
							if(ActivityManager.getScreenManager().getMainTabActivity()!=null){
								ActivityManager.getScreenManager().getMainTabActivity().finish();
							}
							ActivityManager.getScreenManager().popAllActivityExceptOne();
							act.finish();
						}

					}

					@Override
					public void onError(ErrorBean e, Object extra) {
						// On failure the error text is shown and the dialog closed; the user stays
						// logged in.
						UIUtils.showToast(CEApplication.mContext,e.getDescription());
						if(exitLoginDialog!=null){
							exitLoginDialog.dismiss();
						}
					}
				},null);
			}
		}, getText(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitLoginDialog.dismiss();
			}
		});

	}
	@Override
	public void checkResult(boolean hasNewVersion, boolean isIgnored, boolean isManualUpdate) {
		// Acts only when a new version exists, the check was manual and the version was not
		// ignored: it releases the upgrade helper, finishes the activity and broadcasts the exit
		// action.
		if (hasNewVersion && isManualUpdate && !isIgnored) {
			UpgradeUtils.getInstance().clearContextAndListener();
			Activity act = getActivity();
			if (act != null) {
				act.finish();
			}
			LocalBroadcastManager.getInstance(CEApplication.mContext)
					.sendBroadcast(new Intent("local_broad_cast_about_exit_app"));
		}
	}
	
	/**
	 * The outcome is only logged, so a failed Taobao logout does not stop the local logout.
	 */
	public void taobaoLogout(){
		LoginService service = MemberSDK.getService(LoginService.class);
		service.logout(getActivity(), new LogoutCallback(){
			@Override
			public void onSuccess() {
				log.i("taobao logout success");
			}

			@Override
			public void onFailure(int code, String message) {
				log.i("taobao logout failure");
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("AboutFragment");
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutFragment");
	}
}
