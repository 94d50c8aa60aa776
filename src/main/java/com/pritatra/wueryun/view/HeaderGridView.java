/*
 * Lets a GridView show full-width header rows above the items of a caller's adapter. addHeaderView
 * wraps each view in a container whose width follows the whole grid and records it. setAdapter
 * swaps in a wrapper adapter, but only if headers already exist at that moment. The wrapper puts
 * one grid row per header ahead of the wrapped items. The row's first cell gets the container, and
 * its other cells get invisible placeholders of the header's height. onMeasure passes the measured
 * column count to the wrapper, and all of the wrapper's position arithmetic depends on that count.
 */
package com.pritatra.wueryun.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以加头部的 GridView。每个头部占一整行：行首格子是撑满整行宽度的头部，同行其余格子是
 * 不可见的占位。addHeaderView 必须在 setAdapter 之前调用；有头部时 getAdapter 返回包装后的
 * adapter，位置要减去 头部数 x 列数。
 */
public class HeaderGridView extends GridView {

    /**
     * Headers in row order: header i covers wrapper positions i*columns through
     * i*columns+columns-1.
     */
    private List<HeaderInfo> mHeaderInfos = new ArrayList<HeaderInfo>();

    private static class HeaderInfo {
        View container;
        /**
         * Returned by getItem for the header's first cell only.
         */
        Object data;
        /**
         * Read by isEnabled for the header's first cell only; its placeholders are never enabled.
         */
        boolean isSelectable;
    }

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // The container, not v itself, is what the wrapper's getView returns for this header.
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        HeaderInfo info = new HeaderInfo();
        info.container = container;
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderInfos.add(info);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers the caller's adapter is passed through as is, so getAdapter returns it
        // and its positions need no shift.
        if (mHeaderInfos.size() > 0) {
            super.setAdapter(new HeaderViewGridAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is only known after measuring.
        ListAdapter adapter = getAdapter();
        // When the count differs from the wrapper's, setNumColumns notifies observers, and the
        // grid lays out again with the new header cell count.
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /** 宽度取整个 GridView 的内容宽度，而不是一列的宽度 */
    private class FullWidthLayout extends FrameLayout {

        public FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width minus its horizontal padding: a 720px grid with 16px
            // padding each side gives 688px, forced EXACTLY so the header spans every column
            // rather than one.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // Before the grid has been measured this is 0 or less, and the cell's own width spec
            // is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** 头部行里的空格子，高度与头部相同，这样下一行从头部下方开始 */
    private static class PlaceholderView extends View {

        private View mHeader;

        public PlaceholderView(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the cell's spec, height from the header's last measured height, so
            // the row is as tall as the header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    private class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

        private ListAdapter mAdapter;
        private int mNumColumns;

        public HeaderViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Before the first measure, getNumColumns may not be positive (for example with
            // auto_fit). At least 1 is assumed so the division and modulo below never divide by
            // zero, and onMeasure corrects the value later.
            mNumColumns = Math.max(1, getNumColumns());
        }

        public void setNumColumns(int numColumns) {
            // Non-positive counts are ignored, so mNumColumns stays at least 1. An unchanged count
            // skips the notify, which would otherwise ask for a relayout on every measure pass.
            if (numColumns > 0 && numColumns != mNumColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private int getHeaderCellCount() {
            // With 2 headers and 3 columns this is 6: positions 0 to 5 are header rows, and
            // wrapped item 0 sits at position 6.
            return mHeaderInfos.size() * mNumColumns;
        }

        @Override
        public int getCount() {
            // A null wrapped adapter leaves only the header cells.
            return getHeaderCellCount() + (mAdapter == null ? 0 : mAdapter.getCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the grid ask isEnabled for each position, which lets the placeholders
            // stay disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Only a row's first cell can be enabled, and only if its header was added as
                // selectable. With 3 columns, position 3 is header 1 and position 4 is one of its
                // placeholders.
                return position % mNumColumns == 0 && mHeaderInfos.get(position / mNumColumns).isSelectable;
            }
            return mAdapter.isEnabled(position - headerCells);
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                return position % mNumColumns == 0 ? mHeaderInfos.get(position / mNumColumns).data : null;
            }
            return mAdapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // All header cells share the id -1; wrapped items keep their own ids after the
                // shift.
                return -1;
            }
            return mAdapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Row is position / columns: with 3 columns, position 7 is row 2, column 1, so it
                // gets a placeholder for header 2.
                View header = mHeaderInfos.get(position / mNumColumns).container;
                if (position % mNumColumns == 0) {
                    return header;
                }
                // A new placeholder is made on each call; because of the ignored view type, it is
                // never handed back as convertView.
                return new PlaceholderView(parent.getContext(), header);
            }
            return mAdapter.getView(position - headerCells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Header cells are never recycled into item views.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return mAdapter.getItemViewType(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use the ignore type, so they need no type slot of their own; with no
            // wrapped adapter one type is reported.
            return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to both adapters, so a change in the wrapped data and the wrapper's own
            // column change both reach the grid.
            super.registerDataSetObserver(observer);
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }
    }
}
