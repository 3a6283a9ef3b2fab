/*
 * Stand-in for the Sunmi printer SDK's V1Printer (com.sunmi.impl), for tests and tries here. There
 * is no printer: every command the app sends is recorded in SENT, one entry each, in the order the
 * paper would get them: "text:…", "size:24.0", "align:1", "qr:10/3:…" (module size / error level :
 * data), "bitmap:384x120", "feed:3", "raw:1b4501", "selfcheck". Between beginTransaction and
 * commitTransaction commands are held and recorded on commit; cancelTransaction drops what is held.
 */
package com.sunmi.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.sunmi.controller.ICallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V1Printer {

    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private ICallback callback;
    private List<String> transaction;

    /** Connects to the printer of this device; the stand-in needs nothing from the context. */
    public V1Printer(Context context) {
    }

    /** The printed text, line feeds included, in the order it was printed. */
    public static String getPrintedText() {
        StringBuilder sb = new StringBuilder();
        synchronized (SENT) {
            for (String entry : SENT) {
                if (entry.startsWith("text:")) {
                    sb.append(entry.substring(5));
                } else if (entry.startsWith("feed:")) {
                    for (int i = Integer.parseInt(entry.substring(5)); i > 0; i--) {
                        sb.append('\n');
                    }
                }
            }
        }
        return sb.toString();
    }

    private synchronized void send(String entry) {
        if (transaction != null) {
            transaction.add(entry);
        } else {
            SENT.add(entry);
        }
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public synchronized void beginTransaction() {
        transaction = new ArrayList<>();
    }

    public synchronized void commitTransaction() {
        if (transaction != null) {
            SENT.addAll(transaction);
            transaction.clear();
        }
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    public synchronized void cancelTransaction() {
        transaction = null;
    }

    public void setFontSize(float size) {
        send("size:" + size);
    }

    public void setAlignment(int alignment) {
        send("align:" + alignment);
    }

    public void printText(String text) {
        send("text:" + text);
    }

    public void printBitmap(Bitmap bitmap) {
        send("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    public void printQRCode(String data, int moduleSize, int errorLevel) {
        send("qr:" + moduleSize + "/" + errorLevel + ":" + data);
    }

    public void lineWrap(int lines) {
        send("feed:" + lines);
    }

    public void sendRAWData(byte[] data) {
        StringBuilder sb = new StringBuilder("raw:");
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        send(sb.toString());
    }

    public void printerSelfChecking() {
        send("selfcheck");
    }
}
