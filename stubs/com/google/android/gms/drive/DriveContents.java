// Stand-in for the Drive Android API's DriveContents: streams over one local file.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;
    private InputStream in;
    private OutputStream out;

    DriveContents(File file) {
        this.file = file;
    }

    public InputStream getInputStream() {
        try {
            if (in == null) in = new FileInputStream(file);
            return in;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        try {
            if (out == null) out = new FileOutputStream(file);
            return out;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        try {
            if (in != null) in.close();
            if (out != null) out.close();
        } catch (Exception ignored) {
        }
        in = null;
        out = null;
    }
}
