package com.xk.span.zutuan.common.ui.widget.loopviewpager;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.xk.span.zutuan.common.rx.observer.base.IntervalSubscriber;
import com.xk.span.zutuan.common.ui.widget.FixedViewPager;
import com.xk.span.zutuan.common.ui.widget.scroller.DurationScroller;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * LooperViewPager is wrapping ViewPager by implements auto looper and circle looper, it makes
 * ViewPager scrolling automatically and grant the slide at both of header and tail.
 */
public class LooperViewPager extends FixedViewPager {
  private int interval = 4 * 1000; // interval for auto scroll

  private int direction = 1; // 0 scrolls backwards, anything else forwards

  private boolean cycle = true; // whether scroll cycled or stop at boundary, default is true

  private LooperPagerAdapterWrapper adapterWrapper; // adapter

  private boolean stopScrollWhenTouch = true; // whether stop slide in touch event

  private int slideBorderMode = 0;

  private boolean borderAnimation = true; // whether enable animations in boundary

  private double autoScrollDurationFactor = 4.0; // duration factor for auto scroll

  private double swipeScrollDurationFactor = 1.0; // duration factor for swipe scroll

  private boolean autoScrolling = false; // is auto scrolling

  private float downX = 0;

  private float downY = 0;

  private DurationScroller scroller = null; // scroller to control swipe animation

  private boolean boundaryCaching = false; // boundary caching flag for the adapter wrapper

  private boolean touchBlocked; // whether touch should be blocked (ignores)

  private IntervalSubscriber<Long> intervalSubscriber;

  private boolean stopByTouch; // whether the current touch paused auto scroll

  public LooperViewPager(Context context) {
    super(context);
    init();
  }

  public LooperViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  /**
   * The internal listener goes to the superclass directly, because the overridden setter only
   * stores the caller's listener.
   */
  private void init() {
    replaceScroller();
    // replace page change listener
    super.setOnPageChangeListener(internalPageListener);
  }

