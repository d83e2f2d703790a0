package com.autonavi.dvr.service.upload;

/**
 * The STS token answer of UrlConstant.Upload.OSS_TOKEN: the temporary keys and where to store.
 */
public class StsTokenBean {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private String endpoint;
    private String bucketName;
    private String dbPath;
    private String logPath;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getDbPath() {
        return dbPath;
    }

    public String getLogPath() {
        return logPath;
    }
}
