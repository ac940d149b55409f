/*
 * Binds goods items from the base adapter's data list into grid or list rows. Each row shows the
 * title, coupon and sales text, either a post-coupon price or a threshold text, an optional
 * commission, platform and badge icons, seal-period tags, the picture and a share button. In list
 * layout with COUNTDOWN_THEME_ID, each row also shows the hours, minutes and seconds between the
 * shared currentTime string and the item's coupon end time. currentTime is set from outside with
 * setCurrentTime and moved forward one second per tickSecond call, but only while
 * hasUnexpiredItems finds an end time still ahead. A row shows the newer gap only when it is bound
 * again.
 */
package com.xk.span.zutuan.module.main.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.util.CountdownTextHelper;
import com.xk.span.zutuan.common.util.DateUtil;
import com.xk.span.zutuan.common.util.DensityUtil;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.common.ui.adapter.BaseGoodsAdapter;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.module.share.ui.activity.GoodsShareActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import model.Pid.ItemModel;

/**
 * 商品列表适配器，列表布局下可显示优惠券倒计时。
 */
public class CountdownGoodsAdapter extends BaseGoodsAdapter {
    /**
     * Countdown rows appear only when themeId equals this value and layoutType is 1.
     */
    public final int COUNTDOWN_THEME_ID=885679;
    /**
     * Every time string here, meaning currentTime and each coupon end time, is parsed with this
     * pattern, and tickSecond writes currentTime back with it, so setCurrentTime must be given a
     * value of the form "yyyy-MM-dd HH:mm:ss".
     */
    private final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Set by setHostContext. The proxy preference lookup for the commission and the share button
     * both use it.
     */
    Context context;

    private Activity activity;
    public Handler handler=new Handler();

    /**
     * 0 picks the grid row layout and the larger badge sizes. Any other value picks the list
     * layout, and only 1 lets the countdown run.
     */
    private int layoutType = 0;
    private int themeId = 0;
    /**
     *设置宿主 Activity 和上下文
     **/
    public void setHostContext(Activity activity,Context context){
        this.context=context;
        this.activity=activity;
    }

    //当前时间，倒计时以此为基准。
    private String currentTime = "2017";
    private long offsetMillis = 111000000;
    /**
     * Replaces the countdown base. A value that does not match DATE_PATTERN, such as the initial
     * "2017", makes the countdown parse fail, so rows hide the countdown, hasUnexpiredItems
     * returns false and tickSecond leaves the value unchanged.
     */
    public void setCurrentTime(String time) {
        this.currentTime = time;
    }

