package com.autonavi.dvr.activity;

import android.content.Intent;
import android.widget.EditText;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J4 password bounds on SetPasswordActivity (as VerificationCodeActivity opens it): fewer than 4
 * characters cannot be sent, 4 to 16 are sent, more than 16 are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UiPasswordLengthTest {

    private SetPasswordActivity activity;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        AppHost.resetPreferences();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        intent.putExtra("register_or_forgot", 0);
        intent.putExtra("mobile_num", "13800000000");
        intent.putExtra("vcode_num", "1234");
        activity = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        password = (EditText) activity.findViewById(R.id.password_edit);
    }

    @Test
    public void threeCharactersCannotBeSent() {
        password.setText("abc");
        assertFalse(activity.findViewById(R.id.register_btn).isEnabled());
    }

    @Test
    public void fourAndSixteenCharactersAreSent() throws Exception {
        password.setText("abcd");
        assertTrue(activity.findViewById(R.id.register_btn).isEnabled());
        password.setText("abcdefghijklmnop");
        activity.findViewById(R.id.register_btn).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // the registration request carries the code and the password each under its own name
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sent |= item.msg != null && item.msg.contains(
                    "user-register?sendto=13800000000&verifycode=1234&password=abcdefghijklmnop");
        }
        assertTrue(sent);
        AppHost.await(() -> !activity.mChryProgressDlg.isShowing());
    }

    @Test
    public void seventeenCharactersAreRefused() {
        password.setText("abcdefghijklmnopq");
        activity.findViewById(R.id.register_btn).performClick();
        assertEquals(activity.getString(R.string.password_len), ShadowToast.getTextOfLatestToast());
    }
}
