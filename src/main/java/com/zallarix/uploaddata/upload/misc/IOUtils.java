package com.zallarix.uploaddata.upload.misc;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Null is ignored and a failing close is swallowed.
     */
    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }
}
