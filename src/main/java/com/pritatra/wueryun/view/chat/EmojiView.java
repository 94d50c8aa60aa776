/*
 * Builds the emoji keyboard as swipeable pages with one indicator dot per page. On creation it
 * splits EmojiSymbolTable's list into pages, gives the pager an adapter that builds an
 * EmojiPickItemView for each page, and adds dots that follow the selected page. Each page takes
 * the editor held when it is built, so setEditText decides where later picks go.
 */
package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritatra.wueryun.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiView extends RelativeLayout {
	public static final int GRID_VIEW_ROWNUM = 3;  
    public static final int GRID_VIEW_COLUMN = 7; 
    private EmojiEditText mEtView;
	private ViewPager mViewPager;  
    private LinearLayout mLayoutIndicator;  
    /**
     * Each inner list holds one page's symbols; culcateDatas fills it, and the pager adapter and
     * insertDot read it.
     */
    private List<List<String>> datas=new ArrayList<List<String>>();  
    /**
     * Index i is the dot for page i.
     */
    private List<ImageView> dotsList=new ArrayList<ImageView>();  
    private MyPagerAdapter mDefaultAdapter; 
	
	public EmojiView(Context context) {
		super(context);
		init(context);
	}

	public EmojiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {
		inflate(context, R.layout.chat_emoji_bar, this);
		mViewPager=(ViewPager)findViewById(R.id.emotionbar_vp_display);
		mLayoutIndicator=(LinearLayout)findViewById(R.id.ll_dot);
		mDefaultAdapter = new MyPagerAdapter();
		// Pages must be computed before the adapter is attached and before insertDot, which makes
		// one dot per page.
		culcateDatas();
		mViewPager.setAdapter(mDefaultAdapter);
        initEvents();  
	}
	
	private void initEvents() {  
        insertDot();  
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
              
            @Override  
            public void onPageSelected(int arg0) {  
                // Marks the selected page's dot as focused and every other dot as normal, so
                // exactly one dot is highlighted.
                for (int i = 0; i < dotsList.size(); i++) {  
                    if(i == arg0) {  
                        dotsList.get(arg0).setImageResource(R.drawable.ic_dot_focused);  
                    }else {  
                        dotsList.get(i).setImageResource(R.drawable.ic_dot_normal);  
                    }  
                }  
            }  
              
            @Override  
            public void onPageScrolled(int arg0, float arg1, int arg2) { 
            }  
              
            @Override  
            public void onPageScrollStateChanged(int arg0) {
            }  
        });  
    }
	
	private void insertDot() {  
        for (int i = 0; i < datas.size(); i++) {  
            ImageView image = new ImageView(getContext());  
            image.setImageResource(R.drawable.ic_dot_normal);  
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
            image.setLayoutParams(params);  
            // Padding on the right and bottom spaces the dots apart.
            image.setPadding(0, 0, 10, 10);  
            mLayoutIndicator.addView(image);  
            dotsList.add(image);  
        }  
        // Page 0 is shown first, so its dot starts focused.
        dotsList.get(0).setImageResource(R.drawable.ic_dot_focused);  
    } 
	
	private class MyPagerAdapter extends PagerAdapter {  
        @Override  
        public int getCount() {  
            return datas.size();  
        } 
  
        @Override  
        public Object instantiateItem(ViewGroup container, int position) {  
            // Each page gets its own symbol list and is initialised after setDatas so that its
            // adapter sees that list.
            EmojiPickItemView gridView = new EmojiPickItemView(getContext());  
            gridView.setDatas(datas.get(position));
            gridView.init();
            // Captures mEtView at build time; a page built before setEditText keeps a null editor
            // until it is rebuilt.
            gridView.setEditText(mEtView);
            ((ViewPager)container).addView(gridView);  
            return gridView;  
        } 
  
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager)container).removeView((View) object);  
        } 
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            // Pages are the views themselves, so the key object and the view are compared by
            // identity.
            return arg0 == arg1;
        }
        
        @Override
        public int getItemPosition(Object object) {
        	// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
        	// so rebuilt pages pick up a newly set editor.
        	return PagerAdapter.POSITION_NONE;
        }
    }
	
	public void setEditText(EmojiEditText et){
		mEtView = et;
	}
	
	// splits the emoji list into pages of 20; the 21st grid cell is the backspace key
	public void culcateDatas() {  
        List<String> temp=null;
        List<String> list=EmojiSymbolTable.getInstance(getContext()).getEmojiList();
        int length = list.size();
        // Rounds up: 45 symbols give 45 / 20 = 2 with remainder 5, so 3 pages.
        int pageSize = length/(7*GRID_VIEW_ROWNUM-1);  
        if(length % (7*GRID_VIEW_ROWNUM-1) > 0) {  
            pageSize++;  
        }  
        for (int i = 0; i < pageSize; i++) {  
            temp=new ArrayList<String>();  
            // The last page takes whatever is left, here indices 40–44 of 45; each earlier page
            // takes exactly 20 symbols starting at i × 20.
            if(i == pageSize - 1) {  
                for (int j = ((7*GRID_VIEW_ROWNUM-1)*(pageSize - 1)); j < length; j++) {  
                    temp.add(list.get(j));  
                }  
            } else {  
                for (int j = 0; j < (7*GRID_VIEW_ROWNUM-1); j++) {  
                    temp.add(list.get((i*(7*GRID_VIEW_ROWNUM-1)+j))); 
                }  
            }
            datas.add(temp);  
        }  
    } 
}
