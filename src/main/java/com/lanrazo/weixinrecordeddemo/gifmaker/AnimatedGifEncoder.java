/*
 * Writes an animated GIF in one pass onto a stream the caller owns. start writes the signature.
 * The first addFrame then writes the logical screen, the fixed global colour table and, if a
 * repeat count was set, the looping extension. Every addFrame writes a graphic control block, an
 * image descriptor and the LZW-coded pixels, after paletteIndex has mapped each pixel to its
 * nearest table entry. The LZW table and bit packer are fields reset at the start of each frame.
 */
package com.lanrazo.weixinrecordeddemo.gifmaker;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 把多张 Bitmap 写成 GIF89a 动画：start(out)、setRepeat、setDelay、addFrame ...、finish()。
 * 所有帧使用同一个调色板（6x6x6 的 216 色加 40 级灰色），像素用 LZW 压缩。
 * The first frame sets the picture size; a later frame of another size is scaled to it.
 */
public class AnimatedGifEncoder {

    /**
     * Set by start; every write goes here.
     */
    private OutputStream out;
    private int width;
    private int height;
    // -1 plays once, 0 loops forever, n plays n more times
    private int repeat = -1;
    // 每帧显示时间，单位 1/100 秒
    private int delay = 0;
    /**
     * Guards addFrame and finish; finish clears it, so a second finish returns false.
     */
    private boolean started = false;
    /**
     * start sets this again, so after finish the same encoder can begin a new file, sized anew by
     * its next first frame.
     */
    private boolean firstFrame = true;

