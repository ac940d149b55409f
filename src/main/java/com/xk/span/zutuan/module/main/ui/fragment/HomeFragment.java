/*
 * Builds the home page's first tab from a BaoInfo that the host passes as bytes. onCreateView
 * parses it, builds banner pages and entry buttons that both go through open, and loads page 1 of
 * the rush-sale list kind into a pager with three items per page. A broadcast receiver, registered
 * from onCreate to onDestroy, turns the filter drawer's choice into a PdLiveActivity launch. The
 * server time from the rush-sale answer is kept in dateTime and passed on when a row or the more
 * link switches MainActivity to the rush-sale tab.
 */
package com.xk.span.zutuan.module.main.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.widget.loopviewpager.LooperPagerAdapter;
import com.xk.span.zutuan.common.ui.widget.loopviewpager.LooperViewPager;
import com.xk.span.zutuan.common.util.ResponseCallback;
import com.xk.span.zutuan.common.util.http.HttpClient;
import com.xk.span.zutuan.common.util.http.ResponseDecoder;
import com.xk.span.zutuan.common.util.request.ItemListRequest;
import com.xk.span.zutuan.module.category.CategoryActivity;
import com.xk.span.zutuan.module.main.ui.activity.MainActivity;
import com.xk.span.zutuan.module.main.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.module.main.ui.activity.StarShopActivity;
import com.xk.span.zutuan.module.main.ui.activity.ThemeActivity;
import com.xk.span.zutuan.module.main.ui.adapter.SaleItemAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Pid;
import model.ShopInfor;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The home page's first tab: the config's banner looping by itself, its entries, and the 爆款
 * section in pages of three; it also opens the channel list that the filter drawer asks for.
 */
public class HomeFragment extends Fragment {

    /**
     * The number of items per pager page, which is also the number of grid columns on each page.
     */
    static final int BK_PAGE_SIZE = 3;
    /** The filter drawer's types, at the item types the server filters by (from 1). */
    static final List<String> TYPES = Arrays.asList("9.9包邮", "抢购", "划算", "品牌");

    private LooperViewPager bannerPager;
    private ViewPager bkPager;
    /**
     * The server time from the rush-sale answer; it stays empty until that answer arrives, so a
     * tap on more before then passes an empty time.
     */
    private String dateTime = "";

