/*
 * Binds AlisearchData page-list beans into a RecyclerView with a trailing footer row, and makes
 * that footer span the full width when the list uses a grid. Callers set the context first, then
 * add pages with addItems, which decodes each title before storing it; clear and setFooterMode
 * rebind every row. Each goods row normalizes and stores its picture address and picks discount or
 * after-coupon pricing from the coupon amount. It also shows a proxy commission whose flag and
 * rate are read from preferences.
 */
package com.xk.span.zutuan.module.search.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ui.adapter.BaseGoodsAdapter;
import com.xk.span.zutuan.common.ui.viewholder.FooterViewHolder;
import com.xk.span.zutuan.common.ui.viewholder.GoodsViewHolder;
import com.xk.span.zutuan.common.util.PrefsHelper;
import com.xk.span.zutuan.model.AlisearchData;
import com.xk.span.zutuan.module.share.ui.activity.GoodsShareActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private Activity activity;
	private Context context;
	private List<AlisearchData.DataBean.PageListBean> items = new ArrayList<>();
	private BaseGoodsAdapter.OnItemClickListener onItemClickListener;
	/**
	 * Rewritten on each bind; it ends up holding the last bound row's sized address.
	 */
	public String imageUrl;
	int footerMode = 0;    // 用于上拉加载更多 状态，

	public Handler handler = new Handler();

	/**
	 * context must be set before binding; every goods row reads the proxy preferences and launches
	 * sharing with it.
	 */
	public void setContext(Activity activity, Context context) {
		this.context = context;
		this.activity = activity;
	}

	public void addItems(List<AlisearchData.DataBean.PageListBean> items) {
		// Titles come as markup and are decoded once here, so a rebind does not decode them again and
		// sharing gets the same text. A missing title becomes "".
		for (AlisearchData.DataBean.PageListBean item : items) {
			item.setTitle(Html.fromHtml(item.getTitle() == null ? "" : item.getTitle()).toString());
		}
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(BaseGoodsAdapter.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public int getItemViewType(int position) {
		int viewtype = 0;
		// The footer is the last position; because getItemCount keeps it even for an empty list,
		// position 0 of an empty adapter is a footer.
		if (position + 1 == getItemCount()) {
			viewtype = 1;
		} else {
			viewtype = 0;
		}
		return viewtype;
	}

	/**
	 * 0 hides the footer content and 1 shows it; other values leave it as last bound.
	 */
	public void setFooterMode(int mode) {
		footerMode = mode;
		notifyDataSetChanged();
	}

	/**
	 * 重写RecycleView.Adapter 的 onCreateViewHoler 获取ViewHoler
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == 0) {
			View view = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
			holder = new GoodsViewHolder(view);
		} else {
			View view = View.inflate(parent.getContext(), R.layout.footer_comm, null);
			holder = new FooterViewHolder(view);
		}
		return holder;
	}

	/**
	 * @param holder   刚开始创建的holder
	 * @param position 当前要绑定数据的位置
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Only the goods branch is inside the try. An exception there is dropped without logging,
		// and the rest of the row keeps what the recycled holder showed before.
		if (holder instanceof GoodsViewHolder) {
			try {
				final AlisearchData.DataBean.PageListBean item = items.get(position);
				// 每一个Item的点击事件
				// 如果接口回调的是null，跳过，否则执行接口函数
				if (onItemClickListener != null) {
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 把每个子项的点击事件交给onItemClickListener 来处理
							onItemClickListener.onItemClick(position, item);
						}
					});
				}

				// 数据绑定
				final GoodsViewHolder goodsViewHolder = ((GoodsViewHolder) holder);
				if (item.getPictUrl() == null) {
					// Glide shows the placeholder for an empty address.
					imageUrl = "";
				} else if (!item.getPictUrl().startsWith("http")) {
					imageUrl = "http:" + item.getPictUrl();
				} else {
					imageUrl = item.getPictUrl();
				}
				item.setPictUrl(imageUrl);
				// 优化显示图片
				if (imageUrl.contains("alicdn") || imageUrl.contains("tbcdn")) {
					imageUrl += "_320x320.jpg";
					if (!imageUrl.contains("_.webp")) {
						imageUrl += "_.webp";
					}
				} else if (imageUrl.contains("upaiyun")) {
					if (imageUrl.contains("!qq2")) {
						imageUrl += "/fwfh/320x320";
					} else {
						imageUrl += "!qq2/fwfh/320x320";
					}
				} else if (imageUrl.contains("ztsite.cn")) {
					imageUrl += "@!1.img";
				}
				Glide.with(goodsViewHolder.goodsImage.getContext()).load(imageUrl).centerCrop().placeholder(R.drawable.pic_loading).into(goodsViewHolder.goodsImage);

				// 折扣价
				if (item.getCouponAmount() == 0) {
					goodsViewHolder.couponLayout.setVisibility(View.GONE);
					goodsViewHolder.priceLabel.setText("折扣价");
					goodsViewHolder.priceText.setText("" + item.getZkPrice());
				} else {
					// 券后
					goodsViewHolder.couponLayout.setVisibility(View.VISIBLE);
					goodsViewHolder.priceLabel.setText("券后");
					goodsViewHolder.couponText.setText("减" + item.getCouponAmount());
					String price = String.format("%.1f", item.getZkPrice() - item.getCouponAmount());
					goodsViewHolder.priceText.setText(price);
				}
				// 设置标题
				goodsViewHolder.titleText.setText(item.getTitle());
				// 付款人数
				goodsViewHolder.salesText.setText(item.getBiz30day() + "人已买");
				// The shop name is hidden when empty so a recycled row does not keep the previous
				// shop.
				if (!TextUtils.isEmpty(item.getShopTitle())) {
					goodsViewHolder.shopNameText.setVisibility(View.VISIBLE);
					goodsViewHolder.shopNameText.setText(item.getShopTitle());
				} else {
					goodsViewHolder.shopNameText.setVisibility(View.GONE);
				}
				// 代理预估收益
				// 如果是代理才能显示代理预估收益，否则不显示代理收益
				// 预估代理收益 = 佣金 * 代理返现比例

				PrefsHelper prefs = new PrefsHelper(context, "proxyLogin");
				boolean isProxy = prefs.getBoolean("isLoginProxy");

				// Commission is tkRate × price after coupon / 100, scaled by proxyRate/10000.
				// tkRate 2000, 34.9 after coupon and proxyRate 50 give 50 × 698 / 10000 = 3.49,
				// printed "3.5".
				if (isProxy) {
					int proxyRate = prefs.getInt("proxyRate");
					goodsViewHolder.commissionLayout.setVisibility(View.VISIBLE);
					try {
						double commission = item.getTkRate();
						DecimalFormat df = new DecimalFormat("0.0");
						String proxyCommission = df.format(proxyRate * (commission * (item.getZkPrice() - item.getCouponAmount()) / 100.0) / (100.0 * 100.0));
						goodsViewHolder.commissionText.setText(proxyCommission);
					} catch (Exception e) {
						goodsViewHolder.commissionLayout.setVisibility(View.GONE);
					}
				} else {
					goodsViewHolder.commissionLayout.setVisibility(View.GONE);
				}
				// 天猫和淘宝显示用户类型
				if (item.getUserType() == 1) {
					goodsViewHolder.platformText.setText("天猫");
				} else {
					goodsViewHolder.platformText.setText("淘宝");
				}
				// This second load targets the same view without centerCrop; Glide replaces the
				// request the view already holds, so this one sets the final image.
				Glide.with(goodsViewHolder.goodsImage.getContext()).load(imageUrl).placeholder(R.drawable.pic_loading).into(goodsViewHolder.goodsImage);
				goodsViewHolder.itemView.setTag(items.get(position));
				goodsViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GoodsShareActivity.start(context, item);
					}
				});
			} catch (Exception e) {
			}

		} else {
			switch (footerMode) {
				case 0:
					((FooterViewHolder) holder).footerContent.setVisibility(View.GONE);
					break;
				case 1:
					((FooterViewHolder) holder).footerContent.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	@Override
	public int getItemCount() {
		// Only a null list gives 0; an empty list still reports 1, the footer row.
		return items == null ? 0 : items.size() + 1;// 添加item加1用于表示上拉或者加载是否完成的提示
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

		// The layout manager is read once at attach time, so a grid manager set later does not get
		// this span rule.
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
			// Replaces any span lookup already on the grid: the footer takes the full span count
			// and each goods row takes one cell.
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					if (getItemViewType(position) == 1) { // 底部加载更多，占满SpanCount
						return gridLayoutManager.getSpanCount();
					}
					return 1;
				}
			});
		}
	}

	private int pageOffset = 0;

}
