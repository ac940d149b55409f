/*
 * Shows a titled, tabbed pager with one PdLiveFragment per category name, all built from the same
 * intent extras. Each fragment receives its category position plus the filter, sort value and
 * outId. The fl_index extra picks the starting page, and the back button finishes the activity.
 */
package com.xk.span.zutuan.module.main.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.activity.BaseActivity;
import com.xk.span.zutuan.common.ui.adapter.BaseChildAdapter;
import com.xk.span.zutuan.module.main.ui.fragment.PdLiveFragment;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

/**
 * 直播界面
 */
public class PdLiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Array order sets each fragment's index, so reordering these names changes which index each
     * tab passes to its fragment.
     */
    private String[] categoryNames = new String[]{"全部", "服装", "居家", "美食", "母婴", "化妆品",
            "鞋包配饰", "数码家电", "文体车品"};

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected TextView titleText;
    protected AutoLinearLayout backButton;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // intentionally does not call super
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_palive);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.frag_tab);
        viewPager = (ViewPager) findViewById(R.id.frag_vp);
        titleText = (TextView) findViewById(R.id.text_pdlive_title);
        backButton = (AutoLinearLayout) findViewById(R.id.image_leftBack);
        backButton.setOnClickListener(this);
        BaseChildAdapter adapter = new BaseChildAdapter(getSupportFragmentManager());
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> tabTitle = new ArrayList<>();

        // Missing int extras default to 0, so without fl_index the first tab opens.
        int outId = getIntent().getIntExtra("outId", 0);
        String title = getIntent().getStringExtra("title");
        int filter = getIntent().getIntExtra("filter", 0);
        int flIndex = getIntent().getIntExtra("fl_index", 0);
        String paixu = getIntent().getStringExtra("paixu");
        titleText.setText(title);
        for (int i = 0; i < categoryNames.length; i++) {
            tabTitle.add(categoryNames[i]);
            fragments.add(PdLiveFragment.newInstance(filter,i, paixu, outId));
        }

        adapter.setFragments(fragments);
        adapter.setTitles(tabTitle);
        viewPager.setAdapter(adapter);
        // Builds the tabs from the adapter, so the adapter must be attached first.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(flIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_leftBack:
                finish();
                break;
        }
    }


}
