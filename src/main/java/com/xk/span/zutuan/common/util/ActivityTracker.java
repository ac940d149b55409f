/*
 * Reads the clipboard once, when an activity constructs this object, and offers the first item's
 * trimmed text as a search. The text is checked against, then written to, the "appCopy" key of the
 * "appCopy" preferences file before a dialog shows it. The dialog's confirm button opens
 * SearchResultActivity with the text as the "key" extra.
 */
package com.xk.span.zutuan.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.module.search.ui.activity.SearchResultActivity;

/**
 * Offers clipboard text that the app did not copy itself (prefs "appCopy" keeps what it copied)
 * as a search; each text is offered once.
 */
public class ActivityTracker {

    public ActivityTracker(final Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // A missing clip, an empty clip, or a first item with no text ends here and stores
        // nothing.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        final String text = clip.getItemAt(0).getText().toString().trim();
        PrefsHelper prefs = new PrefsHelper(activity, "appCopy");
        // Whitespace-only text trims to empty and is skipped.
        if (TextUtils.isEmpty(text) || text.equals(prefs.getString("appCopy"))) {
            return;
        }
        // The text is stored before the dialog appears, so it counts as offered even if the user
        // cancels.
        prefs.putString("appCopy", text);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.clip_search_title)
                .setMessage(text)
                .setNegativeButton(R.string.clip_search_cancel, null)
                .setPositiveButton(R.string.clip_search_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, SearchResultActivity.class);
                        intent.putExtra("key", text);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
