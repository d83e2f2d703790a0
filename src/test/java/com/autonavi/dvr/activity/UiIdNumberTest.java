package com.autonavi.dvr.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.identity.IdentityActivity;
import com.autonavi.dvr.identity.IdentityFailureActivity;
import com.autonavi.dvr.identity.IdentitySuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6 ID-number rules on the real-name screen: a valid number goes on to the request, a bad
 * checksum or a bad length is refused with its reason, an empty number cannot be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UiIdNumberTest {

    private IdentityActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.resetPreferences();
        activity = Robolectric.buildActivity(IdentityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText("张三");
    }

    private void save(String idNumber) {
        ((EditText) activity.findViewById(R.id.id_card_edit)).setText(idNumber);
        activity.findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void validNumberGoesOnToTheCheckRequest() throws Exception {
        save("11010519491231002X");
        assertNull(ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        // the check was sent: its answer (or the error without a backend) leads to a result screen
        final Intent[] next = new Intent[1];
        AppHost.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        String screen = next[0].getComponent().getClassName();
        assertTrue(screen, screen.equals(IdentitySuccessActivity.class.getName())
                || screen.equals(IdentityFailureActivity.class.getName()));
    }

    @Test
    public void badChecksumIsRefused() {
        save("110105194912310021");
        assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void badLengthIsRefused() {
        save("1101051949123100");
        assertEquals("身份证号码长度应该为15位或18位。", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyNumberCannotBeSent() {
        save("");
        assertFalse(activity.findViewById(R.id.save_btn).isEnabled());
    }
}
