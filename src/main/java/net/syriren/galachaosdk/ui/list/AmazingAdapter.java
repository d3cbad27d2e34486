/*
 * Base for sectioned list adapters: subclasses supply the row views, section lookups and header
 * binding, and this class decides which rows show a header.
 */
package net.syriren.galachaosdk.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * A sectioned adapter for AmazingListView: each row comes from getAmazingView, and its section
 * header is shown on the first row of each section (bindSectionHeader).
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = getAmazingView(position, convertView, parent);
        int section = getSectionForPosition(position);
        // A row shows its header only when it is the first row of its section. For example, with
        // sections starting at rows 0 and 5, row 5 is in section 1, which starts at 5, so it shows
        // the header. Row 6 maps to the same start, 5, so it does not. A negative section means no
        // header.
        bindSectionHeader(row, position, section >= 0 && getPositionForSection(section) == position);
        return row;
    }

    /** Asks for the given page of more rows (a paging list). */
    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Sets the pinned header to the section of the row at position. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
