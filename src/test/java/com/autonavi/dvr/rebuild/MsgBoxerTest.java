package com.autonavi.dvr.rebuild;

import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** MsgBoxer: one receiver per type, delivery at once on the sender's thread, nothing without a receiver. */
public class MsgBoxerTest {

    static class Receiver implements IMsgCallBack {
        final List<Object[]> got = new ArrayList<>();

        @Override
        public void callback(MsgBoxer.COMMAND command, int arg1, int arg2, Object obj) {
            got.add(new Object[]{command, arg1, arg2, obj, Thread.currentThread()});
        }
    }

    @After
    public void tearDown() {
        for (MsgBoxer.Type type : MsgBoxer.Type.values()) {
            MsgBoxer.getInstance().unregister(type);
        }
    }

    @Test
    public void deliversToTheReceiverOfTheTypeOnTheSendersThread() throws Exception {
        final Receiver render = new Receiver();
        Receiver main = new Receiver();
        MsgBoxer.getInstance().register(MsgBoxer.Type.RENDER, render);
        MsgBoxer.getInstance().register(MsgBoxer.Type.MAIN, main);

        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_UPDATE, 1, 0, 42L);
            }
        });
        sender.start();
        sender.join();

        assertEquals(1, render.got.size());
        Object[] msg = render.got.get(0);
        assertEquals(MsgBoxer.COMMAND.ERROR_NODE_UPDATE, msg[0]);
        assertEquals(1, msg[1]);
        assertEquals("42", msg[3].toString());
        assertSame(sender, msg[4]);
        assertTrue(main.got.isEmpty());
    }

    @Test
    public void aNewRegistrationReplacesTheOldAndUnregisterDrops() {
        Receiver first = new Receiver();
        Receiver second = new Receiver();
        MsgBoxer.getInstance().register(MsgBoxer.Type.EXECUTE, first);
        MsgBoxer.getInstance().register(MsgBoxer.Type.EXECUTE, second);
        MsgBoxer.getInstance().handle(MsgBoxer.Type.EXECUTE, MsgBoxer.COMMAND.REFRESH, 0, 0, null);
        assertTrue(first.got.isEmpty());
        assertEquals(1, second.got.size());

        MsgBoxer.getInstance().unregister(MsgBoxer.Type.EXECUTE);
        MsgBoxer.getInstance().handle(MsgBoxer.Type.EXECUTE, MsgBoxer.COMMAND.REFRESH, 0, 0, null);
        assertEquals(1, second.got.size());
    }

    @Test
    public void noReceiverDoesNothing() {
        MsgBoxer.getInstance().handle(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY, MsgBoxer.COMMAND.TRACK_UPLOAD_REFRESH_DATA, 0, 0, null);
    }
}
