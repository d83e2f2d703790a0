package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's receiving service: an IntentService that hands each delivered
 * Intent, on its worker thread, to onMessage (default), onError, onRegistered or onUnregistered
 * according to the extra "command". The push stand-in (ACCSManager.push) starts it with the
 * message JSON in the extra "body".
 */
public abstract class TaobaoBaseIntentService extends IntentService {
    public static final String EXTRA_COMMAND = "command";
    public static final String COMMAND_MESSAGE = "message";
    public static final String COMMAND_ERROR = "error";
    public static final String COMMAND_REGISTERED = "registration";
    public static final String COMMAND_UNREGISTERED = "unregistered";
    public static final String EXTRA_VALUE = "value";

    public TaobaoBaseIntentService() {
        super("TaobaoBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String command = intent.getStringExtra(EXTRA_COMMAND);
        String value = intent.getStringExtra(EXTRA_VALUE);
        if (COMMAND_ERROR.equals(command)) {
            onError(context, value);
        } else if (COMMAND_REGISTERED.equals(command)) {
            onRegistered(context, value);
        } else if (COMMAND_UNREGISTERED.equals(command)) {
            onUnregistered(context, value);
        } else {
            onMessage(context, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registerId);

    protected abstract void onUnregistered(Context context, String registerId);
}
