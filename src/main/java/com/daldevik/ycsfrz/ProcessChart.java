package com.daldevik.ycsfrz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * 步骤进度图: 圆点加连线, 已到达的步骤用设定颜色, 每步下方有标题, 可点击
 */
public class ProcessChart extends View {
    private int color = Color.BLUE;
    private int total = 4;
    private int reached = 0;
    private final SparseArray<String> titles = new SparseArray<String>();
    private final SparseArray<Click> clicks = new SparseArray<Click>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float d;

    public interface Click {
        void click();
    }

    public ProcessChart(Context context) {
        this(context, null);
    }

    public ProcessChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        d = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setProcess(int total, int reached) {
        this.total = total;
        this.reached = reached;
        invalidate();
    }

    public void setTitle(int step, String title) {
        titles.put(step, title);
        invalidate();
    }

    public void setClick(int step, Click click) {
        clicks.put(step, click);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (64 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float seg = getWidth() / (float) total;
        float r = 11 * d;
        float cy = 6 * d + r;
        paint.setStrokeWidth(3 * d);
        for (int i = 2; i <= total; i++) {
            paint.setColor(i <= reached ? color : Color.LTGRAY);
            canvas.drawLine(seg * (i - 1.5f), cy, seg * (i - 0.5f), cy, paint);
        }
        for (int i = 1; i <= total; i++) {
            float cx = seg * (i - 0.5f);
            paint.setColor(i <= reached ? color : Color.LTGRAY);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setTextSize(12 * d);
            String title = titles.get(i);
            if (title != null) {
                canvas.drawText(title, cx, cy + r + 18 * d, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(i), cx, cy + 4 * d, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Click click = clicks.get((int) (event.getX() / (getWidth() / (float) total)) + 1);
            if (click != null) {
                click.click();
            }
        }
        return true;
    }
}
