/*
 * Edits a record's photos and texts in a list and keeps the changes in the adapter's own lists,
 * which callers read back through getImages and getTexts. setData builds one Image per photo slot
 * and one string per text slot from the JSON. addPhoto fills the first empty slot, and a row's
 * delete icon empties a slot, moving it to the end in the mixed layout. Tapping an empty slot asks
 * the OnPhotoWordListener for a photo, and typing flows through a TextWatcher into texts at the
 * row's index. getCount sets imageRows, which getView reads, so counting must come before binding.
 */
package com.pritatra.wueryun.ui.secondphase.morefunction.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.util.JSonUtil;
import com.pritatra.wueryun.util.StringUtils;
import com.pritatra.wueryun.util.WordInputFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordPhotoWordEditAdapter extends BaseAdapter {
    private Context mContext;
    private DisplayImageOptions mOptions;

    private List<Image> images = new ArrayList<>();
    private List<String> texts = new ArrayList<>();
    /**
     * Optional preset phrases offered under text rows; null or empty hides the phrase toggle.
     */
    private List<String> comments;
    private JSONObject jsonObject;
    private int imageRows = 0;
    /**
     * Limit handed to each row's WordInputFilter; the default puts no practical bound on input.
     */
    private int maxTextWord = Integer.MAX_VALUE;

    private int maxImgCount;
    private int maxTextCount;

    public RecordPhotoWordEditAdapter(Activity context, int maxImgCount, int maxTextCount) {
        mContext = context;
        // Unlike the read-only adapter, an empty URI shows the add button, so an empty slot is
        // also the add-photo target.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.btn_add_blue_big)
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        this.maxImgCount = maxImgCount;
        this.maxTextCount = maxTextCount;
    }

    private  OnPhotoWordListener listener;
    public void setOnPhotoWordListener(OnPhotoWordListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the first slot whose path is empty, which need not be the slot handed to toAddPhoto.
     * If every slot is filled, the photo is dropped and the list is only refreshed.
     */
    public void addPhoto(String imgPath, String originWidth, String originHeight, boolean needUpload) {
        Image image = null;
        for (int i=0;i<images.size();i++) {
            image = images.get(i);
            if (StringUtils.isEmpty(image.imgPath)) {
                image.imgPath = imgPath;
                image.originWidth = originWidth;
                image.originHeight = originHeight;
                image.needUpload = needUpload;
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public void setData(JSONObject jsonObject) {
        images.clear();
        texts.clear();
        this.jsonObject = jsonObject;

        // Every slot gets an Image even when its keys are absent; what imgPath then holds is
        // whatever JSonUtil.getString returns.
        if (maxImgCount==1) {
            Image image = new Image();
            image.imgPath = JSonUtil.getString(jsonObject, "imgPath");
            image.originWidth = JSonUtil.getString(jsonObject, "originWidth");
            image.originHeight = JSonUtil.getString(jsonObject, "originHeight");
            images.add(image);
        }
        else {
            // This branch also takes counts of 0 or less, which add no slots. Keys are 1-based, so
            // list index 0 reads imgPath1, originWidth1 and originHeight1.
            for (int i=1;i<=maxImgCount;i++) {
                        String key = "imgPath"+i;
                Image image = new Image();
                image.imgPath = JSonUtil.getString(jsonObject, key);
                image.originWidth = JSonUtil.getString(jsonObject, "originWidth"+i);
                image.originHeight = JSonUtil.getString(jsonObject, "originHeight"+i);
                images.add(image);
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
        else {
            for (int i=1;i<=maxTextCount;i++) {
                String key = "text" + i;
                if (jsonObject.has(key)) {
                    texts.add(JSonUtil.getString(jsonObject, key));
                } else {
                    texts.add("");
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public void setComments(List<String> comments) {
        // The caller's list is held by reference; call again after changing it so rows rebind.
        this.comments = comments;
        this.notifyDataSetChanged();
    }

    public void setMaxTextWord(int count) {
        this.maxTextWord = count;
        this.notifyDataSetChanged();
    }

    /**
     * These are the adapter's own lists, so text typed in rows and photos added or removed show up
     * in them directly.
     */
    public List<Image> getImages() {
        return images;
    }
    public List<String> getTexts() {
        return texts;
    }

    @Override
    public int getCount() {
        if (maxImgCount == maxTextCount) {
            // In paired mode every slot gets a row, filled or not.
            return maxImgCount;
        }
        // filled photos plus one empty "add" slot (if any is left), two per row
        int count = getPhotoCount();
        if (count<images.size())
            count ++;
        // The extra increment rounds an odd slot count up before halving. With 3 of 9 filled, 3
        // becomes 4 with the add slot and then 5, so imageRows is 2. With 4 filled, the count goes
        // to 5 then 6, so imageRows is 3 and the add slot sits alone in the last row.
        count ++;
        imageRows = count / 2;
        return  imageRows + texts.size();
    }

    public int getPhotoCount() {
        int count = 0;
        for (int i=0;i<images.size();i++) {
            if (!StringUtils.isEmpty(images.get(i).imgPath))
                count ++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_record_photo_world_edit, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.setParentWidth(parent.getWidth());
        // Applied on every bind so a recycled row picks up the current limit.
        viewHolder.setMaxWordLength(maxTextWord);

        if (maxImgCount == maxTextCount) {
            viewHolder.setAll();
            Image image = images.get(position);
            String text = texts.get(position);
            viewHolder.setPhoto1(image);
            viewHolder.setPhoto2(null);
            // setContent records the index before calling setText, so the watcher's write during
            // binding lands on this row's own entry.
            viewHolder.setContent(text,position);
            viewHolder.setComments(comments);
        }
        else {
            if (position < imageRows) {
                viewHolder.setPhoto(true);
                Image image1 = null;
                Image image2 = null;
                // Recomputes getCount's slot count without the rounding step, so rows below
                // photoCount/2 are full pairs. When filled photos come before empty ones, as
                // addPhoto and the delete handlers arrange, the slot after them appears as the add
                // button.
                int photoCount = getPhotoCount();
                if (photoCount<images.size())
                    photoCount ++;
                if (position < photoCount / 2) {
                    image1 = images.get(2 * position);
                    image2 = images.get(2 * position + 1);
                    viewHolder.setPhoto1(image1);
                    viewHolder.setPhoto2(image2);
                } else {
                    image1 = images.get(2 * position);
                    viewHolder.setPhoto1(image1);
                    viewHolder.setPhoto2(null);
                }
                // Photo rows never show the preset phrases.
                viewHolder.setComments(null);
            }
            else {
                viewHolder.setPhoto(false);
                String text = texts.get(position-imageRows);
                viewHolder.setContent(text,position-imageRows);
                viewHolder.setComments(comments);
            }
        }
        return convertView;
    }

    /**
     * One photo slot, where an empty imgPath marks the slot as free. needUpload picks a local file
     * URI instead of the photo host.
     */
    public static class Image {
        public String imgPath;
        public String originWidth;
        public String originHeight;
        public boolean needUpload;

        public String getFullPath() {
            if (imgPath==null || imgPath.isEmpty()) {
                return null;
            }
            // With needUpload set, the path is loaded as a local file; otherwise it is relative to
            // the photo host.
            if (needUpload) {
                return "file://" + imgPath;
            }

            return "http://photos.example" + imgPath;
        }

        /**
         * Empties the slot in place so addPhoto can reuse the same object.
         */
        public void clear() {
            imgPath = null;
            originWidth = null;
            originHeight = null;
            needUpload = false;
        }

        @Override
        public int hashCode() {
            // Combines all four fields with the usual 31 multiplier, and a null field adds 0.
            int result = imgPath != null ? imgPath.hashCode() : 0;
            result = 31 * result + (originWidth != null ? originWidth.hashCode() : 0);
            result = 31 * result + (originHeight != null ? originHeight.hashCode() : 0);
            result = 31 * result + (needUpload ? 1 : 0);
            return result;
        }
    }

    /**
     * toAddPhoto fires when an empty slot is tapped, and onDelPhoto fires after a slot has been
     * cleared and the list told to refresh.
     */
    public interface OnPhotoWordListener {
        void toAddPhoto(RecordPhotoWordEditAdapter adapter, Image image);
        void onDelPhoto(RecordPhotoWordEditAdapter adapter, Image image);
    }

    class ViewHolder implements View.OnClickListener{
        private View layoutPhoto;
        private View layoutText;
        private ImageView iv_photo1;
        private ImageView iv_photo2;
        private ImageView iv_delete1;
        private ImageView iv_delete2;
        private EditText et_content;
        private ViewGroup layout_comments;
        private ImageView iv_comments;

        /**
         * The slots bound to this row, read by onClick; null where the row has no photo in that
         * position.
         */
        private Image image1;
        private Image image2;
        /**
         * Index into texts for the watcher's writes; set by setContent.
         */
        private int textIndex;

        ViewHolder(View convertView) {
            layoutPhoto = convertView.findViewById(R.id.layout_photo);
            layoutText = convertView.findViewById(R.id.layout_text);
            iv_photo1 = (ImageView)convertView.findViewById(R.id.iv_photo1);
            iv_photo2 = (ImageView)convertView.findViewById(R.id.iv_photo2);
            iv_delete1 = (ImageView)convertView.findViewById(R.id.iv_delete1);
            iv_delete2 = (ImageView)convertView.findViewById(R.id.iv_delete2);
            et_content = (EditText)convertView.findViewById(R.id.et_content);
            layout_comments = (ViewGroup)convertView.findViewById(R.id.layout_comments);
            iv_comments = (ImageView)convertView.findViewById(R.id.iv_comments);

            layout_comments.setVisibility(View.GONE);
            iv_comments.setVisibility(View.GONE);

            iv_photo1.setOnClickListener(this);
            iv_photo2.setOnClickListener(this);
            iv_delete1.setOnClickListener(this);
            iv_delete2.setOnClickListener(this);
            iv_comments.setOnClickListener(this);

            // Every keystroke, and every setText made while binding, stores the field's text into
            // texts at textIndex.
            et_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    texts.set(textIndex, s.toString());
                }
            });
        }

        void setParentWidth(int width) {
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

        /**
         * Updates an existing WordInputFilter, so a recycled row doesn't gain another filter on
         * each bind. If none is present, a new one is added after the current filters.
         */
        void setMaxWordLength(int max) {
            InputFilter[] filters = et_content.getFilters();
            for (int i=0;i<filters.length; i++) {
                if (filters[i] instanceof WordInputFilter) {
                    ((WordInputFilter)filters[i]).setMaxLen(max);
                    return;
                }
            }
            InputFilter[] newFilters = new InputFilter[filters.length+1];
            for (int i = 0; i<filters.length; i++) {
                newFilters[i] = filters[i];
            }

            WordInputFilter filter = new WordInputFilter();
            filter.setMaxLen(max);
            newFilters[newFilters.length-1] = filter;
            et_content.setFilters(newFilters);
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

                iv_photo1.setImageDrawable(null);
                iv_photo2.setImageDrawable(null);
            }
        }

        void setPhoto1(Image image) {
            image1 = image;
            if (image!=null) {
                iv_photo1.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(image.getFullPath(), iv_photo1, mOptions);
                // The delete icon shows only for a filled slot; an empty slot shows the add
                // drawable with no delete icon.
                if (StringUtils.isEmpty(image.getFullPath())) {
                    iv_delete1.setVisibility(View.GONE);
                } else {
                    iv_delete1.setVisibility(View.VISIBLE);
                }
            }
            else {
                iv_photo1.setImageDrawable(null);
                iv_delete1.setVisibility(View.GONE);
                iv_photo1.setVisibility(View.INVISIBLE);
            }
        }

        void setPhoto2(Image image) {
            image2 = image;
            if (image!=null) {
                iv_photo2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(image.getFullPath(), iv_photo2, mOptions);
                if (StringUtils.isEmpty(image.getFullPath())) {
                    iv_delete2.setVisibility(View.GONE);
                } else {
                    iv_delete2.setVisibility(View.VISIBLE);
                }
            }
            else {
                // INVISIBLE rather than GONE keeps the empty second position's space, so the lone
                // photo stays in the left column at its usual size.
                iv_photo2.setImageDrawable(null);
                iv_delete2.setVisibility(View.GONE);
                iv_photo2.setVisibility(View.INVISIBLE);
            }
        }

        void setContent(String content, int textIndex) {
            this.textIndex = textIndex;
            et_content.setText(content);
        }

        String getContent() {
            return et_content.getText().toString();

        }

        public void setComments(List<String> comments) {
            if (comments!=null && comments.size()>0) {
                iv_comments.setVisibility(View.VISIBLE);
                // The panel's open state follows the toggle's selected flag, which stays on the
                // recycled view, so rebinding keeps the panel open or closed.
                layout_comments.setVisibility(iv_comments.isSelected()?View.VISIBLE:View.GONE);
                // Each child is taken as a phrase slot: children beyond the phrase count are
                // hidden and blanked, and phrases beyond the child count are not shown.
                for (int i=0; i<layout_comments.getChildCount();i++) {
                    TextView tv = (TextView)layout_comments.getChildAt(i);
                    if (i<comments.size()) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(comments.get(i));
                    }
                    else {
                        tv.setVisibility(View.GONE);
                        tv.setText(null);
                    }
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the tapped phrase into the field, and the watcher then stores
                            // it in texts.
                            et_content.setText(((TextView) v).getText());
                        }
                    });
                }
            }
            else {
                layout_comments.setVisibility(View.GONE);
                iv_comments.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_comments:
                    // The selected flag holds the panel's open state for later binds.
                    iv_comments.setSelected(!iv_comments.isSelected());
                    layout_comments.setVisibility(iv_comments.isSelected()?View.VISIBLE:View.GONE);
                    break;

                case R.id.iv_photo1:
                    // Tapping a filled photo does nothing; only an empty slot asks the listener
                    // for a new photo.
                    if (image1 != null && StringUtils.isEmpty(image1.imgPath)) {
                        if (listener != null) {
                            listener.toAddPhoto(RecordPhotoWordEditAdapter.this, image1);
                        }
                    }
                    break;

                case R.id.iv_photo2:
                    if (image2 != null && StringUtils.isEmpty(image2.imgPath)) {
                        if (listener != null) {
                            listener.toAddPhoto(RecordPhotoWordEditAdapter.this, image2);
                        }
                    }
                    break;

                case R.id.iv_delete1:
                    if (image1 != null && !StringUtils.isEmpty(image1.imgPath)) {
                        image1.clear();
                        // move the emptied slot to the end so filled photos stay first
                        if (maxTextCount!=maxImgCount) {
                            images.remove(image1);
                            // remove drops this same object, since Image keeps Object's equals,
                            // and add puts it back last.
                            images.add(image1);
                        }
                        // The list is told to refresh before the listener hears of the removal,
                        // and the listener receives the now-empty slot.
                        RecordPhotoWordEditAdapter.this.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onDelPhoto(RecordPhotoWordEditAdapter.this, image1);
                        }
                    }
                    break;

                case R.id.iv_delete2:
                    if (image2 != null && !StringUtils.isEmpty(image2.imgPath)) {
                        image2.clear();
                        if (maxTextCount!=maxImgCount) {
                            images.remove(image2);
                            images.add(image2);
                        }
                        RecordPhotoWordEditAdapter.this.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onDelPhoto(RecordPhotoWordEditAdapter.this, image2);
                        }
                    }
                    break;
            }

        }
    }
}
