/*
 * Draws one line of text centred in the view. While animating, one character at a time beats: it
 * is drawn larger and raised, and the beat steps along the text every 500 ms. setText stores the
 * string, its char array and its bounds, measured with the big paint, and onDraw reads that state.
 * While animating, onDraw schedules mBeat, which advances mCurrentIndex and invalidates, so each
 * draw queues the next step. startAnimation and endAnimation only flip isAnimation and request a
 * redraw; the chain stops once onDraw runs with the flag cleared.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

public class BeatTextView extends TextView {
    private static final String TAG = BeatTextView.class.getSimpleName();
    /**
     * Initial text, applied by the one-argument constructor; getText returns this field rather
     * than the text the superclass holds.
     */
    private String mText = "021-20536999";
    private Rect mBound;
    private int mCurrentIndex = 0;//当前闪动第几个数字
    private int mBeatNums = 1;  //闪动数字个数
    private boolean isAnimation = false;
    private char[] mTextChar;
    private int mPaintColor = 0xf0877c;
    private Paint mPaint,mNomralPaint,mBigPaint;
    private int mNomralSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
    private int mBigSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics());
    /**
     * Average width of the ten digits at each size, used by onDraw to place the runs that follow
     * the beating character. Field initialisers run after the TextView constructor, so
     * getResources is usable here.
     */
    private float mBigCharWidth = getCharacterWidth("0123456789",mBigSize);
    private float mNomarlCharWidth = getCharacterWidth("0123456789",mNomralSize);
    private static final int BEAT_DELAY_MILLIS = 500;
    private static final int Y_MOVE = 10;
    /**
     * The next frame of the chain: steps the index and redraws. Only one is pending at a time, so
     * other draws (a layout, a repeated startAnimation) redraw the same frame.
     */
    private boolean isBeatPending = false;
    private final Runnable mBeat = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before invalidate, so the coming onDraw queues the next step.
            isBeatPending = false;
            // onDraw resets the index to 0 when it equals the text length; with mBeatNums of 1 the
            // index reaches exactly that value.
            mCurrentIndex += mBeatNums;
            invalidate();
        }
    };

    public BeatTextView(Context context) {
        super(context);
        mPaint =new Paint();
        mNomralPaint = new Paint();
        mNomralPaint.setAntiAlias(true);
        mNomralPaint.setColor(ResUtil.getColor(R.color.inquiry_telephone_color));
        mNomralPaint.setTextSize(mNomralSize);

        // The paints must exist before setText runs, because setText measures the text with
        // mBigPaint.
        mBigPaint = new Paint();
        mBigPaint.setAntiAlias(true);
        mBigPaint.setColor(ResUtil.getColor(R.color.inquiry_telephone_color));
        mBigPaint.setTextSize(mBigSize);
        // Not inflated, so onFinishInflate does not run: the text is applied here.
        setText(mText);
    }

    public BeatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint =new Paint();
        mNomralPaint = new Paint();
        mNomralPaint.setAntiAlias(true);
        mNomralPaint.setColor(ResUtil.getColor(R.color.inquiry_telephone_color));
        mNomralPaint.setTextSize(mNomralSize);

        mBigPaint = new Paint();
        mBigPaint.setAntiAlias(true);
        mBigPaint.setColor(ResUtil.getColor(R.color.inquiry_telephone_color));
        mBigPaint.setTextSize(mBigSize);
    }

    public BeatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint =new Paint();
        mNomralPaint = new Paint();
        mNomralPaint.setAntiAlias(true);
        mNomralPaint.setColor(ResUtil.getColor(R.color.inquiry_telephone_color));
        mNomralPaint.setTextSize(mNomralSize);

        mBigPaint = new Paint();
        mBigPaint.setAntiAlias(true);
        mBigPaint.setColor(ResUtil.getColor(R.color.inquiry_telephone_color));
        mBigPaint.setTextSize(mBigSize);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // getText is overridden to return mText, so this reads the field.
        CharSequence charSequence = getText();
        mText = charSequence.toString();
        if(!TextUtils.isEmpty(mText)){
            mTextChar = mText.toCharArray();
        }
        setText(mText);
        LogUtils.d(TAG,mText);
    }

    @NonNull
    @Override
    public String getText() {
        return mText;
    }

    public void setText(@NonNull String text) {
        mText = text;
        super.setText(text);
        // Bounds cover the whole string in the big paint and centre every run; the index restarts
        // at 0 for the new text.
        mBound = new Rect();
        mCurrentIndex = 0;
        mBigPaint.getTextBounds(mText,0,mText.length(),mBound);
        if(!TextUtils.isEmpty(mText)){
            mTextChar = mText.toCharArray();
            postInvalidate();
        }
    }

    public float getCharacterWidth(String text,float size) {
        // Null or empty text gives 0 instead of dividing by zero.
        if (null == text || "".equals(text)) return 0;
        Paint paint = new Paint();
        paint.setTextSize(size);
        float text_width = paint.measureText(text);// 得到总体长度
        float per_width = text_width / text.length();// 每一个字符的长度
        return per_width;
    }

    public void startAnimation() {
        isAnimation = true;
        postInvalidate();
    }

    public void endAnimation() {
        // A step that is already queued still runs once and advances the index, but its redraw
        // takes the static branch and queues nothing.
        isAnimation = false;
        postInvalidate();
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One frame draws three runs: the chars before the index at normal size, mBeatNums chars
        // big and raised by Y_MOVE, and the rest normal. It then schedules the next frame, which
        // advances the index.
        if (isAnimation) {
            LogUtils.d("onDraw",mCurrentIndex + "    size=" + mTextChar.length + "         beatNums="
                    + mBeatNums);
            if (mCurrentIndex == mTextChar.length) {
                mCurrentIndex = 0;
            }
            // Example: for 12 characters at index 3, chars 0–2 are drawn normal from x0. Char 3 is
            // drawn big at x0 + 3 × mNomarlCharWidth and 10 px higher. Chars 4–11 are drawn from
            // x0 + 3 × mNomarlCharWidth + mBigCharWidth, where x0 centres mBound.
            canvas.drawText(mTextChar, 0, mCurrentIndex,
                    getWidth() / 2 - mBound.width() / 2,
                    getHeight() / 2 + mBound.height() / 2,
                    mNomralPaint);// 小
            canvas.drawText(mTextChar, mCurrentIndex, mBeatNums,
                    getWidth() / 2 - mBound.width() / 2+mCurrentIndex*mNomarlCharWidth,
                    getHeight() / 2 + mBound.height() / 2 - Y_MOVE,
                    mBigPaint);// 大
            canvas.drawText(mTextChar, mCurrentIndex + mBeatNums, mTextChar.length - mCurrentIndex - mBeatNums,
                    getWidth() / 2 - mBound.width() / 2+mCurrentIndex*mNomarlCharWidth+mBeatNums*mBigCharWidth,
                    getHeight() / 2 + mBound.height() / 2,
                    mNomralPaint);// 小
            if (!isBeatPending) {
                isBeatPending = true;
                postDelayed(mBeat, BEAT_DELAY_MILLIS);
            }
        }else{
            canvas.drawText(mTextChar, 0, mTextChar.length,
                    getWidth() / 2 - mBound.width() / 2,
                    getHeight() / 2 + mBound.height() / 2,
                    mNomralPaint);
        }
    }
}
