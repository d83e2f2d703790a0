package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the storage SDK's STS credential provider: returns a token, or null when none can
 * be had.
 */
public abstract class OSSFederationCredentialProvider implements OSSCredentialProvider {
    public abstract OSSFederationToken getValidFederationToken();
}
