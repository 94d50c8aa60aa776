/*
 * Turns calls from a web page's JavaScript into native screen launches. toColumnPage builds a
 * ColumnInfo from its five string arguments and chooses one target in a fixed order: first fixed
 * columnCode values, then the key set of a lookup map, then columnStyle. toPage dispatches on
 * numeric codes in the same way, but first saves any non-empty classId through AccountKeeper. A
 * code or style that matches no branch starts nothing. Both methods start activities through the
 * Context given to the constructor.
 */
package com.pritatra.wueryun.ui.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.webkit.JavascriptInterface;

import com.pritatra.wueryun.data.entity.account.UserRole;
import com.pritatra.wueryun.data.entity.classinfo.AlbumInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ArticleInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ClassInfo;
import com.pritatra.wueryun.data.entity.kindergarten.ColumnInfo;
import com.pritatra.wueryun.data.file.DataSerializationManager;
import com.pritatra.wueryun.data.sp.AccountKeeper;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.ui.chat.ChatListActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumActivity;
import com.pritatra.wueryun.ui.classinfo.AlbumPhotoListActivity;
import com.pritatra.wueryun.ui.classinfo.ClassArticleListActivity;
import com.pritatra.wueryun.ui.cloud.OfficeNoticeActivity;
import com.pritatra.wueryun.ui.column.article.ArticleH5DetailActivity;
import com.pritatra.wueryun.ui.column.article.ArticleListActivity;
import com.pritatra.wueryun.ui.column.picture.PictureListActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordStuActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.GrowingRecordTeaActivity;
import com.pritatra.wueryun.ui.secondphase.morefunction.QueryGradeActivity;
import com.pritatra.wueryun.ui.secondphase.task.QueryTaskActivity;
import com.pritatra.wueryun.util.StringUtils;

import java.util.HashMap;

public class ColumnJs
{
    /**
     * Used to start every activity and to read and save values through AccountKeeper and
     * DataSerializationManager. It is held for the life of this object.
     */
    private Context mContext;

    public ColumnJs(Context context)
    {
        mContext = context;
    }

