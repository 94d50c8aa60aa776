/*
 * Pages a list of BannerInfo as full-size images. getItem turns each entry's picture url and link
 * into the arguments of a new BannerFragment, which loads the image with ImageLoader and opens
 * BaseH5Activity with the link when tapped. As a FragmentStatePagerAdapter, it destroys pages that
 * scroll off screen, saves their state and rebuilds them later from their arguments Bundle.
 */
package com.pritatra.wueryun.ui.kindergarten.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.kindergarten.BannerInfo;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 幼儿园首页轮播图, 每页一张图片, 点击打开图片链接
 */
public class BannerAdapter extends FragmentStatePagerAdapter {

    private List<BannerInfo> mDataList;

    public BannerAdapter(Activity context, FragmentManager fm, List<BannerInfo> dataList) {
        super(fm);
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment each time; the pager calls this only when it holds no fragment for
        // the position.
        BannerInfo info = mDataList.get(position);
        return BannerFragment.newInstance(info.getPicUrl(), info.getPicLink());
    }

    public static class BannerFragment extends Fragment {

        /**
         * The placeholder drawable is shown while loading, on failure and for an empty url;
         * caching on disk and in memory avoids fetching the image again as pages are recreated.
         */
        private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_default)
                .showImageOnFail(R.drawable.banner_default)
                .showImageForEmptyUri(R.drawable.banner_default)
                .cacheOnDisk(true).cacheInMemory(true).build();

        /**
         * The values travel as arguments rather than fields so they survive the fragment being
         * recreated from saved state.
         */
        static BannerFragment newInstance(String picUrl, String picLink) {
            BannerFragment fragment = new BannerFragment();
            Bundle args = new Bundle();
            args.putString("pic_url", picUrl);
            args.putString("pic_link", picLink);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Final so the click listener below can read it.
            final String link = getArguments().getString("pic_link");
            ImageView imageView = new ImageView(getActivity());
            // CENTER_CROP fills the page while keeping the aspect ratio and trims whatever
            // overflows.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(getArguments().getString("pic_url"), imageView, mOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty link leaves the banner inert instead of opening a blank
                    // page.
                    if (!StringUtils.isEmpty(link)) {
                        Intent intent = new Intent(getActivity(), BaseH5Activity.class);
                        intent.putExtra("url", link);
                        startActivity(intent);
                    }
                }
            });
            return imageView;
        }
    }
}
