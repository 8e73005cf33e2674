/*
 * Replaces PdfRenderer and its Page under Robolectric. The constructor reads the whole descriptor,
 * rejects input without a %PDF- header by throwing IOException, and counts page objects with a
 * regex. getPageCount returns that count, and openPage checks the index against it before building
 * a Page through Robolectric. Each Page holds no state and reports one fixed size, and its render
 * and close do nothing.
 */
package com.academy.keystone;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the device's PDF engine (PdfRenderer's native pdfium, which Robolectric does not carry):
 * reads the document from the descriptor, refuses what is not a PDF and counts its pages. Pages
 * are A4 and draw nothing. Use with @Config(shadows = {PdfEngine.class, PdfEngine.Page.class}).
 */
@Implements(PdfRenderer.class)
public class PdfEngine {
    /**
     * The \b keeps the page-tree node from counting. "/Type /Pages" does not match because "s"
     * follows "Page", while "/Type/Page>>" does match.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    @RealObject
    private PdfRenderer renderer;
    private int pages;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to one char, so binary streams decode without error and the
        // regex scans the raw bytes.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) throw new IOException("not a PDF");
        // Every match in the file counts. For example, three "/Type /Page" entries plus one "/Type
        // /Pages" give 3.
        for (Matcher page = PAGE.matcher(pdf); page.find(); ) pages++;
    }

    @Implementation
    protected int getPageCount() {
        return pages;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pages) throw new IllegalArgumentException("Invalid page index");
        // Builds the real Page class through its (PdfRenderer, int) constructor, which Robolectric
        // routes to Page.__constructor__ below.
        return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[]{PdfRenderer.class, int.class}, new Object[]{renderer, index});
    }

    @Implements(PdfRenderer.Page.class)
    public static class Page {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        /**
         * Leaves the destination bitmap untouched.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
