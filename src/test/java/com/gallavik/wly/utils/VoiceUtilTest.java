/*
 * Checks that VoiceUtil.shuo speaks its text through the platform TextToSpeech once the engine
 * reports a successful init.
 */
package com.gallavik.wly.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class VoiceUtilTest {
    @Test
    public void shuoSpeaksTheText() {
        VoiceUtil.shuo(Robolectric.setupActivity(Activity.class), "温度过高");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires the init callback itself, since the text is spoken only after a
        // successful init.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("温度过高", shadowOf(tts).getLastSpokenText());
    }
}
