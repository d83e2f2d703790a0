/*
 * Drives the landlord surroundings screen: it reads the invitation bean from the launching intent,
 * draws the group's task packages on the map, and handles the discard, enroll, back and locate
 * actions. initData must run before any click or map callback, because it creates the dialog, the
 * RequestBiz and the TaskLandlordController that those paths use. When the map loads, the first
 * group's packages are fetched, the camera is fitted to them and they are handed to the
 * controller, which reports selections back through onSelect. Leaving by the title button or the
 * back key returns the bean to the caller under "push_message_key" with result code 10000.
 */
package com.autonavi.dvr.landlord;

import android.content.Intent;
import android.location.Location;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.common.log.Logger;
import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.LandlordActivity;
import com.autonavi.dvr.bean.taskpackage.PackageBean;
import com.autonavi.dvr.bean.taskpackage.PackageDataBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.landlord.bean.LandlordGroupBean;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.listener.TaskPackageListener;
import com.autonavi.dvr.render.task.controller.TaskLandlordController;
import com.autonavi.dvr.render.task.manager.Rect;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地主周边申请控制类
 */
public class LandlordPresenter extends AbstractPresenter<LandlordActivity> implements
        View.OnClickListener, MapListener, TaskPackageListener {
    static final Logger log = Logger.getLogger(LandlordPresenter.class.getSimpleName());

    /**
     * Renders the packages on the map view; it is created in initData with this presenter
     * registered as both the map listener and the package listener.
     */
    TaskLandlordController taskLandlordController;

    /**
     * Invitation taken from the intent; only its first group is used for enrolling and for
     * fetching packages.
     */
    private LandlordInvitationBean mLandlordInvitationBean;

    private RequestBiz requestBiz;
    /**
     * 地主邀请弹窗
     */
    LandlordDialog dialog;

    public LandlordPresenter(LandlordActivity page) {
        super(page);
    }

    public void initData() {
        // The intent extra "data" may be absent. onMapLoaded and the enroll button check for
        // a bean with at least one group.
        mLandlordInvitationBean = (LandlordInvitationBean) mPage.getIntent()
                .getSerializableExtra("data");
        dialog = new LandlordDialog(mPage);
        taskLandlordController = new TaskLandlordController(mPage.getApplicationContext(), mPage.getMapView(), this);
        taskLandlordController.setTaskPackageListener(this);
        requestBiz = new RequestBiz(mPage.getApplicationContext());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_discard_landlord:
                // The discard dialog's cancel callback clears the invitation flag and also
                // finishes this activity.
                dialog.show(LandlordDialog.TYPE.DISCARD, mLandlordInvitationBean);
                dialog.setCancelClickListener(new ResponseListener() {
                    @Override
                    public void onFinish(List result, Object data) {
                        ShowSingleToastUtil.getInstance().showGlobalToast(mPage.getApplicationContext(), "已放弃地主邀请");
                        SharedPreferencesUtil.putIntValue("lord_invitation", 0);
                        mPage.finish();
                    }

                    @Override
                    public void onError(ErrorBean error, Object response) {
                        ShowSingleToastUtil.getInstance().showGlobalToast(mPage.getApplicationContext(), error.getDescription());
                    }
                }
                                             );
                break;

            case R.id.btn_enroll_landlord:
                //地主报名
                if (mLandlordInvitationBean == null || mLandlordInvitationBean.getGroupList() == null
                        || mLandlordInvitationBean.getGroupList().size() == 0) {
                    break;
                }
                // Enrollment only covers the first group; the same bean is captured so the success
                // dialog can show its begin time.
                final LandlordGroupBean bean =  mLandlordInvitationBean.getGroupList().get(0);
                requestBiz.enrollLandlordInvitation(bean.getGroupId(), new ResponseListener() {
                    @Override
                    public void onFinish(List result, Object data) {
                        log.e("地主报名成功: " + bean.getGroupId());
                        dialog.show(LandlordDialog.TYPE.ENROLL_SUCCESS, bean.getBeginTime());
                        SharedPreferencesUtil.putIntValue("lord_invitation", 0);

                    }

                    @Override
                    public void onError(ErrorBean error, Object data) {
                        log.e(error.getDescription());
                        // Error code "E11001" gets the dedicated enroll-fail dialog; any other
                        // error is shown as a toast with its description.
                        if ("E11001".equals(error.getCode())) {
                            dialog.show(LandlordDialog.TYPE.ENROLL_FAIL,null);
                        } else {
                            UIUtils.showToast(mPage, error.getDescription());
                        }
                    }
                }
                                                   , bean.getGroupId());
                break;

            case R.id.title_left_button:
                //将地主邀请信息带回上一页
                Intent intent = mPage.getIntent();
                intent.putExtra("push_message_key", mLandlordInvitationBean);
                mPage.setResult(10000, intent);

                mPage.finish();
                break;

            case R.id.iv_location:
                // Without a last known AMap fix the button does nothing; otherwise the camera
                // jumps to that position at zoom 12.
                Location location = CeLocationFactory.createLocation(LocationType.AMAP).getLastLocation();
                if (location == null) {
                    break;
                }
                LatLng lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                mPage.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 12));
                break;
            default:
                break;
        }

    }



    @Override
    public void onMapLoaded(Rect rect, LatLng leftTop, float zoom) {
        // Without a bean holding at least one group there is nothing to fetch, and the map stays
        // empty.
        if (mLandlordInvitationBean == null || mLandlordInvitationBean.getGroupList() == null
                || mLandlordInvitationBean.getGroupList().size() == 0) {
            return;
        }
        //获取地主周边
        final long groupId = mLandlordInvitationBean.getGroupList().get(0).getGroupId();
        requestBiz.getLandlordPackages(groupId, new ResponseListener<PackageDataBean>() {
            @Override
            public void onFinish(List<PackageDataBean> result, Object data) {
                // An empty reply or an empty package list leaves both the camera and the overlay
                // unchanged.
                if (result == null || result.size() == 0 || result.get(0).getList().size() == 0) {
                    return;
                }

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                List<TaskPackageBean> taskPackageBeanList = new ArrayList<>();
                List<PackageBean> rdList = result.get(0).getList();
                for ( PackageBean packageBean : rdList ) {
                    taskPackageBeanList.add(packageBean.toTaskPackageBean());
                    // xycoord holds x at index 0 and y at index 1; each is divided by 3600.0
                    // before being used as LatLng degrees, so a stored y of 144000 becomes
                    // latitude 40.0.
                    LatLng latLng = new LatLng(packageBean.getXycoord()[1] / 3600.0
                            , packageBean.getXycoord()[0] / 3600.0);
                    builder.include(latLng);
                }
                // A single package gives bounds with no extent, so the camera centres on it at
                // zoom 12 instead; two or more packages are fitted with 150 pixels of padding.
                if (rdList.size() == 1) {
                    LatLng latLng = new LatLng(rdList.get(0).getXycoord()[1] / 3600.0
                            , rdList.get(0).getXycoord()[0] / 3600.0);
                    mPage.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                } else {
                    mPage.getMapView().getMap().moveCamera(CameraUpdateFactory
                            .newLatLngBounds(builder.build(), 150));
                }
                taskLandlordController.setTaskPackages(taskPackageBeanList, null,0);
            }

            @Override
            public void onError(ErrorBean error, Object data) {
                UIUtils.showToast(mPage.getApplicationContext(),error.getDescription());
            }
        }
                                           , groupId);

    }

    @Override
    public void onTasksRendered(boolean next) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map hides the bottom panel.
        mPage.showBottomDialog(false,null);
    }

    // 地图上点击片段
    @Override
    public void onSelect(final TaskPackageBean info, final ArrayMap<Long, TaskPackageBean> selectedTasks) {

        // A null selection hides the panel; a selected package opens it for that package.
        mPage.showBottomDialog(info!=null,info);
    }

    @Override
    public void onCameraChanged(Rect rect, LatLng mapCenter, float zoom) {

    }


    @Override
    public void onDestroy() {
        // The controller is released before the base presenter tears down.
        taskLandlordController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //将地主邀请信息带回上一页
        Intent intent = mPage.getIntent();
        // Gives the same result as the title back button, so both exits hand the invitation back
        // to the caller.
        intent.putExtra("push_message_key", mLandlordInvitationBean);
        mPage.setResult(10000, intent);

        super.onBackPressed();
    }
}
