/*
 * Shows up to two contacts passed as intent extras. start builds the intent, and onCreate binds
 * each extra to its TextView. onClick either closes the screen from the back image or copies the
 * tapped contact to the clipboard, stores it in preferences and shows a toast.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.activity.BaseActivity;
import com.xk.span.zutuan.common.ui.util.ToastUtil;
import com.xk.span.zutuan.common.util.PrefsHelper;

/**
 * The two customer service contacts; a tap on one copies it.
 */
public class CustomServiceActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context, String primaryContact, String secondaryContact) {
        Intent intent = new Intent(context, CustomServiceActivity.class);
        // These keys must match the getStringExtra calls in onCreate; a missing extra arrives as
        // null and its view is hidden.
        intent.putExtra("primary", primaryContact);
        intent.putExtra("secondary", secondaryContact);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_service);
        bind(R.id.text_service_primary, getIntent().getStringExtra("primary"));
        bind(R.id.text_service_secondary, getIntent().getStringExtra("secondary"));
        findViewById(R.id.image_leftBack).setOnClickListener(this);
    }

    private void bind(int id, String contact) {
        TextView text = (TextView) findViewById(id);
        text.setText(contact);
        // A null or empty contact hides its row; for example, a null secondary leaves only the
        // primary shown.
        text.setVisibility(contact == null || contact.isEmpty() ? View.GONE : View.VISIBLE);
        text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_leftBack) {
            finish();
            return;
        }
        // Every view other than the back image that reaches here is one of the two contact
        // TextViews, so the cast holds only while they are the only other views with this
        // listener.
        String contact = ((TextView) v).getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("contact", contact));
        new PrefsHelper(this, "appCopy").putString("appCopy", contact);
        ToastUtil.show(getString(R.string.service_copied, contact));
    }
}
