/*
 * Shows the first page of the user's exchange records in a list, with an empty view while there
 * are none. onCreate sets up the title, the back button and the adapter, then calls loadRecords.
 * loadRecords posts a request for page 1. Once the answer decodes, it parses the records on the
 * network thread and appends them on the main thread.
 */
package com.xk.span.zutuan.module.user.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.module.user.ui.adapter.DrawRecordAdapter;

import java.io.IOException;
import java.util.List;

import model.DrawRecordOuterClass;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The user's exchange records (the first page, newest first): code, score spent and time.
 */
public class ExchangeListActivity extends AppCompatActivity {

    private DrawRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_list);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.exchange_list_title);
        findViewById(R.id.image_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list_exchange);
        // The empty text shows while the adapter has no rows: before the answer arrives and
        // whenever decoding yields nothing.
        list.setEmptyView(findViewById(R.id.text_empty));
        adapter = new DrawRecordAdapter(this);
        list.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        // Only page 1 is requested; this screen never asks for a later page.
        final byte[] request = new ItemListRequest(this).buildDrawRecordRequest(1);
        HttpClient.post(this, request, "http://app.host.example/api/exchangerecord", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // A null result leaves the list as it is. No refresh layout is passed because this
                // screen has none.
                byte[] bytes = ResponseDecoder.decode(ExchangeListActivity.this, ExchangeListActivity.this, null, response, request);
                if (bytes != null) {
                    final List<DrawRecordOuterClass.DrawRecord> records = DrawRecordOuterClass.DrawRecordData.parseFrom(bytes).getDrawRecordList();
                    // The adapter's list is changed only on the main thread, together with the
                    // notify that redraws the rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addData(records);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }
}