    /**
     * 开始写 GIF，之后用 addFrame 逐帧写入，最后 finish
     */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            return false;
        }
        started = true;
        return true;
    }

    /**
     * 播放次数，0 为无限循环；必须在第一帧之前设置
     */
    public void setRepeat(int iter) {
        // Negative values are ignored, so once a count is set it cannot return to playing once.
        // The count is only written with the first frame.
        if (iter >= 0) {
            repeat = iter;
        }
    }

    /**
     * 每帧的间隔，单位毫秒
     */
    public void setDelay(int ms) {
        // Milliseconds are rounded to hundredths: 250 ms gives 25, and 104 ms gives 10.
        delay = Math.round(ms / 10.0f);
    }

    public boolean addFrame(Bitmap im) {
        if (im == null || !started) {
            return false;
        }
        try {
            if (firstFrame) {
                width = im.getWidth();
                height = im.getHeight();
                // The order is fixed: the screen descriptor directly follows the signature, then
                // comes the global table, then the extension.
                writeScreenDescriptor();
                writePalette();
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
                firstFrame = false;
            }
            if (im.getWidth() != width || im.getHeight() != height) {
                im = Bitmap.createScaledBitmap(im, width, height, true);
            }
            int[] argb = new int[width * height];
            // A stride of width reads the rows back to back into argb.
            im.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] indexed = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                // paletteIndex yields 0 to 255; the byte cast wraps values above 127, and
                // writePixels undoes this with & 0xff.
                indexed[i] = (byte) paletteIndex(argb[i]);
            }
            writeGraphicControlExt();
            writeImageDescriptor();
            writePixels(indexed);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 写入结尾并刷新输出流（不关闭）
     */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            // 0x3b is the GIF trailer byte.
            out.write(0x3b);
            out.flush();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    // 6x6x6 个颜色（每种 0、51、...、255），后面 40 级灰色 k * 255 / 41（k 为 1 到 40）
    private static final int[] PALETTE = new int[256];

    static {
        for (int i = 0; i < 216; i++) {
            // Index i = 36r + 6g + b with levels in steps of 51; for example, i 43 = 36+6+1 is
            // (51, 51, 51) and i 215 is white.
            PALETTE[i] = (i / 36 * 51) << 16 | (i / 6 % 6 * 51) << 8 | i % 6 * 51;
        }
        for (int k = 1; k <= 40; k++) {
            // The greys fill slots 216 to 255 and run from 6 (k 1) to 248 (k 40), between the
            // cube's levels.
            int v = k * 255 / 41;
            PALETTE[215 + k] = v << 16 | v << 8 | v;
        }
    }

    // 调色板里最近的颜色：立方体里最近的和灰色里最近的，取更近的一个
    private static int paletteIndex(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        // (x*5+127)/255 rounds a channel to the nearest of six levels; 200 gives 4, which is level
        // 204.
        int cube = (r * 5 + 127) / 255 * 36 + (g * 5 + 127) / 255 * 6 + (b * 5 + 127) / 255;
        // The grey rounds the mean of r, g and b to a k from 1 to 40, with 382 being half of 765
        // for rounding.
        int grey = 215 + Math.min(40, Math.max(1, ((r + g + b) * 41 + 382) / 765));
        // Example: mid grey (128,128,128) finds cube level 153 at distance 1875 and grey k 21 of
        // value 130 at distance 12, so the grey wins. Ties go to the cube.
        return distance(color, PALETTE[cube]) <= distance(color, PALETTE[grey]) ? cube : grey;
    }

    /**
     * Squared distance over the red, green and blue bytes; alpha is ignored.
     */
    private static int distance(int c1, int c2) {
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = ((c1 >> shift) & 0xff) - ((c2 >> shift) & 0xff);
            d += c * c;
        }
        return d;
    }

    private void writePalette() throws IOException {
        // 768 bytes, red, green and blue per entry, matching the 256 entries declared in the
        // screen descriptor.
        byte[] tab = new byte[256 * 3];
        for (int i = 0; i < 256; i++) {
            tab[i * 3] = (byte) (PALETTE[i] >> 16);
            tab[i * 3 + 1] = (byte) (PALETTE[i] >> 8);
            tab[i * 3 + 2] = (byte) PALETTE[i];
        }
        out.write(tab);
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits per primary colour
        out.write(0xf7);
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writeNetscapeExt() throws IOException {
        // An application block of 11 bytes holds the identifier. A 3-byte sub-block follows with
        // id 1 and the little-endian repeat count, then a 0 terminator.
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControlExt() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        // 4 data bytes: flags, the delay in hundredths, a transparent index that is not used, then
        // the block terminator.
        out.write(4);
        out.write(0); // no transparency, no disposal
        writeShort(delay);
        out.write(0);
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        // 0x2c opens an image placed at (0,0) and covering the full screen size.
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0); // no local colour table
    }

    // LZW with 8-bit pixels: codes of 9 to 12 bits, a clear code when the table is full
    private static final int CLEAR = 256;
    private static final int END = 257;
    /**
     * Open-addressed table from (prefix code, next pixel) to code. It has 8192 slots for at most
     * 3838 entries (codes 258 to 4095), so probing always reaches a free slot. Keys stay below
     * 2^20, so -1 can mark an empty slot.
     */
    private final int[] hashKeys = new int[8192];
    private final int[] hashCodes = new int[8192];
    /**
     * GIF image data comes in sub-blocks of up to 255 bytes, each led by its length.
     */
    private final byte[] block = new byte[255];
    private int blockLength;
    /**
     * Bits not yet written, lowest first. bitCount stays under 8 between codes, so a 12-bit code
     * still fits in the int.
     */
    private int bitBuffer;
    private int bitCount;

    private void writePixels(byte[] pixels) throws IOException {
        // Minimum code size 8 for 256 pixel values, so codes start at 9 bits, with 256 and 257 as
        // clear and end.
        out.write(8);
        blockLength = 0;
        bitBuffer = 0;
        bitCount = 0;
        Arrays.fill(hashKeys, -1);
        int codeSize = 9;
        int next = END + 1;
        writeCode(CLEAR, codeSize);
        // The first pixel starts the first string.
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xff;
            // The key combines the current string's code, under 4096, with the next pixel;
            // multiplying by 31 and masking spreads it over 13 bits.
            int key = (prefix << 8) | k;
            int slot = (key * 31) & 8191;
            while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
                slot = (slot + 1) & 8191;
            }
            // The string plus k is already in the table: extend the string and emit nothing.
            if (hashKeys[slot] == key) {
                prefix = hashCodes[slot];
                continue;
            }
            // Unknown string: emit the longest known prefix, then give prefix plus k the next
            // code.
            writeCode(prefix, codeSize);
            if (next < 4096) {
                // the decoder widens its codes when its table reaches the next power of two
                if (next > (1 << codeSize) - 1) {
                    // For example, when next reaches 512, codes no longer fit 9 bits, so code 512
                    // and later ones are written with 10 bits; at 4096 the 12-bit table is full.
                    codeSize++;
                }
                hashKeys[slot] = key;
                hashCodes[slot] = next++;
            } else {
                // Full table: send a clear code at the current width and restart with 9-bit codes
                // and 258 as the next code.
                writeCode(CLEAR, codeSize);
                Arrays.fill(hashKeys, -1);
                codeSize = 9;
                next = END + 1;
            }
            // The new string starts at the pixel that did not match.
            prefix = k;
        }
        writeCode(prefix, codeSize);
        writeCode(END, codeSize);
        // Pads the last partial byte with zero bits.
        if (bitCount > 0) {
            writeByte(bitBuffer & 0xff);
        }
        flushBlock();
        // A zero-length block ends the image data.
        out.write(0);
    }

    private void writeCode(int code, int size) throws IOException {
        // Codes are packed lowest bit first, as GIF requires. After one 9-bit code, 1 bit is left
        // over and the next code starts at bit 1.
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }

    private void writeShort(int value) throws IOException {
        // GIF stores 16-bit values little-endian.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Casting keeps the low byte, which holds the whole character for ASCII text such as
            // the signature.
            out.write((byte) s.charAt(i));
        }
    }
}
