/*
 * Shows a share screen for one product passed in through the intent. It builds share text from the
 * product's fields, fetches share settings to add a link and token line, and loads two sets of
 * images into a horizontal list the user can select from. onCreate runs the steps in a fixed
 * order: read the intent item (setting itemId and shareText), bind views and the adapter, then
 * start the share-info and image requests, whose callbacks need both. The async callbacks write
 * the fields taoToken, orderUrl and shareUrl and feed the adapter, and each one first checks
 * isFinishing. Clicks copy the current text to the clipboard, then share the selected images
 * through ShareDispatcher or copy them to external storage.
 */
package com.xk.span.zutuan.module.share.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.base.rx.observer.SimpleSubscriber;
import com.xk.span.zutuan.common.ui.share.ShareDispatcher;
import com.xk.span.zutuan.common.ui.util.ToastUtil;
import com.xk.span.zutuan.common.ui.widget.BaseRecyclerView;
import com.xk.span.zutuan.common.utils.FileUtils;
import com.xk.span.zutuan.common.utils.MediaScanner;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.UrlUtil;
import com.xk.span.zutuan.common.utils.ShareInfoLoader;
import com.xk.span.zutuan.common.utils.ShortLinkConverter;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.NetworkUtil;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.model.AlisearchData;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.model.ImageData;
import com.xk.span.zutuan.model.ItemPicData;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.model.TkSearchData;
import com.xk.span.zutuan.module.share.data.CacheManager;
import com.xk.span.zutuan.module.share.data.ShareConfigManager;
import com.xk.span.zutuan.module.share.ui.adapter.GoodsShareAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.AppShare;
import model.ItemPic;
import model.Pid;
import model.XsqgShare;

import okhttp3.Call;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The Activity is also the click listener for every button bound in initViews, and the adapter's
 * selection listener, which keeps the "selected count" label current.
 */
public class GoodsShareActivity extends AppCompatActivity implements View.OnClickListener, GoodsShareAdapter.ItemSelectListener {

    protected ImageView imageBack;
    protected TextView titleView;
    protected BaseRecyclerView recyclerView;
    protected TextView shareContentView;
    protected TextView copyTextView;
    protected TextView selectedNumView;
    protected LinearLayout weixinLayout;
    protected LinearLayout friendsLayout;
    protected LinearLayout qqLayout;
    protected LinearLayout qqZoneLayout;
    protected LinearLayout posterSaveLayout;

    /**
     * Created in initViews; shareToPlatform and the QZone branch of onClick pass the selected
     * local image paths to it.
     */
    ShareDispatcher shareDispatcher;

