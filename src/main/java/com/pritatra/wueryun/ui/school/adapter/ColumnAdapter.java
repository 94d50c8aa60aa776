/*
 * Pages a grid of column shortcuts, eight per page, and sends a tapped shortcut to the screen that
 * its column code or style calls for. setData supplies the columns. instantiateItem inflates a
 * page and gives a PagerViewHolder the slice that starts at position times eight, and that holder
 * fills its eight ColumnViewHolder cells and hides those past the end. On a tap, the adapter-wide
 * mPage picks one of two routing methods, and both read mClassId and the column the cell holds.
 * setPage and setClassId are read only at click time, so they affect taps made after they are
 * called.
 */
package com.pritatra.wueryun.ui.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.chat.ChatListActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;
import com.pritatra.wueryun.ui.cloud.OfficeNoticeActivity;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.ui.column.article.ArticleListActivity;
import com.pritatra.wueryun.ui.column.picture.PictureListActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordStuActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordTeaActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.QueryGradeActivity;
import com.pritatra.wueryun.ui.secondphase.task.QueryTaskActivity;
import com.pritatra.wueryun.ui.timeline.ActivityTimeline;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnAdapter extends PagerAdapter {

    Context mContext;
    /**
     * Full column list for all pages; page p shows items p*8 through p*8+7.
     */
    List<ColumnInfo> mColumnInfos;
    /**
     * Zero selects the routing in toSchoolColunm and any other value selects toOtherColunm; the
     * choice applies to every cell of every page.
     */
    int mPage;
    /**
     * Appended as a classId parameter to cloud web addresses when non-null.
     */
    String mClassId;

    public ColumnAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the caller's list without copying it and asks the pager to recount its pages.
     */
    public void setData(List<ColumnInfo> infos) {
        mColumnInfos = infos;
        notifyDataSetChanged();
    }

    public void setClassId(String classId){
        mClassId = classId;
    }

    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public int getCount() {
        if (mColumnInfos != null) {
            // Rounds up to whole pages of eight: 0 columns give 0 pages, 8 give (8+7)/8 = 1, and 9
            // give 16/8 = 2.
            return (mColumnInfos.size() + 7) / 8;
        }
        return 0;
    }

    /**
     * Caches in memory and on disk and honors EXIF orientation; every cell's icon load uses these
     * options.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions
            .Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the holder, not the view, so the match is made against the
        // holder's root view.
        return view == ((PagerViewHolder) object).itemView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so the row has no layout params until it is added to the
        // container.
        View row = LayoutInflater.from(mContext).inflate(R.layout.list_item_column, null);
        container.addView(row);
        // Read after addView, which gives the row the container's default params; reading them
        // before would give null. Width is then set to fill the container and height to wrap.
        ViewGroup.LayoutParams params = row.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        PagerViewHolder holder = new PagerViewHolder(row);
        // The page's first column index is position times eight; for example, page 2 starts at
        // column 16.
        holder.setPosition(mColumnInfos, position * 8);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added, found through the holder.
        container.removeView(((PagerViewHolder) object).itemView);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof PagerViewHolder) {

        }
    }

    class PagerViewHolder {
        View itemView;
        /**
         * Cells in reading order: the first row's children, then the second row's; setPosition
         * fills all eight slots, so the two rows must hold eight cells between them.
         */
        ColumnViewHolder viewHolders[] = new ColumnViewHolder[8];

        PagerViewHolder(View itemView) {
            this.itemView = itemView;
            ViewGroup group1 = (ViewGroup) itemView.findViewById(R.id.LinearLayout_Row1);
            ViewGroup group2 = (ViewGroup) itemView.findViewById(R.id.LinearLayout_Row2);
            // Second-row cells are indexed after the first row's, so if each row held four cells,
            // the second row would take slots 4 to 7.
            for (int i = 0; i < group1.getChildCount(); i++) {
                viewHolders[i] = new ColumnViewHolder(group1.getChildAt(i));
            }
            for (int i = 0; i < group2.getChildCount(); i++) {
                viewHolders[group1.getChildCount() + i] = new ColumnViewHolder(group2.getChildAt(i));
            }
        }

        /**
         * Slot i shows column position+i, or is hidden when that index is past the end. For
         * example, 11 columns on page 1 (position 8) fill slots 0 to 2 with columns 8 to 10 and
         * hide slots 3 to 7. The background color follows the slot, not the column.
         */
        void setPosition(List<ColumnInfo> columnInfos, int position) {
            for (int i = 0; i < 8; i++) {
                if (i + position < columnInfos.size()) {
                    viewHolders[i].setData(columnInfos.get(i + position), column_colors[i]);
                } else {
                    viewHolders[i].setData(null, column_colors[i]);
                }
            }
        }
    }

    class ColumnViewHolder implements View.OnClickListener {
        View mItemView;
        /**
         * Column last bound to this cell, which the routing methods read at click time; a hidden
         * cell keeps its previous value.
         */
        ColumnInfo mColumnInfo;
        TextView mTvName;
        ImageView mIvIcon;

        ColumnViewHolder(View itemView) {
            mItemView = itemView;
            mTvName = (TextView) itemView.findViewById(R.id.TextView_Name);
            mIvIcon = (ImageView) itemView.findViewById(R.id.ImageView_Icon);
            itemView.setOnClickListener(this);
        }

        /**
         * A null column hides the cell with INVISIBLE rather than GONE, so the cell still takes up
         * its place and the remaining cells stay aligned in the grid.
         */
        void setData(ColumnInfo columnInfo, int colorRes) {
            if (columnInfo != null) {
                mColumnInfo = columnInfo;
                mTvName.setText(columnInfo.getColumnName());
                // The slot color is set as the icon's background, and the icon image from the
                // completed path is then loaded over it.
                mIvIcon.setBackgroundResource(colorRes);
                String image = PhotoHelper.complete(columnInfo.getIconPath());
                ImageLoader.getInstance().displayImage(image, mIvIcon, mOptions);
                mItemView.setVisibility(View.VISIBLE);
            } else {
                mItemView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The adapter's page setting, not the page the cell sits on, chooses the routing.
            if (mPage == 0) {
                toSchoolColunm();
            } else {
                toOtherColunm();
            }
        }

        /**
         * Chooses a destination by column code first and then by column style, and does nothing
         * when neither matches. Fixed codes open native screens, codes that are keys of cloudMap
         * open the cloud web page, and code 0101 opens the school page as an article. After that,
         * style 1 opens an article list, 2 a picture list, 3 or 0 the cloud web page, and 4 the
         * school page in a plain web view.
         */
        void toSchoolColunm() {
            // The lookup below checks only the keys, which list the codes served by the cloud web
            // page; the map is rebuilt on each tap.
            Map<String, String> cloudMap = new HashMap<String, String>();
            cloudMap.put("attence", mColumnInfo.getColumnName());//出勤统计
            cloudMap.put("safe", mColumnInfo.getColumnName());//安全回访
            cloudMap.put("active", mColumnInfo.getColumnName());//活动报名
            cloudMap.put("goodDeeds", mColumnInfo.getColumnName());//功德箱
            cloudMap.put("numList", mColumnInfo.getColumnName());//学号
            cloudMap.put("wxvideo", mColumnInfo.getColumnName());//视频
            cloudMap.put("wcvote", mColumnInfo.getColumnName());//投票
            cloudMap.put("video", mColumnInfo.getColumnName());//视频
            cloudMap.put("sign", mColumnInfo.getColumnName());//签到
            cloudMap.put("leave", mColumnInfo.getColumnName());//请假
            cloudMap.put("LeaveRecord", mColumnInfo.getColumnName());//请假查询
            cloudMap.put("timeBlog", mColumnInfo.getColumnName());//时光小哔
            cloudMap.put("task", mColumnInfo.getColumnName());//任务
            cloudMap.put("approve", mColumnInfo.getColumnName());//审批
            cloudMap.put("notice", mColumnInfo.getColumnName());//公告
            String code = mColumnInfo.getColumnCode();
            String style = mColumnInfo.getColumnStyle();
            if ("classAlbumn".equals(code)) {
                Intent intent = new Intent();
                intent.setClass(mContext,AlbumActivity.class);
                intent.putExtra("column_info", (android.os.Parcelable) mColumnInfo);
                mContext.startActivity(intent);
            } else if ("classNews".equals(code)) {
                Intent intent = new Intent(mContext, ClassArticleListActivity.class);
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            } else if ("messageBoard".equals(code)) {
                Intent intent = new Intent(mContext, ChatListActivity.class);
                mContext.startActivity(intent);
            } else if ("classTopic".equals(code)) {
                // Only a column named exactly 班级话题 opens class topics; any other classTopic column
                // opens the task group screen.
                if ("班级话题".equals(mColumnInfo.getColumnName())) {
                    Intent intent = new Intent(mContext, ClassArticleListActivity.class);
                    intent.putExtra("type", 1);
                    mContext.startActivity(intent);
                } else {
                    DataSerializationManager dataSerializationManager = new DataSerializationManager(mContext);
                    // The manage flag is true only when the cached home-page class reports 1; any
                    // other value, including null, gives false.
                    String manage_class = dataSerializationManager.getHomePageClass().getManageClass();//1管理班级 其余不管理班级
                    Intent intent = new Intent(mContext, QueryTaskActivity.class);//任务组
                    if ("1".equals(manage_class)) {
                        intent.putExtra("manage_class", true);
                    } else {
                        intent.putExtra("manage_class", false);
                    }
                    mContext.startActivity(intent);
                }
            } else if ("growBook".equals(code)) {//成长评价
                // The role text is parsed as an integer, so it must be numeric; any role other
                // than parent goes to the teacher screen.
                if (Integer.valueOf(DataManager.getInstance().getUserInfo().getRole()) == UserRole.PARENT) {// role = 3调到 学生列表页
                    Intent intent = new Intent(mContext, GrowingRecordStuActivity.class);
                    mContext.startActivity(intent);
                } else {//老师
                    Intent intent = new Intent(mContext, GrowingRecordTeaActivity.class);
                    mContext.startActivity(intent);
                }
            } else if ("notice".equals(code)) {//公告
                Intent intent = new Intent(mContext, OfficeNoticeActivity.class);
                mContext.startActivity(intent);
            } else if ("score".equals(code)) {//成绩查询
                Intent intent = new Intent(mContext, QueryGradeActivity.class);
                mContext.startActivity(intent);
            } else if ("timeBlog".equals(code)) {//时光小哔
                Intent intent = new Intent(mContext, ActivityTimeline.class);
                mContext.startActivity(intent);
            } else if (cloudMap.containsKey(code)) {
                // The column code selects the cloud page and the signed-in user's token is passed
                // along; classId is added only after setClassId has supplied one.
                String url = "https://wx.school-portal.example/wechatweb/cloudyIndex.jsp?to=" + code + "&token=" + DataManager.getInstance().getUserInfo().getToken();
                if (mClassId != null){
                    url = url + "&classId=" + mClassId;
                }
                Intent intent3 = new Intent(mContext, BaseH5Activity.class);
                intent3.putExtra("url", url);
                intent3.putExtra("title", mColumnInfo.getColumnName());
                mContext.startActivity(intent3);
            } else if ("0101".equals(code)) {
                DataSerializationManager dataSerializationManager = new DataSerializationManager(mContext);
                String schoolUrl = dataSerializationManager.getHomePageSchool().getSchoolUrl();
                // The stored school id is used first; without it, the schId query parameter of the
                // school address is used, and that is null when the parameter is absent.
                String columnClassId = AccountKeeper.getSchoolId(mContext);
                if (columnClassId == null) {
                    Uri uri = Uri.parse(schoolUrl);
                    columnClassId = uri.getQueryParameter("schId");
                }
                ArticleInfo ai = new ArticleInfo();
                // The column id is parsed as an integer to serve as the article id, so it must
                // hold only digits.
                ai.setArticleId(Integer.valueOf(mColumnInfo.getColumnId()));
                ai.setArticleTitle(mColumnInfo.getColumnName());
                ai.setDate("");
                ai.setPicUrl(mColumnInfo.getIconPath());
                Intent intent2 = new Intent(mContext, ArticleH5DetailActivity.class);
                intent2.putExtra("url", schoolUrl);
                intent2.putExtra("title", mColumnInfo.getColumnName());
                intent2.putExtra("article_item", (android.os.Parcelable) ai);
                intent2.putExtra("can_manager", mColumnInfo.getCanManage());//是否有通知管理
                intent2.putExtra("column_class_id", columnClassId);
                intent2.putExtra("type", 4);//进入Activity 的途经类别，4 表示其他H5 进入
                mContext.startActivity(intent2);
            } else if ("1".equals(style)) {
                Intent intent = new Intent(mContext, ArticleListActivity.class);
                intent.putExtra("column_info", (android.os.Parcelable) mColumnInfo);
                mContext.startActivity(intent);
            }else if ("2".equals(style)){
                Intent intent = new Intent(mContext,PictureListActivity.class);
                intent.putExtra("column_info", (android.os.Parcelable) mColumnInfo);
                intent.putExtra("column_style",1);
                mContext.startActivity(intent);
            }else if ("3".equals(style)||"0".equals(style)){
                String url = "https://wx.school-portal.example/wechatweb/cloudyIndex.jsp?to=" + code + "&token=" + DataManager.getInstance().getUserInfo().getToken();
                if (mClassId != null){
                    url = url + "&classId=" + mClassId;
                }
                Intent intent = new Intent(mContext, BaseH5Activity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", mColumnInfo.getColumnName());
                mContext.startActivity(intent);
            }else if ("4".equals(style)){
                DataSerializationManager dataSerializationManager = new DataSerializationManager(mContext);
                // Style 4 loads the cached school address as it is, with no token or class id
                // added.
                String loadUrl = dataSerializationManager.getHomePageSchool().getSchoolUrl();
                Intent intent2 = new Intent(mContext, BaseH5Activity.class);
                intent2.putExtra("url", loadUrl);
                intent2.putExtra("title", mColumnInfo.getColumnName());
                mContext.startActivity(intent2);
            }
        }

        /**
         * Handles the same fixed codes and code 0101 as toSchoolColunm but ignores the column
         * style; any other code, including codes outside the school cloud list, opens the cloud
         * web page.
         */
        void toOtherColunm() {
            String code = mColumnInfo.getColumnCode();
            if ("classAlbumn".equals(code)) {
                Intent intent = new Intent();
                intent.setClass(mContext, AlbumActivity.class);
                intent.putExtra("column_info", (android.os.Parcelable) mColumnInfo);
                mContext.startActivity(intent);
            } else if ("classNews".equals(code)) {
                Intent intent = new Intent(mContext, ClassArticleListActivity.class);
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            } else if ("messageBoard".equals(code)) {
                Intent intent = new Intent(mContext, ChatListActivity.class);
                mContext.startActivity(intent);
            } else if ("classTopic".equals(code)) {
                if ("班级话题".equals(mColumnInfo.getColumnName())) {
                    Intent intent = new Intent(mContext, ClassArticleListActivity.class);
                    intent.putExtra("type", 1);
                    mContext.startActivity(intent);
                } else {
                    DataSerializationManager dataSerializationManager = new DataSerializationManager(mContext);
                    String manage_class = dataSerializationManager.getHomePageClass().getManageClass();//1管理班级 其余不管理班级
                    Intent intent = new Intent(mContext, QueryTaskActivity.class);//任务组
                    if ("1".equals(manage_class)) {
                        intent.putExtra("manage_class", true);
                    } else {
                        intent.putExtra("manage_class", false);
                    }
                    mContext.startActivity(intent);
                }
            } else if ("growBook".equals(code)) {//成长评价
                if (Integer.valueOf(DataManager.getInstance().getUserInfo().getRole()) == UserRole.PARENT) {// role = 3调到 学生列表页
                    Intent intent = new Intent(mContext, GrowingRecordStuActivity.class);
                    mContext.startActivity(intent);
                } else {//老师
                    Intent intent = new Intent(mContext, GrowingRecordTeaActivity.class);
                    mContext.startActivity(intent);
                }
            } else if ("notice".equals(code)) {//公告
                Intent intent = new Intent(mContext, OfficeNoticeActivity.class);
                mContext.startActivity(intent);
            } else if ("score".equals(code)) {//成绩查询
                Intent intent = new Intent(mContext, QueryGradeActivity.class);
                mContext.startActivity(intent);
            } else if ("timeBlog".equals(code)) {//时光小哔
                Intent intent = new Intent(mContext, ActivityTimeline.class);
                mContext.startActivity(intent);
            } else if ("0101".equals(code)) {
                DataSerializationManager dataSerializationManager = new DataSerializationManager(mContext);
                String schoolUrl = dataSerializationManager.getHomePageSchool().getSchoolUrl();
                String columnClassId = AccountKeeper.getSchoolId(mContext);
                if (columnClassId == null) {
                    Uri uri = Uri.parse(schoolUrl);
                    columnClassId = uri.getQueryParameter("schId");
                }
                ArticleInfo ai = new ArticleInfo();
                ai.setArticleId(Integer.valueOf(mColumnInfo.getColumnId()));
                ai.setArticleTitle(mColumnInfo.getColumnName());
                ai.setDate("");
                ai.setPicUrl(mColumnInfo.getIconPath());
                Intent intent2 = new Intent(mContext, ArticleH5DetailActivity.class);
                intent2.putExtra("url", schoolUrl);
                intent2.putExtra("title", mColumnInfo.getColumnName());
                intent2.putExtra("article_item", (android.os.Parcelable) ai);
                intent2.putExtra("can_manager", mColumnInfo.getCanManage());//是否有通知管理
                intent2.putExtra("column_class_id", columnClassId);
                intent2.putExtra("type", 4);//进入Activity 的途经类别，4 表示其他H5 进入
                mContext.startActivity(intent2);
            } else{
                // Fallback for every unmatched code, built the same way as the cloud branch of the
                // school routing.
                String url = "https://wx.school-portal.example/wechatweb/cloudyIndex.jsp?to=" + code + "&token=" + DataManager.getInstance().getUserInfo().getToken();
                if (mClassId != null){
                    url = url + "&classId=" + mClassId;
                }
                Intent intent = new Intent(mContext, BaseH5Activity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", mColumnInfo.getColumnName());
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Background drawables indexed by slot within a page, so slot 0 on every page uses the first
     * one.
     */
    static final int[] column_colors = new int[]{
            R.drawable.bg_column_item_1,
            R.drawable.bg_column_item_2,
            R.drawable.bg_column_item_3,
            R.drawable.bg_column_item_4,
            R.drawable.bg_column_item_5,
            R.drawable.bg_column_item_6,
            R.drawable.bg_column_item_7,
            R.drawable.bg_column_item_8
    };
}
