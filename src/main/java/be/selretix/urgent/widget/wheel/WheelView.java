/*
 * Keeps ROWS rows above and below the current item in a LinearLayout that is never attached to a
 * parent, and rebuilds them whenever mItemsDirty is set by a change of item or data. The rows are
 * measured in onMeasure and again in onDraw, then drawn shifted so the current row sits over the
 * centre band, moved by mOffset. Touch moves feed drag, which turns pixel distance into mOffset
 * and item changes. settle starts the Scroller, and computeScroll brings mOffset back to zero
 * frame by frame. Changing listeners fire on every change of mCurrentItem, and clicking listeners
 * fire on taps.
 */
package be.selretix.urgent.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import be.selretix.urgent.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the current item, highlighted in the middle, with its neighbours.
 * Dragging moves the current item each time the offset passes half an item; releasing settles
 * on it. The item views come from the adapter and are drawn from a detached LinearLayout.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    /* Rows built on each side of the current item: the visible half plus room for the offset. */
    private static final int ROWS = VISIBLE_ITEMS / 2 + 2;
    private static final int SETTLE_MILLIS = 250;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    /* Drag or settle offset in pixels; positive draws the items lower. */
    private int mOffset;
    private int mItemHeight;
    /**
     * Starts true so the first measure builds the rows.
     */
    private boolean mItemsDirty = true;

    private final LinearLayout mItems;
    private final Scroller mScroller;
    /**
     * The distance a finger must move before a touch counts as a drag rather than a tap.
     */
    private final int mTouchSlop;
    private final Paint mBandPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBandPaint.setColor(0x1A000000);
        mLinePaint.setColor(0x66000000);
        // At least one pixel wide, otherwise one density-independent pixel.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Detaches the observer from the old adapter so that adapter's changes no longer rebuild
        // this wheel.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mDataObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mDataObserver);
        // Drops any running drag or settle offset, because it referred to the old adapter's rows.
        mOffset = 0;
        mScroller.forceFinished(true);
        onDataChanged();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Selects index, clamped to the items; animated glides the last row into place.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0)
            return;
        // Clamped, so with 10 items index 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        if (index == mCurrentItem)
            return;
        mScroller.forceFinished(true);
        // When animated, the offset starts one row away so the new item is drawn where it stood
        // before the change, and settle slides it to the centre. Going forward the offset is
        // +mItemHeight, which draws it one row lower.
        mOffset = animated ? (index > mCurrentItem ? mItemHeight : -mItemHeight) : 0;
        changeCurrentItem(index);
        if (animated)
            settle();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        mItemsDirty = true;
        invalidate();
        // Iterates over a copy so a listener may add listeners while being notified without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners))
            listener.onChanged(this, old, index);
    }

    /* Clamps the current item to a shrunk range and rebuilds the rows. */
    private void onDataChanged() {
        int count = mAdapter != null ? mAdapter.getItemsCount() : 0;
        // When the data shrinks to 0 items, mCurrentItem becomes 0.
        if (mCurrentItem >= count)
            mCurrentItem = Math.max(0, count - 1);
        mItemsDirty = true;
        // requestLayout is needed because new rows may change the measured item height and width.
        requestLayout();
        invalidate();
    }

    private void buildItems() {
        mItems.removeAllViews();
        mItemsDirty = false;
        if (mAdapter == null)
            return;
        int count = mAdapter.getItemsCount();
        for (int i = mCurrentItem - ROWS; i <= mCurrentItem + ROWS; i++) {
            // Positions before the first or past the last item get an empty row, so the current
            // item always stays at row ROWS, even at the ends. The null convertView means new
            // views are made on every rebuild.
            View view = i >= 0 && i < count ? mAdapter.getItem(i, null, mItems) : mAdapter.getEmptyItem(null, mItems);
            mItems.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void measureItems(int widthSpec) {
        if (mItemsDirty)
            buildItems();
        // The height is left unspecified so each row takes its natural height. The first row's
        // height is then used as the height of every row.
        mItems.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemHeight = mItems.getChildCount() > 0 ? mItems.getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // A bounded width is passed on as an upper limit, so rows wrap their content but cannot
        // grow past the space the parent offers.
        measureItems(widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST));
        // The wanted height is five rows. For example 48 px rows ask for 240 px, which resolveSize
        // caps to what the spec allows.
        setMeasuredDimension(resolveSize(mItems.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measured again at the final width, because the rows were first measured against the
        // spec, which may have been wider or unbounded.
        measureItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        mItems.layout(0, 0, getWidth(), mItems.getMeasuredHeight());
        int centerTop = getCenterTop();
        canvas.drawRect(0, centerTop, getWidth(), centerTop + mItemHeight, mBandPaint);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Row ROWS lands on centerTop. With 48 px rows in a 240 px view, centerTop is 96 and the
        // shift is 96 - 192 + mOffset, so the current row's top is drawn at 96 + mOffset.
        canvas.translate(0, centerTop - ROWS * mItemHeight + mOffset);
        mItems.draw(canvas);
        canvas.restore();
    }

    private int getCenterTop() {
        return (getHeight() - mItemHeight) / 2;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The scroll runs from the old offset to zero, so each frame's current Y is the
            // remaining offset.
            mOffset = mScroller.getCurrY();
            invalidate();
        }
    }

    private void settle() {
        if (mOffset != 0)
            mScroller.startScroll(0, mOffset, 0, -mOffset, SETTLE_MILLIS);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero item height would make click divide by zero, so touches are refused until rows
        // are measured.
        if (!isEnabled() || mAdapter == null || mItemHeight == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mOffset = 0;
                mDownY = mLastY = event.getY();
                mDragging = false;
                // Keeps a scrolling parent from taking over the vertical drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging)
                    mDragging = Math.abs(event.getY() - mDownY) > mTouchSlop;
                if (mDragging) {
                    drag((int) (event.getY() - mLastY));
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging)
                    click(event.getY());
                settle();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        // Consumes every event of the gesture so the view keeps receiving moves and the final up.
        return true;
    }

    /* Dragging down (dy > 0) brings the previous items to the middle. */
    private void drag(int dy) {
        int half = mItemHeight / 2;
        int item = mCurrentItem;
        mOffset += dy;
        // Each time the offset passes half a row, the item changes and the offset moves by one
        // row. With 100 px rows, an offset of 70 on item 3 becomes item 2 with offset -30.
        while (mOffset > half && item > 0) {
            item--;
            mOffset -= mItemHeight;
        }
        while (mOffset < -half && item < mAdapter.getItemsCount() - 1) {
            item++;
            mOffset += mItemHeight;
        }
        // At the first or last item no further change is possible, so the offset stops at half a
        // row and the wheel resists going past the end.
        mOffset = Math.max(-half, Math.min(half, mOffset));
        if (item != mCurrentItem)
            changeCurrentItem(item);
        invalidate();
    }

    private void click(float y) {
        // Floor rather than a cast keeps taps above the centre band negative. With centerTop 200,
        // 100 px rows and no offset, a tap at y 150 gives floor(-0.5) = -1, the item before the
        // current one, where a cast would give 0.
        int index = mCurrentItem + (int) Math.floor((y - getCenterTop() - mOffset) / mItemHeight);
        if (index < 0 || index >= mAdapter.getItemsCount())
            return;
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(mClickingListeners))
            listener.onItemClicked(this, index);
    }
}