    private GoodsShareAdapter adapter;
    /**
     * Built while the Activity is constructed, so it is bound to the main looper; it is handed to
     * ShareConfigManager.requestAppShare.
     */
    private Handler handler = new Handler();
    private String orderUrl;
    private String shareUrl;
    private String shareText;
    /**
     * Starts as "" rather than null so the length() checks that build the share text work before,
     * or without, a token ever arriving.
     */
    private String taoToken = "";
    private Object item;
    /**
     * Filled only from saved preferences; loadShareInfo turns them into the int flags below.
     */
    private boolean showTkl;
    private boolean showLink;
    /**
     * 1 means the token line (or link line, for showUrlFlag) is added to the share text; any other
     * value leaves it out.
     */
    private int showTklFlag = 0;
    private int showUrlFlag = 0;
    /**
     * Stays 0 when the intent item is of none of the types readIntentItem recognises.
     */
    private long itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_goods_share);

        // Must run first: loadShareInfo and requestItemPics return at once on a null item and rely
        // on itemId and shareText.
        readIntentItem();
        // Must come before the two requests, because their callbacks write to shareContentView and
        // the adapter.
        initViews();
        loadShareInfo();
        requestItemPics();
    }

    /**
     * Loads the app's share settings, then the share images and optional token for the item, and
     * finally writes the full share text into shareContentView.
     */
    private void loadShareInfo() {
        if(item == null) {
            // item为空
            return;
        }
        // Holds the user's own choice of token and link display; an empty or missing "showTag"
        // means no choice was saved.
        final PrefsHelper prefs = new PrefsHelper(this, "linkAndtkl");
        ShareConfigManager.getInstance().requestAppShare(GoodsShareActivity.this, handler, 0, new ShareConfigManager.FinishCallback() {
            @Override
            public void finish(AppShare.AppShareModel appshare, List<AppShare.LinkInfo> links) {
                String baseTargetUrl = appshare.getTargetUrl();
                String targetUrl = UrlUtil.processUrl(GoodsShareActivity.this, baseTargetUrl);
                String showTag = prefs.getString("showTag");
                // No saved choice: the server's showTkl/showUrl values decide. A saved choice
                // instead maps true to 1 and false to 0, e.g. showTkl true and showLink false give
                // flags 1 and 0.
                if(showTag == null || showTag.isEmpty()) {
                    showTklFlag = appshare.getShowTkl();
                    showUrlFlag = appshare.getShowUrl();
                } else {
                    showTkl = prefs.getBoolean("showTkl");
                    showLink = prefs.getBoolean("showLink");
                    showTklFlag = showTkl ? 1 : 0;
                    showUrlFlag = showLink ? 1 : 0;
                }
                // This catch covers only exceptions thrown while replace and load run, for example
                // a null target URL; failures inside the later callbacks are not caught here.
                try {
                    // Every "{itemid}" placeholder is replaced with the numeric id, so with itemId
                    // 123 a target holding "{itemid}" ends up holding "123".
                    shareUrl = targetUrl.replace("{itemid}", itemId+"");
                    new ShareInfoLoader().load(GoodsShareActivity.this, (Serializable) item, showTklFlag, shareUrl, new ShareInfoLoader.Listener() {
                        @Override
                        public void onLoaded(final List<XsqgShare.XsqgShareModel> result, final String taoKouLing) {
                            // The view and field updates are posted to the main thread, whatever
                            // thread the loader calls back on.
                            GoodsShareActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // Runs on every load, whatever the flags are.
                                    cacheAndShowImages(result);
                                    if (showTklFlag == 1) {
                                        // 意味着展示淘口令
                                        taoToken = taoKouLing;
                                    }
                                    if (showUrlFlag == 1) {
                                        // 获取短链接orderUrl
                                        new ShortLinkConverter(GoodsShareActivity.this).convert(links, shareUrl, new ShortLinkConverter.Listener() {
                                            @Override
                                            public void onConverted(final String link) {
                                                if (isFinishing()) {
                                                    return;
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        orderUrl = link;
                                                        String linkLine = "\u4f18\u60e0\u4e0b\u5355\u5730\u5740: " + orderUrl;
                                                        String tkl = "\n\u6dd8\u53e3\u4ee4: " + taoToken;
                                                        // Text order is shareText, then the link line, then
                                                        // the token line only when a token arrived. The
                                                        // empty-string default means a disabled or missing
                                                        // token just drops that line.
                                                        if (taoToken.length() > 0) {
                                                            shareContentView.setText(shareText + linkLine + tkl);
                                                        } else {
                                                            shareContentView.setText(shareText + linkLine);
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    } // 不展示短链接
                                    else {
                                        // Without a link the token line, if there is one, follows
                                        // shareText directly. With neither, the box shows
                                        // shareText alone.
                                        String tkl = "\n\u6dd8\u53e3\u4ee4: " + taoToken;
                                        if (taoToken.length() > 0) {
                                            shareContentView.setText(shareText + tkl);
                                        } else {
                                            shareContentView.setText(shareText);
                                        }
                                    }
                                }
                            });

                        }
                    });
                } catch (Exception e) {
                    ToastUtil.show("\u5206\u4eab\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
        });
    }

    /**
     * Saves the loaded share models through CacheManager on an io thread, then adds the returned
     * path to the adapter on the main thread.
     */
    private void cacheAndShowImages(final List<XsqgShare.XsqgShareModel> result) {
        Observable.just(result)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<XsqgShare.XsqgShareModel>, String>() {
                    @Override
                    public String apply(List<XsqgShare.XsqgShareModel> list) throws Exception {
                        // The current time in milliseconds is passed as the save key, so calls
                        // made in different milliseconds use different keys.
                        return CacheManager.get("goodsShareCache").save(result, "" + System.currentTimeMillis());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    protected void onResult(String path) {
                        if (isFinishing()) {
                            return;
                        }
                        adapter.addCacheImage(path);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Two-step image fetch: a POST returns a URL plus query parameters, and loadItemImages then
     * GETs that URL for the image list.
     */
    private void requestItemPics() {
        if(item == null) {
            // item为空
            return;
        }
        // With no network nothing is sent and the user gets a toast; the share-info request in
        // loadShareInfo is not affected.
        if(! NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
            return;
        }
        // The same body is passed again to ResponseDecoder.decode below, so it is kept in a final
        // local.
        final byte[] requestBody = new ItemListRequest(this).buildItemPicRequest(itemId);
        HttpClient.post(this, requestBody, "http://app.shop.example/api/itempic", new ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                ToastUtil.show("\u83b7\u53d6\u5206\u4eab\u56fe\u7247\u5f02\u5e38");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (isFinishing()) {
                    return;
                }
                byte[] result = ResponseDecoder.decode(GoodsShareActivity.this, GoodsShareActivity.this, null, response, requestBody);
                // A null decode result means nothing usable came back, and the image list is left
                // as it is.
                if (result != null) {
                    ItemPic.ItemPicData data = ItemPic.ItemPicData.parseFrom(result);
                    Map<String, String> params = data.getParaMap();
                    String itemPicUrl = data.getUrl();
                    loadItemImages(itemPicUrl, params);
                }
            }
        });
    }

    /**
     * Sends a GET with each map entry as a query parameter. A null map sends the bare URL.
     */
    private void loadItemImages(String url, Map<String, String> params) {
        RequestParams itemPicRequest = new RequestParams(url);
        itemPicRequest.addHeader("Content-Type", "application/json");
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                itemPicRequest.addQueryStringParameter(param.getKey(), param.getValue());
            }
        }
        x.http().get(itemPicRequest, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (isFinishing()) {
                    return;
                }
                Gson gson = new Gson();
                try {
                    // The payload is parsed twice: the outer object's data field holds its own
                    // JSON, which is parsed again into ImageData.
                    ItemPicData itemPicData = gson.fromJson(result, ItemPicData.class);
                    // Any parse failure or missing field jumps to the catch, leaving the adapter's
                    // list unchanged and telling the user.
                    ImageData imageData = gson.fromJson(itemPicData.getData(), ImageData.class);
                    List<String> imageList = imageData.getItem().getImages();
                    // Adds to the images the adapter already holds (addImages), so cached share
                    // images from cacheAndShowImages and these remote ones sit in the same list.
                    adapter.addImages(imageList);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ToastUtil.show("\u83b7\u53d6\u5206\u4eab\u56fe\u7247\u5f02\u5e38");
                }
            }


            // Errors, cancellation and completion have empty handlers, so a failed GET leaves the
            // list as it was and shows no message.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Read before the switch so the copy step and the share calls below all use the text on
        // screen at click time.
        String shareTextString = shareContentView.getText().toString();
        // Every button except back copies non-empty text to the clipboard and saves it under
        // "appCopy" before doing its own action. copyTextView has no case below, so copying is all
        // it does.
        if (v.getId() != R.id.image_Back) {
            //获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (!TextUtils.isEmpty(shareTextString)) {
                cm.setText(shareTextString);
                new PrefsHelper(this, "appCopy").putString("appCopy", shareTextString);
                ToastUtil.show("\u6587\u6848\u590d\u5236\u6210\u529f");
            }
        }
        switch (v.getId()) {
            case R.id.share_weixin:
                shareToPlatform(Wechat.NAME, shareTextString);
                break;
            case R.id.share_friends:
                shareToPlatform(WechatMoments.NAME, shareTextString);
                break;
            case R.id.share_qq:
                shareToPlatform(QQ.NAME, shareTextString);
                break;
            case R.id.share_qq_zone:
                // QZone gets its own branch: exactly one selected image is shared, none or more
                // than one only shows a toast.
                ArrayList<String> list = adapter.getSelectedImages();
                if (list.size() == 0) {
                    ToastUtil.show("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u5f20\u56fe\u7247");
                } else if(list.size() == 1) {
                    shareDispatcher.shareImage(QZone.NAME, list.get(0));
                } else {
                    ToastUtil.show("QQ\u7a7a\u95f4\u6682\u4e0d\u652f\u6301\u591a\u56fe\u5206\u4eab");
                }
                break;
            case R.id.poster_save:
                ArrayList<String> posterImages = adapter.getSelectedImages();
                if (posterImages.size() == 0) {
                    ToastUtil.show("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u5f20\u56fe\u7247");
                }else {
                    savePosters(posterImages);
                }
                break;
            case R.id.image_Back:
                finish();
                break;
        }

    }

    /**
     * Copies the selected images into a fixed folder under external storage on an io thread, then
     * asks MediaScanner to index the copies.
     */
    private void savePosters(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // The folder is created on first use; later calls reuse it.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "meiguang/\u7f8e\u901b");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String savePath = dir.getAbsolutePath();

        Observable.just(list)
                .subscribeOn(Schedulers.io())
                .map(new Function<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(List<String> list) throws Exception {
                        List<String> savedPosters = new ArrayList<String>();
                        for (String path : list) {
                            File srcFile = new File(path);

                            // Each copy keeps its source file name, so two selected files with the
                            // same name map to the same destination path.
                            File destFile = new File(savePath + "/" + srcFile.getName());
                            boolean success = FileUtils.copyFile(srcFile, destFile);

                            // Failed copies are skipped, and only successful destination paths
                            // reach MediaScanner.
                            if (success) {
                                savedPosters.add(destFile.getAbsolutePath());
                            }
                        }
                        return savedPosters;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<String>>() {
                    @Override
                    protected void onResult(List<String> list) {
                        // If no copy succeeded, neither a scan nor a success toast happens.
                        if (list == null || list.isEmpty()) {
                            return;
                        }

                        MediaScanner.scan(list);
                        ToastUtil.show("\u4fdd\u5b58\u6210\u529f! \u4fdd\u5b58\u76ee\u5f55\u4e3a: " + savePath);
                    }
                });
    }

    /**
     * Picks a share mode from the number of selected images: zero only shows a toast, one goes to
     * shareImage with the path alone (no text), and two or more go to shareImages as file Uris
     * together with the text.
     */
    private void shareToPlatform(String platName, String shareTextString) {
        ArrayList<String> localImages = adapter.getSelectedImages();
        int count = localImages.size();
        if (count == 0) {
            // 没有选择图片，调用分享了

            ToastUtil.show("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u5f20\u56fe\u7247");
        } else if (count == 1) {
            // 分享一张图片
            String path = localImages.get(0);
            shareDispatcher.shareImage(platName, path);
        } else if (count > 1) {
            // 多图分享
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // shareImages takes Uris, so each local path is wrapped with Uri.fromFile in
                // selection order.
                Uri uri = Uri.fromFile(new File(localImages.get(i)));
                uris.add(uri);
            }
            shareDispatcher.shareImages(platName, uris, shareTextString);
        }
    }

    /**
     * Binds every view, routes all button clicks to onClick and sets up the adapter.
     * loadShareInfo, requestItemPics and onClick all need what is created here.
     */
    private void initViews() {
        imageBack = (ImageView) findViewById(R.id.image_Back);
        imageBack.setOnClickListener(GoodsShareActivity.this);

        titleView = (TextView) findViewById(R.id.text_title);
        recyclerView = (BaseRecyclerView) this.findViewById(R.id.recy_share_goods);
        shareContentView = (TextView) this.findViewById(R.id.text_share_content);
        copyTextView = (TextView) findViewById(R.id.text_copy_shareText); //分享文字
        selectedNumView = (TextView) findViewById(R.id.tv_selector_num); //已选择 *张
        weixinLayout = (LinearLayout) findViewById(R.id.share_weixin);
        friendsLayout = (LinearLayout) findViewById(R.id.share_friends);
        qqLayout = (LinearLayout) findViewById(R.id.share_qq);
        qqZoneLayout = (LinearLayout) findViewById(R.id.share_qq_zone);
        posterSaveLayout = (LinearLayout) findViewById(R.id.poster_save);

        posterSaveLayout.setOnClickListener(GoodsShareActivity.this);
        qqZoneLayout.setOnClickListener(GoodsShareActivity.this);
        qqLayout.setOnClickListener(GoodsShareActivity.this);
        friendsLayout.setOnClickListener(GoodsShareActivity.this);
        weixinLayout.setOnClickListener(GoodsShareActivity.this);
        copyTextView.setOnClickListener(GoodsShareActivity.this);


        titleView.setText("\u521b\u5efa\u5206\u4eab");

        shareDispatcher = new ShareDispatcher(this);
        adapter = new GoodsShareAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter calls onCountChanged through this listener whenever the selection changes.
        adapter.setItemSelectListener(this);
        // Images scroll horizontally, in normal (not reversed) order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     *  分享的时候复制的文案，除了原文案还有一些预设的文案
     */
    private void readIntentItem() {
        // Reads the item under key "T", the same key that start writes. Each supported model type
        // fills itemId and shareText; for any other type shareText stays null.
        item = getIntent().getSerializableExtra("T");
        if(item != null) {
            if (item instanceof Pid.ItemModel) {
                Pid.ItemModel itemModel = (Pid.ItemModel) item;
                itemId = itemModel.getItemId();
                // The price fields are divided by 100.0 after the coupon is taken off, so the
                // figures are in hundredths. For example, showPrice 2990 and quanAmount 500 give
                // 24.9.
                shareText = itemModel.getShowTitle() + " \u3010\u5238\u540e\u4ef7\u3011" + (itemModel.getShowPrice() - itemModel.getQuanAmount()) / 100.0 + "\u5143\n\u63a8\u8350\u7406\u7531:" + itemModel.getRecommend() + "\n";
            } else if(item instanceof GoodsSearchData.ResultBean.ItemsBean) {
                GoodsSearchData.ResultBean.ItemsBean itemsBean = (GoodsSearchData.ResultBean.ItemsBean) item;
                itemId = itemsBean.getItemid();
                shareText = itemsBean.getShowtitle() + " \u3010\u5238\u540e\u4ef7\u3011" + (itemsBean.getShowprice() - itemsBean.getQuanamount()) / 100.0 + "\u5143\n\u63a8\u8350\u7406\u7531:" + itemsBean.getRecommend() + "\n";
            } else if(item instanceof TbGoodsSearchData.ResultsBean) {
                TbGoodsSearchData.ResultsBean tbBean = (TbGoodsSearchData.ResultsBean) item;
                itemId = tbBean.getNum_iid();
                String couponInfo = tbBean.getCoupon_info();
                // Without coupon text nothing is subtracted.
                double quan = 0;
                if (!TextUtils.isEmpty(couponInfo)) {
                    couponInfo.substring(1, couponInfo.indexOf("\u5143"));
                    String quanText = couponInfo.substring(couponInfo.indexOf("\u51cf") + 1, couponInfo.lastIndexOf("\u5143"));

                    quan = Double.parseDouble(quanText);
                }
                // Final price minus the coupon amount, with two decimals: "39.90" and a coupon of
                // 10 give "29.90".
                String price = String.format("%.2f", Double.parseDouble(tbBean.getZk_final_price()) - quan);
                shareText = tbBean.getTitle() + " \u3010\u5238\u540e\u4ef7\u3011" + price + "\u5143\n\u63a8\u8350\u7406\u7531:" + tbBean.getItem_description()
                        +"\n";
            } else if(item instanceof TkSearchData.ResultsBean) {
                TkSearchData.ResultsBean tkBean = (TkSearchData.ResultsBean) item;
                itemId = tkBean.getNum_iid();
                // Shows the final price string with no coupon line and no recommendation text.
                shareText = tkBean.getTitle() + " \u3010\u6298\u6263\u4ef7\u3011"+ tkBean.getZk_final_price() + "\u5143\n";
            } else if(item instanceof AlisearchData.DataBean.PageListBean) {
                AlisearchData.DataBean.PageListBean pageBean = (AlisearchData.DataBean.PageListBean) item;
                itemId = pageBean.getAuctionId();
                // A zero coupon shows the plain final price. Otherwise the coupon is subtracted
                // and shown with one decimal, e.g. 25.0 and 5 give "20.0".
                if (pageBean.getCouponAmount() == 0)
                    shareText = pageBean.getTitle() + "\u3010\u6298\u6263\u4ef7\u3011" + pageBean.getZkPrice() + "\u5143\n";
                else {
                    String finalPrice = String.format("%.1f",pageBean.getZkPrice()-pageBean.getCouponAmount());
                    shareText = pageBean.getTitle() + "\u3010\u5238\u540e\u4ef7\u3011" + finalPrice + "\u5143\n" ;
                }
            }
        }
    }
    /**
     * Entry point: puts the item in the intent under "T", which readIntentItem reads back. Only
     * the types checked there produce share text.
     */
    public static <T extends Serializable>  void start (Context context, T item) {

        Intent intent = new Intent(context, GoodsShareActivity.class);
        intent.putExtra("T", item);
       context.startActivity(intent);
    }

    @Override
    public void onCountChanged(int count) {
        // Called by the adapter with the current number of selected images; the label is rebuilt
        // each time.
        selectedNumView.setText("\u5df2\u9009 " + count + " \u5f20");
    }
}
