package com.obritra.livetexture.client;

import java.io.File;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/** The system's open-file dialog, through the LWJGL that the game bundles. */
public final class FilePicker {
    private FilePicker() {}

    /** Blocks until a PNG is chosen; null when the dialog is cancelled. */
    public static File choosePng() {
        // The filter string is allocated on this stack frame and freed when the block closes,
        // after the dialog has returned.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            // flip() limits the buffer to the one pattern written, so the dialog reads exactly one
            // filter.
            filters.put(stack.UTF8("*.png")).flip();
            String path = TinyFileDialogs.tinyfd_openFileDialog("Choose a PNG", null, filters, "PNG images", false);
            return path == null ? null : new File(path);
        }
    }
}
