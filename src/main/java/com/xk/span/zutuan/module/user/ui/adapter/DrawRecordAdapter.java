/*
 * Shows draw or exchange records as rows of content, score and time. Callers change the rows with
 * addData or clearData and must then call notifyDataSetChanged themselves, since neither method
 * does.
 */
package com.xk.span.zutuan.module.user.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xk.span.zutuan.R;

import java.util.ArrayList;
import java.util.List;

import model.DrawRecordOuterClass;

/**
 * Rows of draw (or exchange) records: content, score and time.
 */
public class DrawRecordAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Rows in display order; addData appends, so repeated calls keep the earlier rows.
     */
    private final List<DrawRecordOuterClass.DrawRecord> records = new ArrayList<>();

    public DrawRecordAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<DrawRecordOuterClass.DrawRecord> data) {
        records.addAll(data);
    }

    public void clearData() {
        records.clear();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a record after a clear and a new
        // add.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, and only its three texts are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_draw_record, parent, false);
        }
        DrawRecordOuterClass.DrawRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.text_record_content)).setText(record.getContent());
        ((TextView) convertView.findViewById(R.id.text_record_score)).setText(String.valueOf(record.getScore()));
        ((TextView) convertView.findViewById(R.id.text_record_time)).setText(record.getTime());
        return convertView;
    }
}
