/*
 * Shows one photo and its comments in a RecyclerView: position 0 is a header with the photo,
 * description, praise names, view count and a comment box, and each later position is the comment
 * at position minus one in the PicItem's list. View types are the layout resource ids themselves,
 * so onCreateViewHolder inflates viewType directly and picks the holder by it. User actions leave
 * only through OnImageDetailListener. The adapter never edits mPicItem, so the caller must pass an
 * updated item to set for changes to show.
 */
package com.pritatra.wueryun.ui.photo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.api.PhotoHelper;
import com.pritatra.wueryun.data.entity.account.UserInfo;
import com.pritatra.wueryun.data.entity.kindergarten.CommentItem;
import com.pritatra.wueryun.data.entity.kindergarten.PicItem;
import com.pritatra.wueryun.global.Constants;
import com.pritatra.wueryun.global.DataManager;
import com.pritatra.wueryun.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private Context mContext;

	private PicItem mPicItem;
	
	/**
	 * Target photo width in pixels, taken from the screen width each time set runs; zero before
	 * that.
	 */
	private int mPicWidth;
	
	private OnImageDetailListener mImageDetailListener;

	public ImageDetailAdapter(Context context)
	{
		mContext = context;
	}
	
	public void setListener(OnImageDetailListener listener)
	{
		mImageDetailListener = listener;
	}

	/**
	 * Must run before the list can show anything, since getItemCount is 0 while mPicItem is null.
	 */
	public void set(PicItem item)
	{
		mPicWidth = Constants.SCREEN_WIDTH;
		
		mPicItem = item;

		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder viewHolder;

		// Inflated without a parent, so each holder's matchParentWidth supplies layout params at
		// bind time.
		View itemView = LayoutInflater.from(mContext).inflate(viewType, null);

		if (viewType == R.layout.list_item_image_header)
		{
			viewHolder = new HeaderViewHolder(itemView);
		} else
		{
			viewHolder = new CellViewHolder(itemView);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (holder instanceof HeaderViewHolder)
		{
			HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

			viewHolder.matchParentWidth();
			
			viewHolder.set(mPicItem);
		} else if (holder instanceof CellViewHolder)
		{
			// Position 0 is the header, so comment i sits at position i + 1.
			CommentItem item = mPicItem.getList().get(position - 1);
			
			CellViewHolder viewHolder = (CellViewHolder) holder;

			viewHolder.matchParentWidth();
			
			viewHolder.set(item);
		}
	}

	@Override
	public int getItemCount()
	{
		if (mPicItem != null)
		{
			if (mPicItem.getList() != null)
			{
				// Header plus one row per comment; a null list still shows the header alone.
				return 1 + mPicItem.getList().size();
			} else
			{
				return 1;
			}
		} else
		{
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		if (position == 0)
		{
			return R.layout.list_item_image_header;
		} else
		{
			return R.layout.list_item_image_cell;
		}
	}

	class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		ImageView mIvPhoto;
		TextView mTvDetail;
		ImageView mIvPraiseIcon;
		TextView mTvPraise;
		ImageView mIvPraise;
		TextView mTvRead;
		EditText mEtComment;
		Button mBtnSend;
		
		public HeaderViewHolder(View view)
		{
			super(view);
			
			mIvPhoto = (ImageView) view.findViewById(R.id.ImageView_Photo);
			mTvDetail = (TextView) view.findViewById(R.id.TextView_Detail);
			mIvPraise = (ImageView) view.findViewById(R.id.ImageView_Praise);
			mTvRead = (TextView) view.findViewById(R.id.TextView_Read);
			mEtComment = (EditText) view.findViewById(R.id.EditText_Comment);
			mBtnSend = (Button) view.findViewById(R.id.Button_Send);
			mTvPraise = (TextView) view.findViewById(R.id.TextView_Praise);
			mIvPraiseIcon = (ImageView) view.findViewById(R.id.ImageView_Praise_Icon);
			
			mIvPraise.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onPraise();
				}
			});
			
			mBtnSend.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onSend();
				}
			});
		}
		
		/**
		 * The praise icon shows only when there are praise names. Photo height keeps the item's
		 * aspect ratio at mPicWidth: an 800 by 600 photo on a 1080-pixel screen gets 1080 * 600 /
		 * 800 = 810. A missing width or height counts as 1.
		 */
		void set(PicItem item)
		{
			mTvDetail.setText(item.getSpecification());
			mIvPraise.setSelected(item.getIsPraised() == 1);
			mTvRead.setText("浏览" + item.getBrowedTimes() + "次");
			mTvPraise.setText(item.getPraiseNickName());
			
			if (StringUtils.isEmpty(item.getPraiseNickName()))
			{
				mIvPraiseIcon.setVisibility(View.GONE);
			} else
			{
				mIvPraiseIcon.setVisibility(View.VISIBLE);
			}
			
			String url = PhotoHelper.complete(item.getPicUrl());

			ImageLoader.getInstance().displayImage(url, mIvPhoto);
			
			int width = item.getWidth() != null ? Integer.valueOf(item.getWidth()) : 1;
			int height = item.getHeight() != null ? Integer.valueOf(item.getHeight()) : 1;
			
			ViewGroup.LayoutParams params = mIvPhoto.getLayoutParams();
			
			params.width = mPicWidth;
			// Multiplying before dividing keeps integer division from truncating the ratio, which
			// would give 0 for any photo wider than it is tall.
			params.height = mPicWidth * height / width;
			
			mIvPhoto.setLayoutParams(params);
		}
		
		/**
		 * The text is read before the field is cleared; an empty entry only shows a toast and
		 * reaches no listener.
		 */
		void onSend()
		{
			String comment = mEtComment.getText().toString();
			
			if (StringUtils.length(comment) < 1)
			{
				Toast.makeText(mContext, "请填入评论内容", Toast.LENGTH_SHORT).show();
			} else
			{
				mEtComment.setText("");
				
				if (mImageDetailListener != null)
				{
					mImageDetailListener.onAddComment(comment);
				}
			}
		}
		
		/**
		 * Toggles the button first, so the listener receives the new state. The header's praise
		 * names stay as they are until the caller rebinds with an updated item.
		 */
		void onPraise()
		{
			mIvPraise.setSelected(!mIvPraise.isSelected());
			
			if (mImageDetailListener != null)
			{
				mImageDetailListener.onChangedPraise(mIvPraise.isSelected());
			}
		}
		
		/**
		 * Forces full row width, creating params when the view was inflated without a parent.
		 */
		void matchParentWidth()
		{
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			
			if (params == null)
			{
				params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			}
			
			params.width = RecyclerView.LayoutParams.MATCH_PARENT;
			
			itemView.setLayoutParams(params);
		}
	}

	class CellViewHolder extends RecyclerView.ViewHolder
	{
		TextView mTvName;
		TextView mTvDate;
		TextView mTvContent;
		
		/**
		 * Set by set and read by the long-press listener, so a recycled holder acts on the comment
		 * it currently shows.
		 */
		CommentItem mCommentItem;
		
		public CellViewHolder(View view)
		{
			super(view);
			
			mTvName = (TextView) view.findViewById(R.id.TextView_Name);
			mTvDate = (TextView) view.findViewById(R.id.TextView_Date);
			mTvContent = (TextView) view.findViewById(R.id.TextView_Content);
			
			// A long press opens the delete menu only for comments whose user_id, as a string,
			// equals the signed-in user's id; returning false for others leaves the press
			// unconsumed.
			view.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					UserInfo userInfo = DataManager.getInstance().getUserInfo();
					
					String id = "" + mCommentItem.getUser_id();
					
					if (userInfo.getUserId().equals(id))
					{
						onDelete(mCommentItem);
						
						return true;
					}
					
					return false;
				}
			});
		}
		
		/**
		 * Same width handling as the header's version.
		 */
		void matchParentWidth()
		{
			ViewGroup.LayoutParams params = itemView.getLayoutParams();
			
			if (params == null)
			{
				params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			}
			
			params.width = RecyclerView.LayoutParams.MATCH_PARENT;
			
			itemView.setLayoutParams(params);
		}
		
		void set(CommentItem item)
		{
			mCommentItem = item;
			
			mTvName.setText(item.getNick_name());
			mTvDate.setText(item.getComment_time());
			mTvContent.setText(item.getContext());
		}
		
		/**
		 * Item 0 is the delete entry and reports the comment id as a string; item 1 just closes
		 * the menu, as does cancelling the dialog.
		 */
		void onDelete(final CommentItem item)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			
			String[] items = new String[] {"删除", "取消"};
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == 0)
					{
						if (mImageDetailListener != null)
						{
							mImageDetailListener.onDeleteComment("" + item.getId());
						}
					}
				}
			});
			
			builder.setCancelable(true);
			builder.create().show();
		}
	}
	
	/**
	 * Callbacks for header and comment actions; the adapter skips each call when no listener is
	 * set.
	 */
	public interface OnImageDetailListener
	{
		void onAddComment(String comment);
		void onDeleteComment(String commentId);
		void onChangedPraise(boolean praise);
	}
}
