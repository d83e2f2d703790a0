/*
 * Holds an error code and a readable description for listeners on failure; an empty or null
 * description is always replaced by a fixed undefined-error text, so the description is never
 * empty.
 */
package com.autonavi.common.network.api;

import android.text.TextUtils;

/**
 * 错误信息
 */
public class ErrorBean {

  public static final String CODE_EXCEPTION = "exception";
  public static final String CODE_VOLLEY_ERROR = "volley_error";
  protected static final String CODE_UNDEFINED_JSON_RESULT = "undefined_json";
  protected static final String DESC_UNDEFINED_JSON_RESULT = "未识别的数据格式";
  /** 错误码 */
  private String code = "-1";
  /** 错误描述 */
  private String description = "未知错误";

  /**
   * Leaves the code at its default "-1"; a null or empty description falls back to the
   * undefined-error text.
   */
  public ErrorBean(String pDesc) {
    if (TextUtils.isEmpty(pDesc)) {
      pDesc = "未定义的错误";
    }
    this.description = pDesc;
  }

  public ErrorBean(String pCode, String pDesc) {
    this.code = pCode;
    if (TextUtils.isEmpty(pDesc)) {
      pDesc = "未定义的错误";
    }
    this.description = pDesc;

  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    // Adds a fixed prompt prefix on every read, whereas toString shows the stored text without it.
    return "提示：" + description;
  }

  public void setDescription(String description) {
    if (TextUtils.isEmpty(description)) {
      this.description = "未定义的错误";
    } else {
      this.description = description;
    }
  }

  @Override
  public String toString() {
    return "ErrorBean{"
            + "code='" + code + '\''
            + ", description='" + description + '\''
            + '}';
  }
}
