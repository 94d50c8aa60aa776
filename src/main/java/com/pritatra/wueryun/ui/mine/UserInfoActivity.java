/*
 * An Android screen that shows the signed-in user's profile (account, role, name, gender, birthday
 * and avatar) and lets the user change the gender, birthday and avatar. On creation it first fills
 * the rows from the PersonInfo stored by PersonInfoDao. It then fetches fresh data with
 * GetPersonInfoTask, which saves the result to the DAO and redraws the rows. Gender and birthday
 * edits go through their own update tasks, which call doRefresh on success, so the shown values
 * come from the server rather than from local edits. A new avatar is picked through AvatarHandler
 * and uploaded with FileUploadManager, and mAvatar keeps the bitmap currently shown so it can be
 * recycled when it is replaced. An advert image loads separately and opens a web page when tapped.
 */
package com.pritatra.wueryun.ui.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.listener.OnUploadListener;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.AccountApi;
import com.pritatra.wueryun.api.GeneralApi;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.database.PersonInfoDao;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.account.PersonInfo;
import com.pritatra.wueryun.data.entity.account.PersonInfoResponse;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.general.AdvertResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.global.msg.MessageManager;
import com.pritatra.wueryun.global.msg.MsgConstants;
import com.pritatra.wueryun.global.msg.MsgInfo;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.h5.BaseH5Activity;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.util.picture.AbstractPhotoSelectHandler;
import com.pritatra.wueryun.util.picture.AvatarHandler;
import com.pritatra.wueryun.view.CircleAvatarView;
import com.pritatra.wueryun.view.OptionItemView;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnOptionClickListener so that all five option rows report to onOptionClick, which
 * acts only on the sex and birthday rows; taps on the account, category and name rows do nothing.
 */
public class UserInfoActivity extends BaseActivity implements OptionItemView.OnOptionClickListener {

    private TitleLayout mTitleLayout;

    private CircleAvatarView mCircleAvatarView;

    private TextView mTvName;

    private OptionItemView mOptionAccount;
    private OptionItemView mOptionCategory;
    private OptionItemView mOptionName;
    private OptionItemView mOptionSex;
    private OptionItemView mOptionBirthday;
    private ImageView mImgAdvert;

    /**
     * The avatar drawable is shown while loading, for an empty URI and on failure. Memory and disk
     * caching are both off, so each display loads the image again instead of reusing an older head
     * image.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.avatar).showImageForEmptyUri(R.drawable.avatar)
            .showImageOnFail(R.drawable.avatar).cacheInMemory(false).cacheOnDisk(false).build();

    /**
     * Bitmap of the avatar currently shown, owned by this activity. It is recycled when a newly
     * loaded or uploaded image replaces it, and again in onDestroy.
     */
    private Bitmap mAvatar;

    private AvatarHandler mAvatarHandler;

    private PersonInfoDao mPersonInfoDao;

