/*
 * A password pad built in code: a title, a line showing the input, and a 3-column grid of twelve
 * buttons that all route through press. press appends digits up to mLength, deletes the last
 * digit, or cancels. When the input reaches mLength and a listener is set, it clears the buffer
 * and passes the finished string to inputFinished. showInput redraws the display after each
 * change.
 */
package com.dalnoren.redpacket.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字密码键盘：collects length digits, shown as dots unless showDigits, and reports them when
 * the last one is pressed.
 */
public class DialPadView extends LinearLayout {

    public interface OnInputFinishedListener {
        void inputFinished(String input);

        void onCancel();
    }

    /**
     * Read row by row into the 3-column grid, this gives the phone layout 1–9, then cancel, 0,
     * delete.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "取消", "0", "删除"};
    private final int mLength;
    private final boolean mShowDigits;
    private final StringBuilder mInput = new StringBuilder();
    private final TextView mTxtInput;
    private OnInputFinishedListener mListener;

    public DialPadView(Context context, int length, boolean showDigits) {
        super(context);
        mLength = length;
        mShowDigits = showDigits;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText("请输入红包口令");
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 0);
        addView(title);
        mTxtInput = new TextView(context);
        mTxtInput.setGravity(Gravity.CENTER);
        mTxtInput.setTextSize(24);
        mTxtInput.setTextColor(Color.BLACK);
        addView(mTxtInput);
        GridLayout pad = new GridLayout(context);
        pad.setColumnCount(3);
        for (final String key : KEYS) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            // Weight 1 on row and column, with width 0, splits the grid width equally among the
            // three columns.
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            lp.width = 0;
            pad.addView(button, lp);
        }
        addView(pad);
        showInput();
    }

    public void setOnInputFinishedListener(OnInputFinishedListener listener) {
        mListener = listener;
    }

    private void press(String key) {
        // Cancel leaves the entered digits in place.
        if ("取消".equals(key)) {
            if (mListener != null) mListener.onCancel();
            return;
        }
        if ("删除".equals(key)) {
            if (mInput.length() > 0) mInput.deleteCharAt(mInput.length() - 1);
        } else if (mInput.length() < mLength) {
            mInput.append(key);
        }
        showInput();
        if (mInput.length() == mLength && mListener != null) {
            String input = mInput.toString();
            // The buffer is cleared and redrawn before the callback, so a wrong password can be
            // typed again at once.
            mInput.setLength(0);
            showInput();
            mListener.inputFinished(input);
        }
    }

    private void showInput() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < mLength; i++) {
            // With mLength 4 and input "12", this shows "● ● _ _", or "1 2 _ _" when mShowDigits
            // is set; trim drops the trailing space.
            shown.append(i < mInput.length() ? (mShowDigits ? mInput.charAt(i) : '●') : '_').append(' ');
        }
        mTxtInput.setText(shown.toString().trim());
    }
}
