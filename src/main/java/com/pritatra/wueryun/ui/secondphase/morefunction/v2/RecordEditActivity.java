/*
 * Edits a record page holding fourteen labelled personal fields and one photo, then sends it as
 * the record's string form. onCreate looks up the row holders, wires listeners and fills the rows
 * from the inherited page detail through a RecordInfo built from its JSON content. Date, sex and
 * zodiac pickers write their choices back into rows. A photo comes either from the class album as
 * a server path stored straight into the record, or from the phone album as a local path kept in
 * mImgPath. doSubmit copies the rows into mRecordInfo, checks lengths, uploads any pending local
 * photo and then hands the record to the inherited submit.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galderel.http.upload.FileUploadInfo;
import com.galderel.http.upload.FileUploadManager;
import com.galderel.http.upload.UploadOptions;
import com.galderel.http.upload.listener.OnUploadListener;
import com.galderel.http.upload.preprocessor.ImagePreProcessor;
import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.image.ImageMediaInfo;
import com.pritatra.wueryun.data.entity.image.UploadFileResponse;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.data.entity.record.RecordInfo;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.photo.SelectPictureActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.RecordClassAlbumActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordEditItemHolder;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordHeaderHolder;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.UiUtils;
import com.pritatra.wueryun.view.TitleLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecordEditActivity extends RecordPageEditActivity {
    private static final String TAG = "RecordEditActivity";
    private static final int REQ_CODE_CLASS_ALBUM = 1;
    private static final int REQ_CODE_PHONE_ALBUM = 2;
    
    private View mContainView;
    private RecordHeaderHolder headerHolder;
    /**
     * Rows are indexed in a fixed order, from the name row at 0 to the favourite cartoon row at
     * 13. findViews, displayRecordInfo and doSubmit all address rows by these indexes, so moving a
     * row means changing all three together.
     */
    private RecordEditItemHolder[] itemHolders = new RecordEditItemHolder[14];
    private ImageView mImgPhoto;
    private ImageView mImgDelete;
    private TextView mTvSubmit;
    
    /**
     * Created only in displayRecordInfo and then read by the date pickers, the photo delete button
     * and doSubmit, which copies the rows back into it before it is serialized with toString.
     */
    private RecordInfo mRecordInfo;
    
    // Local path of a photo picked from the phone album that still needs uploading
    private String mImgPath = "";
    
    /**
     * Shared between selectDate and its dialog's OK handler. Before the dialog opens, mMonth is
     * 1-based; after OK it holds the picker's 0-based month. selectDate overwrites all three on
     * every call, so the mixed meaning never carries over.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Built once in initViews and passed to every phone-album upload, so the image goes through
     * ImagePreProcessor with the app image cache directory and the upload width and height limits.
     */
    private UploadOptions mUploadOptions;
    
    /**
     * The add-button drawable stands in for empty, loading and failed images, so an empty or
     * broken photo slot looks like the add button; loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.btn_add_blue_big)
        .showImageOnLoading(R.drawable.btn_add_blue_big)
        .showImageOnFail(R.drawable.btn_add_blue_big)
        .cacheOnDisk(true)
        .cacheInMemory(true)
        .build();
    
    /**
     * Order matters: holders are looked up first, listeners and upload options are wired next, and
     * rows are filled last because displayRecordInfo writes into the holders. Rows are filled only
     * when the inherited mRecordPageDetail is non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_edit);
        findViews();
        initViews();
        if (mRecordPageDetail != null)
        {
            displayRecordInfo();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the photo, header count and record untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_CLASS_ALBUM) {
            initIntentData(data, false);
        }
        else if (requestCode == REQ_CODE_PHONE_ALBUM) {
            initIntentData(data, true);
        }
    }
    
    private void initIntentData(Intent data, boolean fromPhoneAlbum) {
        Parcelable[] parcels = data.getParcelableArrayExtra("image_list");
        if (parcels != null && parcels.length > 0) {
            ImageMediaInfo mediaInfo = (ImageMediaInfo) parcels[0];
            String imgPath = mediaInfo.getFile();
            headerHolder.updatePhotoCount(1, 1);
            mImgDelete.setVisibility(View.VISIBLE);
            if (fromPhoneAlbum) {
                mImgPath = imgPath;
                ImageLoader.getInstance().displayImage("file://" + imgPath, mImgPhoto, mOptions);
            }
            else {
                mImgPath = null;
                mRecordInfo.setImgPath(imgPath);
                mRecordInfo.setImgSize(mediaInfo.getWidth(), mediaInfo.getHeight());
                ImageLoader.getInstance().displayImage("http://grow.example" + imgPath, mImgPhoto, mOptions);
            }
        }
    }
    
    private void findViews() {
        mContainView = findViewById(R.id.LinearLayout_Content);
        mImgPhoto = (ImageView) findViewById(R.id.img_Photo);
        mImgDelete = (ImageView) findViewById(R.id.iv_delete);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
        
        // Only rows 2, 4, 5 and 8 get click listeners here, each opening a picker; the titles set
        // here are set again in displayRecordInfo.
        headerHolder = new RecordHeaderHolder(findViewById(R.id.v_header));
        itemHolders[0] = new RecordEditItemHolder(findViewById(R.id.v_item_1));
        itemHolders[1] = new RecordEditItemHolder(findViewById(R.id.v_item_2));
        itemHolders[2] = new RecordEditItemHolder(findViewById(R.id.v_item_3));
        itemHolders[3] = new RecordEditItemHolder(findViewById(R.id.v_item_4));
        itemHolders[4] = new RecordEditItemHolder(findViewById(R.id.v_item_5));
        itemHolders[5] = new RecordEditItemHolder(findViewById(R.id.v_item_6));
        itemHolders[6] = new RecordEditItemHolder(findViewById(R.id.v_item_7));
        itemHolders[7] = new RecordEditItemHolder(findViewById(R.id.v_item_8));
        itemHolders[8] = new RecordEditItemHolder(findViewById(R.id.v_item_9));
        itemHolders[9] = new RecordEditItemHolder(findViewById(R.id.v_item_10));
        itemHolders[10] = new RecordEditItemHolder(findViewById(R.id.v_item_11));
        itemHolders[11] = new RecordEditItemHolder(findViewById(R.id.v_item_12));
        itemHolders[12] = new RecordEditItemHolder(findViewById(R.id.v_item_13));
        itemHolders[13] = new RecordEditItemHolder(findViewById(R.id.v_item_14));
        itemHolders[0].setTitle("姓名");
        itemHolders[1].setTitle("乳名");
        itemHolders[2].setTitle("生日");
        itemHolders[3].setTitle("民族");
        itemHolders[4].setTitle("性别");
        itemHolders[5].setTitle("生肖");
        itemHolders[6].setTitle("体重");
        itemHolders[7].setTitle("身高");
        itemHolders[8].setTitle("入校时间");
        itemHolders[9].setTitle("我的班级");
        itemHolders[10].setTitle("我喜欢的人");
        itemHolders[11].setTitle("我喜欢的食物");
        itemHolders[12].setTitle("我喜欢的游戏");
        itemHolders[13].setTitle("我喜欢的动画片");
        // Unit labels for the weight and height rows.
        itemHolders[6].setDesc("KG");
        itemHolders[7].setDesc("CM");
        // Each listener passes its own row index so the picker writes its result back into that
        // same row.
        itemHolders[2].setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectBirthday(2);
            }
        });
        itemHolders[4].setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectSex(4);
            }
        });
        itemHolders[5].setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectZodiac(5);
            }
        });
        itemHolders[8].setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                selectParkTime(8);
            }
        });
    }

    private void initViews() {
        // Title index 0 closes without saving; index 1 submits, the same as tapping the submit
        // text.
        getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            public void onTitleClick(int index) {
                if (index == 0) {
                    finish();
                }
                else if (index == 1) {
                    doSubmit();
                }
            }
        });
        mImgPhoto.setClickable(true);
        mImgPhoto.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showAlbumSelected();
            }
        });
        mImgDelete.setVisibility(View.GONE);
        // Clearing the record's path and size together with the pending local path means the next
        // submit sends no image and skips the upload.
        mImgDelete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mImgPhoto.setImageResource(R.drawable.btn_add_blue_big);
                headerHolder.updatePhotoCount(0, 1);
                mRecordInfo.setImgPath(null);
                mRecordInfo.setImgSize(null, null);
                mImgPath = null;
                mImgDelete.setVisibility(View.GONE);
            }
        });
        mTvSubmit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doSubmit();
            }
        });
        
        // The preprocessor receives the app's own image cache directory and the maximum upload
        // width and height from Constants.
        mUploadOptions = new UploadOptions.Builder()
                .setPreProcessor(new ImagePreProcessor(
                        StorageUtils.getOwnCacheDirectory(this, AppConfig.IMAGE_CACHE_PATH), 
                        Constants.MAX_UPLOAD_IMAGE_WIDTH, Constants.MAX_UPLOAD_IMAGE_HEIGHT))
                .build();
    }

    /**
     * Fills each row with a default first and then with the record's value. Name, birthday, sex,
     * entry date and class keep their defaults when the record's value is empty; the other rows
     * take the record's value as it is. For example, an empty stored birthday leaves "2014-09-01"
     * in row 2, which becomes the date picker's start point and, on submit, the saved birthday.
     */
    private void displayRecordInfo() {
        getTitleLayout().setTitle(mRecordPageDetail.getName());
        JSONObject recordJson = mRecordPageDetail.getContentJSONObject();
        mRecordInfo = new RecordInfo(recordJson);
        
        itemHolders[0].setTitle("姓名");
        itemHolders[1].setTitle("乳名");
        itemHolders[2].setTitle("生日");
        itemHolders[3].setTitle("民族");
        itemHolders[4].setTitle("性别");
        itemHolders[5].setTitle("生肖");
        itemHolders[6].setTitle("体重");
        itemHolders[7].setTitle("身高");
        itemHolders[8].setTitle("入校时间");
        itemHolders[9].setTitle("我的班级");
        itemHolders[10].setTitle("我喜欢的人");
        itemHolders[11].setTitle("我喜欢的食物");
        itemHolders[12].setTitle("我喜欢的游戏");
        itemHolders[13].setTitle("我喜欢的动画片");

        // Defaults: the name and class come from the page detail, and the two date rows and the
        // sex row get fixed values.
        itemHolders[0].setContent(mRecordPageDetail.getUserName());
        itemHolders[2].setContent("2014-09-01");
        itemHolders[4].setContent("男");
        itemHolders[8].setContent("2014-09-01");
        itemHolders[9].setContent(mRecordPageDetail.getClassName());
        
        // Only non-empty stored values replace the defaults set just above.
        if (!StringUtils.isEmpty(mRecordInfo.getUserName())) {
            itemHolders[0].setContent(mRecordInfo.getUserName());
        }
        itemHolders[1].setContent(mRecordInfo.getInfantName());
        if (!StringUtils.isEmpty(mRecordInfo.getBirthday())) {
            itemHolders[2].setContent(mRecordInfo.getBirthday());
        }
        itemHolders[3].setContent(mRecordInfo.getNation());
        if (!StringUtils.isEmpty(mRecordInfo.getSex())) {
            itemHolders[4].setContent(mRecordInfo.getSex());
        }
        itemHolders[5].setContent(mRecordInfo.getChineseZodiac());
        itemHolders[6].setContent(mRecordInfo.getWeight());
        itemHolders[7].setContent(mRecordInfo.getHeight());
        if (!StringUtils.isEmpty(mRecordInfo.getParkTime())) {
            itemHolders[8].setContent(mRecordInfo.getParkTime());
        }
        if (!StringUtils.isEmpty(mRecordInfo.getMyClass())) {
            itemHolders[9].setContent(mRecordInfo.getMyClass());
        }
        itemHolders[10].setContent(mRecordInfo.getInterestPerson());
        itemHolders[11].setContent(mRecordInfo.getInterestFood());
        itemHolders[12].setContent(mRecordInfo.getInterestGame());
        itemHolders[13].setContent(mRecordInfo.getInterestCatoon());
        
        // Word-length limit of 10 for the name, infant name and nation rows, plain length limit of
        // 5 for weight and height, and word-length limit of 20 for the four favourites. doSubmit
        // checks the first three again, along with the class row.
        itemHolders[0].setMaxWordLength(10);
        itemHolders[1].setMaxWordLength(10);
        itemHolders[3].setMaxWordLength(10);
        
        itemHolders[6].setMaxLength(5);
        itemHolders[7].setMaxLength(5);
        
        itemHolders[10].setMaxWordLength(20);
        itemHolders[11].setMaxWordLength(20);
        itemHolders[12].setMaxWordLength(20);
        itemHolders[13].setMaxWordLength(20);

        // The stored path is relative and is prefixed with the image host. When an image exists,
        // the delete button is shown and the header gets (1, 1); otherwise the header gets (0, 1)
        // and the add-button image is shown.
        String imgPath = mRecordInfo.getImgPath();
        if (!StringUtils.isEmpty(imgPath)) {
            ImageLoader.getInstance().displayImage("http://grow.example" + imgPath, mImgPhoto, mOptions);
            headerHolder.updatePhotoCount(1, 1);
            mImgDelete.setVisibility(View.VISIBLE);
        }
        else {
            headerHolder.updatePhotoCount(0, 1);
            mImgPhoto.setImageResource(R.drawable.btn_add_blue_big);
        }
    }
    
    /**
     * The record's stored value wins, and the row's text is used only when the record has none. So
     * once the record holds a birthday, a date picked here but not yet submitted is not where the
     * dialog opens next time.
     */
    private void selectBirthday(int itemIndex) {
        String birthday = mRecordInfo.getBirthday();
        if (StringUtils.isEmpty(birthday)) {
            birthday = itemHolders[itemIndex].getContent();
        }
        
        selectDate(birthday, itemIndex);
    }
    
    /**
     * Same rule for the school entry date in row 8.
     */
    private void selectParkTime(int itemIndex) {
        String time = mRecordInfo.getParkTime();
        if (StringUtils.isEmpty(time)) {
            time = itemHolders[itemIndex].getContent();
        }
        
        selectDate(time, itemIndex);
    }
    
    // Date strings are "yyyy-MM-dd"; mMonth holds 1-based months before the dialog is opened
    private void selectDate(String date, final int itemIndex) {
        // For example, "2015-03-07" parses to 2015, 3 and 7 and opens the dialog on month index 2.
        // An empty date opens 2014-09-01.
        if (!StringUtils.isEmpty(date)) {
            String[] dateArray = date.split("-");
            mYear = Integer.parseInt(dateArray[0]);
            mMonth = Integer.parseInt(dateArray[1]);
            mDay = Integer.parseInt(dateArray[2]);
        }
        else {
            mYear = 2014;
            mMonth = 9;
            mDay = 1;
        }
        
        // No OnDateSetListener is given; the OK button reads the picker directly, so only OK
        // changes the row.
        final DatePickerDialog dialog = new DatePickerDialog(this, null, mYear, mMonth - 1, mDay);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker =  dialog.getDatePicker();
                mYear = datePicker.getYear();
                mMonth = datePicker.getMonth();
                mDay = datePicker.getDayOfMonth();

                StringBuilder sb = new StringBuilder();
                sb.append(mYear).append("-");
                // Picker months are 0-based, so the padding test is against 9 rather than 10:
                // index 8 prints "09" and index 9 prints "10". Days are 1-based and padded below
                // 10, so year 2015, month index 2, day 7 becomes "2015-03-07".
                if (mMonth < 9) {
                    sb.append("0");
                }
                sb.append(mMonth + 1).append("-");
                if (mDay < 10) {
                    sb.append("0");
                }
                sb.append(mDay);
                
                String date = sb.toString();
                itemHolders[itemIndex].setContent(date);
            }
        });
        // The empty listener means Cancel only closes the dialog, leaving the row unchanged.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                
            }
        });
        dialog.show();
    }
    
    /**
     * The chosen entry of the user_sex array is written into the row as text and reaches the
     * record only on submit. Tapping outside or pressing back closes the list with no change.
     */
    private void selectSex(final int itemIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] items = getResources().getStringArray(R.array.user_sex);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String sex = items[which];
                itemHolders[itemIndex].setContent(sex);
            }
        });
        
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
    
    /**
     * Works like selectSex, using the user_zodiac array.
     */
    private void selectZodiac(final int itemIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] items = getResources().getStringArray(R.array.user_zodiac);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String zodiac = items[which];
                itemHolders[itemIndex].setContent(zodiac);
            }
        });
        
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
    
    /**
     * Passes the class id from the inherited mRecordPageInfo and asks for at most one picture; the
     * result returns through onActivityResult under REQ_CODE_CLASS_ALBUM.
     */
    private void selectFromClassAlbum() {
        Intent intent = new Intent(RecordEditActivity.this, RecordClassAlbumActivity.class);
        intent.putExtra("class_id", mRecordPageInfo.getClassId());
        intent.putExtra("total_count", 1);
        startActivityForResult(intent, REQ_CODE_CLASS_ALBUM);
    }
    
    /**
     * Flags the picker as opened from a record and asks for at most one picture; the result
     * returns under REQ_CODE_PHONE_ALBUM.
     */
    private void selectFromPhoneAlbum() {
        Intent intent = new Intent(RecordEditActivity.this, SelectPictureActivity.class);
        intent.putExtra("from_record", true);
        intent.putExtra("total_count", 1);
        startActivityForResult(intent, REQ_CODE_PHONE_ALBUM);
    }
    
    /**
     * The transparent background drawable, together with focusable and outside-touchable, lets a
     * tap outside or back dismiss the popup. It is shown at the bottom of the window; mTvSubmit
     * only supplies the window to attach to.
     */
    private void showAlbumSelected() {
        final View popupView = LayoutInflater.from(this).inflate(R.layout.popup_album_selected, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyle);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(mTvSubmit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        
        Button btnClassAlbum = (Button) popupView.findViewById(R.id.btn_class_album);
        Button btnPhoneAlbum = (Button) popupView.findViewById(R.id.btn_phone_album);
        Button btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);
        
        // Each album button dismisses the popup before starting its picker, so the popup is gone
        // when the picker returns.
        btnClassAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectFromClassAlbum();
            }
        });
        btnPhoneAlbum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectFromPhoneAlbum();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        
        // The class album is hidden when there is no user or the user's role is "3"
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        if (userInfo == null || "3".equals(userInfo.getRole())) {
            btnClassAlbum.setVisibility(View.GONE);
        }
    }
    
    /**
     * Copies every row into mRecordInfo before validating, so the record holds the edited values
     * even when a length check stops the submit. Checks run in order and only the first failure is
     * shown. Lengths are measured with StringUtils.length against 10 or 20; the toast texts give
     * each limit as half as many Chinese characters.
     */
    private void doSubmit() {
        mRecordInfo.setUserName(itemHolders[0].getContent());
        mRecordInfo.setInfantName(itemHolders[1].getContent());
        mRecordInfo.setBirthday(itemHolders[2].getContent());
        mRecordInfo.setNation(itemHolders[3].getContent());
        mRecordInfo.setSex(itemHolders[4].getContent());
        
        mRecordInfo.setChineseZodiac(itemHolders[5].getContent());
        mRecordInfo.setWeight(itemHolders[6].getContent());
        mRecordInfo.setHeight(itemHolders[7].getContent());
        mRecordInfo.setParkTime(itemHolders[8].getContent());
        mRecordInfo.setMyClass(itemHolders[9].getContent());
        mRecordInfo.setInterestPerson(itemHolders[10].getContent());
        mRecordInfo.setInterestFood(itemHolders[11].getContent());
        mRecordInfo.setInterestGame(itemHolders[12].getContent());
        mRecordInfo.setInterestCatoon(itemHolders[13].getContent());

        if (StringUtils.length(mRecordInfo.getUserName()) > 10) {
            toastMsg("姓名请勿超出5个中文字或10个英文字");
            return;
        }
        if (StringUtils.length(mRecordInfo.getInfantName()) > 10) {
            toastMsg("乳名请勿超出5个中文字或10个英文字");
            return;
        }
        if (StringUtils.length(mRecordInfo.getNation()) > 10) {
            toastMsg("民族请勿超出5个中文字或10个英文字");
            return;
        }
        if (StringUtils.length(mRecordInfo.getMyClass()) > 20) {
            toastMsg("我的班级请勿超出10个中文字或20个英文字");
            return;
        }
        // A pending local photo is uploaded first, and submit is then called from the upload
        // callback; otherwise the record is sent right away.
        if (StringUtils.isEmpty(mImgPath)) {
            submit();
        }
        else {
            updateImage();
        }
    }
    
    /**
     * Sends the record's toString form as the content to the inherited submit(String).
     */
    private void submit() {
        String contentValue = mRecordInfo.toString();
        submit(contentValue);
    }
    
    private void updateImage() {
        final Dialog dialog = UiUtils.buildProgressDialog(RecordEditActivity.this, null, "正在上传图片，请稍后...");
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", "960");
        if (userInfo != null) {
            params.put("token", userInfo.getToken());
        }
        FileUploadManager.getInstance().uploadFile(
                params, mImgPath.hashCode() + "", mImgPath, 
                "image/*", "https://app.example/apps/uploadserv", 
                new OnUploadListener() {
                    public void onSuccess(FileUploadInfo info, Object respObj) {
                        Logger.d(TAG, "upload file succ");
                        dialog.dismiss();
                        // Only an UploadFileResponse updates the record with the server URL and
                        // size, and clearing mImgPath prevents a repeat upload. Any other response
                        // still reaches submit, with the record's earlier image path and mImgPath
                        // still set.
                        if (respObj != null && respObj instanceof UploadFileResponse) {
                            mImgPath = null;
                            UploadFileResponse resp = (UploadFileResponse) respObj;
                            PicItem pic = resp.getBody();
                            Logger.d(TAG, "picUrl = " + pic.getPicUrl());
                            mRecordInfo.setImgPath(pic.getPicUrl());
                            mRecordInfo.setImgSize(pic.getWidth(), pic.getHeight());
                        }
                        submit();
                    };

                    // On failure nothing is submitted and mImgPath stays set, so tapping submit
                    // again retries the upload.
                    public void onError(FileUploadInfo info, int errcode, String errInfo) {
                        Logger.d(TAG, "upload file fail:\n" + errInfo);
                        toastMsg("图片上传失败，请重试");
                        dialog.dismiss();
                    };
                }, 
                mUploadOptions);
    }
    
    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void willSubmit() {
        super.willSubmit();
    }
    
    /**
     * After the inherited handling, reports RESULT_OK to the starting activity and closes this
     * screen.
     */
    @Override
    protected void didSubmit() {
        super.didSubmit();
        setResult(Activity.RESULT_OK);
        finish();
    }
}
