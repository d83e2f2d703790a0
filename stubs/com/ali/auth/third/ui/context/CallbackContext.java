package com.ali.auth.third.ui.context;

import android.content.Intent;

/**
 * Stand-in for the Taobao sign-in SDK's activity-result hook. The stand-in opens no sign-in
 * screen of its own, so there is no result to hand on.
 */
public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
