/*
 * Robolectric tests that run the cut, rotate, audio-extract and join screens on real MP4s and then
 * inspect the written files with mp4parser. Each test starts a screen with a source path or a path
 * list in the intent, clicks the screen's button and waits through VideoTestUtil.result, which
 * returns the output path, or null after a failure toast. The checks cover only container data:
 * sample counts, sync samples, edit lists, rotation matrices and track handlers, where "soun"
 * marks a sound track.
 */
package com.lanrazo.weixinrecorded.activity;

import static com.lanrazo.weixinrecorded.VideoTestUtil.SOUND_MP4;
import static com.lanrazo.weixinrecorded.VideoTestUtil.result;
import static com.lanrazo.weixinrecorded.VideoTestUtil.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecordeddemo.TestUtil;
import com.lansosdk.videoeditor.LanSongFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.muxer.Edit;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.support.Matrix;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6, 13, 14 and 16: cut time, rotate, extract audio, join. */
@RunWith(RobolectricTestRunner.class)
public class ContainerToolsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each screen writes its output under the out folder in the app
        // cache.
        LanSongFileUtil.setFileDir(RuntimeEnvironment.getApplication().getCacheDir() + "/out");
    }

    private static <T extends Activity> T start(Class<T> screen, String path) {
        // setup() takes the activity through create, start and resume, so its views and intent are
        // ready before any click.
        return Robolectric.buildActivity(screen, new Intent().putExtra("intent_path", path)).setup().get();
    }

    private static ContactMp4Activity join(String... paths) {
        Intent intent = new Intent().putExtra("contacted_mp4_list", new ArrayList<>(Arrays.asList(paths)));
        return Robolectric.buildActivity(ContactMp4Activity.class, intent).setup().get();
    }

    private static String press(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        return result(activity);
    }

    private static List<Track> tracks(String path) throws Exception {
        return MovieCreator.build(path).getTracks();
    }

    private static double seconds(Track track) {
        // Track duration is counted in timescale ticks; for example, 8,000 ticks at a timescale of
        // 10,000 give 0.8 s.
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    @Test
    public void cutPlaysFromTheStartToTheEnd() throws Exception {
        CutTimeActivity activity = start(CutTimeActivity.class, SOUND_MP4);
        SeekBar end = activity.findViewById(R.id.sb_end);
        assertEquals(2128, end.getProgress());
        ((SeekBar) activity.findViewById(R.id.sb_start)).setProgress(700);
        // Bar progress is in milliseconds: 700 shows as 0.7 s, and 1500 ends the cut at 1.5 s.
        end.setProgress(1500);
        assertEquals("开始：0.7 秒", ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString());

        // key frames every 0.5 s: the samples from the key frame at 0.5 s, played from 0.7 s to 1.5 s
        String cut = press(activity, R.id.bt_cut);
        List<Track> out = tracks(cut);
        // At 10 fps with a key frame every 0.5 s, the cut starts at the key frame at 0.5 s (frame
        // 5) and runs to 1.5 s. Frames 5 to 14 give 10 samples, and the first of them is the sync
        // sample, numbered from 1.
        assertEquals(10, out.get(0).getSamples().size());
        assertEquals(1, out.get(0).getSyncSamples()[0]);
        // 0.7 − 0.5 = 0.2 s is skipped inside the first sample, and 1.5 − 0.7 = 0.8 s is played.
        assertPlays(0.2, 0.8, out.get(0));
        // the sound (1024-sample AAC frames at 8 kHz, played from 1024): 0.7 s lies 0.316 s into its fifth frame
        assertEquals("soun", out.get(1).getHandler());
        assertEquals(tracks(SOUND_MP4).get(1).getSamples().get(4).asByteBuffer(), out.get(1).getSamples().get(0).asByteBuffer());
        // Each sound frame lasts 1024 / 8000 = 0.128 s. Playback at 0.7 s is media time 0.7 +
        // 0.128 = 0.828 s, and the fifth frame starts at 4 × 0.128 = 0.512 s, which leaves 0.316 s
        // to skip.
        assertPlays(0.316, 0.8, out.get(1));
        MovieHeaderBox mvhd = new IsoFile(cut).getMovieBox().getMovieHeaderBox();
        assertEquals(0.8, (double) mvhd.getDuration() / mvhd.getTimescale(), 1e-9);
    }

    /** The track's edit list plays from skip seconds into its first sample, for duration seconds. */
    private static void assertPlays(double skip, double duration, Track track) {
        Edit edit = track.getEdits().get(0);
        // Media time is in track ticks, so it is divided by the edit's timescale and given 1e-3 of
        // room for rounding to whole ticks; the segment duration is already in seconds.
        assertEquals(skip, (double) edit.getMediaTime() / edit.getTimeScale(), 1e-3);
        assertEquals(duration, edit.getSegmentDuration(), 1e-9);
    }

    @Test
    public void rotationsAddToTheSourcesAndKeepTheSound() throws Exception {
        String clockwise = press(start(VideoClockwiseRotateActivity.class, SOUND_MP4), R.id.bt_rotate);
        List<Track> out = tracks(clockwise);
        assertEquals(Matrix.ROTATE_90, out.get(0).getTrackMetaData().getMatrix());
        assertEquals("soun", out.get(1).getHandler());
        // The rotated file still plays the full 2 s, as set in its edit list.
        assertEquals(2.0, out.get(0).getEdits().get(0).getSegmentDuration(), 0.01);

        String back = press(start(VideoCounterClockwiseRotateActivity.class, clockwise), R.id.bt_rotate);
        // Turning the clockwise result back counter-clockwise gives ROTATE_0, so each screen adds
        // its turn to the source matrix rather than writing a fixed one.
        assertEquals(Matrix.ROTATE_0, tracks(back).get(0).getTrackMetaData().getMatrix());
    }

    @Test
    public void extractAudioWritesTheSoundAlone() throws Exception {
        String audio = press(start(VideoExtractAudioActivity.class, SOUND_MP4), R.id.bt_extract_audio);
        assertTrue(audio.endsWith(".m4a"));
        List<Track> out = tracks(audio);
        assertEquals(1, out.size());
        assertEquals("soun", out.get(0).getHandler());
        // Durations are compared in raw ticks, so the extracted track must be exactly as long as
        // the source's sound track.
        assertEquals(tracks(SOUND_MP4).get(1).getDuration(), out.get(0).getDuration());
    }

    @Test
    public void joinPutsTheClipsInTheGivenOrder() throws Exception {
        String joined = press(join(video(3, 64, 48).getPath(), video(5, 64, 48).getPath()), R.id.bt_contact);
        Track out = tracks(joined).get(0);
        // Clips of 3 and 5 frames at 10 fps give 8 samples and 0.8 s; sample 4 (numbered from 1)
        // is the first frame of the second clip.
        assertEquals(8, out.getSamples().size());
        assertEquals(0.8, seconds(out), 1e-9);
        // each clip starts with its key frame
        assertArrayEquals(new long[] {1, 4}, out.getSyncSamples());
    }

    @Test
    public void failuresTellWhyAndReturnNothing() throws Exception {
        // The arrays below run in parallel: a picture given to rotate, a silent video given to
        // sound extraction, and two joins whose clips differ, first in sound and then in size.
        String[] messages = {"不是视频文件", "视频没有声音", "视频的格式不一样，不能合并", "视频的格式不一样，不能合并"};
        Activity[] screens = {
                start(VideoClockwiseRotateActivity.class, TestUtil.picture(4, 4, Color.RED).getPath()),
                start(VideoExtractAudioActivity.class, video(3, 64, 48).getPath()),
                join(SOUND_MP4, video(3, 64, 48).getPath()),
                join(video(3, 64, 48).getPath(), video(3, 32, 32).getPath())};
        int[] buttons = {R.id.bt_rotate, R.id.bt_extract_audio, R.id.bt_contact, R.id.bt_contact};
        for (int i = 0; i < screens.length; i++) {
            // The reset makes the latest toast belong to this screen: result waits for any toast,
            // and a leftover one would end the wait at once.
            ShadowToast.reset();
            assertNull(press(screens[i], buttons[i]));
            assertEquals("视频处理失败：" + messages[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
