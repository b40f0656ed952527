package com.gallavik.wly.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.*;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class VoiceUtilTest {
    @Test
    public void recognisedTextIsBroadcast() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final String[] heard = new String[1];
        activity.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                heard[0] = i.getStringExtra("voiceresult");
            }
        }, new IntentFilter("voiceresult"));
        VoiceUtil.Listen(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("浇水\"两次\"")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("浇水\"两次\"", heard[0]);
    }

    @Test
    public void shuoSpeaksTheText() {
        VoiceUtil.shuo(Robolectric.setupActivity(Activity.class), "温度过高");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("温度过高", shadowOf(tts).getLastSpokenText());
    }
}