    /**
     * Only COUNTDOWN_THEME_ID turns on the countdown and ticking. Any other value hides the countdown in
     * list layout.
     */
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     *
     *@param layoutType 列表布局类型：0 网格，其他为列表。
     *
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Holds the view inflated by the latest onCreateItemViewHolder call and is overwritten each
     * time a holder is created.
     */
    public View currentView;
    /**
     * 根据布局类型创建商品项的 holder。
     **/

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType ) {

        // layoutType is read when a holder is created, so the row layout a holder uses depends on
        // the value at that moment, while binding reads the current value each time.
        if (layoutType == 0) {
            currentView = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
        }else  {
            currentView = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
        }
        return  new GoodsViewHolder(currentView);
    }


    public String price;
    /**
     * 用传入的商品数据填充商品项。
     * */

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        // Holders of other types are left as they are. data is cast to ItemModel, so the base
        // adapter must pass ItemModel entries here.
        if (holder instanceof GoodsViewHolder) {
            final ItemModel item=(ItemModel)data;
            // A fresh formatter per bind, used only by the countdown parsing below.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);

            ((GoodsViewHolder)holder).titleText.setText(item.getShowTitle());

            // 小数部分不足 0.1 时按整数显示价格
            if ((item.getShowPrice()/100) == (int)(item.getShowPrice()/100.0 + 0.9)) {
                // Example: a price of 1905 gives 19 on both sides of the check, since (int)(19.05
                // + 0.9) is 19, so "19" is stored. A price of 1950 gives 19 against (int)(20.4) =
                // 20, so "19.5" is stored.
                this.price = item.getShowPrice()/100  + "";
            } else {
                this.price = item.getShowPrice()/100.0 + "";
            }

            ((GoodsViewHolder)holder).couponText.setText("减" + item.getQuanAmount()/100);

            ((GoodsViewHolder)holder).salesText.setText(item.getSealCount()+"人已买");

            //===============================================================================================
            //满足用券条件时显示券后价，否则显示满减文案。
            if(item.getQuanStarFee() <= item.getEHYPrice() ){
                // A coupon larger than the show price would give a negative final price. For
                // example, a price of 300 with a coupon of 500 gives -200, so that case falls back
                // to the threshold text, like an unmet starting fee does.
                if ((item.getShowPrice() - item.getQuanAmount() )>= 0){

                    ((GoodsViewHolder)holder).finalPriceLayout.setVisibility(View.VISIBLE);

                    ((GoodsViewHolder)holder).couponConditionText.setVisibility(View.GONE);
                    // Whole yuan after the coupon print as an integer: 2000 with coupon 500 prints
                    // "15", and 1905 with coupon 500 prints "14.05".
                    if ((item.getShowPrice() - item.getQuanAmount()) % 100 == 0) {
                        ((GoodsViewHolder)holder).finalPriceText.setText("" +(item.getShowPrice() - item.getQuanAmount()) / 100);
                    } else {
                        ((GoodsViewHolder)holder).finalPriceText.setText((item.getShowPrice() - item.getQuanAmount()) / 100.0 + "");
                    }
                    // The threshold-text branches hide the commission.
                    PrefsHelper preferences = new PrefsHelper(context, "proxyLogin");
                    // The flag is read from the "proxyLogin" preferences on every bind, and the
                    // commission is shown only when it is true.
                    boolean proxyFlag = preferences.getBoolean("isLoginProxy");
                    if (proxyFlag) {
                        int proxyRate  = preferences.getInt("proxyRate");
                        ((GoodsViewHolder)holder).commissionLayout.setVisibility(View.VISIBLE );
                        // The commission layout is made visible first. Any exception while
                        // computing or setting the text hides it again.
                        try {
                            // Example: an after-coupon price of 1500 with rate 2000 and proxyRate
                            // 5000 gives 15.0 × 0.2 × 0.5 = 1.5, shown as "1.5". The "0.0" pattern
                            // keeps one decimal place.
                            DecimalFormat df = new DecimalFormat("0.0");
                            //券后价 × 佣金比例 / 10000 × 代理比例 / 10000
                            String commission = df.format(((item.getShowPrice() - item.getQuanAmount()) / 100.0) *item.getRate()/ 10000.0 *proxyRate/ 10000.0);
                            ((GoodsViewHolder)holder).commissionText.setText(commission);

                        } catch (Exception e) {
                            ((GoodsViewHolder)holder).commissionLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ((GoodsViewHolder)holder).commissionLayout.setVisibility(View.GONE);
                    }
                }else {
                    ((GoodsViewHolder)holder).finalPriceLayout.setVisibility(View.GONE);

                    ((GoodsViewHolder)holder).couponConditionText.setVisibility(View.VISIBLE);
                    ((GoodsViewHolder)holder).commissionLayout.setVisibility(View.GONE);

                    ((GoodsViewHolder)holder).couponConditionText.setText("满" + item.getQuanStarFee() / 100 + "减"+item.getQuanAmount()/100);
                }
            }else {
                ((GoodsViewHolder)holder).finalPriceLayout.setVisibility(View.GONE);

                ((GoodsViewHolder)holder).couponConditionText.setVisibility(View.VISIBLE);
                ((GoodsViewHolder)holder).commissionLayout.setVisibility(View.GONE);

                ((GoodsViewHolder)holder).couponConditionText.setText("满" + item.getQuanStarFee() / 100 + "减"+item.getQuanAmount()/100);
            }
            //===============================================================================================
//=================================== 优惠券倒计时：仅在列表布局且为倒计时模式时显示 ===============================================
            if (layoutType == 1){
                // Countdown mode shortens the title to one line to make room. Every path below
                // sets both the title line count and the countdown visibility, because a recycled
                // holder keeps whatever its previous bind set.
                if(themeId == COUNTDOWN_THEME_ID){
                    ((GoodsViewHolder)holder).titleText.setMaxLines(1);
                    ((GoodsViewHolder)holder).countdownText.setVisibility(View.VISIBLE);
                    try {
                        // Both times are parsed with DATE_PATTERN. A failure on either one lands
                        // in the catch below, which hides the countdown.
                        Date nowDate = sdf.parse(currentTime);
                        Date endDate = sdf.parse(item.getQuanEndTime());
                        long endMillis = endDate.getTime();
                        long nowMillis = nowDate.getTime();
                        // The gap is split into whole days, hours, minutes and seconds. Example:
                        // 90,061,000 ms gives day 1, hour 1, min 1 and sec 1, shown as "1:1:1" with
                        // the day left out and no zero padding.
                        long day = (endMillis - nowMillis) / (24 * 60 * 60 * 1000);
                        long hour = ((endMillis - nowMillis) - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                        long min = (((endMillis - nowMillis) - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000))
                                / (60 * 1000);
                        long sec = (((endMillis - nowMillis) - day * (24 * 60 * 60 * 1000)) - hour * (60 * 60 * 1000) - min
                                * (60 * 1000)) / 1000;
                        // A gap of zero or less, as for a coupon that has already ended, hides the
                        // countdown and gives the title back its two lines.
                        if(endMillis - nowMillis > 0){
                            // 只显示不足一天的时、分、秒
                            String left = hour + ":" + min + ":" + sec;
                            ((GoodsViewHolder)holder).countdownText.setText("还剩 " + left + " 结束");
                            // The helper receives the string just placed on countdownText, so it
                            // works from the formatted "还剩 h:m:s 结束" text rather than from the raw
                            // times.
                            CountdownTextHelper countdownTextHelper = new CountdownTextHelper();
                            countdownTextHelper.showCountdown(context, ((GoodsViewHolder)holder).countdownText.getText().toString(), ((GoodsViewHolder)holder).countdownText);
                        }else {
                            ((GoodsViewHolder)holder).titleText.setMaxLines(2);
                            ((GoodsViewHolder)holder).countdownText.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        // Without a readable time there is nothing to count down.
                        ((GoodsViewHolder)holder).titleText.setMaxLines(2);
                        ((GoodsViewHolder)holder).countdownText.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }else{
                    ((GoodsViewHolder)holder).titleText.setMaxLines(2);
                    ((GoodsViewHolder)holder).countdownText.setVisibility(View.GONE);
                }
            }


                //======================================================================
                //                  设置天猫、淘宝以及聚划算、品牌、爆款标识
                //======================================================================


            int isTmall = item.getIsTmall();
            // Each of these flags turns on its icon or label only when it equals 1. Any other
            // value counts as off.
            int isBaoKuan = item.getIsBaoKuan();
            int isPinPai = item.getIsPinPai();
            int isGYD = item.getIsGYD();

            //******************聚划算*************//
            int isJHS = item.getIsJHS();

            //----------------------------判断商品是否有小视频------------------------------------------------//

            if(!item.getVedioUrl().isEmpty()){
                ((GoodsViewHolder)holder).videoIcon.setVisibility(View.VISIBLE);
            }else {
                ((GoodsViewHolder)holder).videoIcon.setVisibility(View.GONE);
            }

            Log.d("pic",item.getVedioUrl());

            //---------------------------根据销售起止时间切换标签显示----------------------//
            try {

                // compareSealTime is given currentTime and both seal times. A positive result
                // shows the start tag and hides the end tag, a negative result shows the end tag
                // and hides the start tag, and zero hides both when both times are non-null. Each
                // check runs only when its own time is non-null. Any exception leaves the tags as
                // the holder last had them.
                if (item.getSealStartTime() != null){

                    if (DateUtil.compareSealTime(currentTime,item.getSealStartTime(),item.getSealEndTime()) > 0 ){
                        ((GoodsViewHolder)holder).sealEndTag.setVisibility(View.GONE);
                        ((GoodsViewHolder)holder).sealStartTag.setVisibility(View.VISIBLE);
                    }else {
                        ((GoodsViewHolder)holder).sealStartTag.setVisibility(View.GONE);
                    }
                }
                if (item.getSealEndTime() != null){

                    if (DateUtil.compareSealTime(currentTime,item.getSealStartTime(),item.getSealEndTime()) < 0 ){
                        ((GoodsViewHolder)holder).sealStartTag.setVisibility(View.GONE);
                        ((GoodsViewHolder)holder).sealEndTag.setVisibility(View.VISIBLE);
                    }else {
                        ((GoodsViewHolder)holder).sealEndTag.setVisibility(View.GONE);
                    }
                }

            }catch (Exception e){

            }




            // Any value other than 1, including 0, gets the second platform label.
            if (isTmall == 1) {//天猫
                ((GoodsViewHolder)holder).platformText.setText("天猫");
            } else {
                ((GoodsViewHolder)holder).platformText.setText("淘宝");
            }

            ((GoodsViewHolder)holder).tagContainer.removeAllViews();

            //聚划算的标识
            if (isJHS == 1) {

                // tagContainer was cleared just above, so a recycled holder does not keep badges
                // from its previous item. Icons are appended in the order isJHS, isPinPai,
                // isBaoKuan, each 30 dp square in grid layout and 25 dp otherwise.
                ImageView imageView = new ImageView(((GoodsViewHolder) holder).tagContainer.getContext());
                if (layoutType == 0) {
                    int width = DensityUtil.dpToPx(imageView.getContext(), 30f);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    imageView.setLayoutParams(lp);
                } else {
                    int width = DensityUtil.dpToPx(imageView.getContext(), 25f);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    imageView.setLayoutParams(lp);
                }

                imageView.setImageResource(R.drawable.icon_ju);
                ((GoodsViewHolder) holder).tagContainer.addView(imageView);
            }

            // Uses the same sizing rule as above and is appended after any isJHS icon.
            if (isPinPai == 1) {
                ImageView imageView = new ImageView(((GoodsViewHolder)holder).tagContainer.getContext());
                if (layoutType == 0) {
                    int width = DensityUtil.dpToPx(imageView.getContext(),30f);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    imageView.setLayoutParams(lp);
                }else {
                    int width = DensityUtil.dpToPx(imageView.getContext(),25f);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    imageView.setLayoutParams(lp);
                }
                imageView.setImageResource(R.drawable.pinpai);

                ((GoodsViewHolder)holder).tagContainer.addView(imageView);
            }

            // Uses the same sizing rule and is appended last, after any isJHS and isPinPai icons.
            if (isBaoKuan == 1) {
                ImageView imageView = new ImageView(((GoodsViewHolder)holder).tagContainer.getContext());
                if (layoutType == 0) {
                    int width = DensityUtil.dpToPx(imageView.getContext(),30f);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    imageView.setLayoutParams(lp);
                }else {
                    int width = DensityUtil.dpToPx(imageView.getContext(),25f);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    imageView.setLayoutParams(lp);
                }

                imageView.setImageResource(R.drawable.baokuan);
                ((GoodsViewHolder)holder).tagContainer.addView(imageView);
            }

            ((GoodsViewHolder)holder).gydLayout.removeAllViews();
            //isGYD 为 1 且有优惠券开始时间时显示加速图标
            if ( isGYD== 1 && item.getQuanStartTime() != null && !item.getQuanStartTime().isEmpty()){
                // Added to gydLayout after it is cleared. It is 56 dp in the grid and 40 dp
                // in the list.
                ImageView imageView = new ImageView(((GoodsViewHolder)holder).tagContainer.getContext());
                if (layoutType == 0) {
                    int width = DensityUtil.dpToPx(imageView.getContext(),56f);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    imageView.setLayoutParams(lp);
                }else {
                    int width = DensityUtil.dpToPx(imageView.getContext(),40f);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    imageView.setLayoutParams(lp);
                }
                imageView.setImageResource(R.drawable.image_gyd);
                ((GoodsViewHolder)holder).gydLayout.addView(imageView);
            }

            String pic = item.getPic();
            // Glide shows the loading drawable in picImage until the picture for this item's URL
            // arrives.
            Glide.with(((GoodsViewHolder)holder).picImage.getContext()).load(pic).placeholder(R.drawable.pic_loading).into(((GoodsViewHolder)holder).picImage);

            ((GoodsViewHolder)holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // The listener is replaced on every bind and captures that bind's item, so
                        // a recycled holder shares the item it currently shows. It opens the share
                        // screen with the context from setHostContext.
                        GoodsShareActivity.start(CountdownGoodsAdapter.this.context, item);
                }
            });

    }


    }

    /**
     * Adds 1000 ms to currentTime only when hasUnexpiredItems is true. The date is parsed and
     * reformatted rather than edited as text, so a value ending in 23:59:59 rolls over to 00:00:00
     * of the next day. A parse failure leaves currentTime unchanged.
     */
    public void tickSecond() {
        // 如果有超过当前时间的记录，则时间自增1秒
        try {
            if (hasUnexpiredItems()) {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
                Date dateCur = sdf.parse(currentTime);
                dateCur.setTime(dateCur.getTime() + 1000);
                currentTime = sdf.format(dateCur);
            }
        } catch (ParseException e) {
        }

    }

    /**
     * Returns true only in list layout with COUNTDOWN_THEME_ID, a non-empty dataList and at least one end
     * time strictly after currentTime. Any unparseable time ends the scan with false, even if a
     * later item would qualify.
     */
    public boolean hasUnexpiredItems() {
        try {
            // The scan runs only under the same layout and theme condition under which binding
            // shows the countdown.
            if ((layoutType == 1) && (themeId == COUNTDOWN_THEME_ID) && this.dataList != null && this.dataList.size() > 0) {
                for (Object entry : this.dataList) {
                    String quanEnd = ((ItemModel) entry).getQuanEndTime();
                    // Each entry is cast to ItemModel, and currentTime is parsed again for every
                    // entry. The first end time that is strictly later returns true at once.
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
                    Date quanEndDate = sdf.parse(quanEnd);
                    if (quanEndDate.compareTo(sdf.parse(currentTime)) > 0) return true;
                }
            }
        } catch (ParseException e) {
        }
        // Reached for a null or empty list, for another layout or theme, when no end time is after
        // currentTime, or after a parse failure.
        return false;
    }
}