    /**
     * Birthday being edited. mMonth is one-based after parsing the stored "yyyy-MM-dd" string and
     * zero-based after being read back from the DatePicker.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        findViews();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the avatar pixels when the activity ends; the isRecycled check skips a bitmap that
        // is already freed.
        if (mAvatar != null && !mAvatar.isRecycled()) {
            mAvatar.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to AvatarHandler so that it can handle the camera and gallery
        // requests started from the avatar dialog.
        mAvatarHandler.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has to run after setContentView, since every lookup searches the layout set there.
     */
    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mCircleAvatarView = (CircleAvatarView) findViewById(R.id.CircleAvatarView_User);
        mTvName = (TextView) findViewById(R.id.TextView_Mine_Name);
        mOptionAccount = (OptionItemView) findViewById(R.id.Option_Account);
        mOptionCategory = (OptionItemView) findViewById(R.id.Option_Category);
        mOptionName = (OptionItemView) findViewById(R.id.Option_Name);
        mOptionSex = (OptionItemView) findViewById(R.id.Option_Sex);
        mOptionBirthday = (OptionItemView) findViewById(R.id.Option_Birthday);
        mImgAdvert = (ImageView) findViewById(R.id.ImageView_User_Advert);
    }

    private void initViews() {
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                // Only title position 0 closes the screen; other positions are ignored.
                if (position == 0) {
                    UserInfoActivity.this.finish();
                }
            }
        });
        mTitleLayout.setTitle("个人中心");

        // The file chosen or taken through this handler is passed as an absolute path to
        // updateUserImage, which uploads it.
        mAvatarHandler = new AvatarHandler(this, null);
        mAvatarHandler.setOnImageSelectedListener(new AbstractPhotoSelectHandler.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Intent data, File file) {
                updateUserImage(file.getAbsolutePath());
            }
        });

        findViewById(R.id.RelativeLayout_User_Avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items come from photo_arr: index 0 takes a new photo and index 1 picks one from
                // the gallery; any other index does nothing.
                String[] data = getResources().getStringArray(R.array.photo_arr);
                AlertDialog dialog = new AlertDialog.Builder(UserInfoActivity.this).setItems(data,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    mAvatarHandler.takePhoto();
                                } else if (which == 1) {
                                    mAvatarHandler.pickPhotoFromGallery();
                                }
                            }
                        }).create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        // The DAO has to exist before intPersonInfo reads the stored profile. doRefresh, called
        // below, replaces those stored values with server data once the request returns.
        mPersonInfoDao = new PersonInfoDao(getApplicationContext());
        intPersonInfo();

        mOptionAccount.setOnOptionClickListener(this);
        mOptionCategory.setOnOptionClickListener(this);
        mOptionName.setOnOptionClickListener(this);
        mOptionSex.setOnOptionClickListener(this);
        mOptionBirthday.setOnOptionClickListener(this);

        doRefresh();

        new GetAdvertTask().execute();
    }

    @Override
    public void onOptionClick(int id) {
        if (id == R.id.Option_Sex) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final String[] arr = getResources().getStringArray(R.array.user_sex);
            dialogBuilder.setItems(arr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen label is turned into a code by formatSex: "男" becomes "1" and any
                    // other label becomes "0".
                    String orgName = arr[which];
                    UserInfo user = DataManager.getInstance().getUserInfo();

                    UpdateGenderTask updateGenderTask = new UpdateGenderTask();
                    updateGenderTask.execute(user.getToken(), formatSex(orgName));
                }
            });

            Dialog dialog = dialogBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        } else if (id == R.id.Option_Birthday) {
            // With nothing stored, for example before any fetch has succeeded, the birthday picker
            // is not shown.
            PersonInfo info = mPersonInfoDao.getPersonInfo();
            if (info == null) {
                return;
            }

            if (!StringUtils.isEmpty(info.getBirthday())) {
                String birthday = info.getBirthday();
                // Expects "yyyy-MM-dd": "1998-07-15" gives 1998, 7 and 15. A string without three
                // numeric parts throws here.
                String[] s = birthday.split("-");
                mYear = Integer.parseInt(s[0]);
                mMonth = Integer.parseInt(s[1]);
                mDay = Integer.parseInt(s[2]);
            } else {
                // Without a stored birthday the picker opens at 2000-01-01.
                mYear = 2000;
                mMonth = 01;
                mDay = 01;
            }


            // No date-set listener is given; the values are read in the OK handler instead. The
            // picker takes a zero-based month, so a stored 7 (July) is passed as 6.
            final DatePickerDialog dialog = new DatePickerDialog(this, null, mYear, mMonth - 1, mDay);

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    DatePicker datePicker = dialog.getDatePicker();
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth();
                    mDay = datePicker.getDayOfMonth();

                    UserInfo user = DataManager.getInstance().getUserInfo();

                    // mMonth is zero-based here
                    String sDate;
                    // Builds a zero-padded "yyyy年MM月dd日". mMonth < 9 means the shown month is 9 or
                    // less and needs a leading zero. For example, month index 6 and day 5 give
                    // "1998年07月05日", which formatBirthday then turns into "1998-07-05" for the
                    // request.
                    if (mMonth < 9) {
                        if (mDay < 10) {
                            sDate = mYear + "年" + "0" + (mMonth + 1) + "月" + "0" + mDay + "日";
                        } else {
                            sDate = mYear + "年" + "0" + (mMonth + 1) + "月" + mDay + "日";
                        }
                    } else {
                        if (mDay < 10) {
                            sDate = mYear + "年" + (mMonth + 1) + "月" + "0" + mDay + "日";
                        } else {
                            sDate = mYear + "年" + (mMonth + 1) + "月" + mDay + "日";
                        }

                    }
                    UpdateBirthdayTask updateBirthdayTask = new UpdateBirthdayTask();
                    updateBirthdayTask.execute(user.getToken(), formatBirthday(sDate));
                }
            });
            // Cancel only closes the dialog; the fields keep the values already assigned.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dialog.show();
        }
    }

    /**
     * 初始化个人信息
     */
    private void intPersonInfo() {
        // Sets each row's title and style first. The values are filled in only when a stored
        // profile exists; otherwise the labels stay empty until GetPersonInfoTask returns.
        PersonInfo info = mPersonInfoDao.getPersonInfo();
        mOptionAccount.initType(OptionItemView.OptionStyle.TEXT, "我的账号", 0, "");
        mOptionCategory.initType(OptionItemView.OptionStyle.TEXT, "会员角色", 0, "");
        mOptionName.initType(OptionItemView.OptionStyle.TEXT, "姓名", 0, "");
        mOptionSex.initType(OptionItemView.OptionStyle.ARROW_HINT, "性别", 0, "");
        mOptionBirthday.initType(OptionItemView.OptionStyle.ARROW_HINT, "出生年月", 0, "");
        if (info != null) {
            updatePersonInfo(info);
        }

        mOptionAccount.setTextAttributePersonType1();
        mOptionCategory.setTextAttributePersonType1();
        mOptionName.setTextAttributePersonType1();
        mOptionSex.setTextAttributePersonType2();
        mOptionBirthday.setTextAttributePersonType2();

        // 17.5 dp converted to pixels with the screen density; for example, a density of 2.0 gives
        // 35 px.
        int margin = (int) (Constants.SCREEN_DENSITY * 17.5);
        mOptionAccount.resetTitleAndArrowMargin(margin, 0);
        mOptionCategory.resetTitleAndArrowMargin(margin, 0);
        mOptionName.resetTitleAndArrowMargin(margin, 0);
        mOptionSex.resetTitleAndArrowMargin(margin, 0);
        mOptionBirthday.resetTitleAndArrowMargin(margin, 0);

    }

    /**
     * 更新个人信息
     */
    private void updatePersonInfo(PersonInfo info) {
        if (info != null) {
            mTvName.setText(info.getName());
            mOptionAccount.setRightLabel(info.getAccount());
            mOptionCategory.setRightLabel(info.getUserType());
            mOptionName.setRightLabel(info.getName());
            // sexFormat maps "0" to "女" and every other value, null included, to "男".
            mOptionSex.setRightLabel(sexFormat(info.getGender()));
            mOptionBirthday.setRightLabel(birthdayFormat(info.getBirthday()));

            // PhotoHelper.complete turns the stored head-image value into the URI that is loaded.
            String imageUri = PhotoHelper.complete(info.getHeadImg());
            ImageLoader.getInstance().displayImage(imageUri, mCircleAvatarView, mOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Runs after each successful load, whether the profile came from
                            // storage or from a refresh. The previous bitmap is freed before the
                            // new one takes its place.
                            if (mAvatar != null && !mAvatar.isRecycled()) {
                                mAvatar.recycle();
                                mAvatar = null;
                            }

                            mAvatar = loadedImage;
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    }
            );
        }
    }

    /**
     * 重新加载个人信息数据
     */
    private void doRefresh() {
        // Uses the token of the current user from DataManager; the result is handled by
        // GetPersonInfoTask.onPostExecute.
        UserInfo user = DataManager.getInstance().getUserInfo();

        GetPersonInfoTask getPersonInfoTask = new GetPersonInfoTask();
        getPersonInfoTask.execute(user.getToken());
    }

    /**
     * 上传头像文件
     */
    private void updateUserImage(final String filePath) {
        // The progress dialog stays up until one of the upload callbacks dismisses it.
        final Dialog dialog = UiUtils.buildProgressDialog(this, null, "正在上传头像，请稍后...");

        UserInfo user = DataManager.getInstance().getUserInfo();

        Map<String, String> paramMap = new HashMap<String, String>();
        // A fixed code parameter and the user's token are sent as form fields together with the
        // file.
        paramMap.put("code", "705");
        paramMap.put("token", user.getToken());

        // The upload id is the decimal text of the path's hash code, so uploading the same path
        // again reuses the same id.
        FileUploadManager.getInstance().uploadFile(paramMap, "" + filePath.hashCode(), filePath,
                "image/*", "https://app.kindergarten.example/apps/uploadserv", new OnUploadListener() {

            @Override
            public void onSuccess(FileUploadInfo fileUploadInfo, Object result) {
                Logger.d("UserInfoActivity", "upload file succ");
                toastMsg("头像修改成功");
                dialog.dismiss();
                // Notifies MessageManager listeners with CODE_UPDATE_USER_INFO that the user's
                // profile has changed.
                MessageManager.getInstance().sendMessage(new MsgInfo(MsgConstants.CODE_UPDATE_USER_INFO));

                // Shows the local file at once instead of fetching the new avatar from the server.
                // If decoding or display throws, the exception is printed, and mAvatar is left as
                // it was when the exception comes before the swap.
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    mCircleAvatarView.setImageBitmap(bitmap);
                    if (mAvatar != null && !mAvatar.isRecycled()) {
                        mAvatar.recycle();
                        mAvatar = null;
                    }

                    mAvatar = bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FileUploadInfo fileUploadInfo, int errorNo, String strMsg) {
                Logger.d("UserInfoActivity", "upload file fail:\n" + strMsg);
                // On failure the avatar shown is left as it was; the user only sees a retry
                // message.
                toastMsg("头像上传失败，请重试");
                dialog.dismiss();
            }
        }, null);
    }

    private String sexFormat(String sex) {
        if ("0".equals(sex)) {
            return "女";
        }
        return "男";
    }

    /**
     * Turns "1998-07-15" into "1998年07月15日" for display. An empty value gives an empty label; a
     * value with fewer than three dash-separated parts throws.
     */
    private String birthdayFormat(String birthday) {
        if (StringUtils.isEmpty(birthday)) {
            return "";
        }
        String[] s = birthday.split("-");
        return s[0] + "年" + s[1] + "月" + s[2] + "日";
    }

    /**
     * Inverse of sexFormat for the request: "男" gives "1" and anything else gives "0".
     */
    private String formatSex(String sex) {
        if ("男".equals(sex)) {
            return "1";
        }
        return "0";
    }

    /**
     * Removes the Chinese date markers: "1998年07月05日" becomes "1998-07-05". An empty input gives
     * an empty string.
     */
    private String formatBirthday(String birthday) {
        if (StringUtils.isEmpty(birthday)) {
            return "";
        }

        String temp = birthday.replace("年", "-");
        temp = temp.replace("月", "-");
        temp = temp.replace("日", "");
        return temp;
    }

    /**
     * Takes the user's token as its only parameter. A null response shows the network error; a
     * successful one is saved by account and drawn; any other response shows the server's message.
     */
    class GetPersonInfoTask extends AsyncTask<String, Void, PersonInfoResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PersonInfoResponse doInBackground(String... params) {
            PersonInfoResponse response = AccountApi.getPersonInfo(params[0]);
            return response;
        }

        @Override
        protected void onPostExecute(PersonInfoResponse result) {
            super.onPostExecute(result);

            if (result == null) {
                toastNetworkErr();
            } else if (result.isSuccessful()) {
                PersonInfo info = result.getBody();
                // Saving before drawing means the birthday picker and the next launch read this
                // newer data from the DAO.
                mPersonInfoDao.createOrUpdatePersonInfoByAccount(info);
                updatePersonInfo(info);
            } else {
                toastMsg(result.getMsg());
            }
        }
    }

    /**
     * Takes the token and the gender code, in that order. It shows a progress dialog while the
     * request runs and reloads the whole profile on success.
     */
    class UpdateGenderTask extends AsyncTask<String, Void, BaseHttpResponse> {

        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = UiUtils.buildProgressDialog(UserInfoActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            BaseHttpResponse response = AccountApi.updateGender(params[0], params[1]);
            return response;
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);

            // The dialog is dismissed before any result branch, so it also closes on a network
            // error.
            if (mDialog != null) {
                mDialog.dismiss();
            }

            if (result == null) {
                toastNetworkErr();
            } else if (result.isSuccessful()) {
                toastMsg("修改成功");
                // Reloads from the server instead of changing the label here, so the row shows
                // what the server stored.
                doRefresh();
            } else {
                toastMsg(result.getMsg());
            }
        }
    }

    /**
     * Takes the token and a "yyyy-MM-dd" birthday, in that order. Apart from the API call, it
     * works the same way as UpdateGenderTask.
     */
    class UpdateBirthdayTask extends AsyncTask<String, Void, BaseHttpResponse> {

        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = UiUtils.buildProgressDialog(UserInfoActivity.this, null, getString(R.string.submiting_data));
        }

        @Override
        protected BaseHttpResponse doInBackground(String... params) {
            BaseHttpResponse response = AccountApi.updateBirthday(params[0], params[1]);
            return response;
        }

        @Override
        protected void onPostExecute(BaseHttpResponse result) {
            super.onPostExecute(result);

            if (mDialog != null) {
                mDialog.dismiss();
            }

            if (result == null) {
                toastNetworkErr();
            } else if (result.isSuccessful()) {
                toastMsg("修改成功");
                // Reloads the profile from the server, so the birthday row and the stored
                // PersonInfo both get the new date.
                doRefresh();
            } else {
                toastMsg(result.getMsg());
            }
        }
    }

    /**
     * Loads the advert shown at the bottom of the screen. Failures are silent: the image stays as
     * it is and no click handler is attached.
     */
    class GetAdvertTask extends AsyncTask<Void, Void, AdvertResponse> {

        @Override
        protected AdvertResponse doInBackground(Void... params) {
            return GeneralApi.getAdvertisement();
        }

        @Override
        protected void onPostExecute(AdvertResponse advertResponse) {
            super.onPostExecute(advertResponse);

            if (advertResponse != null && advertResponse.isSuccessful()) {
                final PicItem pic = advertResponse.getBody();
                if (pic != null) {
                    // The returned picture URL is relative and gets a fixed host prefix before
                    // loading.
                    String imageUri = "http://grow.kindergarten.example" + pic.getPicUrl();
                    ImageLoader.getInstance().displayImage(imageUri, mImgAdvert);
                    mImgAdvert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserInfoActivity.this, BaseH5Activity.class);
                            // Opens the advert link in BaseH5Activity; a null link is passed
                            // through getUnnullString before being added to the intent.
                            intent.putExtra("url", StringUtils.getUnnullString(pic.getPicLink()));
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
