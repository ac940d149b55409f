/*
 * Drives a LooperViewPager with three pages in a bare activity. RxJava's io scheduler is swapped
 * for a TestScheduler, so auto-scroll timers fire only when tick advances it. settle steps the
 * main looper frame by frame so every scroll finishes before an assertion. Page selections are
 * collected to check the order in which the pager looped.
 */
package com.xk.span.zutuan.common.ui.widget.loopviewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.xk.span.zutuan.common.ui.widget.scroller.DurationScroller;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LooperViewPagerTest {
  private final TestScheduler ticks = new TestScheduler();
  private final List<View> pages = new ArrayList<>();
  private final List<Integer> selected = new ArrayList<>();
  private LooperViewPager pager;

  @Before
  public void setUp() {
    // The handler must be installed before the pager starts any timer; otherwise auto-scroll would
    // run on the real io scheduler.
    RxJavaPlugins.setIoSchedulerHandler(s -> ticks);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    for (int i = 0; i < 3; i++) {
      View page = new View(activity);
      page.setTag(new View(activity)); // its boundary copy
      pages.add(page);
    }
    pager = new LooperViewPager(activity);
    activity.setContentView(pager);
    pager.setAdapter(new LooperPagerAdapter(pages));
    pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        selected.add(position);
      }
    });
    settle();
  }

  @After
  public void tearDown() {
    // Resetting removes the handler, so the TestScheduler does not leak into later tests in the
    // same JVM.
    RxJavaPlugins.reset();
  }

  /** Runs 3 s of frames; each frame moves the pager's scroll on, as drawing does. */
  private void settle() {
    // 180 frames of 16 ms make 2880 ms of looper time.
    for (int frame = 0; frame < 180; frame++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      // Nothing draws the pager here, so computeScroll is called by hand to move the scroll on.
      pager.computeScroll();
    }
  }

  /** The page on screen is the real view, not its boundary copy. */
  private void assertShowing(int real) {
    assertEquals(real, pager.getCurrentItem());
    assertEquals(pages.get(real).getLeft(), pager.getScrollX());
  }

  @Test
  public void opensOnFirstRealPageAndLoopsBothWays() {
    assertShowing(0);

    pager.setCurrentItem(2);
    settle();
    // From the last page, next wraps forward to page 0.
    pager.scrollToNextPage();
    settle();
    assertShowing(0);

    // Direction 0 turns next into a backward step, so page 0 wraps to page 2.
    pager.setDirection(0);
    pager.scrollToNextPage();
    settle();
    assertShowing(2);
    assertEquals(List.of(2, 0, 2), selected);

    // With cycling off, next from the last page has nowhere to go and the pager stays on 2.
    pager.setCycle(false);
    pager.setDirection(1);
    pager.scrollToNextPage();
    settle();
    assertShowing(2);
  }

  @Test
  public void autoScrollMovesOnAndStopsWhileTouchedAndWhenStopped() {
    pager.setInterval(1000);
    pager.startAutoScroll(1000);
    tick();
    assertShowing(1);

    long now = SystemClock.uptimeMillis();
    // A held touch pauses auto-scroll: the tick after ACTION_DOWN leaves page 1 in place, and the
    // tick after ACTION_UP moves on to 2.
    pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    tick();
    assertShowing(1);
    pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    tick();
    assertShowing(2);

    pager.stopAutoScroll();
    tick();
    assertShowing(2);
    // Once auto-scroll is stopped, a touch and release do not restart it.
    pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    tick();
    assertShowing(2);
    assertEquals(List.of(1, 2), selected);
  }

  private void tick() {
    ticks.advanceTimeBy(1000, TimeUnit.MILLISECONDS);
    settle();
  }

  @Test
  public void durationScrollerScalesTheDuration() {
    DurationScroller scroller = new DurationScroller(pager.getContext(), new LinearInterpolator());
    scroller.setDurationScale(4.0);
    // A scale of 4.0 stretches the requested 250 ms to 1000 ms.
    scroller.startScroll(0, 0, 100, 0, 250);
    assertEquals(1000, scroller.getDuration());
  }
}
