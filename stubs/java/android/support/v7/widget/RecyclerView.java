// Stand-in for the support library's RecyclerView (com.android.support:recyclerview-v7), which no
// registry here serves. A small list without view recycling: one holder per adapter position, all
// item views kept in a LinearLayout inside a platform ScrollView or HorizontalScrollView. A holder
// counts as attached to the window while its item view shows in the scroller.
package android.support.v7.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerView extends FrameLayout {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int SMOOTH_SCROLL_MILLIS = 250;

    private Adapter adapter;
    private boolean vertical;
    private FrameLayout scroller;
    private LinearLayout list;
    /** Holders in adapter order: holders.get(i) shows position i. */
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int scrollState = SCROLL_STATE_IDLE;
    private ValueAnimator smoothScroll;
    private int pendingScrollPosition = NO_POSITION;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        vertical = ((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.VERTICAL;
        clear();
        removeAllViews();
        int wrap = LayoutParams.WRAP_CONTENT;
        int match = LayoutParams.MATCH_PARENT;
        list = new LinearLayout(getContext());
        if (vertical) {
            list.setOrientation(LinearLayout.VERTICAL);
            scroller = new ScrollView(getContext());
            scroller.addView(list, new LayoutParams(match, wrap));
        } else {
            list.setOrientation(LinearLayout.HORIZONTAL);
            scroller = new HorizontalScrollView(getContext());
            scroller.addView(list, new LayoutParams(wrap, match));
        }
        scroller.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                updateAttached();
            }
        });
        addView(scroller, new LayoutParams(match, match));
        rebuild();
    }

    public void setAdapter(Adapter adapter) {
        clear();
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        rebuild();
    }

    /** Item sizes are measured anyway, so this has no effect here. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** Jumps to the position at the next layout. */
    public void scrollToPosition(int position) {
        stopSmoothScroll();
        setScrollState(SCROLL_STATE_IDLE);
        pendingScrollPosition = position;
        requestLayout();
    }

    /** Scrolls over a short time, reporting SCROLL_STATE_SETTLING and then SCROLL_STATE_IDLE. */
    public void smoothScrollToPosition(final int position) {
        if (scroller == null) {
            return;
        }
        stopSmoothScroll();
        final int start = scrollOffset();
        smoothScroll = ValueAnimator.ofFloat(0f, 1f);
        smoothScroll.setDuration(SMOOTH_SCROLL_MILLIS);
        smoothScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The target is read on every frame, so items laid out meanwhile are followed.
                float f = animation.getAnimatedFraction();
                scrollToOffset(start + Math.round((offsetOf(position) - start) * f));
            }
        });
        smoothScroll.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                smoothScroll = null;
                setScrollState(SCROLL_STATE_IDLE);
            }
        });
        setScrollState(SCROLL_STATE_SETTLING);
        smoothScroll.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingScrollPosition != NO_POSITION && scroller != null) {
            scrollToOffset(offsetOf(pendingScrollPosition));
        }
        pendingScrollPosition = NO_POSITION;
        updateAttached();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSmoothScroll();
        setScrollState(SCROLL_STATE_IDLE);
        for (ViewHolder holder : new ArrayList<>(holders)) {
            detach(holder);
        }
        super.onDetachedFromWindow();
    }

    private void stopSmoothScroll() {
        if (smoothScroll != null) {
            // Cancelled without reporting: the caller sets the next scroll state.
            smoothScroll.removeAllListeners();
            smoothScroll.cancel();
            smoothScroll = null;
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                l.onScrollStateChanged(this, state);
            }
        }
    }

    private int scrollOffset() {
        return vertical ? scroller.getScrollY() : scroller.getScrollX();
    }

    private void scrollToOffset(int offset) {
        if (vertical) {
            scroller.scrollTo(0, offset);
        } else {
            scroller.scrollTo(offset, 0);
        }
    }

    /** Scroll offset that brings the item at this position to the start, as far as it goes. */
    private int offsetOf(int position) {
        if (holders.isEmpty()) {
            return 0;
        }
        View item = holders.get(Math.max(0, Math.min(position, holders.size() - 1))).itemView;
        int offset = vertical ? item.getTop() : item.getLeft();
        int range = vertical
                ? list.getHeight() - scroller.getHeight()
                : list.getWidth() - scroller.getWidth();
        return Math.max(0, Math.min(offset, range));
    }

    /** Tells the adapter which holders came into view (attached) or left it (detached). */
    private void updateAttached() {
        // Until the next layout the item positions are out of date; that layout comes back here.
        if (scroller == null || scroller.isLayoutRequested() || list.isLayoutRequested()) {
            return;
        }
        int start = scrollOffset();
        int end = start + (vertical ? scroller.getHeight() : scroller.getWidth());
        for (ViewHolder holder : new ArrayList<>(holders)) {
            // An adapter callback may have changed the list meanwhile.
            if (!holders.contains(holder)) {
                continue;
            }
            View v = holder.itemView;
            int top = vertical ? v.getTop() : v.getLeft();
            int bottom = vertical ? v.getBottom() : v.getRight();
            // An empty item counts as visible when it sits inside the visible part.
            boolean visible = v.getVisibility() != View.GONE
                    && top < end && (bottom > start || top >= start);
            if (visible && !holder.attached) {
                holder.attached = true;
                adapter.onViewAttachedToWindow(holder);
            } else if (!visible && holder.attached) {
                detach(holder);
            }
        }
    }

    private void detach(ViewHolder holder) {
        if (holder.attached) {
            holder.attached = false;
            adapter.onViewDetachedFromWindow(holder);
        }
    }

    /** Drops all holders. */
    private void clear() {
        for (ViewHolder holder : new ArrayList<>(holders)) {
            detach(holder);
            holder.position = NO_POSITION;
        }
        holders.clear();
        if (list != null) {
            list.removeAllViews();
        }
    }

    /** Drops all holders and creates, binds and adds one for every adapter position. */
    private void rebuild() {
        clear();
        if (list != null && adapter != null) {
            insert(0, adapter.getItemCount());
        }
    }

    private void insert(int start, int count) {
        for (int i = start; i < start + count; i++) {
            ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            holders.add(i, holder);
            // addView keeps the layout params the adapter's inflate(..., parent, false) gave.
            list.addView(holder.itemView, i);
        }
        renumber();
        for (int i = start; i < start + count; i++) {
            adapter.bindViewHolder(holders.get(i), i);
        }
    }

    private void renumber() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).position = i;
        }
    }

    /** Whether the adapter's count is what the holders come to after the update being applied. */
    private boolean inSync(int expectedCount) {
        return list != null && adapter.getItemCount() == expectedCount;
    }

    private void itemsChanged(int start, int count) {
        if (!inSync(holders.size())) {
            rebuild();
            return;
        }
        for (int i = start; i < start + count && i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            if (holder.getItemViewType() != adapter.getItemViewType(i)) {
                rebuild();
                return;
            }
            adapter.bindViewHolder(holder, i);
        }
    }

    private void itemsInserted(int start, int count) {
        if (!inSync(holders.size() + count) || start < 0 || start > holders.size()) {
            rebuild();
            return;
        }
        insert(start, count);
    }

    public abstract static class LayoutManager {
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;
        private int itemViewType;
        private boolean attached;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        /** The lists showing this adapter. */
        private final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        /** Item ids are not used by this list. */
        public void setHasStableIds(boolean hasStableIds) {
        }

        public final void bindViewHolder(VH holder, int position) {
            ((ViewHolder) holder).position = position;
            onBindViewHolder(holder, position);
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView v : new ArrayList<>(views)) {
                v.itemsChanged(position, 1);
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (RecyclerView v : new ArrayList<>(views)) {
                v.itemsInserted(positionStart, itemCount);
            }
        }

        private VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            ((ViewHolder) holder).itemViewType = viewType;
            return holder;
        }
    }
}
