/*
 * Copies one file to another in 8192-byte chunks; try-with-resources closes both streams, even
 * when a step fails.
 */
package com.xk.span.zutuan.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies src to dest, replacing dest; false if the copy failed.
     */
    public static boolean copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Any IOException answers false, whether src is missing, dest cannot be opened, or
            // reading or writing fails. A failure partway through leaves dest partly written.
            return false;
        }
    }
}
