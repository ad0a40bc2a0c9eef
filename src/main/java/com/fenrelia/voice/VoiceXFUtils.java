/*
 * Runs speech dictation through the iFlytek SDK and turns the saved recording into an AMR file.
 * initRecognizer must run first: it creates the recognizer and uses reflection to find the members
 * of android.media.AmrInputStream. StartXFVoiceWithPath saves the audio as a .wav file next to the
 * given path and starts listening. Each partial result is merged by its sn field into xfString.
 * The last result, or an error, hands that text to systemWav2Amr, which may convert the file on a
 * worker thread and then reports through a JSON callback with code 10085. All session state lives
 * in static fields shared by these callbacks.
 */
package com.fenrelia.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.fenrelia.KYPlatform;
import com.fenrelia.LanguageUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceXFUtils {

    /**
     * Stays null until initRecognizer runs, so the start, stop and parameter calls need that call
     * first.
     */
    private static SpeechRecognizer mIat;
    private static String mEngineType = "cloud";
    /**
     * Set by StopXFVoic. The value "1" makes systemWav2Amr report at once with an empty value and
     * skip the conversion.
     */
    private static String stopType = "1";

    public static void initRecognizer(Context context, String appId) {
        // The utility must exist before the recognizer is created. findClassMethod then fills the
        // reflective handles that both conversion methods use.
        SpeechUtility.createUtility(context, "appid=" + appId);
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        findClassMethod();
    }

    public static void StartXFVoiceWithPath(String path) {
        KYPlatform.print("#StartXFVoiceWithPath:" + path);
        xfPathAmr = path;
        // Clears the previous session's sn-keyed parts so they are not joined into this session's
        // text.
        mIatResults.clear();
        // Replaces the last three characters with "wav", so "/d/rec.amr" becomes "/d/rec.wav". The
        // original path stays in xfPathAmr as the AMR target. A path shorter than three characters
        // throws.
        String path_wav = path.substring(0, path.length() - 3);
        path_wav += "wav";
        xfPath = path_wav;
        Log.d(KYPlatform.TAG,"录音文件路径为：" + xfPath);
        setParam(path_wav);
        ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            Log.d(KYPlatform.TAG,"听写失败,错误码：" + ret);
        } else {
            Log.d(KYPlatform.TAG,"听写中");
        }
    }

    public static Boolean StopXFVoic(String type) {
        KYPlatform.print("#StopXFVoic:" + type);
        // Stored before stopListening, so the final onResult or onError callbacks see the new
        // type.
        stopType = type;
        mIat.stopListening();
        return true;
    }

    private static int ret = 0;// 函数调用返回值

    private static String xfString = "";
    private static String xfPath = "";
    private static String xfPathAmr = "";
    /**
     * The linked map keeps insertion order, so the joined text follows arrival order. A repeated
     * sn replaces its text but keeps its first position.
     */
    private static HashMap<String, String> mIatResults = new LinkedHashMap<>();

    private static InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(KYPlatform.TAG,"SpeechRecognizer init() code = " + code);
            if (code != 0) {
                Log.d(KYPlatform.TAG,"初始化失败，错误码：" + code);
            }
        }
    };

    private static RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            Log.d(KYPlatform.TAG,"开始说话");
            // Drops text from any earlier speech segment.
            xfString="";
        }

        @Override
        public void onError(SpeechError error) {
            KYPlatform.print("#voice onError");
            Log.d(KYPlatform.TAG,error.getPlainDescription(true));
            // An error still reports whatever text has gathered so far, so the caller gets a
            // callback.
            String text = String.format("%s", xfString);
            systemWav2Amr(xfPath, xfPathAmr, text);
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(KYPlatform.TAG,"结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            KYPlatform.print("#voice onResult");
            printResult(results);

            // Only the final result triggers the conversion and the callback. Earlier results just
            // update xfString.
            if (isLast) {
                String text = String.format("%s", xfString);
                systemWav2Amr(xfPath, xfPathAmr, text);
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Log.d(KYPlatform.TAG,"当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private static void printResult(RecognizerResult results) {
        // JsonParser extracts the text. The sn field is read again from the same raw JSON.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If parsing failed, sn is still null. LinkedHashMap accepts a null key, so such parts all
        // share one entry.
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        // Rebuilds the whole text from every part. Parts "ab" under sn 1 and "cd" under sn 2 give
        // "abcd".
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        xfString = resultBuffer.toString();

    }

    private LexiconListener mLexiconListener = new LexiconListener() {

        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
        }
    };

    private static void setParam(String path) {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // AmrInputStream encodes 8 kHz PCM, so the saved wav must use this rate for the later
        // conversion.
        mIat.setParameter("sample_rate", "8000");
        mIat.setParameter("language", "zh_cn");
        // 设置 VAD 是否开启 1-开启 0-关闭
        mIat.setParameter("vad_enable", "1");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "60000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", "60000");
        // 设置音频保存格式
        mIat.setParameter("audio_format", "wav");
        // 设置音频保存路径
        mIat.setParameter("asr_audio_path", path);
        Log.d(KYPlatform.TAG,"###xunfeipath" + path);
    }

    public static void systemWav2Amr(String filepath, final String filepathamr, String text) {
        // The text passes through s2t before either branch, so both callbacks carry the converted
        // text.
        text = LanguageUtils.getInstance().s2t(text);
        if(stopType.equals("1")){
            JSONObject temp = new JSONObject();
            try {
                temp.put("code", 10085);
                // The callback sends only the last "/" segment of xfPathAmr: "/d/rec.amr" yields
                // "rec.amr".
                String[] arg = xfPathAmr.split("/");
                temp.put("filename", arg[arg.length - 1]);
                temp.put("value", "");
                temp.put("type", stopType);
                KYPlatform.callbackjson(temp.toString());
            } catch (JSONException e2) {
                KYPlatform.print("#systemWav2Amr, JSONException");
                e2.printStackTrace();
            }
            return;
        }
        // Captured as final so the anonymous Runnable can read it.
        final String traditionalText = text;
        // Conversion runs on its own thread; the callback follows once the output file is closed,
        // and also when the conversion failed, so the text is never lost.
        Runnable mTask = new Runnable() {
            public void run() {
                try (FileInputStream mFileInputStream = new FileInputStream(filepath);
                     FileOutputStream mFileOutputStream = new FileOutputStream(filepathamr)) {
                    // The six header bytes go first, ahead of the encoded frames that follow.
                    mFileOutputStream.write(header);
                    // AmrInputStream is reached only through the reflected class and constructor.
                    // If the lookup failed, cls is null and this throws inside the try.
                    Object o = cls.getConstructor(InputStream.class).newInstance(mFileInputStream);
                    int a = 0;
                    byte[] buf = new byte[1024];
                    Thread.sleep(200);
                    // Reads until the stream returns -1; 0 only means no encoded output yet.
                    while ((a = (Integer) readMethod.invoke(o, buf, 0, 1024)) != -1) {
                        mFileOutputStream.write(buf, 0, a);
                    }
                    // The encoder is closed through reflection. The try-with-resources closes only
                    // the two file streams.
                    closeMethod.invoke(o);
                    mFileOutputStream.close();
                } catch (Exception e) {
                    KYPlatform.print("###systemWav2Amr, Exception");
                    e.printStackTrace();
                }

                // Runs after the try whether the conversion succeeded or threw, so the caller is
                // always told.
                JSONObject temp = new JSONObject();
                try {
                    temp.put("code", 10085);
                    String[] arg = xfPathAmr.split("/");
                    temp.put("filename", arg[arg.length - 1]);
                    temp.put("value", traditionalText);
                    temp.put("type", stopType);
                    KYPlatform.callbackjson(temp.toString());
                } catch (JSONException e2) {
                    KYPlatform.print("###systemWav2Amr, JSONException");
                    e2.printStackTrace();
                }
            }
        };
        Thread mThread = new Thread(mTask);
        mThread.start();
    }

    public static void uploadWav2Amr(String filepath, final String filepathamr) {
        // Same conversion as systemWav2Amr, but with no 200 ms wait, no text and no callback. The
        // caller gets no signal when the file is ready.
        Runnable mTask = new Runnable() {

            public void run() {
                try (FileInputStream mFileInputStream = new FileInputStream(filepath);
                     FileOutputStream mFileOutputStream = new FileOutputStream(filepathamr)) {
                    mFileOutputStream.write(header);
                    Object o = cls.getConstructor(InputStream.class).newInstance(mFileInputStream);
                    int a = 0;
                    byte[] buf = new byte[1024];
                    while ((a = (Integer) readMethod.invoke(o, buf, 0, 1024)) != -1) {
                        mFileOutputStream.write(buf, 0, a);
                    }
                    closeMethod.invoke(o);
                    mFileOutputStream.close();
                } catch (Exception e) {
                    KYPlatform.print("###systemWav2Amr, Exception");
                    e.printStackTrace();
                }
            }
        };
        Thread mThread = new Thread(mTask);
        mThread.start();
    }

    private static final byte[] header = new byte[]{0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};
    /**
     * These three stay null when the class cannot be loaded. Both conversions then throw inside
     * their try, and the generic catch handles it.
     */
    private static Class<?> cls;
    private static Method readMethod;
    private static Method closeMethod;

    public static void findClassMethod() {
        try {
            cls = Class.forName("android.media.AmrInputStream");
            Method[] methods = cls.getMethods();
            // Takes the first public read with three parameters, the (byte[], int, int) form that
            // the loops call.
            for (Method method : methods) {
                Class<?>[] ptys = method.getParameterTypes();
                if ("read".equals(method.getName()) && ptys.length == 3) {
                    readMethod = method;
                    break;
                }
            }
            // Takes the first public method named close, which the conversions invoke with no
            // arguments.
            for (Method method : methods) {
                if ("close".equals(method.getName())) {
                    closeMethod = method;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    private static SharedPreferences getSharedPreferences(String s, int mPrivate) {
        return null;
    }
}
