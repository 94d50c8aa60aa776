/*
 * Edits the text fields of a cover page through five RecordCoverItemHolder rows, whose meaning
 * depends on mRecordPageInfo.isCustom(). On a custom page, school and class are read-only, while
 * name, teacher and term are editable and saved as text1, text2 and text3. Otherwise, only the
 * name is editable and it is saved as text3; class and school are shown read-only and rows 4 and 5
 * are hidden. doSubmit checks for empty fields and lengths, builds a delimited string and calls
 * the inherited submit; didSubmit returns RESULT_OK and closes the screen.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.v2;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.ui.secondphase.morefunction.holder.RecordCoverItemHolder;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.view.TitleLayout;

import org.json.JSONObject;

public class RecordCoverEditActivity extends RecordPageEditActivity {

  private static final String TAG = "RecordCoverEditActivity";

  /**
   * Generic rows whose title, content and editability are all set in initViews, so their meaning
   * comes only from the isCustom branch.
   */
  private RecordCoverItemHolder itemHolder1;
  private RecordCoverItemHolder itemHolder2;
  private RecordCoverItemHolder itemHolder3;
  private RecordCoverItemHolder itemHolder4;
  private RecordCoverItemHolder itemHolder5;

  private TextView mTvSubmit;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_record_cover_edit);
    findViews();
    initViews();
  }

  private void findViews() {
    itemHolder1 = new RecordCoverItemHolder(findViewById(R.id.item_1));
    itemHolder2 = new RecordCoverItemHolder(findViewById(R.id.item_2));
    itemHolder3 = new RecordCoverItemHolder(findViewById(R.id.item_3));
    itemHolder4 = new RecordCoverItemHolder(findViewById(R.id.item_4));
    itemHolder5 = new RecordCoverItemHolder(findViewById(R.id.item_5));
    mTvSubmit = (TextView) findViewById(R.id.tv_submit);
  }

  private void initViews() {
    getTitleLayout().setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
      @Override
      public void onTitleClick(int position) {
        // Position 0 of the title bar closes the screen without saving.
        if (position == 0) {
          finish();
        }
      }
    });
    getTitleLayout().setTitle(mRecordPageInfo.getName());

    mTvSubmit.setText(R.string.publish);
    mTvSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doSubmit();
      }
    });

    JSONObject content = mRecordPageDetail.getContentJSONObject();
    Log.v("RecordCoverEditActivity", content.toString());

    if (mRecordPageInfo.isCustom()) {
      itemHolder1.setVisibility(View.VISIBLE);
      itemHolder1.setEnabled(false);
      itemHolder1.setTitle("学校：");
      // School and class are taken from the page detail and not from the saved content, and
      // doSubmit never writes them back.
      itemHolder1.setContent(mRecordPageDetail.getSchoolName());

      itemHolder2.setVisibility(View.VISIBLE);
      itemHolder2.setEnabled(false);
      itemHolder2.setTitle("班级：");
      itemHolder2.setContent(mRecordPageDetail.getClassName());

      itemHolder3.setVisibility(View.VISIBLE);
      itemHolder3.setEnabled(true);
      itemHolder3.setTitle("姓名：");
      // Row limits of 20, 20 and 40 match the length checks in doSubmit, so the editor and the
      // validation agree.
      itemHolder3.setMaxWordLength(20);
      itemHolder3.setContent(JSonUtil.getString(content, "text1"));
      // An empty saved name falls back to the account user name, so a first edit starts prefilled.
      if (StringUtils.isEmpty(itemHolder3.getContent())) {
        itemHolder3.setContent(mRecordPageDetail.getUserName());
      }
      itemHolder4.setVisibility(View.VISIBLE);
      itemHolder4.setEnabled(true);
      itemHolder4.setTitle("老师：");
      itemHolder4.setMaxWordLength(20);
      itemHolder4.setContent(JSonUtil.getString(content, "text2"));
      if (StringUtils.isEmpty(itemHolder4.getContent())) {
      }

      itemHolder5.setVisibility(View.VISIBLE);
      itemHolder5.setEnabled(true);
      itemHolder5.setTitle("学期：");
      itemHolder5.setMaxWordLength(40);
      itemHolder5.setContent(JSonUtil.getString(content, "text3"));
      if (StringUtils.isEmpty(itemHolder5.getContent())) {
      }
    } else {
      itemHolder1.setVisibility(View.VISIBLE);
      itemHolder1.setEnabled(true);
      itemHolder1.setTitle("姓名：");
      itemHolder1.setMaxWordLength(20);
      // On a non-custom page the name is read from and saved under text3, not text1.
      itemHolder1.setContent(JSonUtil.getString(content, "text3"));
      if (StringUtils.isEmpty(itemHolder1.getContent())) {
        itemHolder1.setContent(mRecordPageDetail.getUserName());
      }

      itemHolder2.setVisibility(View.VISIBLE);
      itemHolder2.setEnabled(false);
      itemHolder2.setTitle("班级：");
      itemHolder2.setContent(mRecordPageDetail.getClassName());

      itemHolder3.setVisibility(View.VISIBLE);
      itemHolder3.setEnabled(false);
      itemHolder3.setTitle("学校：");
      itemHolder3.setContent(mRecordPageDetail.getSchoolName());

      itemHolder4.setVisibility(View.GONE);
      itemHolder5.setVisibility(View.GONE);
    }
  }

  private void doSubmit() {
    String content = null;
    // A custom page needs all three editable fields to be non-empty. Teacher shares the 20 limit
    // and the name message, and term allows up to 40.
    if (mRecordPageInfo.isCustom()) {
      String name = itemHolder3.getContent();
      String content2 = itemHolder4.getContent();
      String content3 = itemHolder5.getContent();
      if (StringUtils.isEmpty(name) || StringUtils.isEmpty(content2)
          || StringUtils.isEmpty(content3)) {
        toastMsg(R.string.record_cover_null);
        return;
      }
      if (StringUtils.length(name) > 20 || StringUtils.length(content2) > 20) {
        toastMsg("姓名请勿超出10个中文字或20个英文字");
        return;
      }
      if (StringUtils.length(content3) > 40) {
        toastMsg("学期请勿超出20个中文字或40个英文字");
        return;
      }

      // Entries are written as key, "$wawa$", value, "$520$"; e.g. "Amy", "Lee" and "Fall" give
      // "text1$wawa$Amy$520$text2$wawa$Lee$520$text3$wawa$Fall$520$".
      content = "text1" + "$wawa$" + itemHolder3.getContent() + "$520$";
      content = content + "text2" + "$wawa$" + itemHolder4.getContent() + "$520$";
      content = content + "text3" + "$wawa$" + itemHolder5.getContent() + "$520$";
    } else {
      String name = itemHolder1.getContent();
      if (StringUtils.isEmpty(name)) {
        toastMsg(R.string.record_cover_null);
        return;
      }
      if (StringUtils.length(name) > 20 || StringUtils.length(name) > 20) {
        toastMsg("姓名请勿超出10个中文字或20个英文字");
        return;
      }
      // A non-custom page submits only the single text3 entry holding the name.
      content = "text3" + "$wawa$" + itemHolder1.getContent() + "$520$";
    }
    submit(content);
  }

  @Override
  protected void willSubmit() {
    super.willSubmit();
  }

  @Override
  protected void didSubmit() {
    super.didSubmit();
    // Tells the caller the page changed before the screen closes.
    setResult(RESULT_OK);
    finish();
  }
}
