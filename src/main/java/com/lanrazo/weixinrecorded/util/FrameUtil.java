/*
 * Converts between JCodec frames and Android Bitmaps and runs a filter over every frame of a
 * video. toBitmap turns a decoded frame into an ARGB Bitmap. fromBitmap turns a Bitmap back into
 * an RGB Picture for the encoder. filterFrames chains decode, toBitmap, the filter, fromBitmap and
 * encode for each frame, at the source frame rate times speed. filterFramesWithAudio writes that
 * output to a temporary video-only file next to out, hands it and the source to Mp4Util.addAudio,
 * and always deletes the temporary file.
 */
package com.lanrazo.weixinrecorded.util;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.common.model.Rect;
import org.jcodec.scale.ColorUtil;

import java.io.File;

/**
 * 视频帧和 Bitmap 之间的转换，以及逐帧处理视频（JCodec 解码、编码 H.264 的 MP4，只有画面）
 */
public class FrameUtil {

    public interface FrameFilter {
        /**
         * 处理第 index 帧，返回要写入的帧（可以就是传入的 frame）
         */
        Bitmap filter(Bitmap frame, int index);
    }

    /**
     * 解码出来的帧（YUV）转成 Bitmap
     */
    public static Bitmap toBitmap(Picture pic) {
        // Made at the full coded size because the color transform covers the whole picture; the
        // crop is applied when copying pixels.
        Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
        Rect crop = pic.getCrop();
        int left = crop == null ? 0 : crop.getX();
        int top = crop == null ? 0 : crop.getY();
        int width = pic.getCroppedWidth();
        int height = pic.getCroppedHeight();
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // JCodec keeps each 8-bit sample minus 128
                int i = ((y + top) * pic.getWidth() + x + left) * 3;
                // Adding 128 maps -128..127 back to 0..255, and the alpha is set fully opaque.
                pixels[y * width + x] = 0xff000000 | ((data[i] + 128) << 16) | ((data[i + 1] + 128) << 8) | (data[i + 2] + 128);
            }
        }
        // createBitmap with a config returns a mutable bitmap, so filters can draw on the frame
        // and return it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Bitmap 转成 RGB 的帧，交给编码器
     */
    public static Picture fromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture rgb = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0; i < pixels.length; i++) {
            // The reverse of toBitmap: each channel is masked to 0..255 and shifted by -128, so
            // 255 becomes 127 and 0 becomes -128. Alpha is dropped.
            data[i * 3] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            data[i * 3 + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            data[i * 3 + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        return rgb;
    }

    /**
     * 视频每秒的帧数
     */
    public static double frameRate(FrameGrab grab) {
        DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
        // Frames divided by seconds. For example, 150 frames over 5.0 s gives 30.
        return meta.getTotalFrames() / meta.getTotalDuration();
    }

    /**
     * 编码器，fps 为每秒帧数
     */
    public static SequenceEncoder createEncoder(SeekableByteChannel out, double fps) throws Exception {
        // The rate is stored as a fraction over 1000, so three decimals survive: 29.97 becomes
        // 29970/1000.
        return SequenceEncoder.createWithFps(out, Rational.R((int) Math.round(fps * 1000), 1000));
    }

    /**
     * 逐帧解码 src，交给 filter 处理后编码成 out（只有画面）。
     * speed 为播放速度：帧数不变，时长变为原来的 1/speed。
     */
    public static void filterFrames(String src, String out, double speed, FrameFilter filter) throws Exception {
        SeekableByteChannel in = NIOUtils.readableChannel(new File(src));
        SeekableByteChannel outChannel = NIOUtils.writableChannel(new File(out));
        try {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            // The frame count stays the same and only the rate changes. At a speed of 0.5, a 30
            // fps source is encoded at 15 fps and plays twice as long.
            SequenceEncoder encoder = createEncoder(outChannel, frameRate(grab) * speed);
            Picture pic;
            int index = 0;
            while ((pic = grab.getNativeFrame()) != null) {
                // index counts from 0 in decode order.
                encoder.encodeNativeFrame(fromBitmap(filter.filter(toBitmap(pic), index++)));
            }
            encoder.finish();
        } finally {
            NIOUtils.closeQuietly(in);
            NIOUtils.closeQuietly(outChannel);
        }
    }

    /**
     * 同 filterFrames（原速），再把 src 的声音放到新画面旁边
     */
    public static void filterFramesWithAudio(String src, String out, FrameFilter filter) throws Exception {
        // The temporary file sits next to out; the finally block deletes it whether the merge
        // succeeds or fails.
        File video = new File(out + ".video.mp4");
        try {
            filterFrames(src, video.getPath(), 1, filter);
            // Video is filtered at speed 1, so its length still matches the source sound passed in
            // from src.
            Mp4Util.addAudio(video.getPath(), src, out);
        } finally {
            video.delete();
        }
    }
}
