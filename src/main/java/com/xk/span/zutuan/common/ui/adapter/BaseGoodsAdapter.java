/*
 * Lays rows out as an optional header, then one row per dataList entry, then a footer row that is
 * always present. getItemViewType decides each row's kind from its position. onCreateViewHolder
 * builds the header and footer holders itself and hands goods rows to the subclass.
 * onBindViewHolder turns adapter positions into dataList indexes before calling the subclass and
 * wiring the click. Every mutating method calls notifyDataSetChanged, so the whole list rebinds.
 */
package com.xk.span.zutuan.common.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.viewholder.FooterViewHolder;
import com.xk.span.zutuan.common.ui.viewholder.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods list with an optional header row first and a footer row last. Subclasses create and bind
 * the goods rows; positions handed to them and to the click listener are indexes into dataList.
 */
public abstract class BaseGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Only these three codes come out of getItemViewType, so onCreateItemViewHolder always
     * receives TYPE_ITEM (0).
     */
    private static final int TYPE_HEADER = 2;

    protected List<Object> dataList = new ArrayList<>();
    private View headerView;
    private int footerState = 0;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    /**
     * 0 hides the footer's content, 1 shows it (no more pages).
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    public void appendItems(List<?> items) {
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The trailing 1 is the footer. Example: with a header and 3 items the count is 5, with
        // position 0 the header, 1 to 3 the items and 4 the footer. With no items the count is
        // still 1 or 2.
        return headerCount() + dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(View.inflate(parent.getContext(), R.layout.footer_comm, null));
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            ((FooterViewHolder) holder).footerContent.setVisibility(footerState == 1 ? View.VISIBLE : View.GONE);
        } else if (type == TYPE_ITEM) {
            // Example: with a header, position 2 gives index 1, the second entry of dataList.
            final int index = position - headerCount();
            final Object item = dataList.get(index);
            onBindItemViewHolder(holder, index, item);
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(index, item);
                    }
                }
            });
        }
    }
}
