/*
 * Builds a home screen with a tab strip over a pager of nine pages and a side drawer of filters.
 * initViews wires everything once the view is inflated. The first page is built from the PidData
 * read back from the fragment arguments, so the fragment must be created through newInstance; the
 * other pages come from InnerFragment. Taps on the three tag groups only store a pending category
 * index, type and sort order in fields; the confirm button sends them out as a broadcast and then
 * resets them. On first run a two-step guide is shown, the second step starting when the first is
 * dismissed.
 */
package com.xk.span.zutuan.module.main.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xk.span.zutuan.MainApplication;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.util.DensityUtil;
import com.xk.span.zutuan.common.util.AppConfig;
import com.xk.span.zutuan.common.ui.adapter.BaseChildAdapter;
import com.xk.span.zutuan.common.ui.util.ToastUtil;
import com.xk.span.zutuan.common.ui.widget.guideview.GuideView;
import com.xk.span.zutuan.common.ui.widget.guideview.GuideBuilder;
import com.xk.span.zutuan.module.main.guide.FilterGuideOverlay;
import com.xk.span.zutuan.module.main.guide.BottomGuideOverlay;
import com.xk.span.zutuan.module.main.guide.HomeGuideOverlay;
import com.xk.span.zutuan.module.main.ui.activity.CustomServiceActivity;
import com.xk.span.zutuan.module.main.ui.activity.MainActivity;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Set;

import model.Pid;

public class HomePageFragment extends Fragment implements View.OnClickListener {

    protected View rootView;

    protected TabLayout tabLayout;

    protected ImageView serviceImage;

    protected TagFlowLayout categoryFlowLayout;

    protected TagFlowLayout typeFlowLayout;

    protected TagFlowLayout orderFlowLayout;

    protected AutoLinearLayout headerLayout;
    protected FrameLayout contentFrame;

    /**
     * Supplies the two customer service contacts, which decide whether the service icon is shown
     * and are passed on when it is tapped.
     */
    private AppConfig serviceInfo;

    protected LinearLayout actionBarCenter;
    protected ImageView filterImage;

    protected DrawerLayout drawerLayout;
    protected AutoLinearLayout filterDrawer;

    protected RadioButton resetButton;
    protected RadioButton confirmButton;

    protected RadioGroup filterRadioGroup;


    private TagAdapter<String> categoryAdapter;
    private TagAdapter<String> typeAdapter;
    private TagAdapter<String> orderAdapter;

    /**
     * Tag labels for the three filter groups; a tapped position indexes these arrays, so the order
     * here fixes which value is stored.
     */
    private String[] categoryNames = new String[]{"全部", "服装", "居家", "美食", "母婴", "化妆品", "鞋包配饰", "数码家电", "文体车品"};
    private String[] typeNames = new String[]{"9.9包邮", "抢购", "划算", "品牌"};
    private String[] orderNames = new String[]{"默认排序", "销量从多到少", "价格从低到高", "价格从高到低"};


    /**
     * Pending filter choice, changed by tag taps and by resetFilters and only sent out when
     * confirm is pressed.
     */
    private int selectedCategoryIndex = 0;
    private String sortOrder = orderNames[0];
    private String selectedType = "全部";


