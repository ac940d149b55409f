package com.xk.span.zutuan.common.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xk.span.zutuan.R;

/**
 * Holds a header row; contentView is xsqg_header_top's content (null in other headers).
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public View contentView;

    public HeaderViewHolder(View view) {
        super(view);
        contentView = view.findViewById(R.id.header_content);
    }
}
