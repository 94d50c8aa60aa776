/*
 * Builds a menu of extra features whose entries are shown or hidden from cached home-page data,
 * and opens the matching screen on tap. initViews reads the school and class home-page objects
 * from DataSerializationManager; role "3" shows the growing record entry and, for school type "1",
 * grade query, while other roles hide grade query and show growing record from manageClass. If
 * both entries end up GONE, the loading view shows a permission message in their place.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.classinfo.HomePageClass;
import com.pritatra.wueryun.data.entity.kindergarten.HomePageSchool;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

public class MoreFunctionActivity extends BaseActivity implements View.OnClickListener {

    private TitleLayout mTitleLayout;
    private LoadingView mLoadingView;
    private HomePageClass mHomePageClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_funtion);
        findViews();
        initViews();
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mLoadingView = (LoadingView)findViewById(R.id.LoadingView);
    }

    private void initViews() {
        mTitleLayout.setTitle(R.string.more_function);
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int i) {
                if (i == 0) {
                    finish();
                }
            }
        });
        // Either cached object may be null; with no class data no entry visibility is changed, so
        // the layout defaults decide.
        DataSerializationManager manager = new DataSerializationManager(this);
        HomePageSchool homePageSchool = manager.getHomePageSchool();
        mHomePageClass = manager.getHomePageClass();
        if (mHomePageClass != null) {
            // Without school data the type check below cannot match, so grade query stays hidden
            // for role "3".
            String schoolType = "";
            if (homePageSchool != null) {
                schoolType = homePageSchool.getSchoolType();
            }
            String roles = mHomePageClass.getRoles();
            String manageClass = mHomePageClass.getManageClass();
            if("3".equals(roles)){
                //角色为3时展示成长档案，学校类型为1时再展示查询成绩
                findViewById(R.id.RelativeLayout_Growing_Record).setVisibility(View.VISIBLE);
                if ("1".equals(schoolType)) {
                    findViewById(R.id.RelativeLayout_Query_Grade).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.RelativeLayout_Query_Grade).setVisibility(View.GONE);
                }
            }
            else{
                findViewById(R.id.RelativeLayout_Query_Grade).setVisibility(View.GONE);
                //老师应判断有班级才可见
                if("1".equals(manageClass)){
                    findViewById(R.id.RelativeLayout_Growing_Record).setVisibility(View.VISIBLE);
                }else if("0".equals(manageClass)){
                    findViewById(R.id.RelativeLayout_Growing_Record).setVisibility(View.GONE);
                }
            }
        }

        findViewById(R.id.RelativeLayout_Query_Grade).setOnClickListener(this);
        findViewById(R.id.RelativeLayout_Growing_Record).setOnClickListener(this);

        //如果两个模块都不显示，则给出提示
        if(findViewById(R.id.RelativeLayout_Query_Grade).getVisibility() == View.GONE
                && findViewById(R.id.RelativeLayout_Growing_Record).getVisibility() == View.GONE){
            String permissionMessage = getString(R.string.permission_on_growing_record);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showErrorView();
            mLoadingView.setErrorInfo(permissionMessage,"");
        }else{
            mLoadingView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.RelativeLayout_Query_Grade) {
            startActivity(new Intent(this, QueryGradeActivity.class));
        } else if (view.getId() == R.id.RelativeLayout_Growing_Record) {
            // Does nothing without class data; the role string is parsed with Integer.valueOf,
            // which throws on a non-numeric value, and every role other than PARENT opens the
            // teacher screen.
            if(mHomePageClass != null) {
                //根据角色判断
                int role = Integer.valueOf(mHomePageClass.getRoles());
                if (role == UserRole.PARENT) {
                    startActivity(new Intent(this, GrowingRecordStuActivity.class));
                } else {
                    startActivity(new Intent(this, GrowingRecordTeaActivity.class));
                }
            }
        }
    }

}
