package com.autonavi.dvr.service.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.RequestManager;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.network.UrlConstant;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Gets the STS token (and the endpoint, bucket and folders it is good for) from the backend.
 * Called on upload threads: it waits for the answer. Returns null when there is none.
 */
public class STSGetter extends OSSFederationCredentialProvider {
    private static final Logger log = Logger.getLogger("STSGetter");
    private static final long TIMEOUT_SECONDS = 30;

    private volatile StsTokenBean token;

    @Override
    public OSSFederationToken getValidFederationToken() {
        final StsTokenBean[] answer = new StsTokenBean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        String url = UrlConstant.Upload.OSS_TOKEN + "?stoken=" + SharedPreferencesUtil.getStoken();
        RequestManager.getInstance(CEApplication.mContext).getRequest(url, new ResponseListener<StsTokenBean>() {
            @Override
            public void onFinish(List<StsTokenBean> list, Object tag) {
                if (list != null && !list.isEmpty()) {
                    answer[0] = list.get(0);
                }
                latch.countDown();
            }

            @Override
            public void onError(ErrorBean error, Object tag) {
                log.e("getStsToken error: " + (error != null ? error.getDescription() : null));
                latch.countDown();
            }
        }, StsTokenBean.class, null, true);
        try {
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        StsTokenBean bean = answer[0];
        if (bean == null || TextUtils.isEmpty(bean.getAccessKeyId())) {
            return null;
        }
        token = bean;
        return new OSSFederationToken(bean.getAccessKeyId(), bean.getAccessKeySecret(), bean.getSecurityToken(),
                bean.getExpiration());
    }

    public String getOssUrl() {
        return token != null ? token.getEndpoint() : null;
    }

    public String getBucketName() {
        return token != null ? token.getBucketName() : null;
    }

    public String getDbPath() {
        return token != null ? token.getDbPath() : null;
    }

    public String getLogPath() {
        return token != null ? token.getLogPath() : null;
    }
}
