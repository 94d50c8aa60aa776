/*
 * Backs a two-column grid of record templates whose preview images load from the image host.
 * getCount pads an odd template count with one blank cell so rows stay full, and getView hides
 * both views in that cell. The single chosen template is kept in mSelectedPosition and drawn with
 * a blue check, and all others get a white one. Taps on the preview or the check go with the cell
 * position to an optional OnItemClickListener; choosing also stores the position and rebinds the
 * grid.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordTempletInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TempletAdapter extends BaseAdapter {

    private Activity mContext;
    private List<RecordTempletInfo> mDataList;
    private DisplayImageOptions mOptions;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the chosen template; -1 means none is chosen, so every check starts white.
     */
    private int mSelectedPosition = -1;

    /**
     * The my_book drawable stands in while a preview loads, for empty URIs and on failure;
     * previews are cached in memory and on disk.
     */
    public TempletAdapter(Activity context) {
        this.mContext = context;
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.my_book)
                .showImageOnLoading(R.drawable.my_book)
                .showImageOnFail(R.drawable.my_book).cacheOnDisk(true)
                .cacheInMemory(true).build();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list and rebinds. The chosen position is not reset, so it now points at
     * that index in the new list.
     */
    public void setData(List<RecordTempletInfo> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = mDataList != null ? mDataList.size() : 0;
        // pad to an even number of cells for the two-column grid
        if (count % 2 != 0) {
            count += 1;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.grid_item_templet, null);
            holder = new ViewHolder();
            holder.imgPage = (ImageView) view
                    .findViewById(R.id.Img_Templet_Page);
            holder.imgChose = (ImageView) view
                    .findViewById(R.id.Img_Templet_Chose);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Example: 3 templates give 4 cells; positions 0 to 2 bind a template and position 3 is
        // the blank padding cell.
        if (position < mDataList.size()) {
            RecordTempletInfo templetInfo = (RecordTempletInfo) getItem(position);
            holder.imgChose.setVisibility(View.VISIBLE);
            holder.imgPage.setVisibility(View.VISIBLE);
            // Set from the stored choice on every bind because a recycled view may still show the
            // blue "chosen" icon from an earlier tap.
            holder.imgChose.setImageResource(position == mSelectedPosition
                    ? R.drawable.icon_chose_blue : R.drawable.icon_chose_white);
            if (position < mDataList.size()) {
                ImageLoader.getInstance().displayImage(
                        "http://images.example"
                                + templetInfo.getBreImagePath(), holder.imgPage,
                        mOptions);
            }
            // Listeners are set on every bind so they capture this bind's position, replacing any
            // left on a recycled cell.
            holder.imgChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only this cell turns blue. The choice is stored and the grid is rebound so
                    // other cells go back to white.
                    mSelectedPosition = position;
                    holder.imgChose.setImageResource(R.drawable.icon_chose_blue);
                    notifyDataSetChanged();
                    // Receives the check view and the chosen position after the choice is stored.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemChose(holder.imgChose,
                                position);
                    }
                }
            });
            holder.imgPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.imgPage,
                                position);
                    }
                }
            });
        } else {
            // GONE hides both views of the padding cell.
            holder.imgChose.setVisibility(View.GONE);
            holder.imgPage.setVisibility(View.GONE);
        }

        return view;
    }

    static class ViewHolder {
        ImageView imgPage;
        ImageView imgChose;
    }

    /**
     * Both callbacks get the tapped view and the template position, which getItemAtPosition turns
     * back into a RecordTempletInfo.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemChose(View view, int position);
    }

    /**
     * Typed form of getItem; the index must be below the template count, not a padding position.
     */
    public RecordTempletInfo getItemAtPosition(int pos) {
        return mDataList.get(pos);
    }

}
