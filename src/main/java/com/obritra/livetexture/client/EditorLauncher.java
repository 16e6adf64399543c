package com.obritra.livetexture.client;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Opens a PNG in an image editor so it can be painted on. Uses the {@code editorCommand} set in
 * the config, or falls back to Paint on Windows / the system's default image app elsewhere.
 */
public final class EditorLauncher {
    private EditorLauncher() {}

    /** Opens {@code file} and returns a friendly name for what opened it. */
    public static String open(Path file) throws IOException {
        // A configured command is run as a single executable name with the file as its only
        // argument, so it can't carry its own flags.
        String configured = Config.get().editorCommand;
        if (configured != null && !configured.isBlank()) {
            launch(file, configured);
            return configured;
        }
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            try {
                launch(file, "mspaint.exe");
                return "Paint";
            } catch (IOException e) {
                // The empty string fills start's window-title slot, so the path that launch
                // appends is read as the file to open.
                launch(file, "cmd", "/c", "start", "");
                return "your default image app";
            }
        }
        // Any platform other than Windows or macOS is assumed to provide xdg-open, and a failure
        // there reaches the caller as an IOException.
        launch(file, os.contains("mac") ? "open" : "xdg-open");
        return "your default image app";
    }

    /** Runs the command with the file appended as the last argument. */
    private static void launch(Path file, String... command) throws IOException {
        // Example: {"cmd","/c","start",""} becomes a five-element array whose last slot is the
        // absolute path.
        String[] full = new String[command.length + 1];
        System.arraycopy(command, 0, full, 0, command.length);
        full[command.length] = file.toAbsolutePath().toString();
        // The process is started and left running, so open returns without waiting for the editor
        // to close; its output is discarded and its input closed, so no pipe is left to fill up.
        new ProcessBuilder(full).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start().getOutputStream().close();
    }
}
