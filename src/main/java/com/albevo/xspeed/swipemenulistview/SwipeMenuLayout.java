package com.albevo.xspeed.swipemenulistview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * One list row: the adapter's content view with the menu view laid out just outside it, on the
 * right for direction 1 and on the left for direction -1. Swiping scrolls this layout, which moves
 * the content aside and pulls the menu in; the scroll never goes past the menu's width.
 */
public class SwipeMenuLayout extends FrameLayout {

    /**
     * Swipe left to open; the menu sits to the right of the content.
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * Swipe right to open; the menu sits to the left of the content.
     */
    public static final int DIRECTION_RIGHT = -1;

    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;

    /**
     * Length of the open and close animations, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 250;
    /**
     * Horizontal travel a fling needs before it counts, in dp.
     */
    private static final int MIN_FLING_DISTANCE_DP = 15;

    /**
     * Set by the gesture listener when the current gesture ended in a fling; cleared on each
     * down.
     */
    boolean flinging;
    /**
     * Horizontal travel in pixels a fling must cover to set {@link #flinging}.
     */
    int minFlingDistance;
    /**
     * Fling velocity in pixels per second that a fling must stay below to set
     * {@link #flinging}.
     */
    int maxFlingVelocity;

    private View contentView;
    private final SwipeMenuView menuView;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;

    private int position;
    private int swipeDirection = DIRECTION_LEFT;
    /**
     * Target state: set as soon as an open or close starts, so it is already final while the
     * scroller animates.
     */
    private int state = STATE_CLOSE;
    /**
     * Finger x and scroll x at the down of the current gesture; the drag is measured from these.
     */
    private float downX;
    private int downScrollX;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(menuView.getContext());
        this.menuView = menuView;
        menuView.setLayout(this);
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 15dp at density 2.625 is 39.375, plus 0.5 gives 39.
        minFlingDistance = (int) (MIN_FLING_DISTANCE_DP * density + 0.5f);
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this));
        scroller = new Scroller(getContext());
        setContentView(contentView);
        // Width wraps the menu's own content; its height is set exactly in onMeasure.
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the content view in place of the current one; a view without layout params fills the
     * row's width and wraps its height.
     */
    void setContentView(View view) {
        // A recycled content view handed back unchanged needs no remove and re-add.
        if (view == contentView) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Index 0 keeps the content first among the children and drawn below the menu.
        addView(view, 0, params);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * @param direction 1 opens the menu on the right by swiping left, -1 opens it on the left by
     *                  swiping right
     */
    void setSwipeDirection(int direction) {
        if (direction != swipeDirection) {
            swipeDirection = direction;
            // An open scroll on one side is outside the range of the other, so the menu closes
            // first.
            closeMenu();
            requestLayout();
        }
    }

    /**
     * Feeds one event of a swipe: the down starts it, moves drag the row, and up or cancel
     * settle it open or closed.
     *
     * @return always true, the event is used
     */
    public boolean onSwipe(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Remembered so a drag goes on from where a half-open row is, not from 0.
                downScrollX = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag takes over from a running animation at the current scroll.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                // Moving the finger left makes downX - x positive: down at 300, now at 240, from
                // scroll 0 gives 60.
                swipe(downScrollX + (int) (downX - event.getX()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open;
                if (flinging) {
                    // A fling settles the way it went, whatever the distance covered.
                    open = (downX - event.getX()) * swipeDirection > 0;
                } else {
                    // Past half the menu's width the row opens: a 200px menu opens once the scroll
                    // exceeds 100.
                    open = Math.abs(getScrollX()) > menuView.getWidth() / 2;
                }
                if (open) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Scrolls to the given x, clamped between closed (0) and fully open (the menu's width, on the
     * side of the set direction).
     */
    private void swipe(int scrollX) {
        int menuWidth = menuView.getWidth();
        if (swipeDirection == DIRECTION_LEFT) {
            // Direction 1 allows 0 to menuWidth, so 250 with a 200px menu becomes 200; direction
            // -1 allows -menuWidth to 0.
            scrollX = Math.max(0, Math.min(scrollX, menuWidth));
        } else {
            scrollX = Math.max(-menuWidth, Math.min(scrollX, 0));
        }
        scrollTo(scrollX, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Every animation frame goes through the same clamp as a drag, and asks for the next
            // frame until the scroller is done.
            swipe(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    /**
     * Animates the menu fully into view.
     */
    public void smoothOpenMenu() {
        state = STATE_OPEN;
        // Positive for direction 1 and negative for -1: a 200px menu scrolls to 200 or -200.
        smoothScrollTo(menuView.getWidth() * swipeDirection);
    }

    /**
     * Animates the menu out of view, back to the bare content.
     */
    public void smoothCloseMenu() {
        state = STATE_CLOSE;
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int scrollX) {
        int startX = getScrollX();
        // Drops any running animation so the new one starts from the current position.
        scroller.forceFinished(true);
        scroller.startScroll(startX, 0, scrollX - startX, 0, ANIMATION_DURATION);
        postInvalidateOnAnimation();
    }

    /**
     * Closes at once, without animation; used when the row is rebound to another position.
     */
    public void closeMenu() {
        state = STATE_CLOSE;
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The buttons span the row's full height, which is known only once the content is
        // measured.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        // The content stays at the origin; only the scroll moves it.
        contentView.layout(0, 0, contentView.getMeasuredWidth(),
                contentView.getMeasuredHeight());
        int menuWidth = menuView.getMeasuredWidth();
        int menuHeight = menuView.getMeasuredHeight();
        if (swipeDirection == DIRECTION_LEFT) {
            menuView.layout(width, 0, width + menuWidth, menuHeight);
        } else {
            menuView.layout(-menuWidth, 0, 0, menuHeight);
        }
        // A row laid out again while open keeps the menu fully shown, even if its width changed.
        if (isOpen() && scroller.isFinished()) {
            scrollTo(menuWidth * swipeDirection, 0);
        }
    }
}
