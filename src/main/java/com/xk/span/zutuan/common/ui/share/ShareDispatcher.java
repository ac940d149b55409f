/*
 * For one image file it builds an ACTION_SEND intent, and for several image URIs plus text an
 * ACTION_SEND_MULTIPLE intent. start points the intent at the fixed activity that componentOf
 * picks for the ShareSDK platform name, then launches it. When no activity can take the intent, a
 * toast is shown and the exception does not propagate.
 */
package com.xk.span.zutuan.common.ui.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.xk.span.zutuan.common.ui.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Hands pictures to a platform's app through Android's share intents; the platform is named as
 * ShareSDK names it.
 */
public class ShareDispatcher {

    private final Activity activity;

    public ShareDispatcher(Activity activity) {
        this.activity = activity;
    }

    public void shareImage(String platform, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        start(platform, intent);
    }

    public void shareImages(String platform, ArrayList<Uri> uris, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(platform, intent);
    }

    private void start(String platform, Intent intent) {
        // For a platform name componentOf does not know, the component is null and the intent is
        // resolved by its action and type alone.
        intent.setComponent(componentOf(platform));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when startActivity finds no matching activity, for example when the chosen app
            // is not installed.
            ToastUtil.show("\u672a\u5b89\u88c5\u8be5\u5e94\u7528");
        }
    }

    private static ComponentName componentOf(String platform) {
        if (Wechat.NAME.equals(platform)) {
            return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        } else if (WechatMoments.NAME.equals(platform)) {
            return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else if (QQ.NAME.equals(platform)) {
            return new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        } else if (QZone.NAME.equals(platform)) {
            return new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        }
        return null;
    }
}
