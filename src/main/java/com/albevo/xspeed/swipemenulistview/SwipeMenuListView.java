package com.albevo.xspeed.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows open a menu when swiped sideways. Each row of the adapter given to
 * {@link #setAdapter(ListAdapter)} is wrapped in a {@link SwipeMenuLayout} together with a menu
 * built by the {@link SwipeMenuCreator}; at most one row's menu is open at a time.
 */
public class SwipeMenuListView extends ListView {

    /**
     * No direction decided yet for the current gesture.
     */
    private static final int TOUCH_STATE_NONE = 0;
    /**
     * The gesture is a horizontal swipe of the touched row.
     */
    private static final int TOUCH_STATE_X = 1;
    /**
     * The gesture is a vertical scroll, left to the list.
     */
    private static final int TOUCH_STATE_Y = 2;
    /**
     * The gesture's down closed an open menu; the rest of it is swallowed.
     */
    private static final int TOUCH_STATE_CLOSING = 3;

    /**
     * Pixels the finger must move before the gesture counts as horizontal or vertical.
     */
    private final int touchSlop;

    private SwipeMenuCreator menuCreator;
    private OnMenuStateChangeListener onMenuStateChangeListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = SwipeMenuLayout.DIRECTION_LEFT;
    private MenuAdapter menuAdapter;

    private int touchState = TOUCH_STATE_NONE;
    private float downX;
    private float downY;
    /**
     * Row under the current gesture's down; null when the down hit no swipeable row.
     */
    private SwipeMenuLayout touchView;
    /**
     * Row whose menu was last opened; its menu may have been closed since, so check isOpen().
     */
    private SwipeMenuLayout openView;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shows the adapter's rows, each wrapped so it can be swiped; a null adapter clears the list.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's rows are going away, so references to them and the gesture state are
        // dropped.
        openView = null;
        touchView = null;
        touchState = TOUCH_STATE_NONE;
        // The list only ever holds the wrapper, so getAdapter returns MenuAdapter, not the
        // caller's adapter.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /**
     * Sets the creator that fills the menu of each row; rows built before this call keep an
     * empty menu.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    /**
     * @param direction 1 to open the menu on the right by swiping left, -1 to open it on the left
     *                  by swiping right
     */
    public void setSwipeDirection(int direction) {
        // Visible rows change now; rows built or rebound later take the direction in getView.
        swipeDirection = direction;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout) {
                ((SwipeMenuLayout) child).setSwipeDirection(direction);
            }
        }
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        onMenuStateChangeListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    /**
     * Animates the open menu closed, if there is one. The state listener is not called, since the
     * caller already knows the menu closes.
     */
    public void smoothCloseMenu() {
        if (openView != null && openView.isOpen()) {
            openView.smoothCloseMenu();
        }
        // Cleared even if the menu had already closed, since openView may still point at that row.
        openView = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchState = TOUCH_STATE_NONE;
                downX = ev.getX();
                downY = ev.getY();
                int position = pointToPosition((int) downX, (int) downY);
                // Child indexes count from the first visible row: position 12 with 10 first
                // visible is child 2.
                View child = position == INVALID_POSITION
                        ? null : getChildAt(position - getFirstVisiblePosition());
                SwipeMenuLayout touched = child instanceof SwipeMenuLayout
                        ? (SwipeMenuLayout) child : null;
                if (openView != null && openView.isOpen() && touched != openView) {
                    // A touch anywhere but on the open row only closes the menu; children and the
                    // list never see this gesture.
                    closeOpenMenu();
                    touchView = null;
                    touchState = TOUCH_STATE_CLOSING;
                    // Returning true sends the rest of the gesture to onTouchEvent, which swallows
                    // it in the closing state.
                    return true;
                }
                // A touch on the open row itself gets here, so it can be dragged closed.
                touchView = touched != null && menuAdapter != null
                        && menuAdapter.isSwipeEnabled(touched.getPosition()) ? touched : null;
                if (touchView != null) {
                    // The row gets the down now, so its start point is set before the direction is
                    // known.
                    touchView.onSwipe(ev);
                }
                // The list still tracks the down itself, so taps and vertical scrolls keep
                // working.
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_NONE) {
                    checkDirection(ev);
                }
                if (touchState == TOUCH_STATE_X) {
                    // Children get a cancel for this event; the swipe goes on in onTouchEvent.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_NONE;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (touchState == TOUCH_STATE_CLOSING) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_STATE_NONE;
            }
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_NONE) {
                    // A swipe that starts here has already been given this event.
                    checkDirection(ev);
                    if (touchState == TOUCH_STATE_X) {
                        return true;
                    }
                } else if (touchState == TOUCH_STATE_X) {
                    // touchView is not null here: checkDirection only enters state 1 with a
                    // touched row.
                    touchView.onSwipe(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_X) {
                    touchState = TOUCH_STATE_NONE;
                    finishSwipe(ev);
                    return true;
                }
                touchState = TOUCH_STATE_NONE;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides the gesture's direction once the finger has left the touch slop: mostly sideways
     * on a swipeable row starts a swipe, otherwise a vertical move is left to the list.
     */
    private void checkDirection(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A swipe needs dx past the slop and larger than dy: with slop 16, dx 20 and dy 10 swipe,
        // dx 20 and dy 25 scroll.
        if (dx > touchSlop && dx > dy && touchView != null) {
            touchState = TOUCH_STATE_X;
            startSwipe(ev);
        } else if (dy > touchSlop) {
            touchState = TOUCH_STATE_Y;
            // The open row may scroll away and be reused for another position, so close it now.
            if (openView != null && openView.isOpen()) {
                closeOpenMenu();
            }
        }
    }

    /**
     * Hands the gesture to the touched row: the list drops its own press, click and scroll
     * tracking, and parents may not take the gesture over.
     */
    private void startSwipe(MotionEvent ev) {
        // A copy is cancelled and recycled, since ev itself still goes on to the row.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops a parent, such as a scrolling container, from taking over the sideways
            // gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        touchView.onSwipe(ev);
    }

    /**
     * Ends a swipe: the row settles open or closed, and the listener hears of any change.
     */
    private void finishSwipe(MotionEvent ev) {
        SwipeMenuLayout view = touchView;
        // Read before the row settles, so the listener hears only a real change.
        boolean wasOpen = view.isOpen();
        view.onSwipe(ev);
        if (view.isOpen()) {
            openView = view;
            if (!wasOpen && onMenuStateChangeListener != null) {
                onMenuStateChangeListener.onMenuOpen(view.getPosition());
            }
        } else {
            // Cleared only for this row, so a record of another open row is kept.
            if (openView == view) {
                openView = null;
            }
            if (wasOpen && onMenuStateChangeListener != null) {
                onMenuStateChangeListener.onMenuClose(view.getPosition());
            }
        }
    }

    /**
     * Animates the open row closed and tells the listener.
     */
    private void closeOpenMenu() {
        closeMenu(openView);
    }

    /**
     * Animates the row closed and tells the listener.
     */
    private void closeMenu(SwipeMenuLayout view) {
        // Cleared before the listener runs, so the list shows no open row during the callback.
        if (openView == view) {
            openView = null;
        }
        view.smoothCloseMenu();
        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onMenuClose(view.getPosition());
        }
    }

    /**
     * Called by a row's menu view when one of its items is clicked; closes the menu when the
     * listener returns true (or when there is no listener).
     */
    void performMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        // With no listener a click always closes the menu.
        boolean close = true;
        if (onMenuItemClickListener != null) {
            close = onMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
        }
        // A row already closing or closed is not closed again, so the listener hears one close.
        if (close && layout.isOpen()) {
            closeMenu(layout);
        }
    }

    /**
     * Receives clicks on menu items.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position adapter position of the row
         * @param menu the row's menu
         * @param index index of the clicked item in the menu
         * @return true to close the menu, false to keep it open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Told when a row's menu opens or closes through touch: a swipe, a touch on another row, or
     * an item click that closes it.
     */
    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    /**
     * Wraps the caller's adapter: the same items, ids and view types, but each row view is a
     * SwipeMenuLayout holding the caller's view and a menu.
     */
    private class MenuAdapter extends SwipeMenuAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * A row can be swiped unless the wrapped adapter is a BaseSwipListAdapter that turns it
         * off for this position.
         */
        boolean isSwipeEnabled(int position) {
            if (!isSwipeEnabled()) {
                return false;
            }
            // Any other wrapped adapter allows swiping on every row.
            return !(adapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        /**
         * Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                // A recycled row keeps its menu; its content is handed back for reuse.
                layout = (SwipeMenuLayout) convertView;
                // A row reused for another position closes at once, without animation, and stops
                // being the open one.
                if (layout.getPosition() != position) {
                    layout.closeMenu();
                    if (openView == layout) {
                        openView = null;
                    }
                }
                // The caller's adapter gets the old content to reuse; setContentView skips the
                // swap when the same view comes back.
                layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
            } else {
                View contentView = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    // Runs once per new row; a recycled row keeps the menu built here.
                    menuCreator.create(menu);
                }
                SwipeMenuView menuView = new SwipeMenuView(menu, SwipeMenuListView.this);
                layout = new SwipeMenuLayout(contentView, menuView);
                // A list child needs AbsListView layout params.
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
            layout.setSwipeDirection(swipeDirection);
            // Set on every bind so a later swipe or click reports this row's adapter position.
            layout.setPosition(position);
            return layout;
        }
    }
}
