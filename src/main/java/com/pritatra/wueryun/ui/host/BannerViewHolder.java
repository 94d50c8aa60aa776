/*
 * Runs a rolling header image carousel. setData turns an AppSetEntry's three optional image/link
 * pairs into two parallel lists. BannerAdapter shows them on a ViewPager that seems endless
 * because it reports Integer.MAX_VALUE pages and picks images by position modulo the list size.
 * ImageHandler advances the page every three seconds; dragging stops the timer, going idle
 * restarts it, and onPageSelected keeps the indicator and the timer's position in step. Tapping an
 * image opens its link in one of two web screens.
 */
package com.pritatra.wueryun.ui.host;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.kindergarten.AppSetEntry;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.IndicatorView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder implements ViewPager.OnPageChangeListener
{
    private Context mContext;
    private View mContainView;
    private ViewPager mViewPager;
    private IndicatorView mIndicatorView;
    private BannerAdapter mBannerAdapter;
    /**
     * Parallel with imgPaths: index i of each list comes from the same AppSetEntry slot, which the
     * adapter relies on when it picks both with the same modulo.
     */
    private List<String> imgPaths = new ArrayList<>();
    private List<String> links = new ArrayList<>();

    private ImageHandler mImageHandler;
    /**
     * Shared by all pages: the default banner drawable shows while loading, on failure and for an
     * empty path, and images are cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.banner_default).showImageOnFail(R.drawable.banner_default).showImageForEmptyUri(R.drawable.banner_default).build();

    private AppSetEntry mAppSetEntry;

    public BannerViewHolder(Context mContext, View contain)
    {
        this.mContext = mContext;
        this.mContainView = contain;
        mViewPager = (ViewPager) mContainView.findViewById(R.id.ViewPager);
        mIndicatorView = (IndicatorView) mContainView.findViewById(R.id.IndicatorView);
        mImageHandler = new ImageHandler(new WeakReference<BannerViewHolder>(this));
        mBannerAdapter = new BannerAdapter();
        mViewPager.setAdapter(mBannerAdapter);
        mViewPager.addOnPageChangeListener(this);
        initViews();
    }

    public void initViews()
    {
        // Keeps a 302:720 height-to-width ratio for the current screen width. For example, a
        // SCREEN_WIDTH of 1080 gives 302 * 1.5 = 453 pixels.
        int height = (int) ((float) 302 * (Constants.SCREEN_WIDTH / (float) 720));

        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        lp.height = height;
        mViewPager.setLayoutParams(lp);
    }

    public void setData(AppSetEntry info)
    {
        // Both lists are cleared even when info is null, so a null entry empties the carousel.
        imgPaths.clear();
        links.clear();

        if(info != null)
        {
            AccountKeeper.saveSchoolId(mContext, info.getSchoolId());
        }

        mAppSetEntry = info;

        if(mAppSetEntry != null)
        {
            // A slot with an empty image path is skipped together with its link, keeping the lists
            // aligned. For example, paths in slots 1 and 3 give two entries, in that order.
            if (!StringUtils.isEmpty(mAppSetEntry.getImgPath1()))
            {
                imgPaths.add(PhotoHelper.complete(mAppSetEntry.getImgPath1()));
                links.add(mAppSetEntry.getLink1());
            }

            if (!StringUtils.isEmpty(mAppSetEntry.getImgPath2()))
            {
                imgPaths.add(PhotoHelper.complete(mAppSetEntry.getImgPath2()));
                links.add(mAppSetEntry.getLink2());
            }

            if (!StringUtils.isEmpty(mAppSetEntry.getImgPath3()))
            {
                imgPaths.add(PhotoHelper.complete(mAppSetEntry.getImgPath3()));
                links.add(mAppSetEntry.getLink3());
            }
        }

        // The indicator shows dots only for two or more images, which is also when the adapter
        // enables endless paging.
        if (imgPaths.size() > 1)
        {
            mIndicatorView.setTotaCount(imgPaths.size());
        }
        else
        {
            mIndicatorView.setTotaCount(0);
        }
        mBannerAdapter.notifyDataSetChanged();
        // Queues a step even with fewer than two images; handleMessage then returns without
        // requeueing, so the loop stops.
        mImageHandler.startRoll();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Maps the pager's virtual position to a real image: position 7 with three images selects
        // dot 1. The handler gets the same position, so its next step goes to 8.
        mIndicatorView.setSelectedIndex(position % imgPaths.size());
        mImageHandler.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Dragging removes the pending step so the timer does not move the page under the finger,
        // and idle queues a new step. Settling changes nothing.
        switch (state)
        {
            case ViewPager.SCROLL_STATE_IDLE:
                mImageHandler.startRoll();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                mImageHandler.stopRoll();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the holder alive.
     * Once the holder is collected, handleMessage returns without requeueing and rolling ends.
     */
    private static class ImageHandler extends Handler
    {
        private static final int MSG_UPDATE_IMAGE = 0x01;

        private static final int MSG_DELAY = 3000;
        /**
         * Last virtual page index, advanced by the timer and overwritten from onPageSelected.
         */
        private int currentItem = 0;

        private WeakReference<BannerViewHolder> weakReference;

        protected ImageHandler(WeakReference<BannerViewHolder> wk)
        {
            weakReference = wk;
        }

        public void setCurrentItem(int i)
        {
            this.currentItem = i;
        }

        public void startRoll()
        {
            // Calling this twice queues two messages; handleMessage removes the extra one before
            // requeueing, so one chain of steps continues.
            sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
        }

        public void stopRoll()
        {
            removeMessages(MSG_UPDATE_IMAGE);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            BannerViewHolder b = weakReference.get();
            if (b == null)
                return;

            // With fewer than two pages there is nothing to roll. Returning here without
            // requeueing ends the loop until startRoll is called again.
            if (b.mBannerAdapter.getCount() < 2)
                return;

            if (hasMessages(MSG_UPDATE_IMAGE))
            {
                removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what)
            {
                case MSG_UPDATE_IMAGE:
                    currentItem++;
                    int count = b.mBannerAdapter.getCount();
                    // count is Integer.MAX_VALUE here, so the modulo leaves currentItem as it is.
                    // For example, 4 becomes 5, and page 5 shows image 5 % 3 = 2.
                    b.mViewPager.setCurrentItem(currentItem % count);

                    sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
            }
        }
    }

    class BannerAdapter extends PagerAdapter implements View.OnClickListener
    {
        @Override
        public int getCount()
        {
            // Integer.MAX_VALUE pages let the user swipe on without reaching an end. One image
            // gives one page, and no images give zero.
            if (imgPaths.size() > 1)
                return Integer.MAX_VALUE;
            else
                return imgPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView imageView = new ImageView(mContext);
            // The link is stored as the view's tag, so onClick can read it without knowing the
            // position.
            imageView.setTag(links.get(position % links.size()));
            ImageLoader.getInstance().displayImage(imgPaths.get(position % imgPaths.size()), imageView, options);
            container.addView(imageView);

            // Layout params are read only after addView, because a view receives them when it is
            // added to the container and getLayoutParams returns null before that.
            ViewGroup.LayoutParams vl = imageView.getLayoutParams();
            vl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            vl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(vl);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(this);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (object instanceof ImageView)
            {
                container.removeView((ImageView) object);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void onClick(View v)
        {
            // This tag was set in instantiateItem and is null when the slot had no link; gotoH5
            // handles that case.
            String link = (String) v.getTag();
            gotoH5(link);
        }
    }


    private void gotoH5(String link)
    {
        // A null link becomes a non-null string so that Uri.parse gets input.
        link = StringUtils.getUnnullString(link);
        Uri uri = Uri.parse(link);
        // A schId query parameter sends the link to the article detail screen with the same extras
        // as the 0101 column in ColumnJs. The title is a fixed literal, and manage rights go only
        // to the MANAGER role.
        String sschid = uri.getQueryParameter("schId");
        if(sschid != null)
        {
            ArticleInfo item = new ArticleInfo();
            String canManage = "0";
            // Missing user info counts as role 0, and a non-numeric role throws
            // NumberFormatException.
            int role = DataManager.getInstance().getUserInfo() == null ? 0 : Integer.valueOf(DataManager.getInstance().getUserInfo().getRole());
            if(role == UserRole.MANAGER)
            {
                canManage = "1";
            }

            Intent intent = new Intent(mContext, ArticleH5DetailActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("title", "园所简介");
            intent.putExtra("article_item", (Parcelable) item);
            intent.putExtra("can_manager", canManage);
            intent.putExtra("column_class_id", sschid);
            intent.putExtra("type", 4);
            mContext.startActivity(intent);
        }
        else
        {
            // Any other link opens the plain web screen with no title extra.
            Intent intent = new Intent(mContext, BaseH5Activity.class);
            intent.putExtra("url", link);
            mContext.startActivity(intent);
        }
    }
}
