package com.autonavi.dvr.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.activity.VerificationCodeActivity;
import com.autonavi.dvr.network.BackendHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 register by mobile and J5 reset a forgotten password, from the login screen's links. */
@RunWith(RobolectricTestRunner.class)
public class AccountMobileTest {

    private BackendHost host;
    private final AppHost app = new AppHost();

    @Before
    public void setUp() throws Exception {
        host = new BackendHost("users.json", "[{\"loginname\":\"collector01\",\"password\":\"road2024\",\"profile\":"
                + "{\"id\":\"10001\",\"userName\":\"collector01\",\"mobile1\":\"13800000001\"}}]");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static Intent next(Activity activity) throws Exception {
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Login link → number → code screen; returns it once the backend sent the code and the 60 s countdown ran out. */
    private Activity codeScreen(int link, String mobile) throws Exception {
        LoginAmapActivity login = AccountTaobaoLoginTest.openLogin();
        login.findViewById(link).performClick();
        Activity input = app.open(shadowOf(login).getNextStartedActivity());
        ((EditText) input.findViewById(R.id.mobile_edit)).setText(mobile);
        input.findViewById(R.id.get_vcode_btn).performClick();
        Activity vcode = app.open(next(input));
        TextView send = vcode.findViewById(R.id.send_vcode_btn);
        AppHost.await(() -> vcode.findViewById(R.id.vcode_linearLayout).getVisibility() == View.VISIBLE);
        assertFalse(send.isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(send.isEnabled());
        assertEquals(vcode.getString(R.string.sms_resend), send.getText().toString());
        return vcode;
    }

    /** An SMS-DELIVER from the code sender (GSM PDU, UCS-2 text). */
    private static Intent sms(String body) {
        String from = "106900000000001F";
        StringBuilder pdu = new StringBuilder("00040F81");
        for (int i = 0; i < from.length(); i += 2) {
            pdu.append(from.charAt(i + 1)).append(from.charAt(i));
        }
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.append("000862217180000000").append(String.format("%02X", text.length)).append(HexFormat.of().formatHex(text));
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {HexFormat.of().parseHex(pdu)}).putExtra("format", "3gpp");
    }

    @Test
    public void registerBySmsCodeSignsTheNewNumberIn() throws Exception {
        Activity vcode = codeScreen(R.id.register_amap_btn, "13900000002");
        // the system's SMS sender holds BROADCAST_SMS and asks for RECEIVE_SMS (Robolectric takes the app as the sender)
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        device.grantPermissions(Manifest.permission.BROADCAST_SMS);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms("验证码" + host.backend.codeSentTo("13900000002")),
                Manifest.permission.RECEIVE_SMS);
        ShadowLooper.idleMainLooper();
        assertEquals(host.backend.codeSentTo("13900000002"), ((EditText) vcode.findViewById(R.id.vcode_edit)).getText().toString());
        assertFalse(vcode.findViewById(R.id.vcode_next_btn).isEnabled());
        assertFalse(((CheckBox) vcode.findViewById(R.id.cb_vcode_agreeregist)).isChecked());
        ShadowView.clickOn(vcode.findViewById(R.id.cb_vcode_agreeregist)); // one tap ticks the terms
        ShadowView.clickOn(vcode.findViewById(R.id.vcode_next_btn)); // refuses a disabled button
        Activity password = app.open(next(vcode));
        ((EditText) password.findViewById(R.id.password_edit)).setText("road2025");
        password.findViewById(R.id.register_btn).performClick();
        AppHost.await(() -> { // signs in 3 s after registering
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(password).peekNextStartedActivity() != null;
        });
        assertEquals(MainTabActivity.class.getName(), next(password).getComponent().getClassName());
        assertEquals("20002", host.backend.userOfToken(SharedPreferencesUtil.getStoken()));
        app.close(); // the code screen's SMS receiver leaves with it
        for (ShadowApplication.Wrapper receiver : device.getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver.getClass().getEnclosingClass() == VerificationCodeActivity.class);
        }
    }

    @Test
    public void resetPasswordLetsTheUserSignInWithTheNewOne() throws Exception {
        Activity vcode = codeScreen(R.id.forgot_password_btn, "13800000001");
        ((EditText) vcode.findViewById(R.id.vcode_edit)).setText(host.backend.codeSentTo("13800000001"));
        ShadowView.clickOn(vcode.findViewById(R.id.vcode_next_btn));
        Activity password = app.open(next(vcode));
        ((EditText) password.findViewById(R.id.password_edit)).setText("road2025");
        password.findViewById(R.id.register_btn).performClick();
        Activity login = app.open(next(password));
        ((EditText) login.findViewById(R.id.userName_edit)).setText("collector01");
        ((EditText) login.findViewById(R.id.password_edit)).setText("road2025");
        login.findViewById(R.id.amap_login_btn).performClick();
        assertEquals(MainTabActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("10001", host.backend.userOfToken(SharedPreferencesUtil.getStoken()));
    }
}