    /**
     * Branch order matters: a known columnCode wins over any columnStyle. For example, code
     * classNews with style 1 opens the class article list, not ArticleListActivity. Only when no
     * code test matches do styles 1 to 4 choose a generic article list, picture list or web page.
     */
    @JavascriptInterface
    public void toColumnPage(String columnName, String columnCode, String columnId, String canManage, String columnStyle)
    {
        ColumnInfo info = new ColumnInfo();
        info.setColumnName(columnName);
        info.setColumnCode(columnCode);
        info.setColumnId(columnId);
        info.setCanManage(canManage);
        info.setColumnStyle(columnStyle);

        // Only the keys are read, through containsKey below, and they mark codes that open the
        // shared web page; every value is the column name. A key that also has its own earlier
        // branch, such as notice, is taken by that branch first.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("attence", info.getColumnName());
        map.put("safe", info.getColumnName());
        map.put("active", info.getColumnName());
        map.put("goodDeeds", info.getColumnName());
        map.put("numList", info.getColumnName());
        map.put("wxvideo", info.getColumnName());
        map.put("wcvote", info.getColumnName());
        map.put("video", info.getColumnName());
        map.put("sign", info.getColumnName());
        map.put("leave", info.getColumnName());
        map.put("LeaveRecord", info.getColumnName());
        map.put("timeBlog", info.getColumnName());
        map.put("task", info.getColumnName());
        map.put("approve", info.getColumnName());
        map.put("notice", info.getColumnName());

        // Read once before dispatch and appended to web URLs only when not null.
        String currentClassId = AccountKeeper.getClassId(mContext);
        if ("classAlbumn".equals(columnCode))
        {
            Intent intent = new Intent();
            intent.setClass(mContext, AlbumActivity.class);
            // The whole ColumnInfo travels as a Parcelable extra, so the album screen gets the
            // name, code, id, manage flag and style set above.
            intent.putExtra("column_info", (Parcelable) info);
            mContext.startActivity(intent);
        }
        else if ("classNews".equals(columnCode))
        {
            Intent intent = new Intent(mContext, ClassArticleListActivity.class);
            // The same list activity is started with type 0 here and with type 1 in the classTopic
            // branch; the two launches differ only in this extra.
            intent.putExtra("type", 0);
            mContext.startActivity(intent);
        }
        else if ("messageBoard".equals(columnCode))
        {
            Intent intent = new Intent(mContext, ChatListActivity.class);
            mContext.startActivity(intent);
        }
        else if ("classTopic".equals(columnCode))
        {
            // Within classTopic the column name decides: a name equal to this literal opens the
            // article list with type 1, and any other name opens QueryTaskActivity.
            if ("班级话题".equals(columnName))
            {
                Intent intent = new Intent(mContext, ClassArticleListActivity.class);
                intent.putExtra("type", 1);
                mContext.startActivity(intent);
            }
            else
            {
                // Reads the cached home page class data. Its manage flag becomes a boolean extra
                // that is true only for the exact string "1", so null or any other value gives
                // false.
                String manage_class = new DataSerializationManager(mContext).getHomePageClass().getManageClass();

                Intent intent = new Intent(mContext, QueryTaskActivity.class);
                if ("1".equals(manage_class))
                {
                    intent.putExtra("manage_class", true);
                }
                else
                {
                    intent.putExtra("manage_class", false);
                }
                mContext.startActivity(intent);
            }
        }
        else if ("growBook".equals(columnCode))
        {
            // Integer.valueOf throws NumberFormatException if the stored role is not numeric.
            // PARENT opens the student record screen; every other role opens the teacher one.
            int role = Integer.valueOf(DataManager.getInstance().getUserInfo().getRole());
            if (role == UserRole.PARENT)
            {
                Intent intent = new Intent(mContext, GrowingRecordStuActivity.class);
                mContext.startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(mContext, GrowingRecordTeaActivity.class);
                mContext.startActivity(intent);
            }
        }
        else if ("notice".equals(columnCode))
        {
            Intent intent = new Intent(mContext, OfficeNoticeActivity.class);
            mContext.startActivity(intent);
        }
        else if ("score".equals(columnCode))
        {
            Intent intent = new Intent(mContext, QueryGradeActivity.class);
            mContext.startActivity(intent);
        }
        else if (map.containsKey(columnCode))
        {
            // The code goes into the to parameter, followed by the current user's token, and then
            // classId when one is stored.
            String url = "https://wx.kindercloud.example/wechatweb/cloudyIndex.jsp?to=" + columnCode + "&token=" + DataManager.getInstance().getUserInfo().getToken();
            if (currentClassId != null)
            {
                url += "&classId=" + currentClassId;
            }
            Intent intent = new Intent(mContext, BaseH5Activity.class);
            intent.putExtra("url", url);
            // The column name becomes the page title.
            intent.putExtra("title", info.getColumnName());
            mContext.startActivity(intent);
        }
        else if ("0101".equals(columnCode))
        {
            // The school URL comes from cached data. The article item only carries an id, title
            // and picture to the detail screen. Integer.valueOf throws NumberFormatException when
            // columnId is not numeric.
            String url = new DataSerializationManager(mContext).getHomePageSchool().getSchoolUrl();
            String sschoolid = AccountKeeper.getSchoolId(mContext);

            ArticleInfo item = new ArticleInfo();
            item.setArticleId(Integer.valueOf(info.getColumnId()));
            item.setArticleTitle(info.getColumnName());
            item.setDate("");
            item.setPicUrl(info.getIconPath());

            Intent intent = new Intent(mContext, ArticleH5DetailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", info.getColumnName());
            intent.putExtra("article_item", (Parcelable) item);
            intent.putExtra("can_manager", info.getCanManage());
            intent.putExtra("column_class_id", sschoolid);
            // Type 4 with the school id as column_class_id matches what BannerViewHolder sends for
            // a banner link that has a schId parameter.
            intent.putExtra("type", 4);
            mContext.startActivity(intent);
        }
        else if ("1".equals(columnStyle))
        {
            // Styles 1 and 2 both pass the full ColumnInfo; the picture list also gets
            // column_style set to the int 1.
            Intent intent = new Intent(mContext, ArticleListActivity.class);
            intent.putExtra("column_info", (Parcelable) info);
            mContext.startActivity(intent);
        }
        else if ("2".equals(columnStyle))
        {
            Intent intent = new Intent(mContext, PictureListActivity.class);
            intent.putExtra("column_info", (Parcelable) info);
            intent.putExtra("column_style", 1);
            mContext.startActivity(intent);
        }
        else if ("3".equals(columnStyle))
        {
            // Same web page URL as the map branch, reached here for codes outside the map when the
            // style is 3.
            String url = "https://wx.kindercloud.example/wechatweb/cloudyIndex.jsp?to=" + columnCode + "&token=" + DataManager.getInstance().getUserInfo().getToken();
            if (currentClassId != null)
            {
                url += "&classId=" + currentClassId;
            }
            Intent intent = new Intent(mContext, BaseH5Activity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", info.getColumnName());
            mContext.startActivity(intent);
        }
        else if ("4".equals(columnStyle))
        {
            // Style 4 opens the cached school URL directly, with no token or class id added.
            String url = new DataSerializationManager(mContext).getHomePageSchool().getSchoolUrl();

            Intent intent = new Intent(mContext, BaseH5Activity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", info.getColumnName());
            mContext.startActivity(intent);
        }
    }

    /**
     * Ids arrive as strings from page script. A code outside these seven starts nothing, but the
     * class id is still saved.
     */
    @JavascriptInterface
    public void toPage(String classId, String objectId, String columnCode)
    {
        // Saved before dispatch, even when the code matches nothing. A null or empty classId
        // leaves the stored value unchanged.
        if (!StringUtils.isEmpty(classId))
        {
            AccountKeeper.saveClassId(mContext, classId);
        }

        if ("360".equals(columnCode))//跳转私信
        {
            Intent intent = new Intent(mContext, ChatListActivity.class);
            mContext.startActivity(intent);
        }
        else if ("901".equals(columnCode))
        {
            // Same role rule as growBook in toColumnPage, including the NumberFormatException on a
            // non-numeric role.
            int role = Integer.valueOf(DataManager.getInstance().getUserInfo().getRole());
            if (role == UserRole.PARENT)
            {
                Intent intent = new Intent(mContext, GrowingRecordStuActivity.class);
                mContext.startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(mContext, GrowingRecordTeaActivity.class);
                mContext.startActivity(intent);
            }
        }
        else if ("332".equals(columnCode))//跳转班级相册
        {
            // Only the ids are set on these Parcelables, and classId is passed as given, even when
            // it is empty.
            ClassInfo classInfo = new ClassInfo();
            classInfo.setClassId(classId);

            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.setAlbumId(objectId);

            Intent intent = new Intent(mContext, AlbumPhotoListActivity.class);
            intent.putExtra("class_info", (Parcelable) classInfo);
            intent.putExtra("album_info", (Parcelable) albumInfo);
            mContext.startActivity(intent);
        }
        else if ("340".equals(columnCode))//班级新闻
        {
            Intent intent = new Intent(mContext, ClassArticleListActivity.class);
            intent.putExtra("type", 0);
            mContext.startActivity(intent);
        }
        else if ("350".equals(columnCode))//班级话题
        {
            // Same manage flag rule as the classTopic branch of toColumnPage: true only for "1".
            String manage_class = new DataSerializationManager(mContext).getHomePageClass().getManageClass();

            Intent intent = new Intent(mContext, QueryTaskActivity.class);
            if ("1".equals(manage_class))
            {
                intent.putExtra("manage_class", true);
            }
            else
            {
                intent.putExtra("manage_class", false);
            }
            mContext.startActivity(intent);
        }
        else if ("320".equals(columnCode))//文章
        {
            // Built from objectId and the code with an empty name, since this call carries no
            // name. Style and manage flag stay unset.
            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.setColumnId(objectId);
            columnInfo.setColumnCode(columnCode);
            columnInfo.setColumnName("");

            Intent intent = new Intent(mContext, ArticleListActivity.class);
            intent.putExtra("column_info", (Parcelable) columnInfo);
            mContext.startActivity(intent);
        }
        else if ("310".equals(columnCode))//相册
        {
            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.setColumnId(objectId);
            columnInfo.setColumnCode(columnCode);
            columnInfo.setColumnName("");

            Intent intent = new Intent(mContext, PictureListActivity.class);
            intent.putExtra("column_info", (Parcelable) columnInfo);
            // column_style 1, as in the style 2 branch of toColumnPage.
            intent.putExtra("column_style", 1);
            mContext.startActivity(intent);
        }
    }
}
