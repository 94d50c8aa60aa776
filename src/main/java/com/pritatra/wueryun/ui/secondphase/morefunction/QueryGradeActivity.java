/*
 * Shows a logged-in student's exam scores through a chain of three background loads: the year
 * list, then the exam list for a year, then the score sheet for an exam. Each load passes the user
 * token from DataManager, and a successful result starts the next load, picking the last year and
 * the first exam on its own. Two drop-down panels, one for years and one for exams, open from the
 * year bar and the title arrow. Picking an item in either panel restarts the chain from that
 * level. The score list shows student details in a header and a text summary of score and ranking
 * trends in a footer.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.GradeApi;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.grade.ExamListInfo;
import com.pritatra.wueryun.data.entity.grade.ExamListResponse;
import com.pritatra.wueryun.data.entity.grade.GradeResponse;
import com.pritatra.wueryun.data.entity.grade.GradeWrapper;
import com.pritatra.wueryun.data.entity.grade.ScoreInfo;
import com.pritatra.wueryun.data.entity.grade.ScoreSort;
import com.pritatra.wueryun.data.entity.grade.StudentInfo;
import com.pritatra.wueryun.data.entity.grade.YearInfo;
import com.pritatra.wueryun.data.entity.grade.YearListResponse;
import com.pritatra.wueryun.global.AsyncTask;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.BaseActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.ExamAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.GradeAdapter;
import com.pritatra.wueryun.ui.secondphase.morefunction.adapter.GradeYearAdapter;
import com.pritatra.wueryun.view.LoadingView;
import com.pritatra.wueryun.view.TitleLayout;

import java.util.ArrayList;
import java.util.List;

public class QueryGradeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "QueryGradeActivity";

    private TitleLayout mTitleLayout;
    private ListView mListViewExamList;
    private ListView mListViewScoreList;
    private ListView mListViewYearList;
    private LoadingView mLoadingView;

    private TextView mTvGrade;
    private TextView mTvName;
    private TextView mTvClass;
    private TextView mTvNo;
    private TextView mTvGradeAnalyse;

    private View mHeaderView;
    private View mFooterView;
    private View mLayoutExamList;
    private View mLayoutYearList;
    private View mYearView;

    private TextView mTvYear;

    private ExamAdapter mExamAdapter;
    private GradeYearAdapter mYearAdapter;
    private GradeAdapter mGradeAdapter;
    /**
     * Body of the latest successful grade response; displayGradeInfo reads only from here, so it
     * must be assigned before that call.
     */
    private GradeWrapper mGradeWrapper;

    /**
     * Years received from the server, filled once after the year load succeeds; while it is empty,
     * tapping the year bar opens nothing.
     */
    private List<YearInfo> mYearList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_grade);

        // findViews must run first because initTitle and initViews dereference the fields it
        // assigns.
        findViews();

        initTitle();

        initViews();
    }

    private void findViews() {
        mTitleLayout = (TitleLayout) findViewById(R.id.TitleLayout_Title);
        mListViewScoreList = (ListView) findViewById(R.id.ListView_Score_List);
        mLoadingView = (LoadingView) findViewById(R.id.LoadingView);

        // Inflated with no parent so they can be attached to the score ListView as its header and
        // footer.
        mHeaderView = getLayoutInflater().inflate(R.layout.layout_student_info, null);
        mFooterView = getLayoutInflater().inflate(R.layout.layout_score_analyse, null);

        mTvGrade = (TextView) mHeaderView.findViewById(R.id.tv_Grade);
        mTvName = (TextView) mHeaderView.findViewById(R.id.tv_Name);
        mTvClass = (TextView) mHeaderView.findViewById(R.id.tv_Class);
        mTvNo = (TextView) mHeaderView.findViewById(R.id.tv_No);

        mTvGradeAnalyse = (TextView) mFooterView.findViewById(R.id.tv_Grade_Analyse);

        mLayoutExamList = findViewById(R.id.LinearLayout_Exam_List);
        mListViewExamList = (ListView) findViewById(R.id.ListView_Exam);

        mLayoutYearList = findViewById(R.id.LinearLayout_Year_List);
        mListViewYearList = (ListView) findViewById(R.id.ListView_Year);

        mYearView = findViewById(R.id.RelativeLayout_Year_List);

        mTvYear = (TextView) findViewById(R.id.Text_Grade_Year);
    }

    private void initTitle() {
        // This first listener only handles back (direction 0); resetTitle replaces it once exams
        // arrive, adding the arrow toggle for direction 3.
        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int direction) {
                if (direction == 0) {
                    finish();
                }
            }
        });
    }

    private void initViews() {
        mGradeAdapter = new GradeAdapter(this);
        // Header and footer are attached here, while the score adapter is attached only later in
        // displayGradeInfo; the false flag keeps these rows from being selectable.
        mListViewScoreList.addHeaderView(mHeaderView, null, false);
        mListViewScoreList.addFooterView(mFooterView, null, false);

        mExamAdapter = new ExamAdapter(this);

        mListViewExamList.setAdapter(mExamAdapter);

        mListViewExamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The exam ListView has no header rows, so position maps straight to the adapter
                // item.
                ExamListInfo examListInfo = (ExamListInfo) parent.getItemAtPosition(position);

                // Unlike resetTitle, this keeps the current title listener, so the arrow still
                // toggles the same exam list after a pick.
                mExamAdapter.setSelectedIndex(position);

                mTitleLayout.setTitle(examListInfo.getName());

                mLayoutExamList.setVisibility(View.GONE);

                loadGradeInfo(examListInfo.getId());
            }
        });

        mYearAdapter = new GradeYearAdapter(this);
        mListViewYearList.setAdapter(mYearAdapter);

        mListViewYearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a year reloads the exam list, which in turn runs resetTitle and loads
                // that year's first exam.
                YearInfo yearInfo = (YearInfo)parent.getItemAtPosition(position);
                mYearAdapter.setSelectedIndex(position);
                mTvYear.setText(yearInfo.getName());
                mLayoutYearList.setVisibility(View.GONE);
                loadExamList(yearInfo.getName());
            }
        });

        // The panel containers are clickable so a tap on them reaches onClick, which closes the
        // tapped panel.
        mLayoutExamList.setOnClickListener(this);

        mLayoutYearList.setOnClickListener(this);

        mYearView.setOnClickListener(this);

        mYearList = new ArrayList<YearInfo>();

        loadGradeYearList();
    }

    @Override
    public void onClick(View v) {
        // The year bar first closes the exam panel so that only one panel is open at once, then
        // toggles the year panel.
        if (v.getId() == R.id.RelativeLayout_Year_List) {
            if (mLayoutExamList.getVisibility() == View.VISIBLE) {
                mLayoutExamList.setVisibility(View.GONE);
            }
            if (mYearList.size() > 0) {
                if (mLayoutYearList.getVisibility() == View.VISIBLE) {
                    mLayoutYearList.setVisibility(View.GONE);
                } else {
                    mLayoutYearList.setVisibility(View.VISIBLE);
                }
            }
        } else if(v.getId() == R.id.LinearLayout_Exam_List){
            mLayoutExamList.setVisibility(View.GONE);

        } else if(v.getId() == R.id.LinearLayout_Year_List){
            mLayoutYearList.setVisibility(View.GONE);
        }
    }

    private void loadGradeYearList(){
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        // The token is the only argument; doInBackground reads it as params[0].
        new LoadGradeYearList().execute(userInfo.getToken());
    }

    /**
     * Requires a non-empty examList because it reads element 0; the only caller checks this.
     * Example: with 3 exams the arrow image is shown and tapping the title toggles the exam panel;
     * with 1 exam the image is cleared (0) and direction 3 does nothing.
     */
    private void resetTitle(final List<ExamListInfo> examList) {

        mTitleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(int direction) {
                if (direction == 0) {
                    finish();
                } else if (direction == 3) {
                    if (examList.size() > 1) {
                        if(mLayoutYearList.getVisibility() == View.VISIBLE){
                            mLayoutYearList.setVisibility(View.GONE);
                        }
                        if (mLayoutExamList.getVisibility() == View.VISIBLE) {
                            mLayoutExamList.setVisibility(View.GONE);
                        } else {
                            mLayoutExamList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        mTitleLayout.setTitle(examList.get(0).getName());
        if (examList.size() > 1) {
            mTitleLayout.setTitleImage(R.drawable.btn_arrow_pressed);
        } else {
            mTitleLayout.setTitleImage(0);
        }
        // The first exam is marked and loaded by default; the caller passes the list to the exam
        // adapter only after this returns.
        mExamAdapter.setSelectedIndex(0);

        loadGradeInfo(examList.get(0).getId());
    }

    private void displayGradeInfo() {
        // Fills the adapter, the header fields and the footer summary from mGradeWrapper.
        StudentInfo userInfo = mGradeWrapper.getUserInfo();
        List<ScoreInfo> scoreList = mGradeWrapper.getScoreList();
        mGradeAdapter.setData(scoreList);

        ScoreSort scoreSort = mGradeWrapper.getScoreSort();

        mTvGrade.setText(getString(R.string.student_grade, userInfo.getGradeName()));
        mTvName.setText(getString(R.string.student_name, userInfo.getUserName()));
        mTvClass.setText(getString(R.string.student_class, userInfo.getClassName()));
        mTvNo.setText(userInfo.getStudentNumber());

        StringBuilder builder = new StringBuilder();
        // Each subject adds name, trend text and a full-width comma. Example: a subject named Math
        // with trend "1" and num "5" adds "Math上升了5分，", and the text then ends with class and
        // grade rank trends such as "班级总排名持平，年级总排名下降了2名".
        for (ScoreInfo scoreInfo : scoreList) {
            builder.append(scoreInfo.getSubjectName())
                    .append(getTrend(scoreInfo.getTrend(), scoreInfo.getTrendNum()))
                    .append("，");
        }
        builder.append("班级总排名")
                .append(getTrendPosition(scoreSort.getClassTrend(), scoreSort.getClassTrendNum()))
                .append("，")
                .append("年级总排名")
                .append(getTrendPosition(scoreSort.getGradeTrend(), scoreSort.getGradeTrendNum()));

        mTvGradeAnalyse.setText(getString(R.string.grade_analyse, builder.toString()));

        // The adapter is set after its data, so the list draws the new scores together with the
        // already-attached header and footer.
        mListViewScoreList.setAdapter(mGradeAdapter);

    }

    /**
     * Maps trend code "0", "1" or "2" to level, up by num points or down by num points. Any other
     * code, including null, gives an empty string, because equals is called on the literal.
     */
    private String getTrend(String type, String num) {
        if ("0".equals(type)) {
            return "持平";
        } else if ("1".equals(type)) {
            return "上升了" + num + "分";
        } else if ("2".equals(type)) {
            return "下降了" + num + "分";
        }
        return "";
    }

    /**
     * Same codes as getTrend, but the unit is ranking places (名) instead of points (分).
     */
    private String getTrendPosition(String type, String num){
        if ("0".equals(type)) {
            return "持平";
        } else if ("1".equals(type)) {
            return "上升了" + num + "名";
        } else if ("2".equals(type)) {
            return "下降了" + num + "名";
        }
        return "";
    }

    /**
     * Reuses the loading view's error state to show the message, with an empty second argument.
     */
    private void showEmptyInfo(String info) {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showErrorView();
        mLoadingView.setErrorInfo(info, "");
    }

    private void loadExamList(String year) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadExamListTask().execute(userInfo.getToken(), year);
    }

    private void loadGradeInfo(String examId) {
        UserInfo userInfo = DataManager.getInstance().getUserInfo();
        new LoadGradeInfoTask().execute(userInfo.getToken(), examId);
    }

    /**
     * Has no onPreExecute, so no loading state is shown while years load; it is started once, from
     * initViews.
     */
    class LoadGradeYearList extends AsyncTask<String ,Void ,YearListResponse>{

        @Override
        protected YearListResponse doInBackground(String... params) {
            return GradeApi.getGradeYearList(params[0]);
        }

        @Override
        protected void onPostExecute(YearListResponse yearListResponse) {
            super.onPostExecute(yearListResponse);
            // Three outcomes: a null response gives a network toast, an unsuccessful one toasts
            // the server message, and a successful but empty list shows the empty view.
            if(yearListResponse != null && yearListResponse.isSuccessful()){
                List<YearInfo> yearList = yearListResponse.getBody().getYearList();
                if(yearList != null && yearList.size() > 0){
                    mYearView.setVisibility(View.VISIBLE);
                    mYearAdapter.setData(yearList);
                    // The last year is the default. Example: with years [A, B, C], index 2 is
                    // selected, C is shown, and C's exams are loaded.
                    mYearAdapter.setSelectedIndex(yearList.size()-1);
                    String year = yearList.get(yearList.size() - 1).getName();
                    mTvYear.setText(year);
                    loadExamList(year);
                    mYearList.addAll(yearList);
                }else{
                    showEmptyInfo(getString(R.string.grade_empty));
                }

            }else if (yearListResponse == null){
                toastMsg(R.string.network_err_info);
            }else{
                toastMsg(yearListResponse.getMsg());
            }
        }
    }

    class LoadGradeInfoTask extends AsyncTask<String, Void, GradeResponse> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // INVISIBLE hides the score list but keeps its layout space while the loading view
            // covers it.
            mLoadingView.setVisibility(View.VISIBLE);
            mListViewScoreList.setVisibility(View.INVISIBLE);
            mLoadingView.showLoading();
        }

        @Override
        protected GradeResponse doInBackground(String... params) {
            return GradeApi.getGradeInfo(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(GradeResponse gradeResponse) {
            super.onPostExecute(gradeResponse);
            if (gradeResponse == null) {
                // On a null response the loading view stays visible with a connection error, and
                // the score list stays hidden.
                mLoadingView.showServerConnectError();
            } else if (gradeResponse.isSuccessful()) {
                // The loading view is hidden before the body is checked; if the body is null,
                // showEmptyInfo makes it visible again with the empty message.
                mLoadingView.setVisibility(View.INVISIBLE);
                mListViewScoreList.setVisibility(View.VISIBLE);
                mGradeWrapper = gradeResponse.getBody();
                if (mGradeWrapper != null) {
                    displayGradeInfo();
                } else {
                    showEmptyInfo(getString(R.string.grade_empty));
                }
            } else {
                mLoadingView.showDataError(gradeResponse.getMsg());
            }
        }
    }

    class LoadExamListTask extends AsyncTask<String, Void, ExamListResponse> {

        /**
         * Adds nothing beyond the base call, so the exam load shows no loading state.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ExamListResponse doInBackground(String... params) {
            return GradeApi.getExamList(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ExamListResponse examListResponse) {
            super.onPostExecute(examListResponse);
            if (examListResponse == null) {
                toastMsg(R.string.network_err_info);
            } else if (examListResponse.isSuccessful()) {
                // resetTitle works from the passed list rather than the adapter, so it can select
                // exam 0 and start the grade load before setData fills the adapter.
                List<ExamListInfo> examList = examListResponse.getBody().getExamList();
                if (examList != null && examList.size() > 0) {
                    resetTitle(examList);
                    mExamAdapter.setData(examList);
                } else {
                    showEmptyInfo(getString(R.string.grade_empty));
                }
            } else {
                // Server-side failures surface only as a toast; the current title, panels and
                // score list stay unchanged.
                toastMsg(examListResponse.getMsg());
            }
        }
    }
}
