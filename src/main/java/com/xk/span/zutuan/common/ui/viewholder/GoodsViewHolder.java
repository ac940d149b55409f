/*
 * Looks up each view of a goods row once, in the constructor, by a fixed set of ids, and keeps the
 * views in public fields that the adapters bind. Fields assigned in one chained statement all
 * refer to the same view object. Setting text or visibility through one of them therefore changes
 * what the others show.
 */
package com.xk.span.zutuan.common.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xk.span.zutuan.R;

/**
 * Holds the views of a goods row (item_recy_shopinfor, item_linear_shopingor, item_recy_xsqg,
 * item_recy_star). The adapters name the same view differently, so several fields are found by
 * the same id. A field stays null when the inflated layout has no view with its id.
 */
public class GoodsViewHolder extends RecyclerView.ViewHolder {

    /**
     * picImage, picView and goodsImage are one view, R.id.image_pic.
     */
    public ImageView picImage, picView, goodsImage;
    public TextView titleText, titleView;
    public TextView platformText, platformView;
    public TextView salesText, salesView;
    public TextView shopNameText;
    public LinearLayout couponLayout;
    public TextView couponText, couponView, couponAmountView;
    public LinearLayout finalPriceLayout, couponPriceLayout;
    public TextView priceLabel;
    /**
     * All four price fields are the single view R.id.text_price; finalPriceLayout and
     * couponPriceLayout likewise share R.id.layout_final_price.
     */
    public TextView finalPriceText, finalPriceView, priceText, priceView;
    public TextView originalPriceText;
    public TextView fullReductionView, couponConditionText;
    public LinearLayout commissionLayout, earnLayout;
    public TextView commissionText, earnView, commissionView;
    /**
     * The start tags and their aliases come from text_seal_start, and the end tags and theirs from
     * text_seal_end.
     */
    public TextView sealStartTag, startTimeTag, notStartedView;
    public TextView sealEndTag, endTimeTag, endedView;
    public LinearLayout tagContainer, tagLayout;
    public LinearLayout gydLayout, overnightLayout;
    public ImageView videoIcon;
    public TextView recommendView;
    public TextView countdownText;
    public LinearLayout shareLayout;
    public TextView shareButton, shareView, rushShareView;

    public GoodsViewHolder(View view) {
        super(view);
        // Each cast needs the found view to be of the declared type. A view of another type under
        // the same id would throw ClassCastException, while an absent id leaves null.
        picImage = picView = goodsImage = (ImageView) view.findViewById(R.id.image_pic);
        titleText = titleView = (TextView) view.findViewById(R.id.text_title);
        platformText = platformView = (TextView) view.findViewById(R.id.text_platform);
        salesText = salesView = (TextView) view.findViewById(R.id.text_sales);
        shopNameText = (TextView) view.findViewById(R.id.text_shop_name);
        couponLayout = (LinearLayout) view.findViewById(R.id.layout_coupon);
        // Three coupon names for text_coupon; couponLayout is the separate container
        // layout_coupon.
        couponText = couponView = couponAmountView = (TextView) view.findViewById(R.id.text_coupon);
        finalPriceLayout = couponPriceLayout = (LinearLayout) view.findViewById(R.id.layout_final_price);
        priceLabel = (TextView) view.findViewById(R.id.text_price_label);
        finalPriceText = finalPriceView = priceText = priceView = (TextView) view.findViewById(R.id.text_price);
        originalPriceText = (TextView) view.findViewById(R.id.text_oldPrice);
        fullReductionView = couponConditionText = (TextView) view.findViewById(R.id.text_full_reduction);
        commissionLayout = earnLayout = (LinearLayout) view.findViewById(R.id.layout_commission);
        // commissionLayout and earnLayout hold layout_commission, and the three text fields hold
        // the view text_commission.
        commissionText = earnView = commissionView = (TextView) view.findViewById(R.id.text_commission);
        sealStartTag = startTimeTag = notStartedView = (TextView) view.findViewById(R.id.text_seal_start);
        sealEndTag = endTimeTag = endedView = (TextView) view.findViewById(R.id.text_seal_end);
        tagContainer = tagLayout = (LinearLayout) view.findViewById(R.id.layout_tags);
        gydLayout = overnightLayout = (LinearLayout) view.findViewById(R.id.layout_gyd);
        videoIcon = (ImageView) view.findViewById(R.id.image_video);
        recommendView = (TextView) view.findViewById(R.id.text_recommend);
        countdownText = (TextView) view.findViewById(R.id.text_countdown);
        shareLayout = (LinearLayout) view.findViewById(R.id.layout_share);
        // The three share names are one view; a layout without text_share leaves all three null.
        shareButton = shareView = rushShareView = (TextView) view.findViewById(R.id.text_share);
    }
}
