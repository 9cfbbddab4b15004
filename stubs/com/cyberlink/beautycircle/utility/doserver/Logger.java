// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a log file in the app's files folder that keeps a few rotated generations.
package com.cyberlink.beautycircle.utility.doserver;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public final class Logger implements LogWriter {
    private static final long MAX_FILE_BYTES = 512 * 1024;
    private final File folder;
    private final int generations;

    private Logger(File folder, int generations) {
        this.folder = folder;
        this.generations = Math.max(1, generations);
    }

    /** A writer to files/logs/app.log, keeping up to generations files. */
    public static LogWriter create(Context context, int generations) {
        return new Logger(new File(context.getFilesDir(), "logs"), generations);
    }

    @Override
    public synchronized void write(String tag, String message) {
        folder.mkdirs();
        File current = new File(folder, "app.log");
        if (current.length() > MAX_FILE_BYTES) {
            rotate();
        }
        try (Writer writer = new FileWriter(current, true)) {
            writer.write(System.currentTimeMillis() + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            // Logging must never break the app.
        }
    }

    private void rotate() {
        new File(folder, "app.log." + (generations - 1)).delete();
        for (int i = generations - 2; i >= 0; i--) {
            File from = new File(folder, i == 0 ? "app.log" : "app.log." + i);
            from.renameTo(new File(folder, "app.log." + (i + 1)));
        }
    }
}
