/*
 * Closes an input stream quietly: a null stream is ignored and any IOException from close is
 * swallowed, so it fits in finally blocks.
 */
package com.rendalix.utils;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    public static void CloseQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }

        try {
            inputStream.close();
        } catch (IOException e) {
        }

    }
}
