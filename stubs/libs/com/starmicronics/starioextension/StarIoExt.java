/*
 * Stand-in for StarIO Extension's StarIoExt (com.starmicronics.starioextension), for tests and
 * tries here. Its builder writes Star printer commands: ESC @ to start, a bitmap as raster lines
 * (ESC * r A, then "b n1 n2" and the row bytes, 1 bit a dot, dark pixels set, then ESC * r B), and
 * ESC d 3 for a partial cut after feeding the paper.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class StarIoExt {

    public enum Emulation {
        StarGraphic
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new GraphicBuilder();
    }

    private static class GraphicBuilder implements ICommandBuilder {
        private final ByteArrayOutputStream commands = new ByteArrayOutputStream();
        private boolean open;

        private void checkOpen() {
            if (!open) {
                throw new IllegalStateException("beginDocument was not called");
            }
        }

        @Override
        public void beginDocument() {
            commands.reset();
            commands.write(0x1B);
            commands.write('@');
            open = true;
        }

        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion) {
            checkOpen();
            int width = bitmap.getWidth();
            int rowBytes = (width + 7) / 8;
            commands.write(0x1B);
            commands.write('*');
            commands.write('r');
            commands.write('A');
            for (int y = 0; y < bitmap.getHeight(); y++) {
                byte[] row = new byte[rowBytes];
                int error = 0;
                for (int x = 0; x < width; x++) {
                    int pixel = bitmap.getPixel(x, y);
                    // Transparent counts as white paper.
                    int grey = Color.alpha(pixel) < 128 ? 255
                            : (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    int value = diffusion ? grey + error : grey;
                    boolean dark = value < 128;
                    if (dark) {
                        row[x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                    // The rounding error goes on to the next dot of the row.
                    error = diffusion ? value - (dark ? 0 : 255) : 0;
                }
                commands.write('b');
                commands.write(rowBytes & 0xFF);
                commands.write((rowBytes >> 8) & 0xFF);
                commands.write(row, 0, row.length);
            }
            commands.write(0x1B);
            commands.write('*');
            commands.write('r');
            commands.write('B');
        }

        @Override
        public void appendCutPaper(CutPaperAction action) {
            checkOpen();
            commands.write(0x1B);
            commands.write('d');
            commands.write(3);
        }

        @Override
        public void endDocument() {
            checkOpen();
            open = false;
        }

        @Override
        public byte[] getCommands() {
            return commands.toByteArray();
        }
    }
}
