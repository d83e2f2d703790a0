/*
 * Base view model for one task-package list item: setItemView first looks up the shared child
 * views in the item view, then copies every value it uses from the TaskPackageBean into fields and
 * writes the task name. The protected fields and views hold that state between binds. Only eight
 * views are looked up here. The rest stay null unless code outside this class assigns them.
 * getResId here returns 0.
 */
package com.autonavi.dvr.mytaskpackages.viewmodel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.ActivityBean;
import com.autonavi.dvr.bean.RateBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.mytaskpackages.ExecuteBiz;
import com.autonavi.dvr.utils.DateUtil;
import com.autonavi.dvr.utils.FormatUtil;
import com.autonavi.dvr.view.RateProgressView;

import java.util.List;

public abstract class AbstractViewModel implements IViewModel {
    protected static final String LEFT_BRACKET = "(";
    protected static final String RIGHT_BRACKET = ")";
    /**
     * Ten days in milliseconds: 10 × 24 × 3600 × 1000 = 864,000,000, which fits in int before it
     * is widened to long.
     */
    protected static final long PRE_ASESS_TIME = 10 * 24 * 3600 * 1000;//设置距离结算提前十天
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    protected static final long ONE_DAY = 24 * 3600 * 1000;
    public double finished;
    public double total;
    public String city;
    protected String taskPackageName;
    protected int[] timeOffsetEnd;
    protected int orangeColor;
    public int taskClasses;
    protected String imageEffectiveRate;
    protected int invalidImageCount;
    public int unreadImageCount;
    protected double baseIncoming;
    protected double bonus;
    protected double plusPrice;
    protected double reward;
    public float currentProgress;
    public int status;
    protected int assignMode;
    protected double newMileage;
    protected float discardRate;
    protected List<RateBean> rates;
    public float submitProgress;
    protected ActivityBean activityBean;
    public TaskPackageBean.TaskClassGroup taskClassGroup;
    public long taskPid;
    public int modelType;
    protected double pass;
    protected double unPass;
    protected long discardTime;
    protected long addDate;
    protected long checkDate;
    protected double settleValue;
    protected long settleTime;
    protected long endDate;
    protected double uploading;
    protected float finishRate;
    protected LinearLayout layoutImage;
    protected LinearLayout llUpload;
    protected LinearLayout layoutActivity;
    protected LinearLayout llFinishRate;
    protected LinearLayout llDiscardRate;
    protected LinearLayout llProgress;
    protected LinearLayout llFooter;
    protected LinearLayout layloutPreFinishDate;
    protected LinearLayout layoutPlus;
    protected LinearLayout layoutDate;
    protected TextView tvTaskName;
    protected TextView tvEffectiveRate;
    protected TextView tvAssessStatus;
    protected TextView tvImageCount;
    protected TextView tvProgress;
    protected TextView tvUpload;
    protected TextView tvVerfyfail;
    protected TextView tvUploadTitle;
    protected TextView tvActivityTag;
    protected TextView tvActivityDesc;
    protected TextView tvActivityTagFinished;
    protected TextView tvActivityEndTime;
    protected TextView tvIncome;
    protected TextView tvUploadStatus;
    protected TextView tvFinishRate;
    protected TextView tvDiscardRate;
    protected TextView tvDate;
    protected TextView tvPlus;
    protected TextView tvPreFinishDate;
    protected TextView tvDateTitle;
    protected TextView tvIncomeTitle;
    protected TextView tvProgressTitle;
    protected RateProgressView rpvRate;
    protected View vLineCenter;
    protected View vLineLeft;
    protected View vLineRight;
    protected RelativeLayout relativeLayoutIncome;
    protected ImageView ivImageArrow;
    protected ImageView ivDiscard;
    protected ImageView ivTaskClass;
    protected Button btnSubmit;
    protected Button btnExecute;
    protected Button btnDetailIncome;
    protected Button btnDetailAssess;
    protected Button btnUpload;
    public Context mContext;
    public ExecuteBiz executeBiz;

    public AbstractViewModel(Context context) {
        mContext = context;
        executeBiz = ExecuteBiz.getInstance();
    }

    @Override
    public void setItemView(int type, View view, TaskPackageBean bean, IAdapter iMutilTypeAdapter) {
        // Views must be found before data is loaded, because initModelData writes into tvTaskName
        // and would get a null view if the order were swapped.
        initView(view);
        initModelData(bean);
    }

    /**
     * Runs on every bind, so each field is overwritten with the current bean's values. Nothing
     * from a previously bound package is kept except views that are not looked up again.
     */
    private void initModelData(TaskPackageBean bean) {

        taskPackageName = bean.getName();
        total = bean.getTotal();
        endDate = bean.getEnddate();
        uploading = bean.getUnUploadFilesSize();
        // Derived from endDate, so endDate has to be read from the bean before this line.
        timeOffsetEnd = DateUtil.getTimeOffset(endDate);
        // The color is resolved from mContext on each bind instead of being cached once in the
        // constructor.
        orangeColor = ContextCompat.getColor(mContext, R.color.orange);
        finished = bean.getFinished();
        // A total of 0 gives progress 0 instead of dividing by zero. For example, finished 3 and
        // total 8 give 0.375 before FormatUtil rounds it with arguments 3 and 4.
        currentProgress = total == 0 ? 0 : (float) FormatUtil.formatDoubleDecimal((finished / total), 3, 4);

        status = bean.getStatus();
        taskClassGroup = bean.getTaskClassGroup();

        assignMode = bean.getAssignMode();
        finishRate = bean.getFinishRate();
        newMileage = bean.getNewMileage();
        discardRate = bean.getDiscardRate();
        rates = bean.getRates();
        submitProgress = bean.getProgress();
        activityBean = bean.getActivity();

        taskClasses = bean.getTaskClasses();
        baseIncoming = bean.getBaseincome();
        bonus = bean.getBonus();
        plusPrice = bean.getPlusPrice();
        reward = bean.getReward();

        invalidImageCount = bean.getInvalidImageCount();
        imageEffectiveRate = bean.getImageEffectiveRate();
        unreadImageCount = bean.getUnreadImageCount();
        taskPid = bean.getId();

        addDate = bean.getAdddate();
        pass = bean.getPass();
        checkDate = bean.getCheckdate();
        unPass = bean.getUnpass();
        discardTime = bean.getDiscardTime();
        settleValue = bean.getSettleValue();
        settleTime = bean.getSettleTime();
        modelType = bean.getModelType();
        city = bean.getCity();

        // Long package names are cut in the middle on one line, so both the start and the end of
        // the name stay visible.
        tvTaskName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tvTaskName.setSingleLine(true);
        tvTaskName.setText(taskPackageName);
    }

    /**
     * Only the views common to all item layouts are found here. Fields such as btnSubmit or
     * tvIncome are not set by this method.
     */
    private void initView(View view) {
        tvActivityTagFinished = view.findViewById(R.id.tv_activity_tag_finished);
        layoutImage = view.findViewById(R.id.ll_image);
        tvEffectiveRate = view.findViewById(R.id.tv_effective_rate);
        tvImageCount = view.findViewById(R.id.tv_image_count);
        ivImageArrow = view.findViewById(R.id.iv_image_arrow);
        tvAssessStatus = view.findViewById(R.id.tv_assess_status);
        tvTaskName = view.findViewById(R.id.tv_task_name);
        ivTaskClass = view.findViewById(R.id.iv_task_class);
    }

    @Override
    public int getResId() {
        // Returns 0, so ViewModelTypeFactory.type reports 0 for any view model that does not
        // override this.
        return 0;
    }
}
