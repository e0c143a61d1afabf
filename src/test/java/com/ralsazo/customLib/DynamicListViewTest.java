/*
 * Drives a DynamicListView through simulated pulls and taps and checks, by counting listener
 * calls, when refresh and load-more start, cancel, finish or are ignored. setUp gives the list a
 * three-row adapter, attaches it to a live activity and registers one Recorder as both listeners.
 * pull() and footer() supply the gestures and the footer view the tests act on. The tests show
 * that a running refresh or load swallows further requests until doneRefresh or doneMore is
 * called, unless the listener answered true.
 */
package com.ralsazo.customLib;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DynamicListViewTest {

    /** Counts calls; done is what onRefresh/onLoadMore answer. */
    static class Recorder implements DynamicListView.RefreshListener, DynamicListView.LoadMoreListener {
        boolean done;
        int refresh, cancelRefresh, more, cancelMore;

        public boolean onRefresh(DynamicListView v) { refresh++; return done; }
        public void onCancelRefresh(DynamicListView v) { cancelRefresh++; }
        public boolean onLoadMore(DynamicListView v) { more++; return done; }
        public void onCancelLoadMore(DynamicListView v) { cancelMore++; }
    }

    private DynamicListView list;
    private Recorder rec = new Recorder();

    @Before
    public void setUp() {
        // A fully set-up activity is needed so that the list can be attached to a window and its
        // header and footer views can be created and clicked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DynamicListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        // The list is attached before the listeners are set; the load-more test later counts
        // footers, and setOnMoreListener is what adds or removes the footer.
        activity.setContentView(list);
        list.setOnRefreshListener(rec);
        list.setOnMoreListener(rec);
    }

    /**
     * The footer added by setOnMoreListener counts in getCount, so the last adapter position is
     * the load-more footer rather than row "c".
     */
    private View footer() {
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    private void touch(int action, float y) {
        // Down time 0, x fixed at 20 and meta state 0; only the action and y vary between calls,
        // so only vertical movement matters to the list.
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20, y, 0);
        list.onTouchEvent(ev);
        ev.recycle();
    }

    private void pull() {
        // The move is twice the header height plus 4 px. For a header of 50 px: DOWN at 10, then
        // MOVE and UP at 114. A move of a single header height is shown below to be too short.
        int header = list.getResources().getDimensionPixelSize(com.ralsazo.stu.R.dimen.dynamic_header_height);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 10 + 2 * header + 4);
        touch(MotionEvent.ACTION_UP, 10 + 2 * header + 4);
    }

    @Test
    public void refreshWaitsForDoneRefreshUnlessListenerIsDone() {
        // doRefresh leaves the list in the refreshing state, so doneRefresh must be called before
        // a pull can reach the listener.
        list.doRefresh();
        assertEquals("doRefresh only shows the header", 0, rec.refresh);
        list.doneRefresh();
        pull();
        assertEquals(1, rec.refresh);
        // a tap on the header backs out of the running refresh
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(1, rec.cancelRefresh);
        // With done true, each pull finishes at once, so both pulls count and refresh goes from 1
        // to 3.
        rec.done = true;
        pull();
        pull();
        assertEquals("done at once", 3, rec.refresh);
        rec.done = false;
        // With done false, the first pull counts (4) and leaves the refresh running, so the second
        // pull is ignored.
        pull();
        pull();
        assertEquals("busy until doneRefresh", 4, rec.refresh);
    }

    @Test
    public void onlyALongEnoughPullRefreshes() {
        int header = list.getResources().getDimensionPixelSize(com.ralsazo.stu.R.dimen.dynamic_header_height);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 10 + header);
        touch(MotionEvent.ACTION_UP, 10 + header);
        assertEquals(0, rec.refresh);
        pull();
        assertEquals(1, rec.refresh);
    }

    @Test
    public void loadMoreWaitsForDoneMoreAndNullListenerTurnsItOff() {
        // The same footer view is fetched once and clicked repeatedly; each click toggles between
        // starting and cancelling a load.
        View footer = footer();
        footer.performClick();
        footer.performClick();
        assertEquals("second tap cancels", 1, rec.more);
        assertEquals(1, rec.cancelMore);
        // Third tap starts load two; doneMore ends it, so the next tap starts load three instead
        // of cancelling.
        footer.performClick();
        list.doneMore();
        footer.performClick();
        assertEquals(3, rec.more);
        // The running load is ended before done is set to true, so the next two taps each start
        // and finish a load: 3 becomes 5.
        list.doneMore();
        rec.done = true;
        footer.performClick();
        footer.performClick();
        assertEquals("done at once", 5, rec.more);

        // A null listener removes the footer, and clicks on the detached footer view no longer
        // reach the recorder.
        list.setOnMoreListener(null);
        assertEquals(0, list.getFooterViewsCount());
        footer.performClick();
        assertEquals(5, rec.more);
        list.setOnMoreListener(rec);
        assertEquals(1, list.getFooterViewsCount());
    }
}
