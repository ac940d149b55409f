package com.xk.span.zutuan.module.share.data;

import com.xk.span.zutuan.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects kept as files in a named folder of the app's cache.
 */
public class CacheManager {

    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
    }

    public static CacheManager get(String name) {
        return new CacheManager(new File(MainApplication.getContext().getCacheDir(), name));
    }

    /**
     * Writes object under key, replacing what was there, and returns the file's path.
     */
    public String save(Object object, String key) throws IOException {
        dir.mkdirs();
        File file = new File(dir, key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
        return file.getAbsolutePath();
    }

    /**
     * The object that save wrote to path.
     */
    public static Object read(String path) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        }
    }
}
