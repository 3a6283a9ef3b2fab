/*
 * Converts images into bytes for a receipt printer. Pixels are read row-major into a BitSet where
 * a set bit marks a pixel darker than white. prepareImage(Bitmap) packs that BitSet into 24-dot
 * bands of ESC * 33 bit-image commands, framed by two line-spacing commands from PrinterCommands.
 * The other entry points either hand a decoded Bitmap to Utils.decodeBitmap or return a file's raw
 * bytes, and hexStringToByteArray turns hex text into bytes.
 */
package cz.fenviren.ecoparkingcz.core.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cz.fenviren.ecoparkingcz.core.print.PrinterUtils.PrinterCommands;
import cz.fenviren.ecoparkingcz.core.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;

public class ImagePrinter {

    public static String ACTUAL_CACHED_LOGO;
    public static final String EMPTY_BMP = "424d42000000000000003e0000002800000001000000010000000100010000000000040000000000000000000000000000000000000000000000ffffff0080000000";

    /**
     * Returns null when the file is missing or decoding throws; BitmapFactory.decodeFile itself
     * returns null for data it cannot decode.
     */
    public static Bitmap PrepareBitmap(String file) {
        try {
            File imgFile = new File(file);
            if (imgFile.exists()) {
                return BitmapFactory.decodeFile(file);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike PrepareBitmap, this lets exceptions reach the caller; a missing or undecodable file
     * gives null.
     */
    public static BitmapData prepareBitmapData(String file) throws Exception {
        File imgFile = new File(file);
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            // Bit index is y * width + x, so bit 0 is the top-left pixel and each row follows the
            // previous one.
            BitSet dots = new BitSet(width * height);
            int pixelLoop = 0;
            for (int y = 0; y < height; ++y) { // rows
                for (int x = 0; x < width; x++) { // columns
                    int color = bitmap.getPixel(x, y);
                    int R = Color.red(color);
                    int G = Color.green(color);
                    int B = Color.blue(color);
                    // Weighted luma with red 0.3, green 0.59 and blue 0.11, truncated to int.
                    // Alpha is ignored, so a fully transparent pixel with black RGB counts as
                    // dark. A pixel of (254, 254, 254) gives 254 and becomes a dot.
                    int brightness = (int) ((0.3 * R + 0.59 * G + 0.11 * B));
                    dots.set(pixelLoop++, brightness < 255);
                }
            }

            // The constructor takes height before width.
            return new BitmapData(dots, bitmap.getHeight(), bitmap.getWidth());
        }
        return null;
    }

    /**
     * Samples every row, row-major like the file variant, and reports the bitmap's full height
     * and width. Returns null for a zero-height bitmap.
     */
    private static BitmapData prepareBitmapData(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        BitSet dots = new BitSet(width * height);
        int pixelLoop = 0;
        if (bitmap.getHeight() > 0) {
            for (int y = 0; y < height; ++y) { // rows
                for (int x = 0; x < width; x++) { // columns
                    int color = bitmap.getPixel(x, y);
                    int R = Color.red(color);
                    int G = Color.green(color);
                    int B = Color.blue(color);
                    int brightness = (int) ((0.3 * R + 0.59 * G + 0.11 * B));
                    dots.set(pixelLoop++, brightness < 255);
                }
            }
            return new BitmapData(dots, bitmap.getHeight(), bitmap.getWidth());
        }
        return null;
    }

    /**
     * PrepareBitmap does the decoding, so a missing or undecodable file reaches Utils.decodeBitmap
     * as null.
     */
    public byte[] prepareImage(String file) {
        return Utils.decodeBitmap(PrepareBitmap(file));
    }

    /**
     * Builds an array of rowBytes * height bytes by copying a 3 by 3 grid of sub-bitmaps one after
     * another, row of pieces by row of pieces.
     */
    private byte[] getBitmapBytes(Bitmap bit) {
        byte[] bytesToReturn = new byte[bit.getRowBytes() * bit.getHeight()];

        // split the bitmap into a grid of pieces and copy their pixels one after another
        int piecesCount = (int) Math.sqrt(10);
        // (int) Math.sqrt(10) is 3, and integer division sizes every piece. For a 100 by 100
        // bitmap each piece is 33 by 33, so the last pixel row and column are not copied and the
        // unwritten end of the array stays zero.
        int height = bit.getHeight() / piecesCount;
        int width = bit.getWidth() / piecesCount;

        int top = 0;
        int writtenSize = 0;
        for (int j = 0; j < piecesCount; j++) {
            int left = 0;
            for (int i = 0; i < piecesCount; i++) {
                Bitmap partBit = Bitmap.createBitmap(bit, left, top, width, height);
                byte[] bytes = getBytesFromBitmapChunk(partBit);
                System.arraycopy(bytes, 0, bytesToReturn, writtenSize, bytes.length);
                writtenSize += bytes.length;
                left += width;
                partBit.recycle();
            }
            top += height;
        }

        return bytesToReturn;
    }

    /**
     * The buffer holds rowBytes * height bytes of pixel data in the bitmap's own config, and
     * array() returns the whole backing array whatever the position.
     */
    private byte[] getBytesFromBitmapChunk(Bitmap bit) {
        ByteBuffer bf = ByteBuffer.allocate(bit.getRowBytes() * bit.getHeight());
        bit.copyPixelsToBuffer(bf);
        bf.rewind();
        return bf.array();
    }

    /**
     * Returns null for a zero-height bitmap or when a write throws.
     */
    public byte[] prepareImage(Bitmap bitmap) {
        BitmapData bmpData = prepareBitmapData(bitmap);

        if (bmpData != null) {
            try {

                ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
                imageBytes.write(PrinterCommands.SET_LINE_SPACING_24);
                // Each pass emits one band of 24 pixel rows. A height of 50 gives passes at 0, 24
                // and 48, and the last of these is mostly empty.
                for (int i = 0; i < bmpData.getHeight(); i += 24) {
                    // Bytes 27, 42, 33 are ESC * with mode 33, the 24-dot bit-image mode, followed
                    // by the column count.
                    imageBytes.write(27);
                    imageBytes.write(42);
                    imageBytes.write(33);
                    // The column count is sent as two bytes, low byte first: a width of 384 gives
                    // 128 and 1.
                    byte width_lsb = (byte) bmpData.getWidth();
                    byte width_msb = (byte) (bmpData.getWidth() >> 8);
                    imageBytes.write(width_lsb);
                    imageBytes.write(width_msb);
                    for (int j = 0; j < bmpData.getWidth(); j++) {
                        // Three bytes per column stack 24 vertical dots.
                        for (int k = 0; k < 3; k++) {
                            byte slice = 0;
                            for (int b = 0; b < 8; b++) {
                                // Because i is a multiple of 24, this equals i + 8k + b. At i =
                                // 24, k = 2 and b = 3 the row is 43.
                                int y = (((i / 8) + k) * 8) + b;
                                int iw = (y * bmpData.getWidth()) + j;
                                boolean v;
                                // BitSet.length() is one past the highest set bit, so rows below
                                // the image and trailing light pixels read as false.
                                if (iw < bmpData.getDots().length()) {
                                    v = bmpData.getDots().get(iw);
                                } else {
                                    v = false;
                                }
                                // The top pixel of each group of eight goes into the most
                                // significant bit.
                                slice |= ((byte) ((v ? 1 : 0) << (7 - b)));
                            }
                            imageBytes.write(slice);
                        }
                    }
                    // A line feed after each band advances the paper before the next band.
                    imageBytes.write('\n');
                }
                imageBytes.write(PrinterCommands.SET_LINE_SPACING_30);
                return imageBytes.toByteArray();
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the file's bytes unchanged. A missing file gives an empty array because
     * File.length() is 0. An IOException is swallowed, and the buffer is returned as far as it was
     * filled.
     */
    public byte[] prepareImageBowa(String file) {
        File path = new File(file);
        int fileSize = (int) path.length();
        byte[] buffer = new byte[fileSize];
        try {
            BufferedInputStream bin = new BufferedInputStream(new FileInputStream(path));

            bin.read(buffer, 0, fileSize);
            bin.close();
        } catch (IOException e) {
        }

        return buffer;
    }

    /**
     * Helper class represents a monochrome bitmap for printing.
     */
    static class BitmapData {
        /**
         * Row-major dot bits, set for dark pixels, at index y * width + x.
         */
        private BitSet dots;
        private int height;
        private int width;

        BitmapData(BitSet dots, int height, int width) {
            this.dots = dots;
            this.height = height;
            this.width = width;
        }

        public BitSet getDots() {
            return dots;
        }

        public void setDots(BitSet dots) {
            this.dots = dots;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first: "1f" gives 31. An odd length
     * throws StringIndexOutOfBoundsException on the last pair. A non-hex character counts as -1
     * and corrupts its byte.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
