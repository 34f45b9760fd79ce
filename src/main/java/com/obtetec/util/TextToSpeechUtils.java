/*
 * Reads a short notice aloud (the car that is coming and when it arrives) in Traditional Chinese.
 * One TextToSpeech engine is kept; text asked for before it is ready is spoken once it is.
 */
package com.obtetec.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechUtils {

    private static TextToSpeech tts;
    private static boolean isReady;
    private static String pending;

    public static synchronized void play(Context context, String text) {
        if (tts == null) {
            pending = text;
            tts = new TextToSpeech(context.getApplicationContext(), status -> {
                synchronized (TextToSpeechUtils.class) {
                    if (status != TextToSpeech.SUCCESS) {
                        if (tts != null) {
                            tts.shutdown();
                        }
                        tts = null;
                        return;
                    }
                    tts.setLanguage(Locale.TAIWAN);
                    isReady = true;
                    if (pending != null) {
                        tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null, "notice");
                        pending = null;
                    }
                }
            });
        } else if (isReady) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "notice");
        } else {
            pending = text;
        }
    }
}
