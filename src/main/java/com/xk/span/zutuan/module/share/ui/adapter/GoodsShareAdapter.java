/*
 * Shows one item's pictures in a list where a click toggles a picture's selection, and keeps a
 * local copy of each picture so the selected ones can be handed on as files. addImages and
 * addCacheImage add urls not yet listed and start a background download of each into a folder of
 * the external cache. fileOf maps a url to its file name, so the download and getSelectedImages
 * agree on where a picture lives. Selection is kept as list positions, and the listener hears the
 * new count after each toggle.
 */
package com.xk.span.zutuan.module.share.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.module.share.data.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.XsqgShare;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The pictures of one item in a row; a click selects or unselects a picture. Each picture is
 * saved to a file when it is added, so the selected ones can be handed on as local files.
 */
public class GoodsShareAdapter extends RecyclerView.Adapter<GoodsShareAdapter.PicHolder> {

    /**
     * Told the number of selected pictures after each click.
     */
    public interface ItemSelectListener {
        void onCountChanged(int count);
    }

    /**
     * One client shared by every adapter instance, used only for the picture downloads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final File dir;
    /**
     * Urls in display order, where each index is its adapter position; entries are only ever
     * added.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * Holds positions, not urls: position i stands for urls.get(i).
     */
    private final Set<Integer> selected = new HashSet<>();
    private ItemSelectListener listener;

    public GoodsShareAdapter(Context context) {
        this.context = context;
        // The folder is only named here; addImages creates it before any download.
        dir = new File(context.getExternalCacheDir(), "sharePics");
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the pictures not listed yet.
     */
    public void addImages(List<String> images) {
        dir.mkdirs();
        for (String url : images) {
            // contains scans the whole list, which also skips repeats inside the same images list.
            if (urls.contains(url)) {
                continue;
            }
            urls.add(url);
            download(url);
        }
    }

    /**
     * Adds the pictures of the share models that CacheManager saved at path.
     */
    @SuppressWarnings("unchecked")
    public void addCacheImage(String path) {
        List<XsqgShare.XsqgShareModel> models;
        try {
            // The file holds a list of share models as written by CacheManager.save. If it cannot
            // be read or a class is missing, nothing is added.
            models = (List<XsqgShare.XsqgShareModel>) CacheManager.read(path);
        } catch (IOException | ClassNotFoundException e) {
            return;
        }
        List<String> pics = new ArrayList<>();
        for (XsqgShare.XsqgShareModel model : models) {
            pics.add(model.getPic());
        }
        addImages(pics);
    }

    /**
     * The files of the selected pictures, in list order.
     */
    public ArrayList<String> getSelectedImages() {
        ArrayList<String> files = new ArrayList<>();
        // Walking urls rather than the set keeps the files in list order. Example: a selection of
        // {2, 0} gives the files for urls 0 and 2, in that order.
        for (int i = 0; i < urls.size(); i++) {
            if (selected.contains(i)) {
                files.add(fileOf(urls.get(i)).getAbsolutePath());
            }
        }
        return files;
    }

    private File fileOf(String url) {
        // The name is the url's hash code in hex plus ".jpg"; for example, a hash of 255 gives
        // "ff.jpg".
        return new File(dir, Integer.toHexString(url.hashCode()) + ".jpg");
    }

    private void download(String url) {
        final File file = fileOf(url);
        // The request goes to HttpClient.address(url), the same address onBindViewHolder displays
        // the picture from.
        CLIENT.newCall(new Request.Builder().url(HttpClient.address(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An unsuccessful answer is closed and writes no file.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // Writing to a ".part" file and renaming it at the end means the final name only
                // appears once a download is complete.
                File part = new File(file.getPath() + ".part");
                try (OutputStream out = new FileOutputStream(part)) {
                    out.write(response.body().bytes());
                }
                part.renameTo(file);
            }
        });
    }

    @Override
    public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_share, parent, false));
    }

    @Override
    public void onBindViewHolder(final PicHolder holder, final int position) {
        // Glide loads and center-crops the picture straight from the network, separately from the
        // download.
        Glide.with(context).load(HttpClient.address(urls.get(position)).toString()).centerCrop().into(holder.picView);
        holder.checkView.setSelected(selected.contains(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is boxed, so this removes the value rather than an index. remove
                // returns false when the position was not selected, and the same click then adds
                // it instead.
                if (!selected.remove(position)) {
                    selected.add(position);
                }
                // The check view is updated directly rather than through a notify, so the picture
                // is not loaded again.
                holder.checkView.setSelected(selected.contains(position));
                if (listener != null) {
                    listener.onCountChanged(selected.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        final ImageView picView;
        final View checkView;

        PicHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.image_share_pic);
            checkView = itemView.findViewById(R.id.view_share_check);
        }
    }
}
