package com.autonavi.dvr.bean.taskpackage;

import java.util.List;

/**
 * 任务包列表
 */
public class PackageDataBean {

    private List<PackageBean> list;

    public List<PackageBean> getList() {
        return list;
    }
}
