/*
 * Shows the news entries of one column as a scrolling list and opens an entry's web detail page
 * when its row is tapped. The host passes the list in through set, and the column id and manage
 * flag through their setters. onCreateViewHolder inflates a row and onBindViewHolder fills it from
 * the list. Each ViewHolder keeps its entry so its click handler can build the launch intent. The
 * two setters are read only at click time, so they must be called before rows are tapped if the
 * extras are to carry values.
 */
package com.pritatra.wueryun.ui.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.SchoolNewsEntry;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleColumnAdapter extends RecyclerView.Adapter<ArticleColumnAdapter.ViewHolder> {

    Context mContext;

    /**
     * 加载图片参数
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions
            .Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Passed unchanged to the detail screen as the can_manager extra; stays null until
     * setCanManage is called.
     */
    String canManage;

    /**
     * Sent as the column_class_id extra on every row click; null until setColumnId is called.
     */
    String columnId;

    public ArticleColumnAdapter(Context context) {
        mContext = context;
    }

    List<SchoolNewsEntry> mSchoolNewsList;

    /**
     * Keeps a reference to the caller's list rather than copying it, and redraws every row; a null
     * list shows no rows because getItemCount then returns zero.
     */
    public void set(List<SchoolNewsEntry> schoolNews) {
        mSchoolNewsList = schoolNews;
        notifyDataSetChanged();
    }

    public void setColumnId(String columnId){
        this.columnId=columnId;
    }

    public void setCanManage(String canManage){
        this.canManage=canManage;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(mContext).inflate(R.layout.list_item_column_article, parent, false);
        ViewHolder viewHolder = new ViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.set(mSchoolNewsList.get(position));
    }

    @Override
    public int getItemCount() {
        if (mSchoolNewsList != null) {
            return mSchoolNewsList.size();
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImageView;
        TextView mTvTitle;
        TextView mTvDesc;
        TextView mTvDate;

        /**
         * Entry last bound to this row; onClick reads it, so a recycled row opens the entry it
         * currently shows.
         */
        SchoolNewsEntry mSchoolNews;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.ImageView);
            mTvTitle = (TextView) itemView.findViewById(R.id.TextView_Title);
            mTvDesc = (TextView) itemView.findViewById(R.id.TextView_Desc);
            mTvDate = (TextView) itemView.findViewById(R.id.TextView_Date);
            itemView.setOnClickListener(this);
        }

        void set(SchoolNewsEntry schoolNews) {
            mSchoolNews = schoolNews;
            mTvTitle.setText(schoolNews.getTitle());
            mTvDesc.setText(schoolNews.getDescription().trim());
            // The creation time is cut to characters 5 to 9, which for a value shaped like
            // yyyy-MM-dd... leaves MM-dd; shorter values are shown whole.
            if (StringUtils.length(mSchoolNews.getCreateTime()) >= 10) {
                mTvDate.setText(mSchoolNews.getCreateTime().substring(5, 10));
            } else {
                mTvDate.setText(mSchoolNews.getCreateTime());
            }
            // PhotoHelper completes the stored image path into a full address before it is loaded
            // into the row's image view with the shared options.
            String imgUrl = PhotoHelper.complete(mSchoolNews.getImg());
            ImageLoader.getInstance().displayImage(imgUrl, mImageView, mOptions);
        }

        @Override
        public void onClick(View v) {
            ArticleInfo ai = new ArticleInfo();
            ai.setArticleId(mSchoolNews.getId());
            ai.setArticleTitle(mSchoolNews.getTitle());
            ai.setDate(mSchoolNews.getCreateTime());
            ai.setPicUrl(mSchoolNews.getImg());
            // The entry id and a fixed type of 1 become query parameters of the content page
            // address that the detail screen loads.
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", "" + mSchoolNews.getId());
            params.put("type", "" + 1);
            String url = UrlUtils.buildWebUrl("http://wx.school-portal.example/mini/appManage/content.html", params);
            Intent intent = new Intent(mContext, ArticleH5DetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", ai.getArticleTitle());
            // The ArticleInfo built above travels as a Parcelable and carries the entry's id,
            // title, creation time and image path.
            intent.putExtra("article_item", (android.os.Parcelable) ai);
            intent.putExtra("can_manager", canManage);//是否有通知管理
            intent.putExtra("column_class_id", columnId);
            intent.putExtra("type", 1);//进入Activity 的途经类别，1 表示栏目进入
            mContext.startActivity(intent);
        }
    }
}
