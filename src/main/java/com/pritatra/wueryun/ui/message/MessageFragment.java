/*
 * Shows a two-tab message screen: a "消息动态" feed and a "私信" private-letter list, each in its own
 * layout that changeTab shows or hides. Data is loaded by AsyncTask subclasses that call
 * MessageApi with the current user's token and fill the matching adapter on completion. Deleting
 * an item takes three steps: a long press opens an option list, that opens a confirm dialog, and
 * the confirm starts a delete task that reloads its list on success. The private-letter tab pages
 * with a SlideRefreshLayout and keeps the first and last ids of each page in AccountKeeper; the
 * last id is the cursor for loading more. Tab 1 can also be opened by a MessageManager event or by
 * a shared-preference flag checked when the fragment becomes visible.
 */
package com.pritatra.wueryun.ui.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.MessageApi;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.message.MessageInfo;
import com.pritatra.wueryun.data.entity.message.MessageInfoResponse;
import com.pritatra.wueryun.data.entity.message.PersonNewsInfo;
import com.pritatra.wueryun.data.entity.message.PersonNewsInfoResponse;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.data.sp.CommSpMgr;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseFragment;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;
import com.pritatra.wueryun.ui.message.adapter.MessageListAdapter;
import com.pritatra.wueryun.ui.message.adapter.PerNewsListAdapter;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.SlideRefreshLayout;
import com.pritatra.wueryun.view.TabLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Page size sent to the private-letter API and parsed back in GetPerNewsTask, where a page
     * shorter than this ends loading more.
     */
    private static final String PAGE_SIZE = "10";

    private TabLayout[] mTabLayoutArr;
    /**
     * Full-page loading and error view for the message feed. Whether it is visible decides if a
     * failed load shows in this view or as a toast.
     */
    private LoadingView mLoadingViewMsg;
    private ListView mMsgListView;
    private TextView mTvEmptyData;
    private TextView mTvEmptyDataMsg;       //没有消息时显示的消息
    private SwipeRefreshLayout mRefreshLayoutMsg;
    private MessageListAdapter mMessageListAdapter;

    private RelativeLayout mLayoutMsg;
    private RelativeLayout mLayoutPer;
    private SlideRefreshLayout mRefreshLayoutPer;
    private ListView mPerNewsListView;
    private PerNewsListAdapter mPerNewsListAdapter;

    /**
     * Index into mTabLayoutArr of the shown tab: 0 is the message feed, 1 is private letters.
     * changeTab keeps this, the checked tab and the visible layout in step.
     */
    private int mCheckedIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is stored in mView before the base implementation runs, and its return value
        // becomes the fragment's view. The listener registered here is removed in onDestroyView,
        // so each view creation registers once.
        mView = inflater.inflate(R.layout.fragment_message, null);
        MessageManager.getInstance().registerListener(mOnMessageListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageManager.getInstance().unRegisterListener(mOnMessageListener);
    }

    @Override
    protected void findViews() {
        // Slot 0 is the message-feed tab and slot 1 the private-letter tab. initViews, changeTab
        // and onClick all depend on this order.
        mTabLayoutArr = new TabLayout[2];
        mTabLayoutArr[0] = (TabLayout) findViewById(R.id.TabLayout_Mmessage_Dynamic);
        mTabLayoutArr[1] = (TabLayout) findViewById(R.id.TabLayout_Person_News);

        mRefreshLayoutMsg = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout_Msg);
        mMsgListView = (ListView) findViewById(R.id.ListView_Message_List);

        mRefreshLayoutPer = (SlideRefreshLayout) findViewById(R.id.SlideRefreshLayout_Per);
        mPerNewsListView = (ListView) findViewById(R.id.ListView_Person_News_List);

        mTvEmptyData = (TextView) findViewById(R.id.TextView_Empty_Data);
        mTvEmptyDataMsg = (TextView) findViewById(R.id.TextView_Empty_Data_Msg);

        mLayoutMsg = (RelativeLayout) findViewById(R.id.RelativeLayout_Msg);
        mLayoutPer = (RelativeLayout) findViewById(R.id.RelativeLayout_Per);
        mLoadingViewMsg = (LoadingView) findViewById(R.id.LoadingView_Msg);
    }

    @Override
    protected void initViews() {
        mTabLayoutArr[0].setTitle("消息动态");
        mTabLayoutArr[1].setTitle("私信");

        // Each tab is cleared first, so only the tab at mCheckedIndex ends up checked.
        for (int i = 0; i < mTabLayoutArr.length; i++) {
            mTabLayoutArr[i].setOnClickListener(this);
            mTabLayoutArr[i].setChecked(false);
        }

        mTabLayoutArr[mCheckedIndex].setChecked(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The flag is read before the visibility check and cleared afterwards in every case. A
        // request made while the fragment is hidden is therefore used by the next reveal and not
        // kept beyond it.
        boolean isJump2Letter = CommSpMgr.isJump2Letter(getActivity());
        if (!hidden && getActivity() != null && isJump2Letter) {
            changeTab(1);
        }
        CommSpMgr.setJump2Letter(getActivity(), false);
    }

    @Override
    protected void initData() {
        mMessageListAdapter = new MessageListAdapter(getActivity());
        mMsgListView.setAdapter(mMessageListAdapter);
        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks while the host activity is finishing, so no new screen is started
                // from a closing one.
                if (getActivity().isFinishing()) return;
                //消息动态列表项点击
                MessageInfo data = (MessageInfo) parent.getItemAtPosition(position);
                // Type "2" opens the album photo screen with a ClassInfo and an AlbumInfo built
                // from the message's fields. Types "3" and "4" both open ClassArticleListActivity
                // and differ only in the "type" extra (0 or 1). Any other type does nothing on
                // click.
                if ("2".equals(data.getType())) {    //相册类型
                    ClassInfo classInfo = new ClassInfo();
                    classInfo.setClassId(data.getClassId());
                    classInfo.setCanManage(data.getCanManage());

                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.setAlbumId(data.getAlbumId());
                    albumInfo.setAlbumName(data.getName());

                    Intent intent = new Intent(getActivity(), AlbumPhotoListActivity.class);
                    // The casts pick the Parcelable overload of putExtra, so the receiving screen
                    // reads these extras as parcelables.
                    intent.putExtra("class_info", (Parcelable) classInfo);
                    intent.putExtra("album_info", (Parcelable) albumInfo);
                    startActivity(intent);
                } else if ("3".equals(data.getType())) {
                    ClassInfo classInfo = new ClassInfo();
                    classInfo.setClassId(data.getClassId());
                    classInfo.setClassName(data.getName());
                    classInfo.setCanManage(data.getCanManage());
                    Intent intent = new Intent(getActivity(), ClassArticleListActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("class_info", (Parcelable) classInfo);
                    startActivity(intent);
                } else if ("4".equals(data.getType())) {
                    ClassInfo classInfo = new ClassInfo();
                    classInfo.setClassId(data.getClassId());
                    classInfo.setClassName(data.getName());
                    classInfo.setCanManage(data.getCanManage());
                    Intent intent = new Intent(getActivity(), ClassArticleListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("class_info", (Parcelable) classInfo);
                    startActivity(intent);
                }
            }
        });

        mMsgListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                //消息动态列表项长按，弹出对话框询问是否删除
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setItems(R.array.addr_edit_arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is looked up again when an option is chosen, from the
                                // position captured at the long press. Every option in the array
                                // leads to the same delete confirmation.
                                MessageInfo data = (MessageInfo) parent.getItemAtPosition(position);
                                showDeleteMsgConfirmDialog(data);
                            }
                        });
                builder.setCancelable(true);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        // Pull-to-refresh reloads the whole feed. The feed is not paged, so there is no load-more
        // path for it.
        mRefreshLayoutMsg.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessageList();
            }
        });

        mPerNewsListAdapter = new PerNewsListAdapter(getActivity());
        mPerNewsListView.setAdapter(mPerNewsListAdapter);
        mPerNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mPerNewsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                //私信列表项长按，弹出对话框询问是否删除
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setItems(R.array.addr_edit_arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same flow as the feed's long press, but the item is a
                                // PersonNewsInfo and deletion goes through PerNewsDeleteTask.
                                PersonNewsInfo data = (PersonNewsInfo) parent.getItemAtPosition(position);
                                showDeletePerConfirmDialog(data);
                            }
                        });
                builder.setCancelable(true);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return true;
            }
        });

        // The first feed load shows both the swipe spinner and the full-page loading view.
        // GetMessageTask clears the spinner and hides the loading view only on success.
        mRefreshLayoutMsg.setRefreshing(true);
        mLoadingViewMsg.setVisibility(View.VISIBLE);
        mLoadingViewMsg.showLoading();
        // The retry path shows the loading view again before reloading. This way a second failure
        // is still reported in the loading view and not as a toast.
        mLoadingViewMsg.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingViewMsg.setVisibility(View.VISIBLE);
                mLoadingViewMsg.showLoading();
                loadMessageList();
            }
        });

        loadMessageList();
    }

    @Override
    public void onClick(View v) {
        // Tabs are told apart by view id, so both tabs share this one listener.
        if (v.getId() == R.id.TabLayout_Mmessage_Dynamic) {
            changeTab(0);
        } else if (v.getId() == R.id.TabLayout_Person_News) {
            changeTab(1);
        }
    }

    private MessageManager.OnMessageListener mOnMessageListener = new MessageManager.OnMessageListener() {
        @Override
        public void handleMessage(MsgInfo data) {
            // Only the jump-to-private-letter code is handled. The null check skips the switch if
            // the event arrives before findViews has built the tab array.
            if (data.code == MsgConstants.CODE_JUMP_2_PRIVATE_LETTER) {
                if (mTabLayoutArr != null) {
                    changeTab(1);
                }
            }
        }
    };

    private void changeTab(int index) {
        // Returning early on the current index means initPerNewsListView runs only on a real
        // switch to tab 1. Each such switch refreshes the private-letter list and sets its
        // listeners again.
        if (mCheckedIndex == index) return;

        mTabLayoutArr[mCheckedIndex].setChecked(false);
        mTabLayoutArr[index].setChecked(true);
        mCheckedIndex = index;

        if (mCheckedIndex == 0) {
            mLayoutMsg.setVisibility(View.VISIBLE);
            mLayoutPer.setVisibility(View.GONE);
        } else {
            mLayoutMsg.setVisibility(View.GONE);
            mLayoutPer.setVisibility(View.VISIBLE);
            initPerNewsListView();
        }
    }

    private void initPerNewsListView() {
        // The loading state is set before the first refresh request, and GetPerNewsTask resets it
        // when the response arrives. The listeners are set after the load is started, so the first
        // load does not depend on them.
        mRefreshLayoutPer.setLoading(true);
        loadPerNewsList(true);

        mRefreshLayoutPer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh resets the load-more state first, because an earlier short page
                // may have marked loading as complete.
                mRefreshLayoutPer.initLoadingState();
                loadPerNewsList(true);
            }
        });

        mRefreshLayoutPer.setOnLoadListener(new SlideRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loadPerNewsList(false);
            }
        });
    }

    private void showDeleteMsgConfirmDialog(final MessageInfo data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("您确定要删除这条消息么？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UserInfo userInfo = DataManager.getInstance().getUserInfo();
                // The task's arguments are positional, token first and then the message id,
                // matching how MessageDeleteTask reads them.
                new MessageDeleteTask().execute(new String[]{userInfo.getToken(), data.getMsgId()});
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void showDeletePerConfirmDialog(final PersonNewsInfo data) {
        UiUtils.buildAlertDialog(getActivity(), "提示", "您确定要删除这条私信么？",
                "取消", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserInfo userInfo = DataManager.getInstance().getUserInfo();
                        // Positional arguments are token then hisId, read by PerNewsDeleteTask in
                        // that order.
                        new PerNewsDeleteTask().execute(new String[]{userInfo.getToken(), data.getHisId()});
                    }
                });
    }

    private void loadMessageList() {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The feed request carries only the token and always fetches the whole list.
        new GetMessageTask().execute(new String[]{userInfo.getToken()});
    }

    /**
     * A refresh sends kind "1" with a null cursor and GetPerNewsTask replaces the list. Load more
     * sends kind "2" with the endId saved from the last non-empty page, and the results are
     * appended.
     */
    private void loadPerNewsList(boolean isRefreshKind) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The ids are read from AccountKeeper, where GetPerNewsTask stored the first and last
        // hisId of the most recent non-empty page.
        String startId = AccountKeeper.getStartId(getActivity());
        String endId = AccountKeeper.getEndId(getActivity());
        if (isRefreshKind) {
            if (StringUtils.isEmpty(startId)) {
                new GetPerNewsTask().execute(new String[]{userInfo.getToken(), "1", PAGE_SIZE, null});
            } else {
                new GetPerNewsTask().execute(new String[]{userInfo.getToken(), "1", PAGE_SIZE, null});
            }
        } else {
            //加载更多
            new GetPerNewsTask().execute(new String[]{userInfo.getToken(), "2", PAGE_SIZE, endId});
        }
    }

    class MessageDeleteTask extends AsyncTask<String, Void, BaseHttpResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseHttpResponse doInBackground(String... strings) {
            // strings[0] is the token and strings[1] the message id, as built by
            // showDeleteMsgConfirmDialog.
            return MessageApi.messageDelete(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            // A null response is treated as a network failure. A non-null failed response shows
            // the server's message instead.
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                toastMsg("删除成功");
                // On success the whole feed is reloaded, so the deleted item leaves the list
                // through a fresh fetch and not by a local removal.
                loadMessageList();
            } else {
                toastMsg(response.getMsg());
            }
        }
    }

    class PerNewsDeleteTask extends AsyncTask<String, Void, BaseHttpResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BaseHttpResponse doInBackground(String... strings) {
            return MessageApi.personNewsDelete(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(BaseHttpResponse response) {
            super.onPostExecute(response);
            if (response == null) {
                toastNetworkErr();
            } else if (response.isSuccessful()) {
                toastMsg("删除成功");
                // After a private-letter delete the list is refreshed from the first page, which
                // drops any pages loaded with load more.
                loadPerNewsList(true);
            } else {
                toastMsg(response.getMsg());
            }
        }
    }

    class GetMessageTask extends AsyncTask<String, Void, MessageInfoResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty-data text is hidden before each load. It is shown again only if a
            // successful load leaves the adapter with no items.
            mTvEmptyDataMsg.setVisibility(View.GONE);
        }

        @Override
        protected MessageInfoResponse doInBackground(String... strings) {
            return MessageApi.getMessageDynamic(strings[0]);
        }

        @Override
        protected void onPostExecute(MessageInfoResponse response) {
            super.onPostExecute(response);
            // The spinner is stopped before the activity check, so it does not stay spinning when
            // the fragment has been detached.
            mRefreshLayoutMsg.setRefreshing(false);
            if (getActivity() == null) return;

            if (response == null) {
                // While the full-page loading view is visible (first load or retry), errors are
                // shown in it. Once content has loaded, later refresh failures appear as a toast.
                if (mLoadingViewMsg.getVisibility() == View.VISIBLE) {
                    mLoadingViewMsg.showNoNetwork();
                } else {
                    toastMsg(R.string.network_err_info);
                }
            } else if (response.isSuccessful()) {
                mLoadingViewMsg.setVisibility(View.GONE);
                List<MessageInfo> result = response.getBody().getResult();
                if (result != null && result.size() > 0) {
                    // The saved start id is the server's first item, taken before sorting. It can
                    // differ from the first row the user sees after the sort.
                    String firstId = result.get(0).getMsgId();
                    AccountKeeper.saveMsgStartId(getActivity(), firstId);
                    Logger.d("MessageFragment", "sort message list");
                    Collections.sort(result, new MessageComparator());
                }
                // setData runs even when result is null or empty, and the empty check then uses
                // the adapter's count.
                mMessageListAdapter.setData(result);
                if (mMessageListAdapter.getCount() == 0) {
                    mTvEmptyDataMsg.setVisibility(View.VISIBLE);
                    mTvEmptyDataMsg.setText("暂无消息");
                }
            } else {
                if (mLoadingViewMsg.getVisibility() == View.VISIBLE) {
                    mLoadingViewMsg.showDataError(response.getMsg());
                } else {
                    toastMsg(response.getMsg());
                }
            }
        }
    }

    class GetPerNewsTask extends AsyncTask<String, Void, PersonNewsInfoResponse> {
        /**
         * Kind "1" or "2" is stored in doInBackground and read in onPostExecute to choose between
         * replacing the list and appending to it.
         */
        private String kind;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTvEmptyData.setVisibility(View.GONE);
        }

        @Override
        protected PersonNewsInfoResponse doInBackground(String... strings) {
            String token = strings[0];
            kind = strings[1];
            String pageSize = strings[2];
            String lastHisId = strings[3];
            return MessageApi.getPersonNews(token, kind, pageSize, lastHisId);
        }

        @Override
        protected void onPostExecute(PersonNewsInfoResponse response) {
            super.onPostExecute(response);
            if (mRefreshLayoutPer.isRefreshing()) {
                mRefreshLayoutPer.setRefreshing(false);
            }
            if (getActivity() == null) return;

            // The refresh layout is made visible and its loading state reset before the response
            // is checked, so the next state is set cleanly on success and on error alike.
            mRefreshLayoutPer.setVisibility(View.VISIBLE);
            mRefreshLayoutPer.initLoadingState();

            if (response == null) {
                mRefreshLayoutPer.setLoading(false);
                mRefreshLayoutPer.showLoadingErrorInfo("请求超时或服务不可用，请重试");
            } else if (response.isSuccessful()) {
                List<PersonNewsInfo> result = response.getBody().getResult();
                // The first and last hisIds are saved only for a non-empty page. After an empty
                // load-more page, endId still points at the previous page's last item.
                if (result != null && result.size() > 0) {
                    String firstHisId = result.get(0).getHisId();
                    String lastHisId = result.get(result.size() - 1).getHisId();
                    AccountKeeper.saveStartId(getActivity(), firstHisId);
                    AccountKeeper.saveEndId(getActivity(), lastHisId);
                }

                if ("1".equals(kind)) {
                    mPerNewsListAdapter.setData(result);
                } else {
                    mPerNewsListAdapter.addData(result);
                }

                if (mPerNewsListAdapter.getCount() == 0) {
                    mTvEmptyData.setVisibility(View.VISIBLE);
                    mTvEmptyData.setText("暂无私信");
                }

                // A short or missing page ends load more. With PAGE_SIZE "10", a page of 7 calls
                // setLoadComplete, while a page of exactly 10 leaves load more open even if
                // nothing follows.
                if (result == null || result.size() < Integer.parseInt(PAGE_SIZE)) {
                    mRefreshLayoutPer.setLoadComplete();
                }
            } else {
                // On failure the loading flag is cleared and the error text is shown inside the
                // refresh layout, not as a toast.
                mRefreshLayoutPer.setLoading(false);
                mRefreshLayoutPer.showLoadingErrorInfo(response.getMsg());
            }
        }
    }

    /**
     * Orders the feed with type "5" items ahead of all others, then by time descending. Null
     * fields are first turned into strings by getUnnullString.
     */
    public static class MessageComparator implements Comparator<MessageInfo> {

        @Override
        public int compare(MessageInfo messageInfo, MessageInfo t1) {
            String time1 = StringUtils.getUnnullString(messageInfo.getTime());
            String time2 = StringUtils.getUnnullString(t1.getTime());
            String type1 = StringUtils.getUnnullString(messageInfo.getType());
            String type2 = StringUtils.getUnnullString(t1.getType());
            // Type "5" wins only when exactly one of the two items has it. Two type-"5" items, or
            // two non-"5" items, fall through to the time comparison.
            if ("5".equals(type1) && !"5".equals(type2)) {
                return -1;
            } else if ("5".equals(type2) && !"5".equals(type1)) {
                return 1;
            }
            // Times are compared as strings, so order is lexicographic. Example: "10:05" against
            // "09:30" gives a positive result, which returns -1 and puts "10:05" first, giving
            // newest-first order for same-format strings.
            int result = time1.compareTo(time2);
            if (result > 0) {
                return -1;
            } else if (result < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
