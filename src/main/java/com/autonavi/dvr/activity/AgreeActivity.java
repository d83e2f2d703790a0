/*
 * Shows a web page in a WebView under a title chosen by a type code. show() or another caller puts
 * the type and URL in the Intent extras, and onCreate reads them before initView, because both the
 * title and the load depend on them. With no extras at all, the defaults XUNBAO_ABOUT and the
 * built-in URL apply. The title's back button and the hardware back key step back through WebView
 * history first and finish the activity only when there is none.
 */
package com.autonavi.dvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.view.MyWebView;
import com.umeng.analytics.MobclickAgent;

public class AgreeActivity extends BaseActivity {
    /**
     * Type codes 0 to 16 passed as AGREE_TYPE; each needs a matching case in initTitleView, and
     * this one has none, so the title keeps the layout's text.
     */
    public static final int XUNBAO_UNLOGIN=0x000;
    public static final int XUNBAO_ABOUT=0x001;
    public static final int GAODE=0x002;//高德协议
    public static final int TAOBAO=0x003;//淘宝协议
    public static final int GAODE_REGIST_TERM=0x004;
    public static final int CASH_GUIDTYPE=0x005;
    public static final int NEW_USER_GUIDE=0x006;
    public static final int SETTLE_RATE=0x007;
    public static final int RECOMMON_PHONE=0x008;
    public static final int ASSESS_STANDARD=0x009;
    public static final int INCOME_INSTRUCE_LINK=0x00A;
    public static final int RANK_PRIVILEAGE_LINK=0x00B;
    public static final int ACTIVITY_PAGE_LINK=0x00C;
    public static final int COMMON_PROBLEM_LINK=0x00D;
    public static final int LANDLORD_RULE=0x00E;
    public static final int SECURITY_RULE=0x00F;
    public static final int AMAP_IDENTITY_PRIVACY=0x010;

    MyWebView mWebView;
    private int mType;
    /**
     * Used only when the Intent has no extras, as with show(Context).
     */
    String mUrl="http://ccsservice.amap.com/html/legal-agreement/index.html";
    public static final String AGREE_TYPE="agree_type";
    public static final String AGREE_URL="agree_url";
    public static final String TITLE="title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_h5_layout);
        mType=XUNBAO_ABOUT;
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // When extras exist but lack a key, getInt gives 0 and getString gives null, and these
            // replace both defaults.
            mType=bundle.getInt(AGREE_TYPE);
            mUrl=bundle.getString(AGREE_URL);
        }
        initView();
    }

    private void initView() {
        initTitleView();
        mWebView=(MyWebView)this.findViewById(R.id.h5_webview);
        // Returning false keeps every link inside this WebView instead of passing it to another
        // app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Queues the load on the view's message queue, so it runs after onCreate returns.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(mUrl);
            }
        });
    }

    private void initTitleView(){
        View viewTitle = this.findViewById(R.id.h5_title_layout);
        TextView midTxt=(TextView)viewTitle.findViewById(R.id.title_mid_text);
        switch (mType){
            case XUNBAO_ABOUT:
                midTxt.setText(getResources().getString(R.string.use_agree));
                break;
            case GAODE:
                midTxt.setText(getResources().getString(R.string.autonavi_mapservie));
                break;
            case TAOBAO:
                midTxt.setText(getResources().getString(R.string.taobao_servie));
                break;
            case GAODE_REGIST_TERM:
                midTxt.setText(getResources().getString(R.string.autonavi_mapregist));
                break;
            case CASH_GUIDTYPE:
                midTxt.setText(getResources().getString(R.string.cash_guid));
                break;
            case NEW_USER_GUIDE:
                midTxt.setText(getResources().getString(R.string.new_user_guid));
                break;
            case SETTLE_RATE:
                midTxt.setText(getResources().getString(R.string.settle_rate));
                break;
            case RECOMMON_PHONE:
                midTxt.setText(getResources().getString(R.string.tab_recomphone));
                break;
            case ASSESS_STANDARD:
                midTxt.setText(getResources().getString(R.string.assess_standard));
                break;
            case INCOME_INSTRUCE_LINK:
                midTxt.setText(getResources().getString(R.string.settle_new_standard));
                break;
            case RANK_PRIVILEAGE_LINK:
                midTxt.setText(getResources().getString(R.string.rank_pri));
                break;
            case ACTIVITY_PAGE_LINK:
                midTxt.setText(getResources().getString(R.string.detail_acti));
                break;
            case COMMON_PROBLEM_LINK:
                // The title comes from the TITLE extra, which neither show overload sets; when it
                // is absent, the layout's text stays.
                String title=getIntent().getStringExtra(TITLE);
                if(title!=null){
                    midTxt.setText(title);
                }
                break;
            case LANDLORD_RULE:
                midTxt.setText(getResources().getString(R.string.landlord_rule));
                break;
            case SECURITY_RULE:
                midTxt.setText(getResources().getString(R.string.security_rule));
                break;
            case AMAP_IDENTITY_PRIVACY:
                midTxt.setText(getResources().getString(R.string.amap_identity_privacy));
                break;
            // Unknown codes, and XUNBAO_UNLOGIN, leave the title text unchanged.
            default:
                break;
        }
        Button mLeftBtn=(Button)viewTitle.findViewById(R.id.title_left_button);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onKeyDown: go back in page history while there is any, else close.
                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void show(Context context){
        Intent intent=new Intent(context,AgreeActivity.class);
        context.startActivity(intent);
    }

    /**
     * TYPE should be one of the code constants above, or the title is left unset.
     */
    public static void show(Context context,int TYPE,String url) {
        Intent intent=new Intent(context,AgreeActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt(AGREE_TYPE,TYPE);
        bundle.putString(AGREE_URL, url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, the back key is consumed; without it, the activity finishes. Every other
        // key returns false without calling super.
        if(keyCode == event.KEYCODE_BACK && mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }else if(keyCode == event.KEYCODE_BACK && !mWebView.canGoBack()){
             finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
