/*
 * Flattens a HomePageInformation into an ordered list of rows, each tagged with a layout resource
 * that also serves as the list's view type. set builds the rows in a fixed order: app entry,
 * message item, dynamic pictures, new books, old books, then recommended pictures. It marks which
 * row starts a section with a top gap and which row carries a section header. onCreateViewHolder
 * maps each layout to one of four holder classes, and onBindViewHolder fills the holder from the
 * row's object. Each holder stores a link as its item view's tag, so a click opens BaseH5Activity
 * with that link.
 */
package com.pritatra.wueryun.ui.information.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.information.AppInfoEntry;
import com.pritatra.wueryun.data.entity.information.BookInfo;
import com.pritatra.wueryun.data.entity.information.HomePageInformation;
import com.pritatra.wueryun.data.entity.information.InfoPic;
import com.pritatra.wueryun.data.entity.information.WechatMsg;
import com.pritatra.wueryun.data.entity.information.WechatMsgOuter;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.util.DensityUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.MyViewHolder> {
    /**
     * Cleared and rebuilt in full by each set call.
     */
    private List<InfoObject> infoObjects = new ArrayList<>();
    private HomePageInformation mHomePageInfo;
    private DisplayImageOptions mOptions;
    /**
     * Used to inflate rows, convert dp sizes and start the web activity.
     */
    private Context mContext;

    public InfoAdapter(Context context) {
        mContext = context;
        // banner_default is shown while loading, on failure and for an empty URI; images are
        // cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.banner_default)
                .showImageForEmptyUri(R.drawable.banner_default)
                .showImageOnLoading(R.drawable.banner_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * homePageInfo must not be null, since its getters are called at once; each section whose
     * getter returns null is skipped.
     */
    public void set(HomePageInformation homePageInfo) {
        infoObjects.clear();
        mHomePageInfo = homePageInfo;

        // bTopLine turns true once an earlier section has been handled. The first row of each
        // later section copies it into bTop, giving a gap between sections but none above the very
        // first row. For example, with no app entry but a message item, that row gets no gap and
        // the first dynamic picture gets one. A non-null but empty list still sets the flag.
        boolean bTopLine = false;
        InfoObject infoObject;

        if (mHomePageInfo.getAppInformation() != null) {
            infoObject = new InfoObject();
            infoObject.bTop = false;
            infoObject.type = R.layout.list_item_info_app;
            infoObject.object = mHomePageInfo.getAppInformation();
            infoObjects.add(infoObject);

            bTopLine = true;
        }
        if (mHomePageInfo.getWechatMsg() != null) {
            infoObject = new InfoObject();
            infoObject.bTop = bTopLine;
            infoObject.type = R.layout.list_item_info_wechat;
            infoObject.object = mHomePageInfo.getWechatMsg();
            infoObject.column_title = "消息中心";
            // Only header rows get a title and icon; other rows keep null and 0, which
            // PicViewHolder treats as having no header.
            infoObject.colomn_resid = R.mipmap.ic_info_wechat;
            infoObjects.add(infoObject);

            bTopLine = true;
        }
        if (mHomePageInfo.getDynamicList() != null ) {
            for (int n=0; n<mHomePageInfo.getDynamicList().size(); n++) {
                InfoPic infoPic = mHomePageInfo.getDynamicList().get(n);
                infoObject = new InfoObject();
                infoObject.type = R.layout.list_item_info_pic;
                infoObject.object =infoPic;

                // Only the first picture of the section carries the header and possibly the gap.
                if (n == 0) {
                    infoObject.bTop = bTopLine;
                    infoObject.column_title = "吾儿动态";
                    infoObject.colomn_resid = R.mipmap.ic_info_dynamic;
                }

                infoObjects.add(infoObject);
            }


            bTopLine = true;
        }
        // New and old books form one visual section. The first old book gets the gap only when no
        // new book was added. For example, with 3 new and 2 old books, bookCount is 3, so old book
        // 0 gets bTop false.
        int bookCount = 0;
        if (mHomePageInfo.getNewBookList() != null) {
            for (int n=0; n<mHomePageInfo.getNewBookList().size(); n++) {
                BookInfo bookInfo = mHomePageInfo.getNewBookList().get(n);
                infoObject = new InfoObject();
                infoObject.bTop = n==0 && bTopLine;
                infoObject.type = R.layout.list_item_info_book;
                infoObject.object = bookInfo;
                infoObjects.add(infoObject);

                bookCount++;
            }

            bTopLine = true;
        }
        if (mHomePageInfo.getOldBookList() != null) {
            for (int n=0; n<mHomePageInfo.getOldBookList().size(); n++) {
                BookInfo bookInfo = mHomePageInfo.getOldBookList().get(n);
                infoObject = new InfoObject();
                infoObject.bTop = bookCount == 0 && n==0 && bTopLine;
                infoObject.type = R.layout.list_item_info_book;
                infoObject.object = bookInfo;
                infoObjects.add(infoObject);
            }

            bTopLine = true;
        }
        if (mHomePageInfo.getInfoList() != null) {
            for (int n=0; n<mHomePageInfo.getInfoList().size(); n++) {
                InfoPic infoPic = mHomePageInfo.getInfoList().get(n);
                infoObject = new InfoObject();
                infoObject.type = R.layout.list_item_info_pic;
                infoObject.object = infoPic;

                if (n == 0) {
                    infoObject.bTop = bTopLine;
                    infoObject.column_title = "资讯推荐";
                    infoObject.colomn_resid = R.mipmap.ic_info_info;
                }
                infoObjects.add(infoObject);
            }
        }

        // Structure may change completely, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the view type, so onCreateViewHolder can inflate it directly.
        return infoObjects.get(position).type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the view starts with no layout params; matchParentWidth
        // supplies them.
        View view = LayoutInflater.from(mContext).inflate(viewType, null);
        if (viewType == R.layout.list_item_info_app) {
            return  new AppViewHolder(view);
        } else if (viewType == R.layout.list_item_info_wechat) {
            return new WechatViewHolder(view);
        } else if (viewType == R.layout.list_item_info_pic) {
            return new PicViewHolder(view);
        } else if (viewType == R.layout.list_item_info_book) {
            return new BookViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        InfoObject infoObject = infoObjects.get(position);
        // Holder class follows the row's layout, so each cast matches the object type set stored
        // for that layout.
        if (holder instanceof AppViewHolder) {
            ((AppViewHolder)holder).set((AppInfoEntry) infoObject.object);
        } else if (holder instanceof  WechatViewHolder) {
            ((WechatViewHolder)holder).set((WechatMsgOuter) infoObject.object);
        } else if (holder instanceof  PicViewHolder) {
            PicViewHolder picHolder = (PicViewHolder) holder;
            picHolder.set((InfoPic) infoObject.object);
            // Called for every picture row, so a recycled holder hides a header that the new row
            // does not have.
            picHolder.set(infoObject.column_title, infoObject.colomn_resid);
        } else if (holder instanceof  BookViewHolder) {
            BookViewHolder bookHolder = (BookViewHolder) holder;
            bookHolder.set((BookInfo) infoObject.object);
            // Book rows reuse bTop to show a top divider line as well as the gap.
            bookHolder.set(infoObject.bTop);
        }

        // Runs for every row type after binding, resetting width, height and top margin each time.
        holder.matchParentWidth(infoObject.bTop);
    }

    @Override
    public int getItemCount() {
        return infoObjects.size();
    }

    class InfoObject {
        int type;
        /**
         * True only for the first row of a section that follows another section.
         */
        boolean bTop;
        Object object;
        String column_title;
        int colomn_resid;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        MyViewHolder(View itemView) {
            super(itemView);
        }

        void matchParentWidth(boolean top) {
            // Width -1 and height -2 are the MATCH_PARENT and WRAP_CONTENT values, so rows fill
            // the list's width and wrap their content.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(0,0);
            }
            lp.width = -1;
            lp.height = -2;
            itemView.setLayoutParams(lp);

            if (top) {
                // The 12 dp gap is converted to pixels for the current screen.
                lp.topMargin = DensityUtil.dip2px(mContext, 12);
            } else {
                lp.topMargin = 0;
            }
        }
    }

    class AppViewHolder extends MyViewHolder {
        private ImageView mIvPicture;
        private TextView mTvTitle;
        private TextView mTvContent;

        AppViewHolder(View itemView) {
            super(itemView);
            mIvPicture = (ImageView) itemView.findViewById(R.id.ImageView_Picture);
            mTvTitle = (TextView) itemView.findViewById(R.id.TextView_Title);
            mTvContent = (TextView) itemView.findViewById(R.id.TextView_Content);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the link that set stored on the tag; gotoH5WebView ignores an empty
                    // one.
                    String link = (String) v.getTag();
                    gotoH5WebView(link);
                }
            });
        }

        void set(AppInfoEntry appInfoEntry) {
            itemView.setTag(appInfoEntry.getUrl());

            mTvTitle.setText(appInfoEntry.getTitle());
            mTvContent.setText(appInfoEntry.getStrContent());

            // The stored image path is passed through PhotoHelper.complete before loading.
            String url = PhotoHelper.complete(appInfoEntry.getImgPath());
            ImageLoader.getInstance().displayImage(url, mIvPicture, mOptions);
        }
    }

    class WechatViewHolder extends MyViewHolder {
        private TextView mTvTitle;
        private TextView mTvContent;
        private TextView mTvDate;
        private TextView mTvColumn;
        private ImageView mIvColumn;

        WechatViewHolder(View itemView) {
            super(itemView);

            mIvColumn = (ImageView) itemView.findViewById(R.id.ImageView_Column);
            mTvColumn = (TextView) itemView.findViewById(R.id.TextView_Column);
            mTvDate = (TextView) itemView.findViewById(R.id.TextView_Date);
            mTvTitle = (TextView) itemView.findViewById(R.id.TextView_Title);
            mTvContent = (TextView) itemView.findViewById(R.id.TextView_Content);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = (String) v.getTag();
                    gotoH5WebView(link);
                }
            });
        }

        void set(WechatMsgOuter wechatMsgOuter) {
            // The title comes from the outer object, while the content, link and time come from
            // the nested message.
            WechatMsg wechatMsg = wechatMsgOuter.getWechatMsg();

            mTvTitle.setText(wechatMsgOuter.getMsgName());
            mTvContent.setText(wechatMsg.getContent());
            itemView.setTag(wechatMsg.getLink());

            // A time of at least 10 characters shows characters 5 to 9, so "YYYY-MM-DD hh:mm"
            // shows "MM-DD"; shorter values are shown whole.
            if (StringUtils.length(wechatMsg.getCreateTime()) >=10) {
                mTvDate.setText(wechatMsg.getCreateTime().substring(5, 10));
            } else {
                mTvDate.setText(wechatMsg.getCreateTime());
            }
        }
    }

    class PicViewHolder extends MyViewHolder {
        private LinearLayout mLlColumn;
        private TextView mTvColumn;
        private ImageView mIvColumn;
        private ImageView mIvPicture;

        PicViewHolder(View itemView) {
            super(itemView);

            mLlColumn = (LinearLayout) itemView.findViewById(R.id.LinearLayout_Column);
            mIvColumn = (ImageView) itemView.findViewById(R.id.ImageView_Column);
            mTvColumn = (TextView) itemView.findViewById(R.id.TextView_Column);
            mIvPicture = (ImageView) itemView.findViewById(R.id.ImageView_Picture);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = (String) v.getTag();
                    gotoH5WebView(link);
                }
            });
        }

        void set(InfoPic infoPic) {
            String url = PhotoHelper.complete(infoPic.getImgPath());
            ImageLoader.getInstance().displayImage(url, mIvPicture, mOptions);
            itemView.setTag(infoPic.getLink());
        }

        void set(String column_title, int res_id) {
            // An empty title or a zero icon hides the whole header block.
            if (StringUtils.isEmpty(column_title) || res_id == 0) {
                mLlColumn.setVisibility(View.GONE);
            } else {
                mLlColumn.setVisibility(View.VISIBLE);
                mTvColumn.setText(column_title);
                mIvColumn.setImageResource(res_id);
            }
        }
    }

    class BookViewHolder extends MyViewHolder {
        private TextView mTvTitle;
        private TextView mTvContent;
        private View mVLineTop;

        BookViewHolder(View itemView) {
            super(itemView);

            mVLineTop = itemView.findViewById(R.id.line_top);
            mTvTitle = (TextView) itemView.findViewById(R.id.TextView_Title);
            mTvContent = (TextView) itemView.findViewById(R.id.TextView_Content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = (String) v.getTag();
                    gotoH5WebView(link);
                }
            });
        }

        void set(BookInfo bookInfo) {
            mTvTitle.setText(bookInfo.getBookName());
            mTvContent.setText(bookInfo.getCreateTime());

            UserInfo userInfo = DataManager.getInstance().getUserInfo();
            // Falls back to an empty token when no user is logged in, so the link is still built.
            String token = "";
            if (userInfo != null) {
                token = userInfo.getToken();
            }

            // The link is put together from the token and the book's id, flag and post time.
            String url = "https://wx.kindergarten.example"
                    + "/wechatweb/cloudyIndex.jsp?to=bookPlay&token="+token+"&bookId="+bookInfo.getBookId()
                    +"&flag="+bookInfo.getFlag()+"&postTime="+bookInfo.getPostTime();

            itemView.setTag(url);
        }

        void set(boolean bTopLine) {
            // Visible only on the book row that starts its section after another section.
            mVLineTop.setVisibility(bTopLine ? View.VISIBLE : View.GONE);
        }
    }

    void gotoH5WebView(String url) {
        // Rows whose tag holds no link do nothing when clicked.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(mContext, BaseH5Activity.class);
        intent.putExtra("url", url);

        mContext.startActivity(intent);
    }
}
