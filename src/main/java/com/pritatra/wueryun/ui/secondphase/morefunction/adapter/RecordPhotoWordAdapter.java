/*
 * Shows a saved record's photos and texts read-only in a list. setData flattens the JSON into two
 * string lists, one entry per slot up to the configured maxima, and pads missing keys with empty
 * strings. getCount and getView then lay them out in one of two ways: paired photo-and-text rows
 * when both maxima are equal, or photo rows two-up followed by one row per text. getCount writes
 * imageRows and getView reads it, so rows must be counted before they are bound. Every image goes
 * through the shared ImageLoader, which shows a default avatar for empty, loading and failed
 * states.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordPhotoWordAdapter extends BaseAdapter {
    private Context mContext;
    private DisplayImageOptions mOptions;

    private List<String> imgPaths = new ArrayList<>();
    private List<String> texts = new ArrayList<>();

    private JSONObject jsonObject;
    /**
     * Number of photo rows in the mixed layout; set in getCount and used by getView to split photo
     * rows from text rows.
     */
    private int imageRows = 0;

    /**
     * A value of 1 reads the unnumbered keys imgPath or text, a value above 1 reads keys numbered
     * from 1, and 0 or less reads nothing.
     */
    private int maxImgCount;
    private int maxTextCount;

    public RecordPhotoWordAdapter(Activity context, int maxImgCount, int maxTextCount) {
        mContext = context;
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        this.maxImgCount = maxImgCount;
        this.maxTextCount = maxTextCount;
    }

    public void setData(JSONObject jsonObject) {
        imgPaths.clear();
        texts.clear();
        this.jsonObject = jsonObject;

        // A single slot uses the bare key. A missing key becomes "", so the slot still takes a
        // position and later renders the empty-URI drawable.
        if (maxImgCount==1) {
            if (jsonObject.has("imgPath")) {
                imgPaths.add(JSonUtil.getString(jsonObject, "imgPath"));
            }
            else {
                imgPaths.add("");
            }
        }
        else if (maxImgCount>1) {
            // Keys are 1-based: for maxImgCount 3 the loop reads imgPath1, imgPath2 and imgPath3
            // into list indices 0, 1 and 2.
            for (int i=1;i<=maxImgCount;i++) {
                String key = "imgPath"+i;
                if (jsonObject.has(key)) {
                    imgPaths.add(JSonUtil.getString(jsonObject, key));
                }
                else {
                    imgPaths.add("");
                }
            }
        }

        if (maxTextCount==1) {
            if (jsonObject.has("text")) {
                texts.add(JSonUtil.getString(jsonObject, "text"));
            }
            else {
                texts.add("");
            }
        }
        else if (maxTextCount>1) {
            for (int i=1;i<=maxTextCount;i++) {
                String key = "text"+i;
                if (jsonObject.has(key)) {
                    texts.add(JSonUtil.getString(jsonObject, key));
                }
                else {
                    texts.add("");
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When both maxima match, each row pairs photo i with text i. The row count is then that
        // shared maximum once setData has filled the lists, and imageRows is left untouched.
        if (maxImgCount == maxTextCount) {
            return Math.min(imgPaths.size(), texts.size());
        }
        // photos take two per row, followed by one row per text
        imageRows = (imgPaths.size() + 1) / 2;
        // For 3 photos and 2 texts: imageRows = (3+1)/2 = 2, so positions 0 and 1 are photo rows
        // and positions 2 and 3 show texts 0 and 1.
        return  imageRows + texts.size();
    }

    /**
     * Counts only slots with a non-empty path, so the padding entries from setData are skipped and
     * the result can be below imgPaths.size().
     */
    public int getPhotoCount() {
        int count = 0;
        for (int i=0;i<imgPaths.size();i++) {
            if (!StringUtils.isEmpty(imgPaths.get(i)))
                count ++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself rather than a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates only when no recycled view is offered; the holder is kept as the tag so later
        // binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_record_photo_world, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Sizes the photo squares from the current parent width on every bind, whether the row is
        // new or recycled.
        viewHolder.setParentWidth(parent.getWidth());

        if (maxImgCount == maxTextCount) {
            viewHolder.setAll();
            String imgPath = imgPaths.get(position);
            String text = texts.get(position);
            viewHolder.setPhoto1(imgPath);
            // In paired mode a row carries one photo, so the second slot is cleared and hidden.
            viewHolder.setPhoto2(null);
            viewHolder.setContent(text);
        }
        else {
            if (position < imageRows) {
                viewHolder.setPhoto(true);

                // Rows below imgPaths.size()/2 hold two photos, and with an odd count the last
                // photo row holds one. For 3 photos, row 0 shows indices 0 and 1, and row 1 shows
                // index 2 alone.
                if (position<imgPaths.size()/2) {
                    String imgPath1 = imgPaths.get(2*position);
                    String imgPath2 = imgPaths.get(2*position+1);
                    viewHolder.setPhoto1(imgPath1);
                    viewHolder.setPhoto2(imgPath2);
                }
                else {
                    String imgPath1 = imgPaths.get(2*position);
                    viewHolder.setPhoto1(imgPath1);
                    viewHolder.setPhoto2(null);
                }
            }
            else {
                viewHolder.setPhoto(false);
                // Text rows come right after the photo rows, so the text index is the position
                // minus imageRows.
                String text = texts.get(position-imageRows);
                viewHolder.setContent(text);
            }
        }
        return convertView;
    }


    class ViewHolder {
        private View layoutPhoto;
        private View layoutText;
        private ImageView iv_photo1;
        private ImageView iv_photo2;
        private ImageView iv_delete1;
        private ImageView iv_delete2;
        private TextView tv_content;
        private TextView et_content;

        ViewHolder(View convertView) {
            layoutPhoto = convertView.findViewById(R.id.layout_photo);
            layoutText = convertView.findViewById(R.id.layout_text);
            iv_photo1 = (ImageView)convertView.findViewById(R.id.iv_photo1);
            iv_photo2 = (ImageView)convertView.findViewById(R.id.iv_photo2);
            iv_delete1 = (ImageView)convertView.findViewById(R.id.iv_delete1);
            iv_delete2 = (ImageView)convertView.findViewById(R.id.iv_delete2);
            tv_content = (TextView)convertView.findViewById(R.id.tv_content);
            et_content = (TextView)convertView.findViewById(R.id.et_content);

            // The content field can't be edited here, and tv_content and both delete icons stay
            // hidden for the life of the holder.
            et_content.setEnabled(false);
            et_content.setClickable(false);

            tv_content.setVisibility(View.GONE);
            iv_delete1.setVisibility(View.GONE);
            iv_delete2.setVisibility(View.GONE);
            et_content.setHint("");
        }

        void setParentWidth(int width) {
            // Two square photos share 90% of the parent width: a 1000px parent gives 900, so each
            // photo is 450x450.
            int iconWidth = width * 9/10;
            ViewGroup.LayoutParams lp = iv_photo1.getLayoutParams();
            lp.width = iconWidth / 2;
            lp.height = lp.width;
            iv_photo1.setLayoutParams(lp);

            lp = iv_photo2.getLayoutParams();
            lp.width = iconWidth / 2;
            lp.height = lp.width;
            iv_photo2.setLayoutParams(lp);
        }

        void setAll() {
            layoutText.setVisibility(View.VISIBLE);
            layoutPhoto.setVisibility(View.VISIBLE);
        }

        void setPhoto(boolean is) {
            if (is) {
                layoutText.setVisibility(View.GONE);
                layoutPhoto.setVisibility(View.VISIBLE);
            }
            else {
                layoutText.setVisibility(View.VISIBLE);
                layoutPhoto.setVisibility(View.GONE);

                // Clearing the drawables keeps a recycled photo row from showing old images while
                // it serves as a text row.
                iv_photo1.setImageDrawable(null);
                iv_photo2.setImageDrawable(null);
            }
        }

        void setPhoto1(String imgPath) {
            // A null path means the position has no photo; passing null to the loader shows the
            // empty-URI drawable.
            if (imgPath==null) {
                iv_photo2.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(null, iv_photo1, mOptions);
            }
            else {
                iv_photo2.setVisibility(View.VISIBLE);
                // Paths are relative and appended to the fixed photo host; an empty slot shows the
                // empty-URI drawable instead of fetching the bare host.
                ImageLoader.getInstance().displayImage(imgPath.isEmpty() ? null : "http://photos.example" + imgPath, iv_photo1, mOptions);
            }
        }

        void setPhoto2(String imgPath) {
            if (imgPath==null) {
                iv_photo2.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(null, iv_photo2, mOptions);
            }
            else {
                iv_photo2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imgPath.isEmpty() ? null : "http://photos.example" + imgPath, iv_photo2, mOptions);
            }
        }

        void setContent(String content) {
            et_content.setText(content);
            // The field is made visible only for non-empty text; empty text leaves its visibility
            // as it was.
            if (!StringUtils.isEmpty(content)) {
                et_content.setVisibility(View.VISIBLE);
            }
        }

        String getContent() {
            return et_content.getText().toString();
        }
    }
}
