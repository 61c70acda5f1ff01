/*
 * Robolectric tests of the video editor screen. Each test starts the screen on an MP4, sets the
 * speed, text, an icon or a doodle through its views, presses done, and then parses or decodes the
 * written file. Frame checks use colour-coded clips in which frame i is COLORS[i % 4], so a pixel
 * that leaves that colour shows the overlay was drawn.
 */
package com.lanrazo.weixinrecorded.activity;

import static com.lanrazo.weixinrecorded.VideoTestUtil.COLORS;
import static com.lanrazo.weixinrecorded.VideoTestUtil.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.VideoTestUtil;
import com.lansosdk.videoeditor.LanSongFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Jobs 7 to 10: the video editor's speed, text, icon and doodle, on real MP4s. */
@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

    /**
     * Kept as a field so the failure test can check afterwards that nothing was written here.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "out");

    @Before
    public void setUp() {
        LanSongFileUtil.setFileDir(dir.getPath());
    }

    private static EditVideoActivity start(String path) {
        Intent intent = new Intent().putExtra("intent_path", path);
        return Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
    }

    private static String done(EditVideoActivity activity) throws Exception {
        activity.findViewById(R.id.bt_done).performClick();
        return VideoTestUtil.result(activity);
    }

    /** Seconds of the track with the given handler, or -1 when there is none. */
    private static double seconds(String mp4, String handler) throws Exception {
        for (Track track : MovieCreator.build(mp4).getTracks()) {
            if (track.getHandler().equals(handler)) {
                return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        // The fast test compares this -1 exactly to show that the sound track is gone.
        return -1;
    }

    @Test
    public void speedChangesTheDurationAndKeepsTheSoundOnlyAt1x() throws Exception {
        String normal = done(start(VideoTestUtil.SOUND_MP4));
        // At 1x both tracks stay near 2 s; the wider bound for sound allows for SOUND_MP4's 0.128
        // s AAC frames.
        assertEquals(2, seconds(normal, "vide"), 0.05);
        assertEquals(2, seconds(normal, "soun"), 0.2);

        EditVideoActivity activity = start(VideoTestUtil.SOUND_MP4);
        activity.findViewById(R.id.rb_speed_fast).performClick();
        String fast = done(activity);
        // Fast play halves the 2 s video to 1 s and drops the sound track, so seconds returns -1.
        assertEquals(1, seconds(fast, "vide"), 0.05);
        assertEquals(-1, seconds(fast, "soun"), 0);
    }

    /**
     * Drags on the overlay from its centre to (3/4, 1/4) of it, presses done, and checks every
     * frame of the 160x120 result: changed around (120, 30), unchanged far from it.
     */
    private static void dragAndCheck(EditVideoActivity activity) throws Exception {
        View overlay = activity.findViewById(R.id.overlay_view);
        float w = overlay.getWidth(), h = overlay.getHeight();
        // Layout must have given the overlay a real size, because the touch points are fractions
        // of it.
        assertTrue(w > 100 && h > 100);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the times
        // play no part here.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 4, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w * 3 / 4, h / 4, 0));
        // The 160x120 source has 4 frames, so the output must keep all 4.
        List<Bitmap> frames = VideoTestUtil.frames(done(activity));
        assertEquals(4, frames.size());
        for (int i = 0; i < 4; i++) {
            Bitmap frame = frames.get(i);
            boolean changed = false;
            for (int x = 116; x <= 124; x++) {
                for (int y = 26; y <= 34; y++) {
                    // A pixel in the 9x9 box around (120, 30), which is (3/4, 1/4) of 160x120,
                    // counts as changed when it leaves the frame's colour by more than near's
                    // tolerance.
                    changed |= !near(COLORS[i], frame.getPixel(x, y));
                }
            }
            assertTrue(changed);
            // (20, 100) and (150, 110) lie far from both the drag start at the centre (80, 60) and
            // the drop point, so they must keep the frame's colour.
            assertTrue(near(COLORS[i], frame.getPixel(20, 100)));
            assertTrue(near(COLORS[i], frame.getPixel(150, 110)));
        }
    }

    private static EditVideoActivity startOnColours() throws Exception {
        return start(VideoTestUtil.video(4, 160, 120).getPath());
    }

    @Test
    public void typedTextIsDrawnWhereItIsDropped() throws Exception {
        EditVideoActivity activity = startOnColours();
        ((EditText) activity.findViewById(R.id.et_text)).setText("HHH");
        activity.findViewById(R.id.bt_add_text).performClick();
        dragAndCheck(activity);
    }

    @Test
    public void pickedIconIsDrawnWhereItIsDropped() throws Exception {
        EditVideoActivity activity = startOnColours();
        activity.findViewById(R.id.iv_icon_square).performClick();
        dragAndCheck(activity);
    }

    @Test
    public void doodleStrokeIsDrawn() throws Exception {
        EditVideoActivity activity = startOnColours();
        // Picking a colour first makes the drag a stroke from the centre to (120, 30) in frame
        // pixels.
        activity.findViewById(R.id.bt_color_black).performClick();
        dragAndCheck(activity);
    }

    @Test
    public void notAVideoGivesAMessageAndNoFile() throws Exception {
        File text = File.createTempFile("not", ".mp4");
        // The file has an .mp4 name but text content, so the name alone does not make it a video.
        java.nio.file.Files.write(text.toPath(), "not a video".getBytes());
        assertNull(done(start(text.getPath())));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("视频处理失败"));
        // Passes when the out folder was never created or is empty, so a failed edit leaves no
        // partial output.
        assertFalse(dir.exists() && dir.list().length > 0);
    }
}
