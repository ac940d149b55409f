/*
 * Reads a search keyword and opens SearchResultActivity with it. Both buttons share one click
 * handler, which adds the "api" tag only for the shop-side button.
 */
package com.xk.span.zutuan.module.search.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.module.search.ui.activity.SearchResultActivity;

/**
 * The search tab (MainActivity hands it the "pidData" argument): a keyword box whose two buttons
 * open SearchResultActivity on the app's results or, with the tag "api", on the shop side's.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

    private EditText keywordEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_search, container, false);
        keywordEdit = (EditText) view.findViewById(R.id.edit_search_key);
        view.findViewById(R.id.text_search_app).setOnClickListener(this);
        view.findViewById(R.id.text_search_api).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are trimmed first, so a keyword made only of spaces counts as empty
        // and shows the toast instead of starting a search.
        String keyword = keywordEdit.getText().toString().trim();
        if (keyword.isEmpty()) {
            Toast.makeText(getActivity(), "请输入商品名称", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        // Without the "tag" extra the intent carries only the keyword, which is what the
        // app-results button sends.
        intent.putExtra("key", keyword);
        if (v.getId() == R.id.text_search_api) {
            intent.putExtra("tag", "api");
        }
        startActivity(intent);
    }
}
