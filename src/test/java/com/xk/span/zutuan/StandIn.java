package com.xk.span.zutuan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.common.util.http.HttpClient;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.StandInServer;

/** Starts the stand-in server for a test class and waits for the screens to take its answers. */
public final class StandIn {

    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(0);
        System.setProperty(HttpClient.SERVER, "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Starts the server on a copy of the data file that edit has changed. */
    @SuppressWarnings("unchecked")
    public static StandInServer start(Consumer<Map<String, Object>> edit) throws IOException {
        Gson gson = new Gson();
        Map<String, Object> data = gson.fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/standin/data.json")), UTF_8), Map.class);
        edit.accept(data);
        File file = File.createTempFile("standin", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), gson.toJson(data).getBytes(UTF_8));
        System.setProperty("standin.data", file.getPath());
        try {
            return start();
        } finally {
            System.clearProperty("standin.data");
        }
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> items(Map<String, Object> data) {
        return (List<Map<String, Object>>) data.get("items");
    }

    /** The title of the goods row at position, "" while it is not laid out. */
    public static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder instanceof GoodsViewHolder ? ((GoodsViewHolder) holder).titleText.getText().toString() : "";
    }

    /**
     * Swipes the list to its end as a fling does, once the last load's footer has gone (the
     * refresh layout takes more only 300 ms after a load ends): it scrolls there and comes to rest.
     */
    public static void flingToEnd(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Runs the main looper, moving its clock on, until the condition holds (at most 5 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