    public HomePageFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_others, null, false);
        // Must come before initViews, which reads the service contacts from this object.
        serviceInfo=new AppConfig(getActivity());
        initViews(rootView);
        return rootView;

    }


    public ViewPager viewPager;

    /**
     * One title per pager page, in page order; the loop in initViews builds as many pages as there
     * are titles.
     */
    private String[] tabTitles = {"首页", "服装", "居家", "美食", "母婴", "化妆品", "鞋包配饰", "数码家电", "文体车品"};

    /**
     * Pages of the pager; also read by the first guide's dismiss handler to find a view on page 0.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    // Timestamps of the last three taps on the logo, used to detect a triple tap
    private long[] mHits = new long[3];

    private Pid.PidData pidData;

    /**
     * Stores the PidData under the "pid" key, which initViews reads back; a fragment built with
     * the plain constructor has no arguments, and getArguments() then returns null in initViews.
     */
    public static HomePageFragment newInstance(Pid.PidData pidData) {
        Bundle args = new Bundle();
        args.putSerializable("pid", pidData);

        HomePageFragment fragment = new HomePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {

        view.findViewById(R.id.yhg_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shifts the tap times left and puts the newest last, so mHits[0] holds the tap
                // two before this one.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Three taps inside 500 ms show the build info: taps at 1000, 1200 and 1400 give
                // 1000 >= 1400 - 500, so the toast appears, and the times are cleared so a fourth
                // tap does not trigger it again.
                if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                    mHits[0] = 0;
                    mHits[1] = 0;
                    mHits[2] = 0;
                    ToastUtil.show("environment: release  versionCode: 205  versionName: 2.0.5 channel: " + MainApplication.channel);
                }
            }
        });

        tabLayout = (TabLayout) view.findViewById(R.id.frag_tab);

        viewPager = (ViewPager) view.findViewById(R.id.frag_vp);

        serviceImage=(ImageView)view.findViewById(R.id.image_service);

        serviceImage.setOnClickListener(this);

        actionBarCenter = (LinearLayout) view.findViewById(R.id.linear_actionbar_center);
        actionBarCenter.setOnClickListener(this);

        filterImage = (ImageView) view.findViewById(R.id.image_filter);
        filterImage.setOnClickListener(this);

        contentFrame = (FrameLayout) view.findViewById(R.id.frag_content);

        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawerLayoutView);

        filterDrawer = (AutoLinearLayout) view.findViewById(R.id.draw_filter);

        resetButton = (RadioButton) view.findViewById(R.id.resetting);
        resetButton.setOnClickListener(this);

        confirmButton = (RadioButton) view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        filterRadioGroup = (RadioGroup) view.findViewById(R.id.draw_gp);

        categoryFlowLayout = (TagFlowLayout) view.findViewById(R.id.fenlei_flowlayout);
        typeFlowLayout = (TagFlowLayout) view.findViewById(R.id.leixing_flowlayout);
        orderFlowLayout = (TagFlowLayout) view.findViewById(R.id.order_flowlayout);

        headerLayout = (AutoLinearLayout) view.findViewById(R.id.layout_header);


        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Each tag group inflates one TextView per label from its name array; the category and
        // type groups use item_filter_flow, and the order group uses item_filter_order.
        categoryAdapter = new TagAdapter<String>(categoryNames) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_filter_flow,
                        categoryFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        categoryFlowLayout.setAdapter(categoryAdapter);
        categoryFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });
        categoryFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The category is stored as a position, while type and sort order are stored as
                // their label strings.
                selectedCategoryIndex = position;
                return true;
            }
        });

        typeAdapter = new TagAdapter<String>(typeNames) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_filter_flow,
                        typeFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };


        typeFlowLayout.setAdapter(typeAdapter);
        typeFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                selectedType = typeNames[position];
                return true;
            }
        });

        orderAdapter = new TagAdapter<String>(orderNames) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_filter_order,
                        orderFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };

        orderFlowLayout.setAdapter(orderAdapter);
        orderFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                sortOrder = orderNames[position];
                return true;
            }
        });

        // Runs after all three adapters exist, since it selects the first tag in each of them.
        resetFilters();

        // The drawer's radio group starts with the confirm button checked.
        filterRadioGroup.check(R.id.confirm);

        // The service icon is hidden only when both contacts are empty.
        if(serviceInfo.secondaryServiceContact.isEmpty()&&serviceInfo.primaryServiceContact.isEmpty()){
            serviceImage.setVisibility(View.GONE);
        }else{
            serviceImage.setVisibility(View.VISIBLE);
        }

        BaseChildAdapter adapter = new BaseChildAdapter(getChildFragmentManager());
        ArrayList<String> titles = new ArrayList<>();
        // Null when the arguments carry no PidData, in which case page 0 also becomes an
        // InnerFragment.
        pidData = (Pid.PidData) getArguments().getSerializable("pid");

        // A recreated view builds its pages again, so the pages of the old view are dropped.
        fragments.clear();
        // Builds titles and pages in step so tab i and page i match; page 0 is the HomeFragment
        // built from the PidData's bao info when it is present, and every other index i gets
        // InnerFragment.newInstance(2, i).
        for (int i = 0; i < tabTitles.length; i++) {
            titles.add(tabTitles[i]);
            if (i == 0 && pidData != null) {
                fragments.add(HomeFragment.newInstance(pidData.getBaoInfo()));
            } else {
                fragments.add(InnerFragment.newInstance(2, i));
            }
        }

        adapter.setFragments(fragments);
        adapter.setTitles(titles);

        // The TabLayout bound below builds its tabs from this adapter's page titles.
        viewPager.setAdapter(adapter);
        //绑定
        tabLayout.setupWithViewPager(viewPager);


        //guide
        final PrefsHelper prefs = new PrefsHelper(getActivity(), "guideview");
        // The guide runs only while the "hasGuideView" flag is unset, and the flag is written
        // inside the posted task, so the guide is tried again on the next view creation if that
        // task never runs. post defers the guide until the action bar has been laid out and has a
        // position to highlight.
        if (!prefs.getBoolean("hasGuideView")) {
            actionBarCenter.post(new Runnable() {
                @Override
                public void run() {
                    prefs.put("hasGuideView", true);
                    showGuide(actionBarCenter);
                }
            });
        }
        //guide
    }


    /**
     * Puts all three tag groups back on their first tag and sets the pending fields to match; it
     * runs at setup, from the reset button and after each confirm, so the drawer reopens on the
     * first tags.
     */
    private void resetFilters() {
        try {
            categoryAdapter.setSelectedList(new int[]{0});
            typeAdapter.setSelectedList(new int[]{0});
            orderAdapter.setSelectedList(new int[]{0});
            sortOrder = orderNames[0];
            selectedType = typeNames[0];
            selectedCategoryIndex = 0;
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        // The center of the action bar switches to the search tab, and only when the host is a
        // MainActivity.
        if (v.getId() == R.id.linear_actionbar_center) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).selectSearchTab();

            }
        } else if (v.getId() == R.id.image_filter) {
            // The filter icon toggles the drawer open or closed.
            if (drawerLayout.isDrawerOpen(filterDrawer))
                drawerLayout.closeDrawer(filterDrawer);
            else
                drawerLayout.openDrawer(filterDrawer);


        } else if (v.getId() == R.id.resetting) {
            resetFilters();
        } else if (v.getId() == R.id.confirm) {
            // Confirm logs an analytics event, then broadcasts the pending choice with action
            // "com.xk.filter": the category index under "fl_index", the type label under "leixing"
            // and the sort label under "paixu".
            MobclickAgent.onEvent(getActivity(), "_navFilter");
            Intent intent = new Intent();
            intent.setAction("com.xk.filter");
            intent.putExtra("fl_index", selectedCategoryIndex);
            intent.putExtra("leixing", selectedType);
            intent.putExtra("paixu", sortOrder);
            getActivity().sendBroadcast(intent);

            // Choices are cleared after sending, so a later confirm with no new taps sends the
            // first tag of each group; the drawer then closes.
            resetFilters();
            drawerLayout.closeDrawer(filterDrawer);
        }else if(v.getId()==R.id.image_service){
            // The service icon opens the service screen with both contacts; it is only visible
            // when at least one of them is non-empty.
            MobclickAgent.onEvent(getActivity(), "_mineClientService");
            CustomServiceActivity.start(getActivity(),serviceInfo.primaryServiceContact,serviceInfo.secondaryServiceContact);
        }
    }


    /**
     * First guide step: dims the screen at alpha 180 and highlights the target with highlight
     * style 0 and 16 dp of padding around it.
     */
    private void showGuide(View target) {

        GuideBuilder builder = new GuideBuilder();
        builder
                .setTargetView(target)
                .setAlpha(180)
                .setHighlightStyle(0)
                .setHighlightPadding(DensityUtil.dpToPx(getActivity(), 16.0F))
                .setOutsideTouchable(false)
                .setOverlayTarget(false);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {

                // On dismissal, the second step looks for text_bk_more in page 0's view and starts
                // only if that view is found.
                if (!fragments.isEmpty()) {

                    View moreText = fragments.get(0).getView().findViewById(R.id.text_bk_more);

                    if (moreText != null)
                        showSecondGuide(moreText);
                }

            }

        });


        builder.addComponent(new HomeGuideOverlay());
        GuideView guideView = builder.createGuide();
        guideView.setCheckLocationInWindow(true);
        guideView.show(getActivity());
    }

    /**
     * Second guide step: highlights the target with style 1 and no padding, and shows the filter
     * and bottom overlays together in one guide view.
     */
    private void showSecondGuide(View target) {

        GuideBuilder builder = new GuideBuilder();
        builder
                .setTargetView(target)
                .setAlpha(180)
                .setHighlightStyle(1)
                .setOutsideTouchable(false)
                .setOverlayTarget(false);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {

            }
        });


        builder.addComponent(new FilterGuideOverlay(getActivity()));
        builder.addComponent(new BottomGuideOverlay(getActivity()));


        // Both steps turn on setCheckLocationInWindow before showing on the host activity.
        GuideView guideView = builder.createGuide();
        guideView.setCheckLocationInWindow(true);
        guideView.show(getActivity());
    }


}
