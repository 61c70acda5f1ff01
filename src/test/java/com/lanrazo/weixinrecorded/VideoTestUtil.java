package com.lanrazo.weixinrecorded;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanrazo.weixinrecorded.util.FrameUtil;
import com.lanrazo.weixinrecordeddemo.TestUtil;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test videos, the result of a video screen, and the frames of an MP4. */
public class VideoTestUtil {

    /** The committed test video with sound: 2 s, 64x48, 10 fps, 20 frames, AAC. */
    public static final String SOUND_MP4 = new File("src/test/resources/sound.mp4").getAbsolutePath();

    /** Frame i of video() is filled with COLORS[i % 4]. */
    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};

    /** A silent MP4 at 10 fps whose frames tell themselves apart by colour. */
    public static File video(int frames, int width, int height) throws Exception {
        File file = File.createTempFile("video", ".mp4", RuntimeEnvironment.getApplication().getCacheDir());
        SeekableByteChannel out = NIOUtils.writableChannel(file);
        SequenceEncoder encoder = FrameUtil.createEncoder(out, 10);
        for (int i = 0; i < frames; i++) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(COLORS[i % COLORS.length]);
            encoder.encodeNativeFrame(FrameUtil.fromBitmap(frame));
        }
        encoder.finish();
        NIOUtils.closeQuietly(out);
        return file;
    }

    /** Every frame of an MP4, decoded. */
    public static List<Bitmap> frames(String path) throws Exception {
        SeekableByteChannel in = NIOUtils.readableChannel(new File(path));
        FrameGrab grab = FrameGrab.createFrameGrab(in);
        List<Bitmap> frames = new ArrayList<>();
        Picture pic;
        while ((pic = grab.getNativeFrame()) != null) {
            frames.add(FrameUtil.toBitmap(pic));
        }
        NIOUtils.closeQuietly(in);
        return frames;
    }

    /** True when two colours differ by at most the codec's tolerance in each channel. */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 24
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 24;
    }

    /**
     * Waits for a video screen's work. Returns the path it handed back under "intent_path", or
     * null when it failed: then it stays open, returns nothing, and has said why in a toast.
     */
    public static String result(final Activity activity) throws Exception {
        TestUtil.waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        if (!activity.isFinishing()) {
            return null;
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("intent_path");
    }
}
