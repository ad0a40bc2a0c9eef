// Stand-in for the speech SDK (com.iflytek.cloud), which is not available here.
// There is no microphone nor recognition service: it hears silence, which it writes as a WAV file
// at asr_audio_path, and its last result holds no words.
package com.iflytek.cloud;

import android.content.Context;
import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private long startedAt;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        recognizer = new SpeechRecognizer();
        initListener.onInit(0);
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /** The listener of the running session. */
    public RecognizerListener getListener() {
        return listener;
    }

    /** "params" with null clears every value. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener l) {
        listener = l;
        startedAt = SystemClock.elapsedRealtime();
        l.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        String path = params.get("asr_audio_path");
        if (path != null) {
            try {
                writeSilence(path);
            } catch (IOException e) {
                listener.onError(new SpeechError(e.toString()));
                return;
            }
        }
        listener.onEndOfSpeech();
        listener.onResult(new RecognizerResult("{\"ls\":true,\"ws\":[]}"), true);
    }

    /** 16-bit mono PCM silence at sample_rate, as long as the session listened. */
    private void writeSilence(String path) throws IOException {
        int rate = Integer.parseInt(params.containsKey("sample_rate") ? params.get("sample_rate") : "16000");
        int dataSize = (int) (rate * (SystemClock.elapsedRealtime() - startedAt) / 1000) * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            out.write(new byte[dataSize]);
        }
    }
}
