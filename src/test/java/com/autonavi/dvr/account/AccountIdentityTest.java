package com.autonavi.dvr.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.identity.IdentityActivity;
import com.autonavi.dvr.identity.IdentityFailureActivity;
import com.autonavi.dvr.identity.IdentitySuccessActivity;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.utils.DesClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J6: the real-name check's round trip to the backend (the ID-number rules are UiIdNumberTest's). */
@RunWith(RobolectricTestRunner.class)
public class AccountIdentityTest {

    private BackendHost host;

    @After
    public void tearDown() {
        System.clearProperty("taobao.stub.user");
        host.stop();
    }

    private static Intent check(Activity identity, String name) throws Exception {
        ((EditText) identity.findViewById(R.id.name_edit)).setText(name);
        ((EditText) identity.findViewById(R.id.id_card_edit)).setText("11010519491231002X");
        identity.findViewById(R.id.save_btn).performClick();
        AppHost.await(() -> shadowOf(identity).peekNextStartedActivity() != null);
        return shadowOf(identity).getNextStartedActivity();
    }

    @Test
    public void theRegisteredNamePassesAnotherFailsAndCanRetry() throws Exception {
        host = new BackendHost("identity.json",
                "[{\"name\":\"张三\",\"idNumber\":\"" + DesClass.encryptString("11010519491231002X") + "\"}]");
        AccountTaobaoLoginTest.signInWithTaobao();
        Intent passed = check(Robolectric.buildActivity(IdentityActivity.class).setup().get(), "张三");
        assertEquals(IdentitySuccessActivity.class.getName(), passed.getComponent().getClassName());
        assertEquals("1", SharedPreferencesUtil.getIdNumberCheck());
        Intent failed = check(Robolectric.buildActivity(IdentityActivity.class).setup().get(), "李四");
        assertEquals(IdentityFailureActivity.class.getName(), failed.getComponent().getClassName());
        Activity failure = new AppHost().open(failed);
        failure.findViewById(R.id.recheckBtn).performClick();
        assertEquals(IdentityActivity.class.getName(), shadowOf(failure).getNextStartedActivity().getComponent().getClassName());
    }
}
