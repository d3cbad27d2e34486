/*
 * List view that paints a section header above its rows after the normal drawing, filled in for
 * the first visible row.
 */
package net.syriren.galachaosdk.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a pinned header over its top, set by its AmazingAdapter to the section of
 * the first visible row.
 */
public class AmazingListView extends ListView {
    private android.view.View pinnedHeader;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(android.view.View view) {
        pinnedHeader = view;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children places the header over the top rows instead of under them.
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        int position = getFirstVisiblePosition();
        // Nothing is drawn when there is no header view, when the adapter is another type, when
        // the list is empty, or when the first row has no section.
        if (pinnedHeader == null || !(adapter instanceof AmazingAdapter) || position >= adapter.getCount()) {
            return;
        }
        AmazingAdapter sections = (AmazingAdapter) adapter;
        if (sections.getSectionForPosition(position) < 0) {
            return;
        }
        sections.configurePinnedHeader(pinnedHeader, position, 255);
        // The header is measured again on every draw to the list's exact width and at most its
        // height, then laid out at the top-left corner; alpha is always passed as fully opaque.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        drawChild(canvas, pinnedHeader, getDrawingTime());
    }
}
