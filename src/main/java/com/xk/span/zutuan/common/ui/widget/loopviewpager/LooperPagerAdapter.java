package com.xk.span.zutuan.common.ui.widget.loopviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LooperPagerAdapter extends PagerAdapter {
  private List<? extends View> views;

  /**
   * @param views the real pages; each view's tag holds the copy shown on the boundary page next to
   *     it
   */
  public LooperPagerAdapter(List<? extends View> views) {
    this.views = views;
  }

  @Override
  public int getCount() {
    return views.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public int getItemPosition(Object object) {
    // Views no longer in the list report POSITION_NONE, so the pager drops their pages on the next
    // data change.
    int index = views.indexOf(object);
    if (index >= 0) {
      return super.getItemPosition(object);
    }
    return POSITION_NONE;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view;
    // Inner positions 0 and size+1 are boundary copies taken from the tags of the last and first
    // views; inner position p shows views[p-1].
    if (position == 0) {
      // display the last - pseudo item
      view = (View) views.get(views.size() - 1).getTag();
    } else if (position == views.size() + 1) {
      // display the first - pseudo item
      view = (View) views.get(0).getTag();
    } else {
      // normal items
      view = views.get(LooperViewPager.previousIndex(position, views.size()));
    }
    if (view != null) {
      // A view can have only one parent, so it is detached before being added.
      if (view.getParent() != null) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
      container.addView(view);
    }
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
