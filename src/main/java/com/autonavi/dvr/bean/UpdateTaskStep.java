package com.autonavi.dvr.bean;

/**
 * Plain holder for one mileage step. Every setter stores its argument unchanged, so no range check
 * or start-before-end rule is enforced here.
 */
public class UpdateTaskStep {

    private float stepEnd;// 更新里程阶千
    private float stepStart;// 更新里程阶千
    /**
     * Miles, unit price and total default to 0 and are separate fields. The total is not derived
     * from miles times unit price in this class.
     */
    private float updateMiles = 0;// 更新的里程
    private float updateUnitPrice = 0;// 更新的单价
    private float updateTotalPrice = 0;// 更新的总价
    // 以下更新里程阶千情况用
    private boolean isMiniPakcage = false;// 是否小包裹
    private float updateFixPrice = 0;// 更新固定金额，即基础价格
    private float updateRate = 0;// 更新的价格系数

    public float getStepEnd() {
        return stepEnd;
    }

    public void setStepEnd(float end) {
        this.stepEnd = end;
    }

    public float getUpdateMiles() {
        return updateMiles;
    }

    public void setUpdateMiles(float updateMiles) {
        this.updateMiles = updateMiles;
    }

    public float getUpdateUnitPrice() {
        return updateUnitPrice;
    }

    public void setUpdateUnitPrice(float updateUnitPrice) {
        this.updateUnitPrice = updateUnitPrice;
    }

    public float getUpdateTotalPrice() {
        return updateTotalPrice;
    }

    public void setUpdateTotalPrice(float updateTotalPrice) {
        this.updateTotalPrice = updateTotalPrice;
    }

    public float getStepStart() {
        return stepStart;
    }

    public void setStepStart(float start) {
        this.stepStart = start;
    }

    public float getUpdateRate() {
        return updateRate;
    }

    public void setUpdateRate(float updateRate) {
        this.updateRate = updateRate;
    }

    public float getUpdateFixPrice() {
        return updateFixPrice;
    }

    public void setUpdateFixPrice(float updateFixPrice) {
        this.updateFixPrice = updateFixPrice;
    }

    public boolean isMiniPakcage() {
        return isMiniPakcage;
    }

    public void setIsMiniPakcage(boolean IsMiniPakcage) {
        this.isMiniPakcage = IsMiniPakcage;
    }

}
