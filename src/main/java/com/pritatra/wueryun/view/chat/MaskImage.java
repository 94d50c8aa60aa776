/*
 * Draws the view's bitmap clipped to a chat-bubble nine-patch mask, with a pressed overlay. onDraw
 * works in an offscreen layer: it paints the mask nine-patch over the whole view, then draws the
 * bitmap stretched to the view with MULTIPLY. While a finger is down or setDisplayMask(true) is
 * set, it also paints the press nine-patch on top before restoring the layer. setIsSendOrNot picks
 * right-side or left-side mask resources, which changeMaskRes resolves on every draw, and
 * onTouchEvent only toggles the pressed flag and redraws. A drawable that is not a BitmapDrawable
 * gets just the default mask.
 */
package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.util.Logger;

public class MaskImage extends ImageView {

	private Bitmap mOriginalBmp = null;
	/**
	 * Resource ids stay 0 until changeMaskRes runs, which onDraw does before each resource lookup.
	 */
	private int mMaskDefaultResId = 0;
	private int mMaskClickResId = 0;
	private boolean mIsSendMessage = false;
	private boolean mClickImage = false;
	private boolean mDisplayMask = false;
	private Rect mSrcRect = new Rect();
	private Rect mDstRect = new Rect();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MaskImage(Context context) {
		super(context);
		init();
	}

	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaskImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	/**
	 * Does not redraw; the chosen side takes effect on the next onDraw, when changeMaskRes reads
	 * it.
	 */
	public void setIsSendOrNot(boolean isSendMessgae) {
		this.mIsSendMessage = isSendMessgae;
	}

	/**
	 * Forces the press overlay independently of touch, and invalidate applies the change at once.
	 */
	public void setDisplayMask(boolean isDisplayMask) {
		this.mDisplayMask = isDisplayMask;
		invalidate();
	}

	public void changeMaskRes() {
		if (mIsSendMessage) {
			mMaskDefaultResId = R.drawable.chat_img_right_bg_mask;
			mMaskClickResId = R.drawable.chat_img_right_bg_mask_press;
		} else {
			mMaskDefaultResId = R.drawable.chat_img_left_bg_mask;
			mMaskClickResId = R.drawable.chat_img_left_bg_mask_press;
		}
	}



	/**
	 * Down sets the pressed flag and up or cancel clears it; the event still goes to the
	 * superclass, so click handling is unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mClickImage = true;
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mClickImage = false;
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			mClickImage = false;
			invalidate();
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable != null && drawable instanceof BitmapDrawable) {
			mOriginalBmp = ((BitmapDrawable) drawable).getBitmap();

			// With a null bitmap nothing is drawn in this branch, not even the mask.
			if (mOriginalBmp != null) {
				// 用来标志我们在一个新的层上面进行操作，由于在substract 或者
				// Multiply的时候，transparency是我们所需要的
				int sc = canvas.saveLayer(0, 0, getWidth() + 0,
						getHeight() + 0, null, Canvas.MATRIX_SAVE_FLAG
								| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				Rect rect = new Rect(0, 0, getWidth(), getHeight());
				changeMaskRes();
				NinePatchDrawable mMaskBg = (NinePatchDrawable) getResources()
						.getDrawable(mMaskDefaultResId);
				mMaskBg.setBounds(rect);
				mMaskBg.draw(canvas);

				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));// 设置叠加模式

				// The whole bitmap is drawn into the whole view, so the image is stretched to
				// fill: a 200x100 bitmap in a 300x300 view is scaled unevenly.
				mSrcRect.set(0, 0, mOriginalBmp.getWidth(),
						mOriginalBmp.getHeight());
				mDstRect.set(0, 0, getWidth(), getHeight());
				canvas.drawBitmap(mOriginalBmp, mSrcRect, mDstRect, mPaint);
				Logger.d("MaskImage", "click image : " + mClickImage);
				if (mClickImage || mDisplayMask) {
					mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
					NinePatchDrawable clickBg = (NinePatchDrawable) getResources()
							.getDrawable(mMaskClickResId);
					clickBg.setBounds(rect);
					clickBg.draw(canvas);
				}
				// 最后我们完成了所需要的stencil，文件了操作，将新图层绘制上去
				canvas.restoreToCount(sc);
			}
	
		} else {
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			changeMaskRes();
			NinePatchDrawable mMaskBg = (NinePatchDrawable) getResources()
					.getDrawable(mMaskDefaultResId);
			mMaskBg.setBounds(rect);
			mMaskBg.draw(canvas);
		}
	}
}
