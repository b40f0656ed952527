// Stand-in for the iFlytek speech SDK, which no registry serves; hands the work on to the platform.
package com.iflytek.cloud;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

/**
 * Stand-in for the iFlytek speech SDK's synthesizer: speaks through the platform's TextToSpeech,
 * which is shut down once the text has been spoken.
 */
public class SpeechSynthesizer {
    private final TextToSpeech tts;
    private final HashMap<String, String> params = new HashMap<>();
    private boolean ready;
    private String pending;

    private SpeechSynthesizer(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready && pending != null) {
                    tts.speak(pending, TextToSpeech.QUEUE_ADD, params);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                tts.shutdown();
            }

            @Override
            public void onError(String utteranceId) {
                tts.shutdown();
            }
        });
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speech");
    }

    /**
     * The listener is ignored and never called, unlike the SDK, which reports the init result
     * through it.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context);
    }

    /** "speed" 0-100 (50 normal) and "volume" 0-100 reach the engine; other keys have no platform meaning. */
    public void setParameter(String key, String value) {
        if ("speed".equals(key)) {
            tts.setSpeechRate(Integer.parseInt(value) / 50f);
        } else if ("volume".equals(key)) {
            params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(Integer.parseInt(value) / 100f));
        }
    }

    /**
     * The listener is ignored, so no begin or completion callbacks reach it, unlike the SDK, which
     * reports synthesis progress through it.
     */
    public void startSpeaking(String text, SynthesizerListener listener) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, params);
        } else {
            pending = text;
        }
    }
}
