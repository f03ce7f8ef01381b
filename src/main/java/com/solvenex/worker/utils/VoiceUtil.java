package com.solvenex.worker.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class VoiceUtil {
    private static TextToSpeech tts;

    public static void inital(Context context, String content, TextToSpeech.OnInitListener onInitListener) {
        // The engine is created once, with the first context and listener. Later listeners are
        // ignored. It speaks only once initialised, so the first content is spoken from there.
        if (tts == null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (onInitListener != null) {
                        onInitListener.onInit(status);
                    }
                    if (status == TextToSpeech.SUCCESS) {
                        inital(null, content, null);
                    }
                }
            });
            return;
        }
        tts.setPitch(0.0f);//声调的高低，1.0是正常的，低于1.0，声音会变得粗一些，高于一，会变得尖细
        tts.setSpeechRate(1.5f);
        // Empty content speaks a fixed phrase instead. Null content throws.
        if (content.length() >= 1) {
            tts.speak(content,
                    TextToSpeech.QUEUE_FLUSH, //如存在其他播放进程的操作，需要提前取消，保证最先播出针对当前调用TTS播放的信息
                    null);
        } else {
            tts.speak("Nothing to say",
                    TextToSpeech.QUEUE_FLUSH,  //如存在其他播放进程的操作，需要提前取消，保证最先播出针对当前调用TTS播放的信息
                    null);
        }
    }

}
