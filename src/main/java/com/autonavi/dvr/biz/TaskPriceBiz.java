/*
 * Computes a price for each task package from how much of its mileage is done, writes those prices
 * onto road beans for drawing, and reports the legend of price colours to listeners.
 * refreshTaskPrice calls getAllPackagesPrices. That method either takes package prices straight
 * from the constructor map (MAJOR_NEW group) or maps each package's completion rate into the range
 * table of the RangePriceBean. It keeps the last computed prices in mPriceMap, so a later call can
 * fire the rate-price listener when a package's price rises. It also caches per-task data in
 * taskMap on first use, and listeners only get callbacks if they are set before the computation
 * runs.
 */
package com.autonavi.dvr.biz;

import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.bean.legend.PriceColorBean;
import com.autonavi.dvr.bean.legend.PriceRangeBean;
import com.autonavi.dvr.bean.legend.RangePriceBean;
import com.autonavi.dvr.bean.task.LockTaskBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.render.road.RoadBean;
import com.autonavi.dvr.utils.DecimalUtil;
import com.autonavi.dvr.utils.PictureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskPriceBiz {
    private static final Logger LOG_BIZ = Logger.getLogger("TaskPriceBiz");
    private OnTaskPriceColorChangeListener mOnTaskPriceColorChangeListener;
    /**
     * Prices from the previous range-based computation, keyed by package id. This is null until
     * the first such call, so no rise event can fire on that first call.
     */
    private Map<Long, Float> mPriceMap;
    /**
     * Per-package task data keyed by road id, loaded from the database once while the map is empty
     * and reused by later calls.
     */
    private Map<Long, Map<Long, TaskDataBean>> taskMap = new HashMap<>();
    /**
     * Keyed by package id. first is the package's fixed price, used as is for MAJOR_NEW; second is
     * the total mileage that done kilometres are divided by to get the rate.
     */
    private Map<Long, Pair<Float, Double>> mTaskPackagePriceMile = new HashMap<>();
    /**
     * Class given at construction; it picks the default price and the legend branch, while the
     * taskClass argument of the methods picks the pricing path.
     */
    private int taskClasses;
    private RangePriceBean rangePriceBean;
    private OnTaskPackageRatePriceChangeListener mOnTaskPackageRatePriceChangeListener;
    /**
     * Legend textures keyed by price times 100, refilled by getLegendMap.
     */
    private final SparseArray<Pair<Bitmap,Bitmap>> mLegendMap = new SparseArray<>();

    public TaskPriceBiz(int taskClass, RangePriceBean rangePriceBean, Map<Long, Pair<Float, Double>> mTaskPackagePriceMile) {
        this.taskClasses = taskClass;
        this.rangePriceBean = rangePriceBean;
        this.mTaskPackagePriceMile = mTaskPackagePriceMile;
    }

    /**
     * Sets each road's total price in place and returns the same map. For classes other than
     * personal and major-new, a road gets its package's price plus its own plus price, or the
     * default price when its package has no entry (0 when there is no default). For example,
     * package price 1.5 with plus price 0.3 gives about 1.8. Personal and major-new roads get a
     * fixed level value instead.
     */
    public ArrayMap<Long, RoadBean> refreshTaskPrice(int taskClass, ArrayMap<Long, RoadBean> roadBeanArrayMap) {
        Pair<Map<Long, Float>, PriceColorBean> prices = getAllPackagesPrices(taskClass);
        // Without a range table the roads are returned unchanged.
        if (prices == null) {
            LOG_BIZ.e("prices == null");
            return roadBeanArrayMap;
        }
        // The price computation above runs for every class, so listeners fire even when the branch
        // below ignores the prices.
        switch (TaskPackageBean.TaskPackageClass.valueOf(taskClass)) {
            default:
                //专项任务
                for (int i= 0; i<roadBeanArrayMap.size(); i++){
                    RoadBean roadBean = roadBeanArrayMap.valueAt(i);
                    Float price = prices.first.get(roadBean.getPackageId());
                    if (price == null){
                        price = prices.second == null ? 0 : prices.second.getPrice();
                    }
                    roadBean.setTotalPrice(price + roadBean.getPlusPrice());
                }
                break;
            case TASK_PERSONAL:
                //是个人任务，不用查询钱
                for (int i= 0; i<roadBeanArrayMap.size(); i++){
                    RoadBean roadBean = roadBeanArrayMap.valueAt(i);
                    roadBean.setTotalPrice(RoadBean.TaskLevel.TASK_PERSONAL.value());
                }
                break;
            case TASK_MAJOR_NEW:
                //是重大活动，不用查询钱
                for (int i= 0; i<roadBeanArrayMap.size(); i++){
                    RoadBean roadBean = roadBeanArrayMap.valueAt(i);
                    roadBean.setTotalPrice(RoadBean.TaskLevel.TASK_MAJOR.value());
                }
                break;
        }
        return roadBeanArrayMap;
    }

    /**
     * Returns the package-id-to-price map paired with the default price colour, or null when there
     * is no range table. As side effects it notifies the legend listener and, on the range path,
     * the rate-price listener.
     */
    public Pair<Map<Long, Float>,PriceColorBean> getAllPackagesPrices(final int taskClass) {
        if (rangePriceBean == null ){
            return null;
        }
        // The default is chosen from the constructor's class, not from the taskClass argument.
        PriceColorBean defaultPrice = getDefaultPrice(rangePriceBean, taskClasses);
        Map<Long, Float> priceMap = new HashMap<>();
        // Fixed prices apply here, so mileage is not read and mPriceMap is left untouched on this
        // path.
        if (TaskPackageBean.TaskClassGroup.valueOf(taskClass) == TaskPackageBean.TaskClassGroup.MAJOR_NEW) {
            for (Map.Entry<Long, Pair<Float, Double>> longPairEntry : mTaskPackagePriceMile.entrySet()) {
                priceMap.put(longPairEntry.getKey(), longPairEntry.getValue().first);
            }
            if (mOnTaskPriceColorChangeListener != null) {
                Map<Float,PriceColorBean> hashMap = new HashMap<>();

                for (Map.Entry<Long, Float> longFloatEntry : priceMap.entrySet()) {
                    // With no default colour the loop stops at the first entry, and the check
                    // below adds nothing either, so the listener gets an empty list.
                    if (defaultPrice == null) {
                        break;
                    }
                    // Each plus price yields its own legend entry at package price plus that
                    // amount, all in the default colour; keying by price merges packages that land
                    // on the same value.
                    List<Float> plusPrices = DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                            .getPlusPrices(longFloatEntry.getKey());
                    if (plusPrices != null && plusPrices.size() > 0) {
                        for (Float plusPrice : plusPrices) {
                            PriceColorBean priceColorBean = new PriceColorBean(longFloatEntry.getValue() + plusPrice, defaultPrice.getColor());
                            hashMap.put(priceColorBean.getPrice(), priceColorBean);
                        }
                    } else{
                        PriceColorBean priceColorBean = new PriceColorBean(longFloatEntry.getValue(), defaultPrice.getColor());
                        hashMap.put(priceColorBean.getPrice(),priceColorBean);
                    }
                }
                // Only when there are no packages at all does the default price alone make up the
                // legend.
                if (priceMap.size() == 0 && defaultPrice != null) {
                    hashMap.put(defaultPrice.getPrice(), defaultPrice);
                }
                ArrayList<PriceColorBean> priceColors = new ArrayList<>(hashMap.values());
                Collections.sort(priceColors, new SortComparator());
                mOnTaskPriceColorChangeListener.onChange(priceColors);
            }
            return new Pair<Map<Long, Float>, PriceColorBean>(priceMap, defaultPrice);
        }
        if (taskMap.size() == 0) {
            taskMap.clear();
            taskMap.putAll(DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getAllTasksMileage());
        }
        Map<Long, Double> allMileageMap = DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                .getMileage(true);
        for (Map.Entry<Long, Pair<Float, Double>> entry : mTaskPackagePriceMile.entrySet()) {
            long taskPid = entry.getKey();
            double totalMiles = entry.getValue().second;
            // A package with no recorded mileage counts as zero done.
            double currentMileage = allMileageMap.get(taskPid) == null ? 0 : allMileageMap.get(taskPid);
            // add the mileage of locked tasks not yet counted
            List<LockTaskBean> arrayList = DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                    .getAllLockTaskList(new long[]{taskPid});
            for (LockTaskBean bean : arrayList) {
                Map<Long, TaskDataBean> hashMapTaskData = taskMap.get(taskPid);
                if (hashMapTaskData == null) {
                    continue;
                }
                TaskDataBean data = hashMapTaskData.get(bean.getRid());
                // A locked road adds its mileage only when its stored lock state differs from the
                // lock's direction and is not 3.
                if (data != null && data.getIsLocked() != bean.getDir() && 3 != data.getIsLocked()) {
                    currentMileage += data.getMileage();
                }
            }
            // Converts metres to kilometres at two decimal places, e.g. 12340 m becomes 12.34.
            currentMileage = DecimalUtil.formatDecimal(currentMileage / 1000.0, 2);
            allMileageMap.put(taskPid, currentMileage);
            // Example: 12.34 km done of 20 km total gives a rate of 0.617.
            double rate = currentMileage / totalMiles;

            // Rates of 1 or more are held just below 1, so a half-open range ending at 1 still
            // matches a finished package.
            if (rate >= 1) {
                rate = 0.99999f;
            }
            LOG_BIZ.i("TaskPackageExecuteRate   taskPid: " + taskPid
                    + ", rate: " + rate
                    + ", currentMileage/totalMileage = " + currentMileage + "/" + totalMiles);

            List<PriceRangeBean> ranges = rangePriceBean.getRange();
            for (PriceRangeBean range : ranges) {
                // Ranges include min and exclude max, and the first match wins; a package matching
                // no range gets no entry, and refreshTaskPrice then falls back to the default
                // price.
                if (rate >= range.getMin() && rate < range.getMax()) {
                    priceMap.put(taskPid, range.getPrice());
                    break;
                }
            }
        }
        //高于指定价格发送Event
        if (mPriceMap != null) {
            for (Map.Entry<Long, Float> longFloatEntry : priceMap.entrySet()) {
                long pid = longFloatEntry.getKey();
                float newPrice = longFloatEntry.getValue();
                float oldPrice = mPriceMap.get(pid) == null ? 0 : mPriceMap.get(pid);
                if (oldPrice > 0 && newPrice > oldPrice && mOnTaskPackageRatePriceChangeListener != null) {
                    List<Float> plusPrices = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getPlusPrices(longFloatEntry.getKey());
                    if (plusPrices != null && plusPrices.size() > 0) {
                        for (Float plusPrice : plusPrices) {
                            for (PriceColorBean price : rangePriceBean.getPrices()) {
                                if (price.getPrice() == longFloatEntry.getValue() + plusPrice) {
                                    mOnTaskPackageRatePriceChangeListener.onChange(pid, price);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (PriceColorBean price : rangePriceBean.getPrices()) {
                            if (price.getPrice() == longFloatEntry.getValue()) {
                                mOnTaskPackageRatePriceChangeListener.onChange(pid, price);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Stored after the comparison, so the next call compares against this call's prices.
        mPriceMap = priceMap;
        Map<Float,PriceColorBean> hashMap = new HashMap<>();

        // The legend branch follows the constructor's class.
        switch (TaskPackageBean.TaskClassGroup.valueOf(taskClasses)) {
            case PERSONAL:
                //个人任务
                for (PriceColorBean bean : rangePriceBean.getPrices()) {
                    if (bean.getPrice() == RoadBean.TaskLevel.TASK_PERSONAL.value()) {
                        hashMap.put(bean.getPrice(),bean);
                        break;
                    }
                }
                break;
            case MAJOR:
                //重大任务
                for (PriceColorBean bean : rangePriceBean.getPrices()) {
                    if (bean.getPrice() == RoadBean.TaskLevel.TASK_MAJOR.value()) {
                        hashMap.put(bean.getPrice(),bean);
                        break;
                    }
                }
                break;

            // Every range price is combined with each package's plus prices, not only the price
            // the package got, so the legend lists every reachable price that has a colour. With
            // no packages the list stays empty.
            default:
                //专项任务
                //重新统计价格，如果一个价格对应了多个任务包，需要重新排序排下问题
                List<Float > priceList = new ArrayList<>();
                Set<Long> pids = priceMap.keySet();
                for (long pid : pids) {
                    for (PriceRangeBean range : rangePriceBean.getRange()) {
                        float newMapPrice = range.getPrice();
                        List<Float> plusPrices = DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                                .getPlusPrices(pid);
                        if (plusPrices != null && plusPrices.size() != 0) {
                            for (Float plusPrice : plusPrices) {
                                priceList.add(newMapPrice + plusPrice);
                            }
                        } else {
                            priceList.add(newMapPrice);
                        }
                    }
                }

                for (Float price : priceList) {
                    for (PriceColorBean priceColorBean : rangePriceBean.getPrices()) {
                        if (priceColorBean.getPrice() == price) {
                            hashMap.put(priceColorBean.getPrice(),priceColorBean);
                            break;
                        }
                    }
                }
                break;
        }
        if (mOnTaskPriceColorChangeListener != null) {
            // The default colour appears only when no colour matched.
            if (hashMap.size() == 0 && defaultPrice != null) {
                hashMap.put(defaultPrice.getPrice(), defaultPrice);
            }
            ArrayList<PriceColorBean> priceColors = new ArrayList<>(hashMap.values());
            // Sorted ascending by price.
            Collections.sort(priceColors, new SortComparator());
            mOnTaskPriceColorChangeListener.onChange(priceColors);
        }
        return new Pair<Map<Long, Float>, PriceColorBean>(priceMap, defaultPrice);
    }

    /**
     * Finds the colour whose price equals the personal or major level, or for other classes the
     * colour of the first range's price. Returns null when no colour matches.
     */
    private PriceColorBean getDefaultPrice(RangePriceBean rangePriceBean, int taskClass) {
        switch (TaskPackageBean.TaskClassGroup.valueOf(taskClass)) {
            case PERSONAL:
                //个人任务
                for (PriceColorBean bean : rangePriceBean.getPrices()) {
                    if (bean.getPrice() == RoadBean.TaskLevel.TASK_PERSONAL.value()) {
                        return bean;
                    }
                }
                break;
            case MAJOR:
            case MAJOR_NEW:
                //重大任务
                for (PriceColorBean bean : rangePriceBean.getPrices()) {
                    if (bean.getPrice() == RoadBean.TaskLevel.TASK_MAJOR.value()) {
                        return bean;
                    }
                }
                break;

            default:
                //专项任务，返回第一个
                for (PriceColorBean bean : rangePriceBean.getPrices()) {
                    if (bean.getPrice() == rangePriceBean.getRange().get(0).getPrice()) {
                        return bean;
                    }
                }
                break;
        }
        return null;
    }

    public RangePriceBean getLegend() {
        return rangePriceBean;
    }

    /**
     * Receives the sorted legend colours after each price computation.
     */
    public interface OnTaskPriceColorChangeListener {
        void onChange(List<PriceColorBean> prices);
    }

    /**
     * Receives a package id and its new colour when that package's price rises.
     */
    public interface OnTaskPackageRatePriceChangeListener {
        void onChange(long taskPid, PriceColorBean bean);
    }

    public void setOnTaskPriceColorChangeListener(OnTaskPriceColorChangeListener onTaskPriceColorChangeListener) {
        this.mOnTaskPriceColorChangeListener = onTaskPriceColorChangeListener;
    }

    public void setOnTaskPackageRatePriceChangeListener(OnTaskPackageRatePriceChangeListener onTaskPackageRatePriceChangeListener) {
        this.mOnTaskPackageRatePriceChangeListener = onTaskPackageRatePriceChangeListener;
    }

    /**
     * Creates a texture pair for every colour on each call, keyed by price times 100 rounded (e.g.
     * 1.25 gives 125); colours with equal keys replace earlier ones.
     */
    public SparseArray<Pair<Bitmap, Bitmap>> getLegendMap() {
        for (int i=0; i<rangePriceBean.getPrices().size();i++){
            PriceColorBean priceColorBean = rangePriceBean.getPrices().get(i);
            mLegendMap.put(Math.round(priceColorBean.getPrice()*100),PictureUtil.createTexture(priceColorBean.getColor().toColor()));
        }
        return mLegendMap;
    }
    public int getTaskClasses() {
        return taskClasses;
    }
    /**
     * Orders colours ascending by price in hundredths; the difference is cast to int, so 1.25
     * against 1.20 gives a positive result.
     */
    static class SortComparator implements Comparator {
        private SortComparator() {}

        @Override
        public int compare(Object object1, Object object2) {
            PriceColorBean priceColorBean1=(PriceColorBean) object1;
            PriceColorBean priceColorBean2=(PriceColorBean) object2;
         return (int)(priceColorBean1.getPrice()*100 - priceColorBean2.getPrice()*100);
        }
}
}
