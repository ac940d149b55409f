package com.xk.span.zutuan.common.ui.dialog;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.util.PrefsHelper;

/**
 * The app's notices: the start notice, the play notice, the score notices and the exchange code's
 * copy dialog.
 */
public class NoticeDialog {

    private final Context context;

    public NoticeDialog(Context context) {
        this.context = context;
    }

    /**
     * The start notice (the app config's noticeContent). Its cancel stores the time in prefs
     * "interval" under "cancelTime", which MainActivity reads to keep the notice away for 30 minutes.
     */
    public void showNotice() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.notice_title)
                .setMessage(new AppConfig(context).noticeContent)
                .setNegativeButton(R.string.notice_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PrefsHelper(context, "interval").put("cancelTime", System.currentTimeMillis());
                    }
                })
                .show();
    }

    /**
     * The play notice.
     */
    public void showNotice(String title, String content) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.notice_ok, null)
                .show();
    }

    /**
     * type "min": the score is below minScore, the least that can be exchanged; any other type
     * (JifenActivity's "myRecord"): the points rules.
     */
    public static void showScoreNotice(String type, int minScore, Context context) {
        int messageId = "min".equals(type) ? R.string.score_notice_min : R.string.score_notice_rules;
        new AlertDialog.Builder(context)
                .setTitle(R.string.score_notice_title)
                .setMessage(context.getString(messageId, minScore))
                .setPositiveButton(R.string.notice_ok, null)
                .show();
    }

    /**
     * Shows content with a button labelled copyText that copies code to the clipboard.
     */
    public static void showCopyDialog(String copyText, final Context context, final String code, String content) {
        new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(copyText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
                        Toast.makeText(context, R.string.notice_copied, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
