package com.cyrano.wakeup;

import android.content.Context;
import android.os.Looper;

import com.cyrano.voicewakeuper.CyranoVoiceWakeuperListener;
import com.cyrano.voicewakeuper.core.WakeuperEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.VoiceWakeuper;
import unnamed.WakeupResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wake-up chain: microphone chunks of 300 ms reach the engine, a detected keyword reaches the
 * listener on the main thread; without the native engine the listener hears error 301.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceWakeupDispatchTest {

    static class Recorder implements CyranoVoiceWakeuperListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        volatile boolean onMainThread = true;

        private void add(String event) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        @Override
        public void onWakeuperResult(WakeupResult result) {
            add("result:" + result.getText());
        }

        @Override
        public void onWakeuperError(int error) {
            add("error:" + error);
        }

        @Override
        public void onWakeuperCanceled() {
            add("canceled");
        }

        @Override
        public void onWakeuperBeginOfSpeech() {
            add("begin");
        }

        @Override
        public void onWakeuperStopListening() {
            add("stop");
        }
    }

    private VoiceWakeuper wakeuper;

    @After
    public void tearDown() {
        if (wakeuper != null) {
            wakeuper.stopListening();
            wakeuper.destroy();
        }
    }

    private static void placeModels(Context context) throws Exception {
        File dir = context.getDir("cyrano_aurora", 0);
        for (String name : new String[]{"vflow.model", "kflow.model"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(1);
            }
        }
    }

    private static boolean waitFor(Recorder recorder, String event) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (recorder.events.contains(event)) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    @Test
    @Config(shadows = ShadowWakeuperEngineNatives.class, instrumentedPackages = "com.cyrano.voicewakeuper")
    public void keywordReachesListenerOnMainThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        placeModels(context);
        ReflectionHelpers.setStaticField(WakeuperEngine.class, "nativeLoaded", true);
        Recorder recorder = new Recorder();
        wakeuper = VoiceWakeuper.create(context, recorder);
        wakeuper.startListening();

        assertTrue(recorder.events.toString(), waitFor(recorder, "result:xiaogao"));
        assertTrue(recorder.events.contains("begin"));
        assertTrue(recorder.onMainThread);
        assertEquals(9600, ShadowWakeuperEngineNatives.lastLength);
        assertTrue(ShadowWakeuperEngineNatives.chunks.get() >= ShadowWakeuperEngineNatives.KEYWORD_EVERY);
    }

    @Test
    public void missingEngineReportsError301() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        placeModels(context);
        Recorder recorder = new Recorder();
        wakeuper = VoiceWakeuper.create(context, recorder);
        wakeuper.startListening();

        assertTrue(recorder.events.toString(), waitFor(recorder, "error:301"));
        assertTrue(recorder.onMainThread);
    }
}
