/*
 * Wraps the speech SDK for text-to-speech and for Mandarin speech recognition through its dialog.
 * Recognition results arrive in pieces; parseData reduces each piece's JSON to plain text, which
 * is appended to the shared mStringBuilder. The last piece triggers a "voiceresult" broadcast
 * carrying the full text, and receivers pick that up in place of a return value.
 */
package com.gallavik.wly.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class VoiceUtil {

    /**
     * Shared by every Listen call and replaced at its start, so a second Listen before the first
     * dialog ends discards the text the first had collected.
     */
    private static StringBuilder mStringBuilder;
    private static String result=null;
    /**
     * A new synthesizer is created on every call; the result parameter is the text to speak and
     * shadows the static field.
     */
    public static void shuo(Context context,String result){
        // 1.创建语音合成对象
        SpeechSynthesizer mTts= SpeechSynthesizer.createSynthesizer(context, null);
        mTts.setParameter("voice_name", "xiaoyan");
        mTts.setParameter("speed", "50");
        mTts.setParameter("volume", "80");
        mTts.setParameter("engine_type", "cloud");
        mTts.startSpeaking(result,null);//朗读
    }

    public static void Listen(final Context context,View view){
        RecognizerDialog mDialog = new RecognizerDialog(context, null);
        mDialog.setParameter("language", "zh_cn");
        mDialog.setParameter("accent", "mandarin");
        mStringBuilder = new StringBuilder();
        mDialog.setListener(new RecognizerDialogListener() {
            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {

                String resultString = recognizerResult.getResultString();

                String content = parseData(resultString);
                mStringBuilder.append(content);
                if (isLast) {
                    result=mStringBuilder.toString();
                    Log.d("@@@@@@@@@@@@",result);
                    Intent broadcast = new Intent();
                    broadcast.setAction("voiceresult");
                    broadcast.putExtra("voiceresult", result);
                    context.sendBroadcast(broadcast);

                }
            }

            @Override
            public void onError(SpeechError speechError) {
                System.out.println("错误码 " + speechError);

            }
        });
        mDialog.show();

    }


    /**
     * Joins the first candidate of each word slot, e.g. ws [{cw:[{w:"ab"}]},{cw:[{w:"c"}]}] gives
     * "abc"; a slot with an empty cw list makes get(0) throw.
     */
    private static String parseData(String s) {
        Gson gson = new Gson();
        XFBean xfBean = gson.fromJson(s, XFBean.class);
        ArrayList<XFBean.WS> ws = xfBean.ws;
        StringBuilder stringBuilder = new StringBuilder();
        for (XFBean.WS w : ws) {
            String text = w.cw.get(0).w;
            stringBuilder.append(text);
        }
        return stringBuilder.toString();
    }


}
