package com.autonavi.dvr.bean.errorreport;

import java.io.Serializable;

/**
 * 报错大图
 */
public class ErrorBigPicItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pic;

    public String getPic() {
        return pic;
    }
}
