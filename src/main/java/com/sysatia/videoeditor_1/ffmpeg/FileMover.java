/*
 * Streams the given input into the destination path in 8 KB chunks, making any missing parent
 * folders first. moveIt closes both streams whether the copy succeeds or throws, so a second
 * moveIt on the same object would read from an already closed stream.
 */
package com.sysatia.videoeditor_1.ffmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream (an asset) whole to a file, making the file's folders first.
 */
public class FileMover {
    private InputStream inputStream;
    private String destination;

    public FileMover(InputStream inputStream, String destination) {
        this.inputStream = inputStream;
        this.destination = destination;
    }

    public void moveIt() throws IOException {
        File destFile = new File(destination);
        File parent = destFile.getParentFile();
        // getParentFile is null for a bare file name, which has no folder to make.
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(destFile);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // The last chunk is usually shorter than the buffer, so only the count just read is
            // written.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            out.close();
            inputStream.close();
        }
    }
}
