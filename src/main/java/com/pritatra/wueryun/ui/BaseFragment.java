/*
 * Base fragment whose onCreateView runs three subclass hooks in a fixed order (find views, set
 * them up, then load data) and returns mView, which findViews must assign because this class
 * inflates no layout. The lifecycle callbacks only log, and the toast helpers do nothing once the
 * fragment has no activity.
 */
package com.pritatra.wueryun.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;

public abstract class BaseFragment extends Fragment {
	protected View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("MainActivity", "fragment onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MainActivity", "fragment onCreate()");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.d("MainActivity", "fragment onCreateView()");
		findViews();
		initViews();
		initData();
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("MainActivity", "fragment onActivityCreate()");
	}

	protected abstract void findViews();
	
	protected abstract void initViews();
	
	protected abstract void initData();
	
	/**
	 * Looks up inside mView, so this works only after findViews has set that field; before then
	 * mView is null.
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	/**
	 * 页面显示时调用
	 */
	public void onShow() {

	}
	
	protected void toastNetworkErr() {
		// getActivity is null before attach and after detach, for example when a reply arrives
		// after the user has left, and without it there is no context to toast with.
		if (getActivity() == null) {
			return;
		}
		UiUtils.toast(getActivity(), true, R.string.network_err_info);
	}
	
	protected void toastMsg(String msg) {
		if (getActivity() == null) {
			return;
		}
		UiUtils.toast(getActivity(), true, StringUtils.getUnnullString(msg));
	}

	protected void toastMsg(int msgRes) {
		if (getActivity() == null) {
			return;
		}
		UiUtils.toast(getActivity(), true, msgRes);
	}
}
