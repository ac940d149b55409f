package com.xk.span.zutuan.common.utils;

import android.media.MediaScannerConnection;

import com.xk.span.zutuan.MainApplication;

import java.util.List;

public class MediaScanner {

    /**
     * Asks the media scanner to add the files to the gallery.
     */
    public static void scan(List<String> paths) {
        MediaScannerConnection.scanFile(MainApplication.getContext(), paths.toArray(new String[0]), null, null);
    }
}