    /**
     * Forwards the filter drawer's chosen type, category index and order to PdLiveActivity.
     */
    private final BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("leixing");
            Intent channel = new Intent(context, PdLiveActivity.class);
            channel.putExtra("title", type);
            // fl_index falls back to 0 when the broadcast lacks it.
            channel.putExtra("fl_index", intent.getIntExtra("fl_index", 0));
            // The type's place in TYPES plus one gives the filter. For example, "抢购" at index 1
            // becomes 2, and a type not in the list becomes 0.
            channel.putExtra("filter", TYPES.indexOf(type) + 1);
            // paixu passes through as text and is null when the broadcast has none.
            channel.putExtra("paixu", intent.getStringExtra("paixu"));
            startActivity(channel);
        }
    };

    /**
     * The BaoInfo travels as bytes in the arguments, so it survives fragment recreation and is
     * parsed back in onCreateView.
     */
    public static HomeFragment newInstance(Pid.BaoInfo baoInfo) {
        Bundle args = new Bundle();
        args.putByteArray("baoInfo", baoInfo.toByteArray());
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity, so it must be unregistered in onDestroy on the same
        // activity; broadcasts arrive only while the fragment exists.
        getActivity().registerReceiver(filterReceiver, new IntentFilter("com.xk.filter"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(filterReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, container, false);
        Pid.BaoInfo baoInfo;
        try {
            baoInfo = Pid.BaoInfo.parseFrom(getArguments().getByteArray("baoInfo"));
        } catch (IOException e) {
            // An unparsable argument falls back to the empty default, which gives no banners and
            // no entries instead of a crash.
            baoInfo = Pid.BaoInfo.getDefaultInstance();
        }
        bannerPager = (LooperViewPager) view.findViewById(R.id.banner_pager);
        List<View> banners = new ArrayList<>();
        for (Pid.BaoInfo.Entry banner : baoInfo.getBannerList()) {
            View page = bannerView(inflater, banner);
            page.setTag(bannerView(inflater, banner));
            banners.add(page);
        }
        bannerPager.setAdapter(new LooperPagerAdapter(banners));
        // Auto-scroll starts at once, using the pager's own interval.
        bannerPager.startAutoScroll(bannerPager.getInterval());

        LinearLayout entries = (LinearLayout) view.findViewById(R.id.layout_entries);
        for (final Pid.BaoInfo.Entry entry : baoInfo.getEntryList()) {
            TextView text = (TextView) inflater.inflate(R.layout.item_home_entry, entries, false);
            text.setText(entry.getTitle());
            // Each listener captures its own final entry, so a tap opens the entry it was built
            // for.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(getActivity(), entry);
                }
            });
            entries.addView(text);
        }

        // This pager stays empty until loadBaoKuan's answer sets its adapter.
        bkPager = (ViewPager) view.findViewById(R.id.bk_pager);
        // The more link passes index -1, so the rush-sale tab opens at its first row.
        view.findViewById(R.id.text_bk_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectXsqgTabAndUpdate(getString(R.string.bk_title), dateTime, -1);
            }
        });
        loadBaoKuan();
        return view;
    }

    private View bannerView(LayoutInflater inflater, final Pid.BaoInfo.Entry banner) {
        ImageView image = (ImageView) inflater.inflate(R.layout.item_home_banner, null);
        // The placeholder shows until the picture loads, and centerCrop fills the banner's bounds.
        Glide.with(this).load(banner.getPic()).centerCrop().placeholder(R.drawable.banner_hr).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(getActivity(), banner);
            }
        });
        return image;
    }

    /** Opens what a banner or an entry points at (see Pid.BaoInfo.Entry). */
    static void open(Activity activity, Pid.BaoInfo.Entry entry) {
        // Types 1 to 4 each open a different screen, and any other type does nothing. Type 1 hands
        // pd, cat, order and filter to CategoryActivity; type 2 opens a theme by outId; type 3
        // opens the star shop; type 4 opens a channel list titled by the entry.
        switch (entry.getType()) {
            case 1:
                CategoryActivity.launch(activity, entry.getPd(), entry.getCat(), entry.getOrder(), entry.getFilter());
                break;
            case 2:
                activity.startActivity(new Intent(activity, ThemeActivity.class).putExtra("outId", entry.getOutId()));
                break;
            case 3:
                activity.startActivity(new Intent(activity, StarShopActivity.class));
                break;
            case 4:
                activity.startActivity(new Intent(activity, PdLiveActivity.class).putExtra("title", entry.getTitle())
                        .putExtra("filter", entry.getFilter()).putExtra("outId", entry.getOutId()));
                break;
        }
    }

    private void loadBaoKuan() {
        // Requests page 1 of the rush-sale list kind with category, order and filter all 0; this
        // one page feeds the whole pager.
        final byte[] request = new ItemListRequest(getActivity()).buildItemListRequest(1, XsqgFragment.PD_XSQG, 0, 0, 0);
        HttpClient.post(getActivity(), request, "http://server.example/api/item", new ResponseCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Read once, so the null check and the UI post both refer to the same activity.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                byte[] bytes = ResponseDecoder.decode(activity, activity, null, response, request);
                if (bytes == null) {
                    return;
                }
                final ShopInfor.ShopInfoData data = ShopInfor.ShopInfoData.parseFrom(bytes);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the adapter is made, so every page built from that adapter
                        // gets this time.
                        dateTime = data.getDateTime();
                        bkPager.setAdapter(new BaoKuanPagerAdapter(data.getDataList()));
                    }
                });
            }
        });
    }

    /** The 爆款 goods in pages of three; a row opens the rush-sale tab at that goods item. */
    private class BaoKuanPagerAdapter extends PagerAdapter {
        private final List<Pid.ItemModel> items;

        BaoKuanPagerAdapter(List<Pid.ItemModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Rounds up: 7 items give (7 + 2) / 3 = 3 pages, the last with one item, and 0 items
            // give 0 pages.
            return (items.size() + BK_PAGE_SIZE - 1) / BK_PAGE_SIZE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView page = new RecyclerView(container.getContext());
            page.setLayoutManager(new GridLayoutManager(container.getContext(), BK_PAGE_SIZE));
            // Each page's adapter gets the whole list along with the page position and page size.
            SaleItemAdapter adapter = new SaleItemAdapter(items, position, BK_PAGE_SIZE, container.getContext());
            adapter.setDateString(dateTime);
            // pos is passed as the index to the rush-sale tab, which reads it as a place in the
            // first page's list.
            adapter.setOnItemClickListener(new SaleItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, Pid.ItemModel item) {
                    ((MainActivity) getActivity()).selectXsqgTabAndUpdate(getString(R.string.bk_title), dateTime, pos);
                }
            });
            page.setAdapter(adapter);
            // The page is added here and removed in destroyItem; the returned view is the key that
            // isViewFromObject compares.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
