package com.xk.span.zutuan.common.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.xk.span.zutuan.R;

/**
 * Holds footer_comm's end-of-list area, the "no more" notice that the adapters show once no page
 * is left.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout footerContent;

    public FooterViewHolder(View view) {
        super(view);
        footerContent = (LinearLayout) view.findViewById(R.id.layout_load);
    }
}
