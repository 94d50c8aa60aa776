/*
 * Displays card styles in a RecyclerView, each row a title plus the fixed set of option TextViews
 * in the item_card_msg layout, and reports which option the user taps. setStyles replaces the
 * list, and each bind fills as many option views as the style has contents and hides the rest. A
 * tap marks only the tapped option of that row as selected and passes the row's style and the
 * option's text to the OnCardSelectedListener, if one is set.
 */
package com.pritatra.wueryun.ui.doorcard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.data.entity.pay.CardMsgInfo;

import java.util.List;

public class DoorCardStyleAdapter extends RecyclerView.Adapter<DoorCardStyleAdapter.MyViewHolder>{

    /**
     * Optional; while null, taps still change the selection but report nothing.
     */
    private OnCardSelectedListener mListener;

    private Context mContext;
    private List<CardMsgInfo.Style> mStyles;

    public DoorCardStyleAdapter(Context context){
        this.mContext = context;
    }

    public void setStyles(List<CardMsgInfo.Style> styles){

        this.mStyles = styles;

        notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnCardSelectedListener listener){
        this.mListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_card_msg, parent, false);
        MyViewHolder holder = new MyViewHolder(item);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.set(mStyles.get(position));
    }

    @Override
    public int getItemCount() {
        return mStyles != null ? mStyles.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so a single constant view type is returned.
        return 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_title;
        private LinearLayout ll_items;

        /**
         * The bound style, read by the click listener at tap time so a recycled holder reports its
         * current style.
         */
        private CardMsgInfo.Style mCardStyle;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.TextView_Title);
            ll_items = (LinearLayout) itemView.findViewById(R.id.LinearLayout_Items);

             View.OnClickListener mItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Selection is exclusive within one row only; other rows keep their own
                    // selected option.
                    for (int i = 0; i < ll_items.getChildCount(); i ++){
                        TextView textView = (TextView) ll_items.getChildAt(i);
                        if (v == textView){
                            textView.setSelected(true);
                        }else{
                            textView.setSelected(false);
                        }
                    }

                    if (mListener != null){
                        // The tag holds the option text set in set(), so the listener receives the
                        // text shown on the tapped view.
                        mListener.onSelectedChanged(mCardStyle, (String) v.getTag());
                    }
                }
            };

            // Listeners are attached once here; set() only changes text, tag, visibility and selection.
            for (int i = 0; i < ll_items.getChildCount(); i ++){
                ((TextView)ll_items.getChildAt(i)).setOnClickListener(mItemClickListener);
            }
        }

        void set(CardMsgInfo.Style style){

            mCardStyle = style;

            tv_title.setText(mCardStyle.getpName());

            for (int i = 0; i < ll_items.getChildCount(); i ++){
                TextView itemView = (TextView) ll_items.getChildAt(i);
                // Selection is cleared on every bind so a recycled row never shows an option
                // chosen for another style.
                itemView.setSelected(false);
                // Example: with four option views and two contents, views 0 and 1 show the texts
                // and views 2 and 3 are hidden; contents beyond the number of views are not shown.
                if (i < mCardStyle.contents.size()){
                    String text = mCardStyle.contents.get(i);
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setText(text);
                    itemView.setTag(text);
                }else{
                    itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    interface OnCardSelectedListener{
        void onSelectedChanged(CardMsgInfo.Style style,String content);
    }
}
