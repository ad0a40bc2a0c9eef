/*
 * Checks VoiceUtils and VoiceXFUtils against a GameHost started before each test. Its calls list
 * collects every report the voice code sends back, one string per report: a numeric code, a space
 * and an optional JSON payload. Recording, playback and deletion are driven through Robolectric's
 * main looper and ShadowMediaPlayer. Upload and download go to a local JDK HttpServer and are
 * awaited. Speech recognition runs on the stub recognizer, whose listener the test calls directly.
 */
package com.fenrelia.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import com.fenrelia.GameHost;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GameHost host;

    @Before
    public void setUp() {
        host = GameHost.start(true);
    }

    /**
     * Drops everything up to the first space, so "10084 {\"code\":10084}" parses as the JSON after
     * the code; an entry with nothing after the space would fail to parse.
     */
    private JSONObject json(int index) throws Exception {
        String call = host.calls.get(index);
        return new JSONObject(call.substring(call.indexOf(' ') + 1));
    }

    @Test
    public void recordReportsTheFileWhenStopped() throws Exception {
        // Nothing is recording yet, so stop returns false and adds no call.
        assertFalse(VoiceUtils.stopVoice("2"));
        String path = tmp.getRoot() + "/voice/v1.amr";
        VoiceUtils.startVoice(path);
        GameHost.idle();
        // Starting must create the missing voice folder under the temporary root.
        assertTrue(new File(path).getParentFile().isDirectory());
        assertTrue(VoiceUtils.stopVoice("2"));
        GameHost.idle();
        // Stopping reports twice. First comes the bare code 10084 with an empty payload. Then
        // comes the JSON with the file name alone, not its path, and the type passed to stopVoice.
        assertEquals("10084 ", host.calls.get(0));
        assertEquals("{\"code\":10084,\"filename\":\"v1.amr\",\"type\":\"2\"}", json(1).toString());

        VoiceUtils.startVoice(path);
        GameHost.idle();
        VoiceUtils.stopVoice("2");
        // A second stop of the same recording adds nothing: four calls means two per recording.
        VoiceUtils.stopVoice("2");
        GameHost.idle();
        assertEquals(4, host.calls.size());
    }

    @Test
    public void playReportsCompletionAtTheSetVolumeAndDeletes() throws Exception {
        File file = tmp.newFile("v.amr");
        // Registers the file as media lasting 100 ms with no preparation delay, so completion
        // comes once the looper runs past 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.activity, Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each player created, so a file that cannot be played shows up as
        // no new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        VoiceUtils.setVoiceVolume("0.5");
        // The missing file creates no player, which the size check of 1 below confirms.
        VoiceUtils.playVoice(tmp.getRoot() + "/missing.amr");
        VoiceUtils.playVoice(file.getPath());
        GameHost.idle();
        assertEquals(1, players.size());
        // The string volume "0.5" must end up as the player's left volume 0.5.
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0f);
        // 200 ms passes the 100 ms duration, so completion reports 10083 once and the player is
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("10083 "), host.calls);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        VoiceUtils.playVoice(file.getPath());
        // Playing again while a clip plays ends the previous player, as the END state of the
        // second player shows.
        VoiceUtils.playVoice(file.getPath());
        GameHost.idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        VoiceUtils.playVoiceStop();
        // After playVoiceStop the remaining player sends no completion report, so the count stays
        // at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, host.calls.size());
        VoiceUtils.delFile(file.getPath());
        GameHost.idle();
        assertFalse(file.exists());
    }

    @Test
    public void uploadAndDownloadOverHttp() throws Exception {
        // Port 0 lets the system pick a free port, read back for the URL. "/up" echoes the request
        // body so the upload report carries exactly what was sent; "/voice.amr" answers four fixed
        // bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/voice.amr", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("AMR!".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File voice = tmp.newFile("up.amr");
            Files.writeString(voice.toPath(), "VOICE");
            VoiceUtils.upload(url + "/up", Map.of("ky_file", voice), Map.of("roleId", "r1"));
            // await is given the total number of calls expected so far.
            host.await(1);
            JSONObject up = json(0);
            String sent = up.getString("obj");
            // Upload reports code 10081, uploadcode "0" and the file name, with obj holding the
            // server's reply.
            assertEquals(List.of(10081, "0", "up.amr"), List.of(up.getInt("code"), up.getString("uploadcode"), up.getString("filename")));
            // The echoed multipart body must name the file part by its map key and file name and
            // contain the file bytes. It must also carry each extra field as its own part.
            assertTrue(sent, sent.contains("name=\"ky_file\"; filename=\"up.amr\"") && sent.contains("VOICE") && sent.contains("name=\"roleId\"\r\n\r\nr1"));

            String local = tmp.getRoot() + "/down/d.amr";
            VoiceUtils.download(url + "/voice.amr", local);
            host.await(2);
            // Download reports 10082 with downloadcode "0", obj "1" and the local file name, and
            // writes the body into a folder that did not exist before.
            assertEquals("{\"code\":10082,\"downloadcode\":\"0\",\"obj\":\"1\",\"filename\":\"d.amr\"}", json(1).toString());
            assertEquals("AMR!", Files.readString(new File(local).toPath()));

            // The server has no "/missing" context and answers 404, so both directions must report
            // "-1".
            VoiceUtils.download(url + "/missing", local);
            host.await(3);
            VoiceUtils.upload(url + "/missing", Map.of("ky_file", voice), Map.of());
            host.await(4);
            assertEquals(List.of("-1", "-1"), List.of(json(2).getString("downloadcode"), json(3).getString("uploadcode")));

            // Cleared so the picture reports count from index 0 again.
            host.calls.clear();
            VoiceUtils.uploadPicture(url + "/up", Map.of("file_png", voice), Map.of());
            host.await(1);
            VoiceUtils.downloadPicture(url + "/voice.amr", local);
            host.await(2);
            // Picture transfers report plain comma-separated text. Upload gives the URL, the file
            // and then the reply; download gives the URL, the local path and the byte count, 4 for
            // "AMR!".
            assertTrue(host.calls.get(0).startsWith("10104 " + url + "/up," + voice + ","));
            assertEquals("10105 " + url + "/voice.amr," + local + ",4", host.calls.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void speechIsMadeTraditionalAndTheWavConvertedToAmr() throws Exception {
        // Registers an AMR-NB encoder at 8000 Hz mono with the shadow codec list, so converting
        // the recorded WAV to AMR finds an encoder.
        MediaFormat amr = new MediaFormat();
        amr.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        amr.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
        amr.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amr-encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(amr).setIsEncoder(true).build()).build());
        VoiceXFUtils.initRecognizer(host.activity, "appid");
        String path = tmp.getRoot() + "/x.amr";

        VoiceXFUtils.StartXFVoiceWithPath(path);
        // Stopped at once: the stub's last result holds no words, so value is empty.
        VoiceXFUtils.StopXFVoic("1");
        assertEquals("{\"code\":10085,\"filename\":\"x.amr\",\"value\":\"\",\"type\":\"1\"}", json(0).toString());

        VoiceXFUtils.StartXFVoiceWithPath(path);
        RecognizerListener service = SpeechRecognizer.getRecognizer().getListener();
        // Results go straight to the listener. The third repeats sn 2 with more words, and the
        // expected value shows it replaces the second rather than adding to it. The joined text is
        // then made traditional.
        service.onResult(new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"语音\"}]}]}"), false);
        service.onResult(new RecognizerResult("{\"sn\":2,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"识\"}]}]}"), false);
        service.onResult(new RecognizerResult("{\"sn\":2,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"识\"}]},{\"cw\":[{\"w\":\"别\"}]}]}"), false);
        // Advances the clock one second so the stub writes that much silence (sample rate times
        // two bytes per second). With no time passed the WAV would hold no samples to encode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VoiceXFUtils.StopXFVoic("2");
        host.await(2);
        assertEquals("{\"code\":10085,\"filename\":\"x.amr\",\"value\":\"語音識別\",\"type\":\"2\"}", json(1).toString());
        byte[] converted = Files.readAllBytes(new File(path).toPath());
        // The converted file must start with the AMR header "#!AMR\n" and hold frames after it.
        assertArrayEquals("#!AMR\n".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(converted, 6));
        assertTrue(converted.length > 6);

        File again = new File(tmp.getRoot(), "again.amr");
        VoiceXFUtils.uploadWav2Amr(tmp.getRoot() + "/x.wav", again.getPath());
        // The new file keeps growing after the call returns, so it is polled every 10 ms for up to
        // 5 s until it reaches the first file's size.
        for (int i = 0; i < 500 && again.length() < converted.length; i++) {
            Thread.sleep(10);
        }
        assertEquals(converted.length, again.length());
        // Conversion alone sends no report.
        assertEquals(2, host.calls.size());

        // Recording into a folder that does not exist still ends in a 10085 report with an empty
        // value.
        VoiceXFUtils.StartXFVoiceWithPath(tmp.getRoot() + "/none/y.amr");
        VoiceXFUtils.StopXFVoic("2");
        host.await(3);
        assertEquals("{\"code\":10085,\"filename\":\"y.amr\",\"value\":\"\",\"type\":\"2\"}", json(2).toString());
    }
}
