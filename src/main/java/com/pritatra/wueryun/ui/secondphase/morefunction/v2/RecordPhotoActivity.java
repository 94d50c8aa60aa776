/*
 * Shows a record page's subject photo under a title bar, where key 0 closes the screen. The image
 * view stays hidden until a page load ends with a detail that carries an image path. That path is
 * then appended to a fixed host prefix and loaded through the image loader, with disk and memory
 * caching.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.record.RecordPageDetailResponse;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecordPhotoActivity extends RecordPageActivity {

	private DisplayImageOptions mOptions;
	private ImageView mIvPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_photo);
		
		// The same default avatar is shown for an empty path, while loading and on failure.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();

		getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(int key) {
				if (key == 0) {
					finish();
				}
			}
		});
		
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mIvPhoto.setVisibility(View.GONE);
		
		loadPageInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void willLoadPage() {
		super.willLoadPage();
		// Hidden again on each reload, so a photo from an earlier load does not stay visible while
		// the new detail is fetched.
		mIvPhoto.setVisibility(View.GONE);
	}

	@Override
	protected void didLoadPage(RecordPageDetailResponse response) {
		super.didLoadPage(response);
		if (mRecordPageDetail != null) {
			String url = mRecordPageDetail.getPageSubjectImgPath();
			if (url != null) {
				mIvPhoto.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("http://images.example" + url, mIvPhoto, mOptions);
			}
		}
	}
	
}
