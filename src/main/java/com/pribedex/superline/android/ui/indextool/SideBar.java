/*
 * Draws a vertical index strip of the letters A to Z plus "#" and reports the letter under the
 * finger. onDraw stores the view height and draws each letter in an equal slot, with currentIndex
 * in dark bold. dispatchTouchEvent uses that stored height to map touch y to a slot. When the slot
 * changes, it calls the listener and shows the letter in the optional hint TextView. On ACTION_UP
 * it clears the highlight and hides the hint.
 */
package com.pribedex.superline.android.ui.indextool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pribedex.superline.android.util.ScreenUtil;

public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener listener;
    /**
     * The order of this array sets the order of the slots, and its length sets how many slots the
     * height is split into in both drawing and touch mapping.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means that no letter is highlighted.
     */
    private int currentIndex = -1;
    private Paint paint = new Paint();
    private TextView hintView;
    private int viewHeight;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();// 点击y坐标
        int oldIndex = currentIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // With viewHeight 540, a touch at y 100 gives 100/540*27 = 5, which is "F". A touch at y
        // -10 gives -0.5, which the cast truncates to 0, so a touch a little above the view still
        // selects "A".
        final int index = (int) (y / viewHeight * letters.length);// 点击y坐标所占总高度的比例*letters数组的长度就等于点击letters中的个数

        switch (action){
            case MotionEvent.ACTION_UP:
                setBackground(new ColorDrawable(Color.TRANSPARENT));
                // Resetting to -1 makes the next touch fire the callback again, even on the same
                // letter.
                currentIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(INVISIBLE);
                }
                break;

            default:
                // The callback fires only when the slot changes, so dragging within one letter
                // does not repeat it.
                if (oldIndex != index) {
                    // Indexes off either end are ignored, and the last valid letter stays
                    // selected.
                    if (index >= 0 && index < letters.length) {
                        // 回调
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters[index]);
                        }
                        if (hintView != null){
                            hintView.setText(letters[index]);
                            hintView.setVisibility(VISIBLE);
                        }
                        currentIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed and super is never called, so the view receives the whole touch
        // sequence and touch listeners set on it do not run.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight = getHeight();
        int width = getWidth(); // 获取对应宽度
        // Integer division leaves any remainder unused at the bottom, so 540 / 27 gives slots of
        // 20.
        int singleHeight = viewHeight / letters.length;// 获取每一个字母的高度

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#C6C6C6"));
            paint.setAntiAlias(true);
            paint.setTextSize(ScreenUtil.spToPx(12.0F));
            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#181818"));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of slot i, so letter 0 is drawn at y 20 when a slot
            // is 20 high.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The reset clears color, bold and size, so the next letter starts plain; this is why
            // they are set again on every pass.
            paint.reset();// 重置画笔
        }

    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    /**
     * Optional TextView that shows the current letter while the strip is touched.
     */
    public void setTextView(TextView textView) {
        this.hintView = textView;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
