/*
 * Shows picture folders as a pinned-header list, with one section per folder date and rows of up
 * to four thumbnails, and opens a full-screen pager when a thumbnail is tapped. addData merges
 * incoming folders into mDataList and delPic removes one picture by id; both call
 * notifyDataSetChanged so the list asks again for section counts, row counts and views.
 * getSectionItemView tags each shown thumbnail with its section and its position in the folder.
 * The shared click listener reads those tags back, flattens every folder into one array, and works
 * out the tapped picture's overall position before starting ImagePagerActivity. The manage,
 * comment and section flags are read when a view is bound or clicked, so later setter calls apply
 * from then on.
 */
package com.pritatra.wueryun.ui.column.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galderel.pinnedheaderlistview.PinnedHeaderAdapter;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnPicFolder;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.ui.photo.ImagePagerActivity;
import com.pritatra.wueryun.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PictureListAdapter extends PinnedHeaderAdapter {
    /**
     * Folders in display order; each one is a section, and its pictures are split into rows of
     * four.
     */
    private List<ColumnPicFolder> mDataList;
    private DisplayImageOptions mOptions;
    private Activity mContext;
    /**
     * Passed unchanged to the pager as the "del_pic_code" extra.
     */
    private String mDelPicApiCode;

    /**
     * Compared with "1" on each click to set the pager's "editable" extra; it stays null until
     * setCanManage is called, which gives false.
     */
    private String mCanManage;
    private boolean mSpecable;
    /**
     * When true, each picture's PicItem is attached to the media info sent to the pager.
     */
    private boolean mCommentSetable;
    /**
     * When true, incoming folders merge into the first one, headers are hidden and row dividers
     * are never shown.
     */
    private boolean mNoSection;

    public PictureListAdapter(Activity context, String delPicApiCode, boolean specable, boolean noSection) {
        this.mContext = context;
        mDataList = new ArrayList<>();
        // Thumbnails are cached in memory and on disk, and the loading drawable appears while
        // loading, on failure and for an empty URL.
        mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.loading)
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .build();
        mDelPicApiCode = delPicApiCode;
        mSpecable = specable;
        this.mNoSection = noSection;
    }

    public void setCanManage(String canManage) {
        mCanManage = canManage;
    }

    public void setCommentSetable(boolean commentSetable) {
        mCommentSetable = commentSetable;
    }

    public void setmNoSection(boolean mNoSection) {
        this.mNoSection = mNoSection;
    }

    /**
     * A folder whose match is found by isExists has its pictures appended to that folder; any
     * other folder becomes a new section at the end. A null list still triggers a refresh.
     */
    public void addData(List<ColumnPicFolder> dataList) {
        if(dataList != null) {
            for(ColumnPicFolder folder : dataList) {
                ColumnPicFolder existsFolder = isExists(folder);
                if(existsFolder != null){//存在相同日期
                    List<PicItem> picItemList = existsFolder.getPictures();
                    // The existing folder may have no list yet, so a new one is made and set back
                    // below so the appended pictures are kept.
                    if(picItemList == null) {
                        picItemList = new ArrayList<>();
                    }
                    if(folder.getPictures() != null) {
                        picItemList.addAll(folder.getPictures());
                    }
                    existsFolder.setPictures(picItemList);
                }else {
                    mDataList.add(folder);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the folder that should absorb the given one, or null when it should become a new
     * section. While mNoSection is true, addData adds no new section once one exists.
     */
    private ColumnPicFolder isExists(ColumnPicFolder folder) {
        if(mDataList.size() > 0) {
            if(mNoSection) {
                return mDataList.get(0);
            }

            for(ColumnPicFolder temp : mDataList) {
                // Dates are compared with equals, so folders with equal date strings share one
                // section.
                if(temp.getPicDate().equals(folder.getPicDate())) {
                    return temp;
                }
            }
        }
        return null;
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the first picture whose id matches and stops; picId must not be null. The counter
     * tracks the position because the for-each loop gives none. Returning right after the remove
     * stops the iteration over a list that has just been changed.
     */
    public void delPic(String picId) {
        for(ColumnPicFolder folder : mDataList) {
            List<PicItem> picItemList = folder.getPictures();
            if(picItemList != null) {
                int index = 0;
                for(PicItem picItem : picItemList) {
                    if(picId.equals(picItem.getPicId())) {
                        picItemList.remove(index);
                        Logger.d("Pic", "del pic :" + picId);
                        notifyDataSetChanged();
                        return;
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Rows per section are the picture count divided by four, rounded up. For example, 9 pictures
     * give 2 + 1 = 3 rows, 8 give 2, and none or a null list give 0.
     */
    @Override
    public int getCountForSection(int sectionIndex) {
        if (sectionIndex < mDataList.size()) {
            List<PicItem> picItemList = mDataList.get(sectionIndex).getPictures();
            int count = picItemList != null ? picItemList.size() : 0;
            int childCount = count / 4;
            if (count % 4 > 0) {
                childCount += 1;
            }
            return childCount;
        }
        return 0;
    }

    @Override
    public int getSectionCount() {
        return mDataList.size();
    }

    @Override
    public View getSectionItemView(int section, int row, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Sizing and click wiring happen only when a row is inflated; a recycled row gets the same
        // holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_picture_content, parent, false);
            holder.imgStore1 = (ImageView) convertView.findViewById(R.id.ImageView_Store_Photo1);
            holder.imgStore2 = (ImageView) convertView.findViewById(R.id.ImageView_Store_Photo2);
            holder.imgStore3 = (ImageView) convertView.findViewById(R.id.ImageView_Store_Photo3);
            holder.imgStore4 = (ImageView) convertView.findViewById(R.id.ImageView_Store_Photo4);
            holder.imgDivider = (ImageView) convertView.findViewById(R.id.ImageView_Picture_Divider);
            float pictureItemDivider =  mContext.getResources().getDimension(R.dimen.picture_item_divider);
            // Five divider widths are taken off the screen width and the rest is split over four
            // square images. For example, 1080 px with 10 px dividers gives (1080 - 50) / 4 =
            // 257.5, which is cast to 257.
            float imageWith = (Constants.SCREEN_WIDTH - 5 * pictureItemDivider) / 4;

            ViewGroup.LayoutParams layoutParams1 = holder.imgStore1.getLayoutParams();
            layoutParams1.width = (int) imageWith;
            layoutParams1.height = (int) imageWith;
            holder.imgStore1.setLayoutParams(layoutParams1);

            ViewGroup.LayoutParams layoutParams2 = holder.imgStore2.getLayoutParams();
            layoutParams2.width = (int) imageWith;
            layoutParams2.height = (int) imageWith;
            holder.imgStore2.setLayoutParams(layoutParams2);

            ViewGroup.LayoutParams layoutParams3 = holder.imgStore3.getLayoutParams();
            layoutParams3.width = (int) imageWith;
            layoutParams3.height = (int) imageWith;
            holder.imgStore3.setLayoutParams(layoutParams3);

            ViewGroup.LayoutParams layoutParams4 = holder.imgStore4.getLayoutParams();
            layoutParams4.width = (int) imageWith;
            layoutParams4.height = (int) imageWith;
            holder.imgStore4.setLayoutParams(layoutParams4);

            holder.imgStore1.setOnClickListener(mOnClickListener);
            holder.imgStore2.setOnClickListener(mOnClickListener);
            holder.imgStore3.setOnClickListener(mOnClickListener);
            holder.imgStore4.setOnClickListener(mOnClickListener);

            holder.imgArr = new ImageView[]{
                    holder.imgStore1,
                    holder.imgStore2,
                    holder.imgStore3,
                    holder.imgStore4
            };
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (section < mDataList.size()) {
            List<PicItem> picItemList = mDataList.get(section).getPictures();
            if (picItemList != null) {
                // Cell index maps to picture row * 4 + index, so row 2 cell 1 shows picture 9.
                // Cells past the end are made INVISIBLE, not GONE, so they keep their space, and
                // their tags are cleared so the click listener ignores them.
                for (int index = 0; index < 4; index++) {
                    int itemIndex = row * 4 + index;
                    if (itemIndex < picItemList.size()) {
                        holder.imgArr[index].setVisibility(View.VISIBLE);
                        String url = PhotoHelper.complete(picItemList.get(itemIndex).getPicUrl());
                        ImageLoader.getInstance().displayImage(url, holder.imgArr[index], mOptions);
                        // The keyed tag holds the position in the folder and the plain tag holds
                        // the section; the click listener needs both to be non-null.
                        holder.imgArr[index].setTag(R.string.app_name, itemIndex);
                        holder.imgArr[index].setTag(section);
                    } else {
                        holder.imgArr[index].setVisibility(View.INVISIBLE);
                        holder.imgArr[index].setTag(R.string.app_name, null);
                        holder.imgArr[index].setTag(null);
                    }
                }

                // The row count is the same as in getCountForSection. The divider shows only under
                // a section's last row: with 3 rows, only row 2 meets row >= 2.
                int count = picItemList != null ? picItemList.size() : 0;
                int childCount = count / 4;
                if (count % 4 > 0) {
                    childCount += 1;
                }

                if(mNoSection) {
                    holder.imgDivider.setVisibility(View.GONE);
                }else {
                    holder.imgDivider.setVisibility(row >= childCount-1 ? View.VISIBLE : View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Every picture of every section is gathered in order, so the pager gets the whole list, not
     * just the tapped section. currentPos is the tapped picture's flat index: with sections of 5
     * and 3 pictures, tapping section 1 position 2 gives 5 + 2 = 7. Sections with no pictures add
     * nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer id = (Integer) v.getTag();
            Integer index = (Integer) v.getTag(R.string.app_name);
            if (id != null && index != null) {
                List<ImageMediaInfo> imageMediaInfoList = new ArrayList<ImageMediaInfo>();
                int indexNum = 0;
                int currentPos = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    List<PicItem> picItemList = mDataList.get(i).getPictures();
                    if (picItemList != null && picItemList.size() > 0) {
                        for (int j = 0; j < picItemList.size(); j++) {
                            ImageMediaInfo imageMedia = new ImageMediaInfo();
                            PicItem picItem = picItemList.get(j);
                            String picUrl = PhotoHelper.complete(picItem.getPicUrl());
                            // The full-size URL is the completed thumbnail URL with "_BRE"
                            // removed; the unchanged URL is kept as the thumbnail.
                            String picBigUrl = picUrl.replace("_BRE", "");
                            imageMedia.setFile(picBigUrl);
                            imageMedia.setThumbnailFile(picUrl);
                            imageMedia.setId(picItem.getPicId());
                            imageMedia.setSpecification(picItem.getSpecification());
                            if (mCommentSetable) {
                                imageMedia.setPicItem(picItem);
                            }
                            imageMediaInfoList.add(imageMedia);
                            if (i == id && index == j) {
                                currentPos = indexNum;
                            }
                            indexNum++;
                        }
                    }
                }
                // The list is copied into an array for the "image_media_list" extra.
                ImageMediaInfo[] infos = new ImageMediaInfo[imageMediaInfoList.size()];
                for (int i = 0; i < infos.length; i++) {
                    infos[i] = imageMediaInfoList.get(i);
                }
                Intent intent = new Intent();
                intent.setClass(mContext, ImagePagerActivity.class);
                intent.putExtra("image_media_list", infos);
                intent.putExtra("image_index", currentPos);
                intent.putExtra("editable", "1".equals(mCanManage));
                intent.putExtra("specable", mSpecable);
                intent.putExtra("del_pic_code", mDelPicApiCode);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * The header shows the folder's date. It is hidden when mNoSection is true and made visible
     * otherwise, because a recycled header may have been hidden before.
     */
    @Override
    public View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_picture_header, parent, false);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.TextView_Picture_Title);
        if (sectionIndex < mDataList.size()) {
            titleView.setText(mDataList.get(sectionIndex).getPicDate());
        }

        if(mNoSection) {
            titleView.setVisibility(View.GONE);
        }else {
            titleView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds a row's four thumbnails, also kept in imgArr so the bind loop can index them, plus the
     * divider under the row.
     */
    static class ViewHolder {
        ImageView imgStore1;
        ImageView imgStore2;
        ImageView imgStore3;
        ImageView imgStore4;
        ImageView imgDivider;
        ImageView[] imgArr;
    }
}
