/*
 * Carries the result of an identity-number check as a result string and a collector string.
 * toString quotes both values for logging.
 */
package com.autonavi.dvr.bean.login;

public class CheckIdNumberBean {

    /**
     * identityCheckResult : 1
     */

    private String identityCheckResult;
    private String collector;

    public String getIdentityCheckResult() {
        return identityCheckResult;
    }

    /**
     * A null field prints as null inside the quotes, for example identityCheckResult='null'.
     */
    @Override
    public String toString() {
        return "CheckIdNumberBean{" +
                "identityCheckResult='" + identityCheckResult + '\'' +
                ", collector='" + collector + '\'' +
                '}';
    }

    public void setIdentityCheckResult(String identityCheckResult) {
        this.identityCheckResult = identityCheckResult;
    }

    public String getCollector() {
        return collector;
    }

    public void setCollector(String collector) {
        this.collector = collector;
    }
}
