/*
 * Robolectric tests of the screens that re-encode frames: size crop, horizontal and vertical
 * mirror, reverse, and GIF conversion. Sources are colour-coded clips, so assertFrames can compare
 * each output frame at four points with the source pixel it should come from, given as a
 * coordinate map. The reverse and GIF tests check per-frame colours directly. All files go to the
 * app cache, which setUp also makes the output folder.
 */
package com.lanrazo.weixinrecorded.activity;

import static com.lanrazo.weixinrecorded.VideoTestUtil.COLORS;
import static com.lanrazo.weixinrecorded.VideoTestUtil.frames;
import static com.lanrazo.weixinrecorded.VideoTestUtil.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RadioGroup;

import com.lanrazo.weixinrecorded.R;
import com.lanrazo.weixinrecorded.VideoTestUtil;
import com.lanrazo.weixinrecorded.util.FrameUtil;
import com.lanrazo.weixinrecorded.util.Mp4Util;
import com.lanrazo.weixinrecordeddemo.GifMakerActivityTest;
import com.lanrazo.weixinrecordeddemo.TestUtil;
import com.lansosdk.videoeditor.LanSongFileUtil;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.function.BiFunction;

/** Jobs 5, 11, 12, 15: the video tools that change the frames. */
@RunWith(RobolectricTestRunner.class)
public class FrameToolsTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void setUp() {
        LanSongFileUtil.setFileDir(dir.getPath());
    }

    private static <T extends Activity> T start(Class<T> screen, String src) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("intent_path", src)).setup().get();
    }

    private static String press(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        return VideoTestUtil.result(activity);
    }

    /** 20 frames 64x48 at 10 fps in four quarters coloured COLORS[0..3], with SOUND_MP4's sound. */
    private String quarters() throws Exception {
        File video = new File(dir, "quarters.mp4");
        SeekableByteChannel out = NIOUtils.writableChannel(video);
        SequenceEncoder encoder = FrameUtil.createEncoder(out, 10);
        int[] pixels = new int[64 * 48];
        for (int i = 0; i < pixels.length; i++) {
            // Index i is pixel (i % 64, i / 64): x < 32 gives 0, x ≥ 32 gives 1, and y ≥ 24 adds
            // 2. The quarters are therefore top-left RED, top-right GREEN, bottom-left BLUE and
            // bottom-right WHITE; for example, (40, 30) picks COLORS[3].
            pixels[i] = COLORS[i % 64 / 32 + i / 64 / 24 * 2];
        }
        for (int i = 0; i < 20; i++) {
            encoder.encodeNativeFrame(FrameUtil.fromBitmap(Bitmap.createBitmap(pixels, 64, 48, Bitmap.Config.ARGB_8888)));
        }
        encoder.finish();
        NIOUtils.closeQuietly(out);
        // The frames are encoded silent first, then addAudio muxes SOUND_MP4's sound into a second
        // file, which is the one returned.
        String path = new File(dir, "quarters_sound.mp4").getPath();
        Mp4Util.addAudio(video.getPath(), VideoTestUtil.SOUND_MP4, path);
        return path;
    }

    /** Each frame of out is w x h and, at four points, has the colour of src's frame at from(point). */
    private static void assertFrames(String src, String out, int w, int h, BiFunction<Integer, Integer, int[]> from)
            throws Exception {
        List<Bitmap> in = frames(src), result = frames(out);
        // Equal frame counts show that no frame was dropped or added.
        assertEquals(in.size(), result.size());
        for (int i = 0; i < in.size(); i++) {
            assertEquals(w, result.get(i).getWidth());
            assertEquals(h, result.get(i).getHeight());
            // The four points are the centres of the output's quarters, for example (6, 12), (19,
            // 12), (6, 36) and (19, 36) for 26x48.
            for (int[] p : new int[][] {{w / 4, h / 4}, {w * 3 / 4, h / 4}, {w / 4, h * 3 / 4}, {w * 3 / 4, h * 3 / 4}}) {
                int[] s = from.apply(p[0], p[1]);
                // near allows the codec's per-channel error, because re-encoding does not keep
                // exact colours.
                assertTrue(near(in.get(i).getPixel(s[0], s[1]), result.get(i).getPixel(p[0], p[1])));
            }
        }
    }

    @Test
    public void cutSizeKeepsTheChosenCentredCropAndTheSound() throws Exception {
        String src = quarters();
        CutSizeActivity activity = start(CutSizeActivity.class, src);
        RadioGroup ratios = activity.findViewById(R.id.ratio_group);
        // 48 × 9 / 16 = 27, rounded down to an even 26, and (64 − 26) / 2 = 19 centres the crop,
        // so output (6, 12) must match source (25, 12).
        ratios.getChildAt(4).performClick();
        String out = press(activity, R.id.cut_size_btn);
        // 9:16 of 64x48: 27 wide, made even, at x = 19
        assertFrames(src, out, 26, 48, (x, y) -> new int[] {x + 19, y});
        // The crop must keep the sound that quarters() muxed in.
        assertTrue(MovieCreator.build(out).getTracks().stream().anyMatch(Mp4Util::isAudio));
    }

    @Test
    public void mirrorsFlipEveryFrame() throws Exception {
        String src = quarters();
        // Horizontal mirroring maps x to 63 − x: output (16, 12) takes source (47, 12), which is
        // GREEN instead of RED, so the test sees a real flip.
        assertFrames(src, press(start(HorMirrorActivity.class, src), R.id.mirror_btn), 64, 48,
                (x, y) -> new int[] {63 - x, y});
        // Vertical mirroring maps y to 47 − y, swapping the top and bottom quarters.
        assertFrames(src, press(start(VerMirrorActivity.class, src), R.id.mirror_btn), 64, 48,
                (x, y) -> new int[] {x, 47 - y});
    }

    @Test
    public void reversePlaysTheFramesBackwardsAtTheSameRate() throws Exception {
        // 30 frames: two key frame groups
        File src = VideoTestUtil.video(30, 32, 32);
        String out = press(start(VideoReverseActivity.class, src.getPath()), R.id.reverse_btn);
        List<Bitmap> frames = frames(out);
        assertEquals(30, frames.size());
        for (int i = 0; i < 30; i++) {
            // Output frame i must be source frame 29 − i; for i = 0 that is frame 29, coloured
            // COLORS[1].
            assertTrue(near(COLORS[(29 - i) % 4], frames.get(i).getPixel(16, 16)));
        }
        SeekableByteChannel in = NIOUtils.readableChannel(new File(out));
        // The reversed file must keep the source's 10 fps, not just its frame count.
        assertEquals(10, FrameUtil.frameRate(FrameGrab.createFrameGrab(in)), 0.01);
        NIOUtils.closeQuietly(in);
    }

    @Test
    public void convertGifSamplesFiveFramesASecondAtAModestWidth() throws Exception {
        File src = VideoTestUtil.video(20, 320, 240);
        String out = press(start(ConvertGifActivity.class, src.getPath()), R.id.convert_gif_btn);
        assertTrue(out.endsWith(".gif"));
        BufferedImage[] gif = GifMakerActivityTest.readGif(new FileInputStream(out));
        // 10 fps -> every second frame
        assertEquals(10, gif.length);
        for (int i = 0; i < 10; i++) {
            // 320x240 comes out as 240x180, the same 4:3 shape at three quarters of the width.
            assertEquals(240, gif[i].getWidth());
            assertEquals(180, gif[i].getHeight());
            // GIF frame i is source frame 2i, so its centre (120, 90) alternates between COLORS[0]
            // and COLORS[2].
            assertTrue(near(COLORS[i * 2 % 4], gif[i].getRGB(120, 90)));
        }
    }

    @Test
    public void notAVideoShowsAMessageAndReturnsNothing() throws Exception {
        // A picture path makes the crop screen fail with the 视频处理失败 toast and return no result.
        String picture = TestUtil.picture(8, 8, COLORS[0]).getPath();
        assertNull(press(start(CutSizeActivity.class, picture), R.id.cut_size_btn));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("视频处理失败"));
    }
}