  /**
   * Start auto scroll and make delay
   *
   * @param delay
   */
  public void startAutoScroll(int delay) {
    // Cancelling the old subscriber first keeps repeated starts from stacking several tick
    // streams.
    if (intervalSubscriber != null) {
      intervalSubscriber.cancel();
    }
    autoScrolling = true;
    intervalSubscriber = new IntervalSubscriber<Long>() {
      @Override
      protected void onValue(Long time) {
        // Skip ticks after auto scroll has been stopped
        if (!autoScrolling) {
          return;
        }
        // The auto-scroll factor is applied only for this programmatic scroll, then put back so
        // user swipes use the swipe factor.
        scroller.setDurationScale(autoScrollDurationFactor);
        scrollToNextPage();
        // Restore scroller's duration scale
        scroller.setDurationScale(swipeScrollDurationFactor);
      }
    };

    // The first tick comes after delay ms, then one every interval ms. Ticks are produced on the
    // io scheduler but handled on the main thread, where the pager may be touched. Later
    // setInterval calls apply only from the next start.
    Observable.interval(delay, interval, TimeUnit.MILLISECONDS, Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(intervalSubscriber);
  }

  public void stopAutoScroll() {
    // Clearing the flag first makes any tick already queued on the main thread return without
    // scrolling.
    autoScrolling = false;
    if (intervalSubscriber != null) {
      intervalSubscriber.cancel();
    }
  }

  /**
   * Get previous element's index
   *
   * @param index
   * @param length
   * @return the previous element's index
   */
  public static int previousIndex(int index, int length) {
    // Wraps only once. For length 3, index 0 gives 2, index 2 gives 1 and index 4 gives 0. length
    // must be non-zero when index > 0.
    int prevIndex = index - 1;
    if (prevIndex < 0) {
      prevIndex += length;
    } else {
      prevIndex = prevIndex % length;
    }
    return prevIndex;
  }

  public void setBoundaryCaching(boolean boundaryCaching) {
    this.boundaryCaching = boundaryCaching;
    // The stored flag is also applied to any adapter set later.
    if (adapterWrapper != null) {
      adapterWrapper.setBoundaryCaching(boundaryCaching);
    }
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    if (adapter != null) {
      // The superclass only ever sees the wrapper, never the caller's adapter.
      adapterWrapper = new LooperPagerAdapterWrapper(adapter);
      adapterWrapper.setBoundaryCaching(boundaryCaching);
    } else {
      adapterWrapper = null;
    }
    super.setAdapter(adapterWrapper);
    if (adapter != null) {
      // This goes through the override, so real item 0 is translated to its inner position rather
      // than landing on the leading boundary copy.
      setCurrentItem(0, false);
    }
  }

  @Override
  public PagerAdapter getAdapter() {
    // Returns the caller's adapter, not the wrapper; null when none is set.
    return adapterWrapper != null ? adapterWrapper.getRealAdapter() : null;
  }

  @Override
  public int getCurrentItem() {
    if (adapterWrapper != null) {
      return adapterWrapper.toRealPosition(super.getCurrentItem());
    } else {
      return 0;
    }
  }

  @Override
  public void setCurrentItem(int realItem, boolean smoothScroll) {
    // Requires an adapter. realItem is a real index and is converted to the wrapper's inner
    // position.
    super.setCurrentItem(adapterWrapper.toInnerPosition(realItem), smoothScroll);
  }

  @Override
  public void setCurrentItem(int item) {
    // Skips the request when already on that real item; otherwise it animates.
    if (getCurrentItem() != item) {
      setCurrentItem(item, true);
    }
  }

  OnPageChangeListener userPageListener;
  /**
   * Receives the pager's inner positions and forwards real positions to userPageListener.
   */
  private OnPageChangeListener internalPageListener = new OnPageChangeListener() {
    private float lastPosition = -1; // last reported position, avoids repeated notifications

    @Override
    public void onPageSelected(int position) {
      position = adapterWrapper.toRealPosition(position);
      // A boundary copy and its real page share one real position, so the silent jump off a copy
      // is not reported as a second selection.
      if (lastPosition != position) {
        lastPosition = position;
        if (userPageListener != null) {
          userPageListener.onPageSelected(position);
        }
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // With no adapter or a single page there is no looping to translate.
      if (adapterWrapper == null || adapterWrapper.getCount() <= 1) {
        return;
      }

      position = adapterWrapper.toRealPosition(position);
      if (userPageListener != null) {
        // On the last real page, forward scrolling moves toward the copy of the first page. Only
        // the page is reported, with no offset. With 5 pages, position 4 at offset 0.7 reports (0,
        // 0, 0), and at offset 0.3 it reports (4, 0, 0).
        if (position != adapterWrapper.getRealCount() - 1) {
          userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        } else {
          if (positionOffset > 0.5) {
            userPageListener.onPageScrolled(0, 0, 0);
          } else {
            userPageListener.onPageScrolled(position, 0, 0);
          }
        }
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (adapterWrapper != null && adapterWrapper.getCount() > 1) {
        // The superclass getter gives the inner position; this class's override would return the
        // real one.
        int position = LooperViewPager.super.getCurrentItem();
        int realPosition = adapterWrapper.toRealPosition(position);

        // Change currentItem after animation finished
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          // when index at head or tail, scroll to current position, make possible to cycle
          if (position == 0 || position == adapterWrapper.getCount() - 1) {
            // Once idle on a boundary copy, the pager jumps without animation to the real page
            // with the same content, so further swipes keep looping.
            LooperViewPager.this.setCurrentItem(realPosition, false);
          }
        }
      }

      if (userPageListener != null) {
        userPageListener.onPageScrollStateChanged(state);
      }
    }
  };

  @Override
  public void setOnPageChangeListener(OnPageChangeListener listener) {
    // Only stored; the internal listener stays registered with ViewPager and forwards real
    // positions to it.
    userPageListener = listener;
  }

  /**
   * Set swipe scroll duration factor. 1.0 means no factor (using default duration).
   *
   * @param factor
   */
  public void setSwipeScrollDurationFactor(double factor) {
    this.swipeScrollDurationFactor = factor;
  }

  /**
   * Set auto scroll duration factor. 1.0 means no factor (using default duration).
   *
   * @param factor
   */
  public void setAutoScrollDurationFactor(double factor) {
    this.autoScrollDurationFactor = factor;
  }

  /**
   * Replace Scroller in ViewPager to control the animation duration
   */
  private void replaceScroller() {
    // Reads private ViewPager fields by name. If either is missing, the exception is printed,
    // scroller stays null and ViewPager keeps its own scroller.
    try {
      // Scroller's duration
      Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
      scrollerField.setAccessible(true);
      // Scroller's interpolator
      Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
      interpolatorField.setAccessible(true);
      scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
      scrollerField.set(this, scroller);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * scroll to next page.
   */
  public void scrollToNextPage() {
    if (adapterWrapper != null) {
      int count = adapterWrapper.getCount();
      if (count > 1) {
        // position is the inner index including boundary copies; index is the real one.
        int position = super.getCurrentItem();
        int index = getCurrentItem();
        // fix next slide at end page when enable right-left sliding
        if (direction == 0 && position == count - 1) {
          super.setCurrentItem(position - 1, true);
          return;
        }

        if (direction == 0) {
          index--;
        } else {
          index++;
        }

        if (index < 0) {
          if (cycle) {
            setCurrentItem(adapterWrapper.getRealCount() - 1, borderAnimation);
          }
        } else if (index == adapterWrapper.getRealCount()) {
          if (cycle) {
            setCurrentItem(0, borderAnimation);
          }
        } else {
          setCurrentItem(index, true);
        }
        return;
      }
    }
    // Reached with no adapter or fewer than two pages, so auto scroll is turned off.
    stopAutoScroll();
  }

  /**
   * Suspend touch briefly (for 36ms)
   */
  private void suspendTouchBriefly() {
    // dispatchTouchEvent drops every event while this flag is set; a timer clears it 36 ms later.
    touchBlocked = true;
    Observable.timer(36, TimeUnit.MILLISECONDS).subscribe(new IntervalSubscriber<Long>() {
      @Override
      protected void onValue(Long time) {
        touchBlocked = false;
      }
    });
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // With no adapter, no pages or a brief block, events are not consumed.
    if (adapterWrapper == null
        || adapterWrapper.getRealCount() <= 0
        || touchBlocked) {
      return false;
    }
    // A single page needs no loop handling or auto-scroll pausing.
    if (adapterWrapper.getRealCount() == 1) {
      return super.dispatchTouchEvent(ev);
    }

    int position = super.getCurrentItem();
    // The event that arrives on a boundary copy is dropped after the jump, and auto scroll
    // restarts if it was off.
    if (position == 0 || position == adapterWrapper.getCount() - 1) {
      // on a boundary copy: jump to the real item and ignore touches briefly
      setCurrentItem(adapterWrapper.toRealPosition(position), false);
      suspendTouchBriefly();
      if (!autoScrolling) {
        startAutoScroll(interval);
      }
      return false;
    }

    int action = MotionEventCompat.getActionMasked(ev);
    if (stopScrollWhenTouch) {
      // Touching down pauses running ticks; lifting or cancelling restarts the ticks it paused,
      // with a full interval before the first move.
      if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
        stopByTouch = true;
        autoScrolling = false;
        if (intervalSubscriber != null) {
          intervalSubscriber.cancel();
        }
      } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && stopByTouch) {
        stopByTouch = false;
        startAutoScroll(interval);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Get interval
   *
   * @return interval millisecond for looper
   */
  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public int getDirection() {
    // Any non-zero direction is reported as 1.
    return direction == 0 ? 0 : 1;
  }

  /**
   * Set scroll direction
   *
   * @param direction 0 scrolls backwards, anything else forwards
   */
  public void setDirection(int direction) {
    this.direction = direction;
  }

  public void setCycle(boolean cycle) {
    this.cycle = cycle;
  }

  public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
    this.stopScrollWhenTouch = stopScrollWhenTouch;
  }

  /**
   * Get slide border mode
   *
   * @return the slide border mode
   */
  public int getSlideBorderMode() {
    return slideBorderMode;
  }

  /**
   * Set slide border mode.
   *
   * @param slideBorderMode the slide border mode
   */
  public void setSlideBorderMode(int slideBorderMode) {
    this.slideBorderMode = slideBorderMode;
  }

  /**
   * Whether auto-scroll with animations or not.
   *
   * @param border
   */
  public void setBorderAnimation(boolean border) {
    this.borderAnimation = border;
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    // VISIBLE restarts only if autoScrolling is still set. stopAutoScroll clears it, so a pager
    // that went GONE stays stopped until startAutoScroll is called. INVISIBLE changes nothing.
    if (visibility == View.GONE) {
      stopAutoScroll();
    } else if (visibility == View.VISIBLE) {
      if (autoScrolling) {
        startAutoScroll(interval);
      } else {
        stopAutoScroll();
      }
    }
  }
}
