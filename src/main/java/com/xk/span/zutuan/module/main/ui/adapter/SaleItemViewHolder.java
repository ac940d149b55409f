/*
 * Holds the views of one row of the item_recy_baokuan layout. They are looked up once by id in the
 * constructor, so SaleItemAdapter.bindItem can fill them on each bind without searching the layout
 * again.
 */
package com.xk.span.zutuan.module.main.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xk.span.zutuan.R;

class SaleItemViewHolder extends RecyclerView.ViewHolder {

    protected ImageView picImage;

    protected TextView titleText;

    protected TextView priceText;

    protected TextView oldPriceText;

    protected TextView timeText;

    /**
     * Badges that SaleItemAdapter toggles from the sale time comparison, hiding one whenever it
     * shows the other.
     */
    protected ImageView startBadge;
    protected ImageView endBadge;

    public SaleItemViewHolder(View view) {
        super(view);
        picImage = (ImageView) view.findViewById(R.id.image_pic);
        titleText = (TextView) view.findViewById(R.id.text_title);
        oldPriceText = (TextView) view.findViewById(R.id.text_oldPrice);
        priceText = (TextView) view.findViewById(R.id.text_price);
        timeText = (TextView) view.findViewById(R.id.text_time);
        startBadge = (ImageView) view.findViewById(R.id.image_xsqg_start);
        endBadge = (ImageView) view.findViewById(R.id.image_xsqg_end);
    }
}
