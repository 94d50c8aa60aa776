/*
 * A single-line text prompt built entirely in code, with cancel and confirm buttons. Both buttons
 * close the dialog, and confirm first passes the trimmed text to the listener if one is set.
 */
package com.pritatra.wueryun.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 通用的单行输入对话框，点“确定”把输入内容交给 OnSaveContentListener 并关闭。
 */
public class CommEditDialog extends Dialog implements View.OnClickListener {

    private EditText mEtContent;
    private Button mBtnCancel, mBtnSave;
    private OnSaveContentListener mOnSaveContentListener;

    public interface OnSaveContentListener {
        void onSave(String text);
    }

    public CommEditDialog(Context context) {
        super(context);
        // Built in code, there is no layout for it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        mEtContent = new EditText(context);
        // Single-line mode keeps Enter from adding line breaks to the saved text.
        mEtContent.setSingleLine(true);
        root.addView(mEtContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mBtnCancel = new Button(context);
        mBtnCancel.setText("取消");
        mBtnSave = new Button(context);
        mBtnSave.setText("确定");
        // Zero width with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(mBtnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mBtnSave, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mBtnCancel.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        setContentView(root);
    }

    public void setHint(String hint) {
        mEtContent.setHint(hint);
    }

    /**
     * Replaces any earlier listener. With null, confirm just closes the dialog.
     */
    public void setOnEditListener(OnSaveContentListener listener) {
        this.mOnSaveContentListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSave && mOnSaveContentListener != null) {
            // The text is trimmed, so input made only of spaces arrives as an empty string.
            mOnSaveContentListener.onSave(mEtContent.getText().toString().trim());
        }
        // Runs for both buttons: cancel closes without calling the listener, and confirm closes
        // after calling it.
        dismiss();
    }
}
