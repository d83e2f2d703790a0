/*
 * WebView that drops JavaScript interface registrations under the names accessibility and
 * accessibilityTraversal and forwards every other name unchanged. Its four constructors just pass
 * through to WebView.
 */
package com.autonavi.dvr.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 自定义webview
 */
public class MyWebView extends WebView {
    private static final String STRING_ACCESSIBILITY = "accessibility";
    private static final String STRING_ACCESSIBILITY_TRAVERSAL = "accessibilityTraversal";

    public MyWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * WebView's four-argument constructor exists only from API 21.
     */
    @TargetApi(21)
    public MyWebView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // 不注册名为 accessibility / accessibilityTraversal 的接口
    public void addJavascriptInterface(Object obj, String str) {
        // A call with either name returns without registering anything and without an error, so
        // the caller gets no signal that the object was skipped.
        if (!STRING_ACCESSIBILITY.equals(str) && !STRING_ACCESSIBILITY_TRAVERSAL.equals(str)) {
            super.addJavascriptInterface(obj, str);
        }

    }
}
