// Stand-in for the iFlytek speech SDK, which no registry serves; hands the work on to the platform.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

/**
 * Stand-in for the iFlytek speech SDK's recognizer dialog: listens through the platform's
 * SpeechRecognizer while a small dialog is shown, and hands the best match on as one last result
 * in the SDK's JSON form.
 */
public class RecognizerDialog {
    private final Context context;
    private final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    private RecognizerDialogListener listener;

    /**
     * initListener is ignored and never called, unlike the SDK, which reports its init result
     * through it.
     */
    public RecognizerDialog(Context context, InitListener initListener) {
        this.context = context;
    }

    /** "language" (e.g. zh_cn) reaches the recognizer; other keys have no platform meaning. */
    public void setParameter(String key, String value) {
        if ("language".equals(key)) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, value.replace('_', '-'));
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("请说话…")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        recognizer.destroy();
                    }
                })
                .show();
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                String text = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
                finish();
                // Only one result is ever delivered, always marked last, with no partial results,
                // whereas the SDK may split recognition across several onResult calls before
                // isLast is true.
                listener.onResult(new RecognizerResult(
                        "{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}]}"), true);
            }

            @Override
            public void onError(int error) {
                finish();
                listener.onError(new SpeechError(error));
            }

            private void finish() {
                dialog.dismiss();
                recognizer.destroy();
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        recognizer.startListening(intent);
    }
}
