/*
 * Draws a bitmap inset by a border and, while animating, a filled circle behind it that grows from
 * the bitmap's centre and fades out, repeating every 51 frames. The constructor reads the border
 * width, the cycle time and the bitmap from styled attributes and derives a per-frame delay and a
 * per-frame radius step. onMeasure sizes the view around the bitmap and stores view_width and
 * view_height for onDraw. Each animated onDraw advances count and posts the next redraw, until
 * closeAnimation clears is_cicle. Without a bitmap the view measures and draws as a plain View.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.ResUtil;

/**
 * 自定义点击按钮
 */
public class CustomerClickButton extends View {
    public int border_time;
    public int border_width;
    public int item_border_time;
    public float item_border_width;

    private Paint paint;
    private Rect rect;
    private Bitmap bmBG;

    public int view_width;
    public int view_height;

    public CustomerClickButton(Context context) {
        this(context, null);
    }

    public CustomerClickButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CustomerClickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomerClickButton, defStyle, 0);

        // Attributes are matched by raw index within the styleable: 0 is the border width, 1 the
        // cycle time and 2 the bitmap resource; only attributes that were given a value appear in
        // the array.
        int n = typedArray.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    border_width = (int) typedArray.getDimension(attr, 0);
                    break;
                case 1:
                    border_time = typedArray.getInt(attr, 0);
                    break;
                case 2:
                    bmBG = BitmapFactory.decodeResource(getResources(),typedArray.getResourceId(attr,0));
                    break;
            }
        }

        typedArray.recycle();
        // The cycle is split into 50 steps. Example: border_time 1000 gives a redraw every 20 ms.
        // A 20 px border and a 100 px wide bitmap give a radius step of (20 + 50) / 50 = 1.4 px,
        // so the radius reaches 70 px at count 50.
        item_border_time = border_time/50;
        item_border_width = (border_width+(bmBG != null ? bmBG.getWidth()/2 : 0))/50f;
        paint = new Paint();
        rect = new Rect();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // The drawable must be a BitmapDrawable for this cast to succeed.
        bmBG = ((BitmapDrawable)getResources().getDrawable(resid)).getBitmap();
        invalidate();
    }

    public boolean is_cicle = true;
    public int count = 0;
    public int count_all = 50;

    public void closeAnimation(){
        count = 0;
        postInvalidate();
        is_cicle = false;
    }

    public void startAnimation(){
        is_cicle = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(null != bmBG){
            paint.setAntiAlias(true);
            paint.setColor(this.getResources().getColor(R.color.colorPrimary));

            rect.left = getPaddingLeft();
            rect.right = view_width - getPaddingRight();
            rect.top = getPaddingTop();
            rect.bottom = view_height - getPaddingBottom();

            float x = rect.left;
            float y = rect.top;

            int height = bmBG.getHeight();
            int width  = bmBG.getWidth();
            int sub_width  = border_width;

            if(is_cicle) {
                // 先画圆圈
                int x_point = (int) (width /2 + x+sub_width);
                int y_point = (int) (height /2+ y+sub_width);

                int radius = (int) (count*item_border_width);

                // Alpha falls as count rises: count 10 gives (100 − 20) × 3 = 240 and count 50
                // gives 0, so the ring fades as it widens.
                int alpha = (100-count*2)*3;
                paint.setColor(ResUtil.getColor(R.color.colorPrimary));
                paint.setAlpha(alpha);
                canvas.drawCircle(x_point,y_point, radius,paint);
            }

            // 再画图片
            paint.setAlpha(255);
            canvas.drawBitmap(bmBG,sub_width+x,sub_width+y,paint);

            // count runs from 0 to 50 and wraps, and it advances on every draw that has a bitmap,
            // animated or not.
            if(count == count_all) count = 0; else count++;

            if(is_cicle){
                // Each animated frame queues exactly one delayed redraw, which keeps the loop
                // going.
                postInvalidateDelayed(item_border_time);
            }
        }else{
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null != bmBG) {
            // 测量宽度
            int modeX = MeasureSpec.getMode(widthMeasureSpec);
            int sizeX = MeasureSpec.getSize(widthMeasureSpec);

            // UNSPECIFIED mode takes the expected size whole.
            if (modeX == MeasureSpec.EXACTLY) {
                view_width = sizeX;
            } else {
                // Without an exact width, the view asks for the larger of the padded bitmap width
                // and height. Example: a 60 × 100 bitmap with a 10 px border and no padding asks
                // for a width of 120, not 80.
                int expectW = getPaddingLeft() + getPaddingRight() + bmBG.getWidth()+border_width*2;
                int expectH = getPaddingLeft() + getPaddingRight() + bmBG.getHeight()+border_width*2;
                int expect = Math.max(expectW, expectH);
                if (modeX == MeasureSpec.AT_MOST) {
                    // wrap_content
                    view_width = Math.min(expect, sizeX);
                } else {
                    view_width = expect;
                }
            }

            int modeY = MeasureSpec.getMode(heightMeasureSpec);
            int sizeY = MeasureSpec.getSize(heightMeasureSpec);

            if (modeY == MeasureSpec.EXACTLY) {
                view_height = sizeY;
            } else {
                int expect = getPaddingTop() + getPaddingBottom() + bmBG.getHeight()+border_width*2;
                if (modeY == MeasureSpec.AT_MOST) {
                    // wrap_content
                    view_height = Math.min(expect, sizeY);
                } else {
                    view_height = expect;
                }
            }
            // onDraw builds its rect from view_width and view_height, so they must be set here
            // first.
            setMeasuredDimension(view_width, view_height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
