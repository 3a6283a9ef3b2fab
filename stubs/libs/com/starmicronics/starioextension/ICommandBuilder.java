/*
 * Stand-in for StarIO Extension's ICommandBuilder (com.starmicronics.starioextension), for tests
 * and tries here: collects one print job between beginDocument and endDocument.
 */
package com.starmicronics.starioextension;

import android.graphics.Bitmap;

public interface ICommandBuilder {

    enum CutPaperAction {
        PartialCutWithFeed
    }

    void beginDocument();

    /** Prints the bitmap in black and white; diffusion spreads the grey into dots. */
    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void appendCutPaper(CutPaperAction action);

    void endDocument();

    byte[] getCommands();
}
