/*
 * Adds two positions around the real adapter's pages and maps between inner and real positions for
 * the pager. With boundary caching on, a page destroyed at either end is kept in boundaryItems
 * instead of going through the real adapter. It is handed back the next time that same end
 * position is instantiated. Any data change clears the cache, and the remaining PagerAdapter calls
 * pass straight through.
 */
package com.xk.span.zutuan.common.ui.widget.loopviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps the caller's adapter for LooperViewPager: inner position 0 is a copy of the last real
 * page, inner positions 1..n are the real pages and n+1 is a copy of the first. Inner positions
 * are handed to the real adapter unchanged.
 */
public class LooperPagerAdapterWrapper extends PagerAdapter {
  private final PagerAdapter adapter;
  private final SparseArray<Object> boundaryItems = new SparseArray<>();
  private boolean boundaryCaching;

  LooperPagerAdapterWrapper(PagerAdapter adapter) {
    this.adapter = adapter;
    // The caller notifies its own adapter; the pager only knows this wrapper.
    adapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }
    });
  }

  void setBoundaryCaching(boolean boundaryCaching) {
    this.boundaryCaching = boundaryCaching;
  }

  @Override
  public void notifyDataSetChanged() {
    // Cached boundary objects may describe old data, so they are dropped before the pager rechecks
    // positions.
    boundaryItems.clear();
    super.notifyDataSetChanged();
  }

  int toRealPosition(int position) {
    int realCount = getRealCount();
    // Without this, the modulo would divide by zero for an empty adapter.
    if (realCount == 0) {
      return 0;
    }
    // Example with 3 real pages: inner 0 gives (-1) % 3 = -1, raised to 2, the last page. Inner 4
    // gives 0, the first page, and inner 2 gives 1.
    int realPosition = (position - 1) % realCount;
    if (realPosition < 0) {
      realPosition += realCount;
    }
    return realPosition;
  }

  public int toInnerPosition(int realPosition) {
    return realPosition + 1;
  }

  private boolean isBoundary(int position) {
    return position == 0 || position == getCount() - 1;
  }

  @Override
  public int getCount() {
    // With no real pages the count is still 2, the two boundary positions.
    return getRealCount() + 2;
  }

  public int getRealCount() {
    return adapter.getCount();
  }

  public PagerAdapter getRealAdapter() {
    return adapter;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    if (boundaryCaching && isBoundary(position)) {
      Object cached = boundaryItems.get(position);
      if (cached != null) {
        // Removed on reuse, so each cached object is handed out only once.
        boundaryItems.remove(position);
        return cached;
      }
    }
    return adapter.instantiateItem(container, position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (boundaryCaching && isBoundary(position)) {
      boundaryItems.put(position, object);
    } else {
      adapter.destroyItem(container, position, object);
    }
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    adapter.finishUpdate(container);
  }

  @Override
  public int getItemPosition(Object object) {
    return adapter.getItemPosition(object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return adapter.isViewFromObject(view, object);
  }

  @Override
  public void restoreState(Parcelable bundle, ClassLoader classLoader) {
    adapter.restoreState(bundle, classLoader);
  }

  @Override
  public Parcelable saveState() {
    return adapter.saveState();
  }

  @Override
  public void startUpdate(ViewGroup container) {
    adapter.startUpdate(container);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    adapter.setPrimaryItem(container, position, object);
  }
}
