/* Stand-in for the com.galderel pinned-header list library, which no registry serves: a list adapter made of sections, each a header row followed by its item rows. */
package com.galderel.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class PinnedHeaderAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getSectionItemView(int section, int row, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += 1 + getCountForSection(i);
        }
        return count;
    }

    /** The section holding list position. */
    public int getSectionForPosition(int position) {
        return locate(position)[0];
    }

    /** True when list position is a section's header row. */
    public boolean isSectionHeader(int position) {
        return locate(position)[1] < 0;
    }

    // {section, row}; row is -1 for the header. E.g. sections of 2 and 3 rows: position 4 is {1, 0}.
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int size = 1 + getCountForSection(i);
            if (position < start + size) {
                return new int[]{i, position - start - 1};
            }
            start += size;
        }
        return new int[]{getSectionCount() - 1, 0};
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return getSectionHeaderView(at[0], convertView, parent);
        }
        return getSectionItemView(at[0], at[1], convertView, parent);
    }
}
