package com.xk.span.zutuan.common.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.xk.span.zutuan.R;

/**
 * Holds footer_comm's end-of-list area; the adapters name it three ways.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout footerContent, loadingView, loadingLayout;

    public FooterViewHolder(View view) {
        super(view);
        footerContent = loadingView = loadingLayout = (LinearLayout) view.findViewById(R.id.layout_load);
    }
}
