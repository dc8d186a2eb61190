package oak.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import oak.SectionAdapter;

/**
 * Stand-in for the oak library's SectionListView (the library is not served): a ListView over a
 * SectionAdapter that draws a pinned header above its rows, filled by the adapter for the topmost
 * row's section and pushed up by the first row of the next section.
 */
public class SectionListView extends ListView {

    private View mHeaderView;
    private boolean mHeaderVisible;
    private SectionAdapter<?> mAdapter;

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    /** The adapter must be a SectionAdapter; it becomes the scroll listener. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = (SectionAdapter<?>) adapter;
        setOnScrollListener(mAdapter);
    }

    /** Shows the pinned header for the adapter position at the top, or hides it when there is none. */
    public void configurePinnedHeader(int position) {
        mHeaderVisible = mHeaderView != null && position >= 0 && position < mAdapter.getCount();
        if (!mHeaderVisible) {
            return;
        }
        int top = 0;
        int alpha = 255;
        int next = position + 1;
        View first = getChildAt(0);
        if (first != null && next < mAdapter.getCount()
                && mAdapter.getPositionForSection(mAdapter.getSectionForPosition(next)) == next) {
            int height = mHeaderView.getMeasuredHeight();
            if (first.getBottom() < height) {
                top = first.getBottom() - height;
                alpha = 255 * first.getBottom() / height;
            }
        }
        mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
        mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + mHeaderView.getMeasuredHeight());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null && mAdapter != null) {
            configurePinnedHeader(getFirstVisiblePosition() - getHeaderViewsCount());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
