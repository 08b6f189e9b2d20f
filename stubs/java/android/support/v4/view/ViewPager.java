// Stand-in for the support library's ViewPager (com.android.support:support-v4), which no registry
// here serves. It shows one page of its PagerAdapter at a time, filling the pager, and changes
// page by setCurrentItem or a horizontal swipe (no sliding animation).
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    private int currentItem;
    /** The adapter's key object for the page shown, or null when none is. */
    private Object currentObject;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;
    /** Set when a child took this gesture's horizontal drag. */
    private boolean unableToDrag;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            showPage(0, false);
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            showPage(0, adapter.getCount() > 0);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Shows the page at this position, kept within the adapter's pages. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != currentItem || currentObject == null) {
            showPage(item, true);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Destroys the page shown, if any, and shows the one at this position when wanted. */
    private void showPage(int position, boolean show) {
        adapter.startUpdate(this);
        if (currentObject != null) {
            adapter.destroyItem(this, currentItem, currentObject);
            currentObject = null;
        }
        currentItem = position;
        if (show) {
            currentObject = adapter.instantiateItem(this, position);
            adapter.setPrimaryItem(this, position, currentObject);
        }
        adapter.finishUpdate(this);
    }

    private void dataSetChanged() {
        int count = adapter.getCount();
        int item = Math.max(0, Math.min(currentItem, count - 1));
        if (currentObject == null
                || item != currentItem
                || count == 0
                || adapter.getItemPosition(currentObject) == PagerAdapter.POSITION_NONE) {
            showPage(item, count > 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(getPaddingLeft(), getPaddingTop(),
                    r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down that reaches here went through onInterceptTouchEvent too; tracking it twice is
        // harmless.
        trackDrag(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && dragging) {
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            float dx = ev.getX() - downX;
            int step = 0;
            if (Math.abs(velocity) > minFlingVelocity) {
                step = velocity < 0 ? 1 : -1;
            } else if (Math.abs(dx) > getWidth() / 4f) {
                step = dx < 0 ? 1 : -1;
            }
            if (step != 0) {
                setCurrentItem(currentItem + step);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    /** Starts a drag once the touch has moved mostly sideways past the slop. */
    private void trackDrag(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker.clear();
                velocityTracker.addMovement(ev);
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                unableToDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                boolean sideways = Math.abs(dx) > touchSlop && Math.abs(dx) * 0.5f > Math.abs(dy);
                if (!dragging && !unableToDrag && sideways) {
                    // Dragging right shows what lies left, and the other way round.
                    if (canChildScroll(this, dx > 0 ? -1 : 1, (int) ev.getX(), (int) ev.getY())) {
                        unableToDrag = true;
                    } else {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** Whether a descendant under the point (in the group's coordinates) can scroll that way. */
    private static boolean canChildScroll(ViewGroup group, int direction, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            int cx = x + group.getScrollX() - child.getLeft();
            int cy = y + group.getScrollY() - child.getTop();
            boolean under = cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight();
            if (child.getVisibility() == View.VISIBLE && under
                    && (child.canScrollHorizontally(direction) || child instanceof ViewGroup
                            && canChildScroll((ViewGroup) child, direction, cx, cy))) {
                return true;
            }
        }
        return false;
    }
}
