package com.autonavi.dvr.rebuild.inter;

import com.autonavi.dvr.rebuild.msg.MsgBoxer;

/**
 * Receiver of the commands MsgBoxer delivers to one registered type.
 */
public interface IMsgCallBack {
    void callback(MsgBoxer.COMMAND command, int arg1, int arg2, Object obj);
}
