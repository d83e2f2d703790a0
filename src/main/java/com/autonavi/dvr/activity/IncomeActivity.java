/*
 * Shows the signed-in user's income summary and decides whether withdrawal is allowed. onCreate
 * builds the title bar. initView then reads the shared income bean from the application's user
 * info and formats three amounts. It also labels the account from preferences and wires the help
 * and identity-verification buttons. checkRealNameAuth decides whether the withdraw button gets a
 * click listener, based on the available balance and an ID check flag from preferences. It runs at
 * the end of initView and again in every onResume, and tapping withdraw tries a deep link into
 * another app, falling back to a web page.
 */
package com.autonavi.dvr.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.user.UserIncomeBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.identity.IdentityActivity;
import com.autonavi.dvr.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class IncomeActivity extends BaseActivity implements OnClickListener {

    private static final Logger log = Logger.getLogger(IncomeActivity.class
            .getSimpleName());
    private Button mWithdrawBut;
    private Context mContext;
    private TextView mLeftMoney;
    private TextView mWithdrawMoney;
    private TextView mWithdrawTotal;

    private UserIncomeBean mUserIncome;
    /**
     * Minimum available balance for withdrawal. With 4.99 available the button stays gray; with
     * 5.0 it becomes active, provided the ID check also passes.
     */
    private static final int INCOME_DRAW_MIN = 5;

    RelativeLayout mRlRealNameAuth;
    View mViewRealNameAuth;
    TextView mTxtRealNameAuth;
    Button mGotoVerityButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);

        mContext = this;


        initTitle();
        initView();
    }

    private void initTitle() {
        Button leftButton = (Button) this.findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) this.findViewById(R.id.title_mid_text);
        title.setText(getString(R.string.withdraw_title));
    }

    public void initView() {

        mLeftMoney = (TextView) findViewById(R.id.left_money);
        mWithdrawMoney = (TextView) findViewById(R.id.withdraw_money_x);
        mWithdrawTotal = (TextView) findViewById(R.id.withdraw_total_x);

        // 用户id
        TextView userIDdesc = (TextView) findViewById(R.id.userIDdesc);
        // Login style 0 picks the nickname key for the account label; any other value uses the
        // login name key.
        int loginStyle = SharedPreferencesUtil
                .getIntValue("login_style");
        if (loginStyle == 0) {
            userIDdesc.setText("淘宝账号 "
                    + SharedPreferencesUtil
                    .getValueWithKey("userinfo_nickname"));
        } else {
            userIDdesc.setText("高德账号 "
                    + SharedPreferencesUtil
                    .getValueWithKey("login_name"));
        }

        Button rightButton = (Button) findViewById(R.id.btn_right_action);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // The bean is read once here. checkRealNameAuth reuses mUserIncome later, so a null here
        // means the balance test there is skipped.
        mUserIncome = CEApplication.mUserInfo.mUserIncome;
        if (null != mUserIncome) {

            // The income figure is regular plus reward cash-in, and the total below is regular
            // plus reward cash-out; for example, 10 and 2.5 display as ￥12.50.
            double withdrawMoney = mUserIncome.getRegCashin()
                    + mUserIncome.getRewCashin();
            double withdrawTotal = mUserIncome.getRegCashout()
                    + mUserIncome.getRewCashout();
            double availableMoney = mUserIncome.getAvailable();

            mLeftMoney.setText(String.format("%.2f", availableMoney));
            mWithdrawMoney.setText(String.format("￥%.2f", withdrawMoney));
            mWithdrawTotal.setText(String.format("￥%.2f", withdrawTotal));
        } else {
            if (Logger.DBG) {
                log.e("mUserIncome is null!!");
            }
            // Without data, all three fields show dashes rather than zero amounts.
            mLeftMoney.setText("--");
            mWithdrawMoney.setText("--");
            mWithdrawTotal.setText("--");
        }

        mRlRealNameAuth = (RelativeLayout) findViewById(R.id.real_name_auth_rl);
        mViewRealNameAuth = findViewById(R.id.real_name_auth_v);
        mTxtRealNameAuth = (TextView) findViewById(R.id.real_name_auth_title);
        // The tip string is parsed as HTML, so markup inside the resource renders as styled text.
        mTxtRealNameAuth.setText(Html.fromHtml(getString(R.string.real_name_auth_tip)));
        mGotoVerityButton = (Button) findViewById(R.id.goto_auth_btn);
        mGotoVerityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IncomeActivity.this, IdentityActivity.class);
                startActivity(intent);
            }
        });
        // Must run after the real-name views above are found, since it hides them once the user is
        // verified.
        checkRealNameAuth();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_right_action:
                MobclickAgent.onEvent(this, "IncomeActivity_btn_right_action");
                Intent intentPolicy = new Intent(this, AgreeActivity.class);
                // Type 5 and the help page address tell the agreement screen what to load.
                intentPolicy.putExtra("agree_type", 5);
                intentPolicy.putExtra("agree_url", "https://ccsservice.amap.com/html/xsgl/txcz/txcz.html");
                startActivity(intentPolicy);
                break;
            case R.id.withdraw_button:

                // startActivity throws when no installed app handles the deep-link scheme. The
                // catch then shows an install hint and opens a web page in the browser instead.
                try {
                    Uri uri = Uri.parse("androidamap://openFeature?featureName=Wallet&sourceApplication=Wallet");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Logger.DBG) {
                        log.e("wallet excepton", e);
                    }

                    UIUtils.showToast(this, getString(R.string.amap_install));
                    Uri uri = Uri.parse("https://wap.amap.com/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }

                // Sent after either branch, so the event records the tap whether or not the deep
                // link worked.
                MobclickAgent.onEvent(this, "IncomeActivity_withdraw_button");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-evaluated on each resume, so the button and prompt reflect an ID check completed on
        // the identity screen.
        checkRealNameAuth();
    }

    //检测实名认证
    private void checkRealNameAuth(){
        // Only the value "1" counts as verified; a missing or different value keeps the button
        // gated and the prompt shown.
        String idNumCheck = SharedPreferencesUtil.getIdNumberCheck();
        mWithdrawBut = (Button) findViewById(R.id.withdraw_button);
        // Groups as (income known and balance below 5) or not verified. Balance 3 and verified
        // grays the button, while balance 10 and verified attaches the listener. Unknown income
        // with verified also attaches it. The gray branch sets no listener, so taps do nothing.
        if (null != mUserIncome && mUserIncome.getAvailable() < INCOME_DRAW_MIN || !"1".equals(idNumCheck)) {
            mWithdrawBut.setBackgroundResource(R.drawable.btn_gray_selector);
        } else {
            mWithdrawBut.setOnClickListener(this);
        }
        if("1".equals(idNumCheck)){
            mRlRealNameAuth.setVisibility(View.GONE);
            mViewRealNameAuth.setVisibility(View.GONE);
        }
    }

}
