/*
 * Carries the discard-reason list and the group list together as one Serializable value; each
 * setter stores the given list as is, and each getter returns null until its setter has run.
 */
package com.autonavi.dvr.landlord.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description：联系房东和房客拒接理由
 */

public class LandlordInvitationBean implements Serializable {

    private List<LandlordDiscardReasonBean> discardReasons;
	private List<LandlordGroupBean> groupList;

    public List<LandlordGroupBean> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<LandlordGroupBean> groupList) {
		this.groupList = groupList;
	}

	public List<LandlordDiscardReasonBean> getDiscardReasons() {
        return discardReasons;
    }

    public void setDiscardReasons(List<LandlordDiscardReasonBean> discardReasons) {
        this.discardReasons = discardReasons;
    }
}
