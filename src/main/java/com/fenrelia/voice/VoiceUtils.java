/*
 * Records, plays, deletes and transfers voice clips and reports each outcome to KYPlatform as a
 * numbered callback: 10084 for a stopped recording, 10083 for finished playback, 10081 and 10082
 * for voice upload and download, and 10104 and 10105 for pictures. All state is static: one
 * MediaRecorder, one MediaPlayer, the current recording path, the stop type and the playback
 * volume. As a result, only one recording and one playback exist at a time. Recorder, player and
 * delete work is handed to Utils.runOnMain and runs after the public method has returned, so a
 * true result only means the work was queued. Transfers go through Utils.postAsyn and
 * Utils.downloadAsyn and report from their completion handlers.
 */
package com.fenrelia.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenrelia.IHttpHandler;
import com.fenrelia.KYPlatform;
import com.fenrelia.Utils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUtils {

    /**
     * Kept so each new player gets this volume after it starts, not only the player running now;
     * MediaPlayer expects 0 to 1, and the value is not clamped here.
     */
    private static float mVolume=1;
    public static void setVoiceVolume(final String volume){
        // A string such as "0.5" gives 0.5; a non-numeric string throws NumberFormatException
        // here, before anything is queued.
        mVolume= Float.parseFloat(volume);

        Utils.runOnMain(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Only a player that exists when the queued callback runs is changed; later
                // players pick up mVolume in playVoice.
                if (mPlayer!=null) {
                    mPlayer.setVolume(mVolume, mVolume);

                }
                return true;
            }
        });
    }

    /**
     * Path of the current recording; stopVoice reads it again to name the file it reports.
     */
    private static String fileName = null;
    private static MediaRecorder mRecorder = null;
    public static void startVoice(String f) {
        File sampleDir = new File(f);
        Log.d(KYPlatform.TAG, sampleDir.getParentFile().exists()+ "," + sampleDir.getParentFile().getAbsolutePath());
        if(!sampleDir.getParentFile().exists()){
            // Creates missing parent folders so the recorder's output file can be created in them.
            sampleDir.getParentFile().mkdirs();
        }
        Log.d(KYPlatform.TAG, sampleDir.getParentFile().exists()+ "," + sampleDir.getParentFile().getAbsolutePath());

        if(f!=null && !f.equals("")) {
            fileName=f;
        }
        Utils.runOnMain(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // A recording still running is let go first, so it does not hold the microphone.
                    if (mRecorder != null) {
                        mRecorder.release();
                    }
                    // MediaRecorder needs this order: source and format first, then output file
                    // and encoder, then prepare before start; moving a step breaks the setup with
                    // IllegalStateException.
                    mRecorder = new MediaRecorder();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mRecorder.setOutputFile(fileName);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    mRecorder.prepare();
                    mRecorder.start();
                } catch (Exception e) {
                    Log.e(KYPlatform.TAG, "prepare() failed");
                    // On any failure the half-built recorder is stopped if possible, released and
                    // cleared, so a later stopVoice finds none and returns false.
                    if (mRecorder != null) {
                        try {
                            mRecorder.stop();
                        } catch (Exception e2) {
                        }
                        mRecorder.release();
                        mRecorder = null;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Set by each stopVoice call and read when its queued stop runs, then sent as "type" in the
     * JSON callback.
     */
    private static String stopType="1";
    public static Boolean stopVoice(String type) {

        stopType = type;
        // True only means a recorder existed when this was called; the stop, release and callbacks
        // follow later.
        if (mRecorder != null) {
            Utils.runOnMain(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // A second stop posted before the first ran finds the recorder gone.
                    if (mRecorder == null) {
                        return false;
                    }
                    // stop() throws when nothing was recorded yet; the recorder is released and
                    // the stop reported all the same.
                    try {
                        mRecorder.stop();
                    } catch (RuntimeException e) {
                        Log.e(KYPlatform.TAG, "stop() failed");
                    }
                    mRecorder.release();
                    mRecorder = null;
                    File file = new File(fileName);
                    Log.d(KYPlatform.TAG,"file exits:"+fileName+","+file.exists()+",size:"+file.length());
                    // The plain 10084 callback goes first, then a JSON one with the file's name;
                    // for example, "/data/voice/a.amr" split on "/" gives "a.amr".
                    KYPlatform.callback(10084,"");
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("code",10084);
                        String[] arr = fileName.split("/");
                        obj.put("filename",arr[arr.length-1]);
                        obj.put("type",stopType);
                        KYPlatform.callbackjson(obj.toString());
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            return true;

        }
        return false;
    }

    private static MediaPlayer mPlayer = null;
    public static Boolean playVoice(final String fileName) {
        // Existence is checked on the calling thread at call time; a missing file makes the queued
        // work return at once with no callback, while this method still returns true.
        final Boolean exists= new File(fileName).exists();
        Utils.runOnMain(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (exists==false){
                    return false;
                }
                try {
                    Log.d(KYPlatform.TAG, "playVoice:"+fileName+", exits:"+String.valueOf(exists));
                    // Only one player is kept: the one before is released.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    // MediaPlayer.create returns null when the file cannot be opened; the next
                    // call then throws, and the catch below reports 10083 just as for a finished
                    // clip.
                    mPlayer = MediaPlayer.create(Utils.getContext(), Uri.parse(fileName));
                    mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            // Returning false makes MediaPlayer call the completion listener after
                            // an error, so the player is freed and 10083 is sent in that case too.
                            return false;
                        }
                    });
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // The finished player is released and cleared here, so playVoiceStop
                            // and setVoiceVolume skip it afterwards.
                            mediaPlayer.release();
                            mPlayer = null;
                            KYPlatform.callback(10083,"");
                        }
                    });

                    // Playback starts at full volume and is set to the stored volume right after
                    // start.
                    mPlayer.setVolume(1f, 1f);
                    mPlayer.start();
                    mPlayer.setVolume(mVolume, mVolume);
                } catch (Exception e) {
                    // A file that cannot be played ends at once, as after a playback error.
                    KYPlatform.callback(10083,"");
                }

                return false;
            }
        });

        return true;
    }
    public static Boolean delFile(final String filepath) {

        Utils.runOnMain(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Log.d(KYPlatform.TAG, "delFile to :" + filepath);
                File file = new File(filepath);
                if (file.exists()) {
                    // The result of delete stays inside the queued callback; the caller always
                    // gets true.
                    return file.delete();
                }
                return false;
            }
        });

        return true;
    }

    public static void upload(final String finalServerPath,final Map<String, File> fileFinal,final Map<String,String> params) {
        Log.d(KYPlatform.TAG, "start upload to :" + finalServerPath);
        Utils.postAsyn(finalServerPath, params, fileFinal, new IHttpHandler(){
            @Override
            public void onComplete(int iResCode, Object obj) {
                Log.d(KYPlatform.TAG, "upload complete :" + finalServerPath);
                try {
                    JSONObject json = new JSONObject();
                    json.put("code",10081);
                    // The result code is sent as a string, and the response object through its
                    // toString.
                    json.put("uploadcode",iResCode +"");
                    json.put("obj",obj.toString());
                    // The file map must hold the clip under "ky_file"; the last segment of its
                    // path is reported as the filename.
                    File file =fileFinal.get("ky_file");
                    String[] arr = file.toString().split("/");
                    json.put("filename",arr[arr.length-1]);
                    KYPlatform.callbackjson(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public static void download(final String remote ,final String local) {
        Log.d(KYPlatform.TAG, "download :" + remote + "," +local);

        Utils.downloadAsyn(remote, local, new IHttpHandler() {
            @Override
            public void onComplete(int iResCode, Object obj) {
                Log.d(KYPlatform.TAG, "download complete :" + remote + "," + local );
                try {
                    JSONObject json = new JSONObject();
                    json.put("code",10082);
                    json.put("downloadcode",iResCode +"");
                    // "obj" carries the result code plus one, not the handler's object; for
                    // example, a code of 0 becomes "1".
                    json.put("obj",(iResCode+1)+ "");
                    String[] arr = local.split("/");
                    json.put("filename",arr[arr.length-1]);
                    KYPlatform.callbackjson(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public static void uploadPicture(final String finalServerPath,final Map<String, File> fileMap,final Map<String,String> params) {
        Log.d(KYPlatform.TAG, "start upload to :" + finalServerPath);
        // The file map must hold the image under "file_png"; its path is read before the request
        // starts.
        final String finalLocalFile = fileMap.get("file_png").toString();
        Utils.postAsyn(finalServerPath, params, fileMap, new IHttpHandler(){
            @Override
            public void onComplete(int iResCode, Object obj) {
                Log.d(KYPlatform.TAG, "upload complete :" + finalServerPath);
                // Reports one comma-joined string: server path, local file, then the response
                // text.
                KYPlatform.callback(10104,finalServerPath +","+finalLocalFile+","+obj.toString() );
            }
        });
    }
    public static void downloadPicture(final String remote ,final String local) {
        Log.d(KYPlatform.TAG, "download :" + remote + "," +local);
        Utils.downloadAsyn(remote, local, new IHttpHandler() {
            @Override
            public void onComplete(int iResCode, Object obj) {
                Log.d(KYPlatform.TAG, "download complete :" + remote + "," + local );
                // Same layout for the download: remote path, local path, then the handler's
                // object.
                KYPlatform.callback(10105,remote +","+local+","+obj.toString() );
            }
        });
    }
    public static void playVoiceStop() {
        // Runs on the calling thread, unlike the queued methods above, and does nothing unless a
        // clip is playing.
        if (mPlayer==null){
            return;
        }
        if (!mPlayer.isPlaying()){
            return;
        }
        // The player is reset, not released, and stays in mPlayer; the next playVoice releases it
        // before creating a new one.
        mPlayer.stop();
        mPlayer.reset();
    }
}
