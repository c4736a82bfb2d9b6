/*
 * Draws five recorded data series as smoothed curves on a SurfaceView and lets the user scroll
 * through them by dragging horizontally. A background thread started in surfaceCreated keeps
 * redrawing from arrays held in the shared GlobalVariable application object, and rebuilds those
 * arrays through InitChangeData whenever its InitData flag is raised. Touch handling slices a
 * window of DataInterval entries out of the full GlobalVariable lists, works out time labels and
 * slope strings for it, publishes the slices back into GlobalVariable and redraws at once. While a
 * finger is down the canDrag flag stops the thread from drawing, so each frame comes from one path
 * at a time. Layout values (drawing area, value range, gridline step) are derived in onMeasure and
 * must exist before any frame is drawn.
 */
package com.cyrelio.XThrusterLite.DataPicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;

import java.text.DecimalFormat;

/**
 * Acts as its own surface callback (to start and stop the render thread), as the Runnable that
 * thread executes, and as its own touch listener, registered in the three-argument constructor.
 */
public class SurfaceViewTemplate_SQL extends SurfaceView implements SurfaceHolder.Callback, Runnable, View.OnTouchListener
{

    /**
     * The cast only succeeds if the application object is a GlobalVariable. This field initializer
     * runs after the superclass constructor has stored the Context, so getContext() is already
     * usable here.
     */
    GlobalVariable globalVariable = (GlobalVariable) getContext().getApplicationContext();

    private static final String TAG = "DrawLineChart";
    private SurfaceHolder mSurfaceHolder;
    private Canvas mCanvas;// 画布
    /**
     * Set by the UI-thread surface callbacks and read in the render loop. Being volatile lets the
     * loop see a false written by surfaceDestroyed and leave on its next check.
     */
    private volatile boolean mIsDrawing;//是否在画板子线程
    // Path对象
    private Path mPath;
    // 画笔对象
    private Paint mPaint;
    /**
     * Committed scroll offset, counted in entries back from the newest end of the lists. It
     * changes only on finger up, where it is clamped to 0..size-DataInterval. A move gesture adds
     * its live MoveX on top of it.
     */
    private int MoveIndexRecode_SQL = 0;
    private int x = 0;
    private int y = 0;
    /**
     * Number of entries shown in one window. getPoints also divides the drawing width by it to get
     * the horizontal step. The value is reset from SurfaceViewModel on every pass of the render
     * loop.
     */
    private int DataInterval = 30;
    /**
     * A time label and a per-segment slope are produced at each absolute list index i where (i+1)
     * is a multiple of this value.
     */
    private int TimeInterval = 9;
    /**
     * Multiplier that turns a tick count into the number printed as a time label, e.g. the second
     * tick with 9 and 1.5 gives 2*1.5 = "3.0".
     */
    private float TimeMin = 1.5f;

    private float mCircleWidth = 2f;
    private float radius = 5;

    /**
     * The four margins are in pixels, converted from dp once at construction. The chart area lies
     * inside them.
     */
    private float mBrokenLineLeft = dip2px(30);
    private float mBrokenLineTop = dip2px(10);
    private float mBrokenLineBottom = dip2px(20);
    private float mBrokenLinerRight = dip2px(10);
    // 最大值和最小值
    private float maxVlaue = 100;
    private float minValue = 0;
    /**
     * Number of horizontal value rows, counting both the top and the bottom edge; with the
     * defaults the labels step by 25 from 100 down to 0.
     */
    private float numberLine = 5;
    // 边界线相关
    private Paint mBorderLinePaint;
    private Paint mTextPaint_Y;
    private Paint mTextPaint_X;
    private Paint mTextPaint_Slope;
    private Paint mRedPaint;
    private int mBorderLineColor = Color.BLACK;
    private int mBorderWidth = 2;//横坐标线宽度
    private int mBorderTextColor = Color.GRAY;
    private float mBorderTextSize = 20;
    private float mBorderTextSize_2 = 30;

    // 边界里横向线的
    private Paint mHorizontalLinePaint;
    private int mBorderTransverseLineColor = Color.GRAY;
    private float mBorderTransverseLineWidth = 2;
    // 折线相关
    private Paint mBrokenLinePaint_1;
    private Paint mBrokenLinePaint_2;
    private Paint mBrokenLinePaint_3;
    private Paint mBrokenLinePaint_4;
    private Paint mBrokenLinePaint_5;
    private Paint mBrokenLineTextPaint;
    private int mBrokenLineColor = Color.BLUE;
    private int mBrokenLineTextColor = Color.BLUE;
    private float mBrokenLineWidth = 2;
    private float mBrokenLineTextSize = 15;
    private int mCircleColor = Color.BLUE;
    private Paint mCirclePaint;
    private float mViewWidth;
    private int mViewHeight;

    // 除了padding 实际需要绘画的width 和height
    private float mNeedDrawWidth;
    private float mNeedDrawHeight;
    // 用来计算的数值
    private float calculateValue;
    /**
     * Value difference between neighbouring gridline labels: (max-min)/(numberLine-1). It is set
     * in onMeasure.
     */
    private float averageValue;
    /**
     * Screen coordinates for each series, rebuilt from the GlobalVariable arrays at the start of
     * every drawSomething call.
     */
    public Point[] TempDataPoints;
    public Point[] VoltagePoints;
    public Point[] TriaxialPoints;
    public Point[] OutputPowerPoints;
    public Point[] InputgasPoints;

    /**
     * Chains to the two-argument constructor. That constructor ends up in the three-argument one,
     * which already calls initPaint, so the later calls only apply the same settings again.
     */
    public SurfaceViewTemplate_SQL(Context context)
    {
        this(context, null);
        initPaint();
    }

    /**
     * Constructor used when the view is inflated from layout XML; it delegates with a default
     * style of 0.
     */
    public SurfaceViewTemplate_SQL(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        initPaint();
    }

    /**
     * Sets up the surface callback and touch listener, then creates and configures every drawing
     * Paint.
     */
    public SurfaceViewTemplate_SQL(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);//设置空心
        mPaint.setAntiAlias(true);// 设置抗锯齿
        mPaint.setStrokeWidth(5f);//画笔宽度
        mPath = new Path();
        mPath.moveTo(0, 100);// 设置path起始位置

        // The holder callback must be registered before the surface exists, otherwise
        // surfaceCreated never runs and the render thread never starts.
        initView();
        setOnTouchListener(this);
        // initPaint creates each Paint only while its field is null, so calling it more than once
        // just repeats the size, colour and width settings.
        initPaint();
    }

    /**
     * The argument is in dp and is stored as whole pixels.
     */
    public void setRadius(float radius)
    {
        this.radius = dip2px(radius);
    }

    public void setCircleWidth(float circleWidth)
    {
        this.mCircleWidth = dip2px(circleWidth);
    }

    /**
     * Arguments are in dp. The drawing area built from these margins is recomputed only in
     * onMeasure, so a change shows fully after the next measure pass.
     */
    public void setBrokenLineLTRB(float left, float top, float right, float bottom)
    {
        this.mBrokenLineLeft = dip2px(left);
        this.mBrokenLineTop = dip2px(top);
        this.mBrokenLinerRight = dip2px(right);
        this.mBrokenLineBottom = dip2px(bottom);
    }

    public int getViewHeight()
    {
        return mViewHeight;
    }

    public float getCircleWidth()
    {
        return mCircleWidth;
    }

    public float getRadius()
    {
        return radius;
    }

    public float getBrokenLineLeft()
    {
        return mBrokenLineLeft;
    }

    public float getBrokenLineTop()
    {
        return mBrokenLineTop;
    }

    public float getBrokenLineBottom()
    {
        return mBrokenLineBottom;
    }

    public float getBrokenLinerRight()
    {
        return mBrokenLinerRight;
    }

    /**
     * Margins already subtracted. The value stays 0 until onMeasure has run.
     */
    public float getNeedDrawWidth()
    {
        return mNeedDrawWidth;
    }

    public float getNeedDrawHeight()
    {
        return mNeedDrawHeight;
    }

    /**
     * description：设置边界线上得最大值
     */
    public void setMaxVlaue(float maxVlaue)
    {
        // Read only in onMeasure, where calculateValue and averageValue are derived, so a new
        // maximum affects scaling and labels after the next measure.
        this.maxVlaue = maxVlaue;
    }

    /**
     * description：设置边界线的最小值
     */
    public void setMinValue(float minValue)
    {
        // Like the maximum, this is folded into calculateValue only in onMeasure.
        // DrawBorderLineAndText and drawSomething, however, read it directly.
        this.minValue = minValue;
    }

    /**
     * description：设置边界上 Y轴和X轴上的数值份数
     */
    public void setNumberLine(float numberLine)
    {
        // Used in onMeasure for averageValue and in DrawBorderLineAndText for row spacing and
        // count; a fractional value still loops while i < numberLine.
        this.numberLine = numberLine;
    }

    /**
     * description：边界线颜色
     */
    public void setBorderLineColor(int borderLineColor)
    {
        // Copied into mBorderLinePaint only inside initPaint, which runs from the constructors.
        this.mBorderLineColor = borderLineColor;
    }

    /**
     * description：边界上字体颜色
     */
    public void setBorderTextColor(int borderTextColor)
    {
        this.mBorderTextColor = borderTextColor;
    }

    /**
     * description：边界上字体大小
     */
    public void setBorderTextSize(float borderTextSize)
    {
        // Converted from dp. initPaint applies it to the axis-label, red and border paints.
        this.mBorderTextSize = dip2px(borderTextSize);
    }

    public void setBorderTransverseLineColor(int borderTransverseLineColor)
    {
        // Applied to mHorizontalLinePaint in initPaint.
        this.mBorderTransverseLineColor = borderTransverseLineColor;
    }

    /**
     * description：折线的颜色
     */
    public void setBrokenLineColor(int brokenLineColor)
    {
        // Only mBrokenLinePaint_1 takes this colour; paints 2 to 5 get fixed colours in initPaint.
        this.mBrokenLineColor = brokenLineColor;
    }

    /**
     * description：设置顶点的文字颜色
     */
    public void setBrokenLineTextColor(int brokenLineTextColor)
    {
        this.mBrokenLineTextColor = brokenLineTextColor;
    }

    /**
     * description：设置顶点得文字的大小
     */
    public void setBrokenLineTextSize(float brokenLineTextSize)
    {
        this.mBrokenLineTextSize = dip2px(brokenLineTextSize);
    }

    /**
     * description：设置圆点得颜色
     */
    public void setCircleColor(int circleColor)
    {
        // Used for mCirclePaint's colour in initPaint.
        this.mCircleColor = circleColor;
    }

    /**
     * description：设置边界得线的宽度
     */
    public void setBorderWidth(float borderWidth)
    {
        // dip2px returns an int, so the width is stored in whole pixels.
        this.mBorderWidth = dip2px(borderWidth);
    }

    /**
     * description：设置边界中横线的宽度
     */
    public void setBorderTransverseLineWidth(float borderTransverseLineWidth)
    {
        this.mBorderTransverseLineWidth = dip2px(borderTransverseLineWidth);
    }

    /**
     * description：折线的宽度
     */
    public void setBrokenLineWidth(float brokenLineWidth)
    {
        // All five series paints take this width in initPaint.
        this.mBrokenLineWidth = dip2px(brokenLineWidth);
    }

    /************************************** 提供一些初始化的时候的画笔类 **************************************/
    public Paint getBorderLinePaint()
    {
        // Returns the live instance the view draws with, not a copy, so changes made through it
        // appear on the next frame.
        return mBorderLinePaint;
    }

    public Paint getTextPaint_Y()
    {
        return mTextPaint_Y;
    }

    public Paint getTextPaint_X()
    {
        return mTextPaint_X;
    }

    public Paint getBrokenLinePaint_1()
    {
        // drawSomething draws the TempDataPoints curve with this paint by calling the getter, so
        // it uses whatever state the instance has at that moment.
        return mBrokenLinePaint_1;
    }

    public Paint getBrokenLinePaint_2()
    {
        return mBrokenLinePaint_2;
    }

    public Paint getBrokenLinePaint_3()
    {
        return mBrokenLinePaint_3;
    }

    public Paint getBrokenLinePaint_4()
    {
        return mBrokenLinePaint_4;
    }

    public Paint getBrokenLinePaint_5()
    {
        return mBrokenLinePaint_5;
    }

    public Paint getBrokenLineTextPaint()
    {
        return mBrokenLineTextPaint;
    }

    /**
     * description：获得圆得画笔
     */
    public Paint getCirclePaint()
    {
        return mCirclePaint;
    }

    /**
     * description：获得边界线中得横的线的画笔
     */
    public Paint getHorizontalLinePaint()
    {
        return mHorizontalLinePaint;
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating, e.g. 5 dp at density 1.5
     * gives (int)(7.5+0.5) = 8.
     */
    private int dip2px(float dpValue)
    {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Every value that depends on size is derived here, after the measured size is known.
     * drawSomething relies on these fields, so frames drawn before the first measure use zeros.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();
        calculateValue = maxVlaue - minValue;
        initNeedDrawWidthAndHeight();
        // With the defaults, (100-0)/(5-1) = 25 per row.
        averageValue = ((calculateValue) / (numberLine - 1));
    }

    /**
     * Drawable area inside the margins, e.g. a width of 1000 px with left 60 and right 20 leaves
     * 920.
     */
    private void initNeedDrawWidthAndHeight()
    {
        mNeedDrawWidth = mViewWidth - mBrokenLineLeft - mBrokenLinerRight;
        mNeedDrawHeight = mViewHeight - mBrokenLineTop - mBrokenLineBottom;
    }

    /**
     * Creates each Paint on first use and then applies its settings from the current fields. The
     * number-axis paint is right-aligned so its labels end just left of the vertical axis.
     */
    private void initPaint()
    {
        if (mTextPaint_Y == null)
        {
            mTextPaint_Y = new Paint();
            initPaint(mTextPaint_Y);
        }
        mTextPaint_Y.setTextSize(mBorderTextSize);
        mTextPaint_Y.setTextAlign(Paint.Align.RIGHT);// 设置字体的对齐方式
        // Fixed gray, whatever the border text colour setting is.
        mTextPaint_Y.setColor(Color.GRAY);

        if (mRedPaint == null)
        {
            mRedPaint = new Paint();
            initPaint(mRedPaint);
        }
        mRedPaint.setTextSize(mBorderTextSize);
        mRedPaint.setTextAlign(Paint.Align.CENTER);
        // Centred red paint used for the vertical markers at points where a slope string exists.
        mRedPaint.setColor(Color.RED);

        if (mTextPaint_X == null)
        {
            mTextPaint_X = new Paint();
            initPaint(mTextPaint_X);
        }
        mTextPaint_X.setTextSize(mBorderTextSize);
        mTextPaint_X.setTextAlign(Paint.Align.CENTER);
        mTextPaint_X.setColor(Color.GRAY);

        if (mTextPaint_Slope == null)
        {
            mTextPaint_Slope = new Paint();
            initPaint(mTextPaint_Slope);
        }
        // Uses the larger text size and is centred; it draws both the per-point slope strings and
        // the "Total Slope" line.
        mTextPaint_Slope.setTextSize(mBorderTextSize_2);
        mTextPaint_Slope.setTextAlign(Paint.Align.CENTER);
        mTextPaint_Slope.setColor(Color.GRAY);

        if (mBorderLinePaint == null)
        {
            mBorderLinePaint = new Paint();
            initPaint(mBorderLinePaint);
        }
        mBorderLinePaint.setTextSize(mBorderTextSize);
        mBorderLinePaint.setStrokeWidth(mBorderWidth);
        mBorderLinePaint.setColor(mBorderLineColor);

        if (mBrokenLinePaint_1 == null)
        {
            mBrokenLinePaint_1 = new Paint();
            initPaint(mBrokenLinePaint_1);
        }
        // Paint 1 strokes the TempDataPoints curve. Paints 2 to 5 stroke the voltage, triaxial,
        // output-power and input-gas curves, in that order.
        mBrokenLinePaint_1.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_1.setColor(mBrokenLineColor);

        if (mBrokenLinePaint_2 == null)
        {
            mBrokenLinePaint_2 = new Paint();
            initPaint(mBrokenLinePaint_2);
        }
        mBrokenLinePaint_2.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_2.setColor(Color.GREEN);

        if (mBrokenLinePaint_3 == null)
        {
            mBrokenLinePaint_3 = new Paint();
            initPaint(mBrokenLinePaint_3);
        }
        mBrokenLinePaint_3.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_3.setColor(Color.rgb(218, 112, 214));

        if (mBrokenLinePaint_4 == null)
        {
            mBrokenLinePaint_4 = new Paint();
            initPaint(mBrokenLinePaint_4);
        }
        mBrokenLinePaint_4.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_4.setColor(Color.rgb(128, 42, 42));

        if (mBrokenLinePaint_5 == null)
        {
            mBrokenLinePaint_5 = new Paint();
            initPaint(mBrokenLinePaint_5);
        }
        mBrokenLinePaint_5.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_5.setColor(Color.rgb(255, 140, 0));

        if (mCirclePaint == null)
        {
            mCirclePaint = new Paint();
            initPaint(mCirclePaint);
        }
        mCirclePaint.setStrokeWidth(mCircleWidth);
        mCirclePaint.setColor(mCircleColor);

        if (mBrokenLineTextPaint == null)
        {
            mBrokenLineTextPaint = new Paint();
            initPaint(mBrokenLineTextPaint);
        }
        mBrokenLineTextPaint.setTextAlign(Paint.Align.CENTER);
        mBrokenLineTextPaint.setColor(mBrokenLineTextColor);
        mBrokenLineTextPaint.setTextSize(mBrokenLineTextSize);

        if (mHorizontalLinePaint == null)
        {
            mHorizontalLinePaint = new Paint();
            initPaint(mHorizontalLinePaint);
        }
        mHorizontalLinePaint.setStrokeWidth(mBorderTransverseLineWidth);
        mHorizontalLinePaint.setColor(mBorderTransverseLineColor);

    }

    /**
     * Shared base settings: antialiasing and STROKE style. STROKE also applies to text drawn with
     * these paints, so glyphs are outlined rather than filled.
     */
    private void initPaint(Paint paint)
    {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The vertical axis starts 5 dp above the top margin and ends at the bottom margin. The
     * horizontal axis runs from the left margin to the full view width, so it ignores the right
     * margin.
     */
    private void DrawBorderLineAndText(Canvas canvas)
    {
        // 画纵坐标
        canvas.drawLine(mBrokenLineLeft, mBrokenLineTop - dip2px(5), mBrokenLineLeft, mViewHeight - mBrokenLineBottom, mBorderLinePaint);
        // 画横坐标
        canvas.drawLine(mBrokenLineLeft, mViewHeight - mBrokenLineBottom, mViewWidth, mViewHeight - mBrokenLineBottom, mBorderLinePaint);
        // Pixel spacing between rows, e.g. 400 px of height with 5 rows gives 100 px.
        float averageHeight = (mNeedDrawHeight) / (numberLine - 1);
        for (int i = 0; i < numberLine; i++)
        {
            float nowadayHeight = averageHeight * i;
            // Row 0 is the top, so labels count down from max: with defaults i = 0 gives 0+4*25 =
            // 100 and i = 4 gives 0.
            float valueAtLine = (minValue + (((numberLine - 1) - i) * averageValue));
            // The last row falls on the horizontal axis, which is already drawn, so only its label
            // is added.
            if (i != numberLine - 1)
            {
                // 画线
                canvas.drawLine(mBrokenLineLeft, mBrokenLineTop + nowadayHeight, mViewWidth, mBrokenLineTop + nowadayHeight,
                        mHorizontalLinePaint);
            }
            // The right-aligned label ends 2 dp left of the axis; its baseline sits on the row
            // line.
            canvas.drawText(floatKeepTwoDecimalPlaces(valueAtLine) + "", mBrokenLineLeft - dip2px(2), mBrokenLineTop + nowadayHeight,
                    mTextPaint_Y);
        }

        // Shows the total slope string last computed by InitChangeData or a drag, centred near the
        // bottom edge.
        canvas.drawText("Total Slope:" + globalVariable.TotalSlop_SQL, mViewWidth / 2, mViewHeight - dip2px(1), mTextPaint_Slope);
    }

    /**
     * Always formats with exactly one digit after the point, e.g. 75 becomes "75.0".
     */
    private String floatKeepTwoDecimalPlaces(float f)
    {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String formatted = decimalFormat.format(f);// 返回String类型
        return formatted;
    }

    /**
     * Maps values to pixels. max is the drawable height, width the drawable width and maxV the
     * value range (calculateValue), not the top value. Points are spaced width/DataInterval apart
     * starting at the left margin.
     */
    public Point[] getPoints(Integer[] datas, float max, float width, float maxV, float minV, float lPading, float tPading)
    {
        // 每个数据点的横向间距
        float length = width / DataInterval;
        Point[] tempPoints = new Point[datas.length];
        for (int i = 0; i < datas.length; i++)
        {
            // 获取对应高度比例的值 也可以获得占据的比例
            double rate = (datas[i] - minV) / ((double) maxV / max);
            float tem = (float) (rate);
            // rate is (value-min)*height/range, measured up from the bottom of the area, e.g.
            // height 400, range 100, value 25, top 10 gives rate 100 and y = 400+10-100 = 310.
            int y = (int) (max + tPading - tem);
            // With DataInterval entries the last point sits one step short of the right edge, e.g.
            // 30 points over 920 px end at 29*30.67+left.
            int x = (int) (i * length + lPading);
            Point point = new Point(x, y);
            tempPoints[i] = point;
        }
        return tempPoints;
    }

    /**
     * Same mapping as getPoints but for Double series, which is why the temperature and input-gas
     * arrays go through this one.
     */
    public Point[] getTempPoints(Double[] datas, float max, float width, float maxV, float minV, float lPading, float tPading)
    {
        // 每个数据点的横向间距
        float length = width / DataInterval;
        Point[] tempPoints = new Point[datas.length];
        for (int i = 0; i < datas.length; i++)
        {
            // 获取对应高度比例的值 也可以获得占据的比例
            double rate = (datas[i] - minV) / ((double) maxV / max);
            float tem = (float) (rate);
            int y = (int) (max + tPading - tem);
            int x = (int) (i * length + lPading);
            Point point = new Point(x, y);
            tempPoints[i] = point;
        }
        return tempPoints;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // 开启一个子线程
        mIsDrawing = true;
        // Each surface creation starts a fresh thread running run(); the flag is set before start
        // so the loop condition already holds.
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The loop leaves after finishing its current pass, not immediately.
        mIsDrawing = false;
    }

    /**
     * Render loop. On every pass it first applies the window size for the current mode, then
     * rebuilds data if asked, then draws unless a drag is in progress. It has no delay, so it
     * redraws as fast as lockCanvas allows.
     */
    @Override
    public void run()
    {

        while (mIsDrawing)
        {

            // Modes 0 to 3 give windows of 30, 60, 90 and 180 entries with ticks every 9, 18, 27
            // and 57 entries; any other value leaves the previous settings in place.
            if (globalVariable.SurfaceViewModel == 0)
            {
                DataInterval = 30;
                TimeInterval = 9;
                TimeMin = 1.5f;
            }
            else if (globalVariable.SurfaceViewModel == 1)
            {
                DataInterval = 60;
                TimeInterval = 18;
                TimeMin = 3;
            }
            else if (globalVariable.SurfaceViewModel == 2)
            {
                DataInterval = 90;
                TimeInterval = 27;
                TimeMin = 4.5f;
            }
            else if (globalVariable.SurfaceViewModel == 3)
            {
                DataInterval = 180;
                TimeInterval = 57;
                TimeMin = 9.5f;
            }


            // The flag is cleared right after the rebuild, so each raise causes exactly one
            // InitChangeData call on this thread.
            if (globalVariable.InitData)
            {
                InitChangeData();
                globalVariable.InitData = false;
            }

            // While a finger is down the touch handler draws frames itself, and this loop leaves
            // the surface alone.
            if (!globalVariable.canDrag)
            {
                drawSomething();
            }
        }
    }

    /**
     * Draws one full frame: clears to white, converts all five GlobalVariable arrays to points,
     * draws axes and gridlines, then strokes each series as one path. Only the temperature series
     * also gets time labels, slope strings and red markers. Callers are the render thread and the
     * touch handler.
     */
    private void drawSomething()
    {

        try
        {

            // 获得canvas对象
            mCanvas = mSurfaceHolder.lockCanvas();
            // 清屏
            mCanvas.drawColor(android.graphics.Color.WHITE);

            // Every series is scaled with the same value range and margins, so all five share one
            // vertical axis.
            TempDataPoints = getTempPoints(globalVariable.TempData_ToArray_SQL, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue,
                    mBrokenLineLeft, mBrokenLineTop);
            VoltagePoints = getPoints(globalVariable.Voltage_ToArray_SQL, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue,
                    mBrokenLineLeft, mBrokenLineTop);
            TriaxialPoints = getPoints(globalVariable.Triaxial_ToArray_SQL, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue,
                    mBrokenLineLeft, mBrokenLineTop);
            OutputPowerPoints = getPoints(globalVariable.OutputPower_ToArray_SQL, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue,
                    mBrokenLineLeft, mBrokenLineTop);
            InputgasPoints = getTempPoints(globalVariable.Inputgas_ToArray_SQL, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue,
                    mBrokenLineLeft, mBrokenLineTop);

            // Drawn before the curves so the curves appear on top of the grid.
            DrawBorderLineAndText(mCanvas);

            Point TempStartp_SQL;
            Point TempEndp_SQL;
            Path TempPath_SQL = new Path();

            // Each segment from point i to point i+1 is one cubic curve. A series with fewer than
            // two points adds no segments and draws an empty path.
            for (int i = 0; i < TempDataPoints.length; i++)
            {

                TempStartp_SQL = TempDataPoints[i];

                // Stops at the last point, and also stops at a null entry, which would otherwise
                // throw below.
                if ((i < TempDataPoints.length - 1) && (TempDataPoints.length >= 2) && (TempDataPoints[i + 1] != null))
                {
                    TempEndp_SQL = TempDataPoints[i + 1];
                    // Both control points share the horizontal midpoint, one at each end's height.
                    // The curve therefore leaves and enters each point level, e.g.
                    // (0,300)->(30,200) gets controls (15,300) and (15,200).
                    int wt = (TempStartp_SQL.x + TempEndp_SQL.x) / 2;
                    Point p3 = new Point();
                    Point p4 = new Point();
                    p3.y = TempStartp_SQL.y;
                    p3.x = wt;
                    p4.y = TempEndp_SQL.y;
                    p4.x = wt;
                    // 把当前的坐标x,y传入对象       
                    // 获取三阶贝塞尔曲线的 路径 传入的是四个点
                    if (i == 0)
                    {
                        // The path starts only once, at the first point; later segments continue
                        // from the previous end.
                        TempPath_SQL.moveTo(TempStartp_SQL.x, TempStartp_SQL.y);
                    }
                    TempPath_SQL.cubicTo(p3.x, p3.y, p4.x, p4.y, TempEndp_SQL.x, TempEndp_SQL.y);


                    // "0" marks an entry with no tick. The label stored for entry i is drawn under
                    // point i+1, 6 dp below the axis.
                    if (!globalVariable.TimeData_ToArray_SQL[i].equals("0"))
                    {
                        mCanvas.drawText(globalVariable.TimeData_ToArray_SQL[i] + "min", TempEndp_SQL.x,
                                (mViewHeight - mBrokenLineBottom) + dip2px(6), mTextPaint_X);
                    }

                    // Only the exact string "0" is skipped; a computed flat slope is stored as
                    // "0.0", so it is still drawn with its marker.
                    if (!globalVariable.Slope_ToArray_SQL[i].equals("0"))
                    {

                        mCanvas.drawText(globalVariable.Slope_ToArray_SQL[i], TempEndp_SQL.x , TempEndp_SQL.y - dip2px(10),
                                mTextPaint_Slope);

                        // Vertical red line from the axis up to the curve at the point that
                        // carries the slope string.
                        mCanvas.drawLine(TempEndp_SQL.x, (mViewHeight - mBrokenLineBottom), TempEndp_SQL.x, TempEndp_SQL.y, mRedPaint);
                    }
                }
            }
            // One draw call per series, made after the whole path is built.
            mCanvas.drawPath(TempPath_SQL, getBrokenLinePaint_1());


            Point VoltageStartp_SQL;
            Point VoltageEndp_SQL;
            Path VoltagePath_SQL = new Path();

            // The four other series use the same curve building, but without labels or markers.
            for (int i = 0; i < VoltagePoints.length; i++)
            {

                VoltageStartp_SQL = VoltagePoints[i];

                if ((i < VoltagePoints.length - 1) && (VoltagePoints.length >= 2) && (VoltagePoints[i + 1] != null))
                {
                    VoltageEndp_SQL = VoltagePoints[i + 1];
                    int wt = (VoltageStartp_SQL.x + VoltageEndp_SQL.x) / 2;
                    Point p3 = new Point();
                    Point p4 = new Point();
                    p3.y = VoltageStartp_SQL.y;
                    p3.x = wt;
                    p4.y = VoltageEndp_SQL.y;
                    p4.x = wt;
                    // 把当前的坐标x,y传入对象       
                    // 获取三阶贝塞尔曲线的 路径 传入的是四个点
                    if (i == 0)
                    {
                        VoltagePath_SQL.moveTo(VoltageStartp_SQL.x, VoltageStartp_SQL.y);
                    }
                    VoltagePath_SQL.cubicTo(p3.x, p3.y, p4.x, p4.y, VoltageEndp_SQL.x, VoltageEndp_SQL.y);
                }
            }
            // Each remaining series is stroked with its own fixed-colour paint from initPaint.
            mCanvas.drawPath(VoltagePath_SQL, getBrokenLinePaint_2());


            Point TriaxialStartp_SQL;
            Point TriaxialEndp_SQL;
            Path TriaxialPath_SQL = new Path();

            for (int i = 0; i < TriaxialPoints.length; i++)
            {

                TriaxialStartp_SQL = TriaxialPoints[i];

                if ((i < TriaxialPoints.length - 1) && (TriaxialPoints.length >= 2) && (TriaxialPoints[i + 1] != null))
                {
                    TriaxialEndp_SQL = TriaxialPoints[i + 1];
                    int wt = (TriaxialStartp_SQL.x + TriaxialEndp_SQL.x) / 2;
                    Point p3 = new Point();
                    Point p4 = new Point();
                    p3.y = TriaxialStartp_SQL.y;
                    p3.x = wt;
                    p4.y = TriaxialEndp_SQL.y;
                    p4.x = wt;
                    // 把当前的坐标x,y传入对象       
                    // 获取三阶贝塞尔曲线的 路径 传入的是四个点
                    if (i == 0)
                    {
                        TriaxialPath_SQL.moveTo(TriaxialStartp_SQL.x, TriaxialStartp_SQL.y);
                    }
                    TriaxialPath_SQL.cubicTo(p3.x, p3.y, p4.x, p4.y, TriaxialEndp_SQL.x, TriaxialEndp_SQL.y);
                }
            }
            mCanvas.drawPath(TriaxialPath_SQL, getBrokenLinePaint_3());


            Point OutputPowerStartp_SQL;
            Point OutputPowerEndp_SQL;
            Path OutputPowerPath_SQL = new Path();

            for (int i = 0; i < OutputPowerPoints.length; i++)
            {

                OutputPowerStartp_SQL = OutputPowerPoints[i];

                if ((i < OutputPowerPoints.length - 1) && (OutputPowerPoints.length >= 2) && (OutputPowerPoints[i + 1] != null))
                {
                    OutputPowerEndp_SQL = OutputPowerPoints[i + 1];
                    int wt = (OutputPowerStartp_SQL.x + OutputPowerEndp_SQL.x) / 2;
                    Point p3 = new Point();
                    Point p4 = new Point();
                    p3.y = OutputPowerStartp_SQL.y;
                    p3.x = wt;
                    p4.y = OutputPowerEndp_SQL.y;
                    p4.x = wt;
                    // 把当前的坐标x,y传入对象       
                    // 获取三阶贝塞尔曲线的 路径 传入的是四个点
                    if (i == 0)
                    {
                        OutputPowerPath_SQL.moveTo(OutputPowerStartp_SQL.x, OutputPowerStartp_SQL.y);
                    }
                    OutputPowerPath_SQL.cubicTo(p3.x, p3.y, p4.x, p4.y, OutputPowerEndp_SQL.x, OutputPowerEndp_SQL.y);
                }
            }
            mCanvas.drawPath(OutputPowerPath_SQL, getBrokenLinePaint_4());


            Point InputgasStartp_SQL;
            Point InputgasEndp_SQL;
            Path InputgasPath_SQL = new Path();

            for (int i = 0; i < InputgasPoints.length; i++)
            {

                InputgasStartp_SQL = InputgasPoints[i];

                if ((i < InputgasPoints.length - 1) && (InputgasPoints.length >= 2) && (InputgasPoints[i + 1] != null))
                {
                    InputgasEndp_SQL = InputgasPoints[i + 1];
                    int wt = (InputgasStartp_SQL.x + InputgasEndp_SQL.x) / 2;
                    Point p3 = new Point();
                    Point p4 = new Point();
                    p3.y = InputgasStartp_SQL.y;
                    p3.x = wt;
                    p4.y = InputgasEndp_SQL.y;
                    p4.x = wt;
                    // 把当前的坐标x,y传入对象       
                    // 获取三阶贝塞尔曲线的 路径 传入的是四个点
                    if (i == 0)
                    {
                        InputgasPath_SQL.moveTo(InputgasStartp_SQL.x, InputgasStartp_SQL.y);
                    }
                    InputgasPath_SQL.cubicTo(p3.x, p3.y, p4.x, p4.y, InputgasEndp_SQL.x, InputgasEndp_SQL.y);
                }
            }
            mCanvas.drawPath(InputgasPath_SQL, getBrokenLinePaint_5());


            TempDataPoints.clone();
            VoltagePoints.clone();
            TriaxialPoints.clone();
            OutputPowerPoints.clone();
            InputgasPoints.clone();
        }
        catch (Exception e)
        {
            // Any failure in the frame is swallowed, including the NullPointerException when
            // lockCanvas returns null because the surface is not available.
            System.err.println();
        }
        finally
        {
            // Posts only what was actually locked. After a failed lock mCanvas is null, so
            // unlockCanvasAndPost is not called with a stale canvas.
            if (mCanvas != null)
            {
                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
            }
        }

    }

    /**
     * Connects the holder callbacks and keeps the screen on while this view is shown.
     */
    private void initView()
    {
        // 初始化mSurfaceHolder
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // 设置一些参数方便后面绘图
        setFocusable(true);
        // setKeepScreenOn applies only while the view is attached and visible.
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);

    }

    /**
     * Returning true consumes the gesture, so this view keeps receiving the MOVE and UP events
     * after DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event){

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                // DoneX is the drag origin. Every ACTION_MOVE measures from it, so MoveX is the
                // total drag so far, not a per-event delta; a tap without a move adds nothing.
                DoneX = event.getX();
                MoveX = 0;
                // Stops the render loop from drawing until the finger lifts; during the gesture
                // only this handler draws.
                globalVariable.canDrag = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a lift, so an interrupted gesture still resumes the loop and
            // commits the offset.
            case MotionEvent.ACTION_UP:
                System.out.println("ACTION_UP");
                globalVariable.canDrag = false;

                if(globalVariable.TempData_SQL.size() > DataInterval){
                    // Compound assignment truncates the float sum to int, e.g. an offset of 0 plus
                    // 15.7 becomes 15. Dragging right raises the offset (older data), dragging
                    // left lowers it.
                    MoveIndexRecode_SQL += MoveX ;
                    // 最小值
                    if( MoveIndexRecode_SQL < 0){MoveIndexRecode_SQL = 0;}
                    // 最大值
                    if(MoveIndexRecode_SQL > globalVariable.TempData_SQL.size()-DataInterval ){
                        // The upper clamp keeps a full window of DataInterval entries; with 100
                        // entries and a window of 30 the offset stays at or below 70.
                        MoveIndexRecode_SQL = globalVariable.TempData_SQL.size()-DataInterval;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:


                // One hundredth of the view width, so MoveX counts entries per 1% of width
                // dragged, e.g. on a 1000 px view a 150 px drag moves 15 entries.
                float AveragemViewWidth = mViewWidth / 100;

                // A drag to the right gives a positive MoveX and moves the window toward older
                // entries.
                if(DoneX < event.getX()){
                    // With no more entries than one window there is nothing to scroll, so no frame
                    // is drawn and the loop stays paused until the finger lifts.
                    if(globalVariable.TempData_SQL.size() > DataInterval) {

                        MoveX = (event.getX() - DoneX) / AveragemViewWidth;

                        // 动态变化开始 结束下标
                        int MotionEvent_StratIndex = (int)(globalVariable.TempData_SQL.size()-MoveIndexRecode_SQL- MoveX -DataInterval);
                        // Window end index, exclusive. Example: 100 entries, offset 0, MoveX 15.7
                        // gives start (int)54.3 = 54 and end (int)84.3 = 84. The clamps below pin
                        // a window that reaches past the oldest entry to 0..DataInterval.
                        int MotionEvent_EndIndex = (int)(globalVariable.TempData_SQL.size()-MoveIndexRecode_SQL- MoveX );


                        // 开始下标最小值
                        if( MotionEvent_StratIndex < 0 ) MotionEvent_StratIndex = 0;
                        // 结束下标最小值
                        if( MotionEvent_EndIndex < DataInterval ) MotionEvent_EndIndex = DataInterval;


                        System.out.println("MotionEvent_StratIndex: "+ MotionEvent_StratIndex +
                                "MotionEvent_EndIndex: " + MotionEvent_EndIndex );

                        int TempIndex = 0;
                        // All seven slices share one length, because drawSomething indexes the
                        // time and slope arrays with the temperature point index.
                        Double[] TempData2 = new Double[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        Integer [] Voltage2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        Integer [] Triaxial2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        Integer [] OutputPower2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        Double [] Inputgas2 = new Double[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        String [] TimeDate = new String[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        String [] Slope = new String[MotionEvent_EndIndex - MotionEvent_StratIndex ];

                        Double SlopeStartIndex_Y;
                        Double SlopeEndIndex_Y;

                        float SlopeStartIndex_X;
                        float SlopeEndIndex_X;

                        float Range_X;
                        Double Range_Y;
                        DecimalFormat DecimalFormat2 =new DecimalFormat("##0.0");

                        // Saved before the loop so the total slope below uses the window's first
                        // index.
                        int MotionEvent_StratIndex_1 =  MotionEvent_StratIndex;

                        // Copies entries from the shared lists by absolute index, so time labels
                        // keep their position on the full timeline wherever the window starts.
                        for(int i = MotionEvent_StratIndex; i < MotionEvent_EndIndex  ; i++ ){

                            TempData2[TempIndex] =  globalVariable.TempData_SQL.get(i);
                            Voltage2[TempIndex] =  globalVariable.Voltage_SQL.get(i);
                            Triaxial2[TempIndex] =  globalVariable.Triaxial_SQL.get(i);
                            OutputPower2[TempIndex] =  globalVariable.OutputPower_SQL.get(i);
                            Inputgas2[TempIndex] =  globalVariable.Inputgas_SQL.get(i);

                            // Default sentinel; drawSomething skips labels equal to "0".
                            TimeDate[TempIndex] = "0";
                            Slope[TempIndex] = "0";

                            // Ticks fall on absolute indices, e.g. with TimeInterval 9 at i = 8,
                            // 17, 26.
                            if ((i+1)%TimeInterval == 0){

                                // int tick count times float, e.g. i = 17: 18/9 = 2, then 2*1.5
                                // gives "3.0".
                                TimeDate[TempIndex] = ""+((i+1)/TimeInterval)*TimeMin;

                                // Because i+1 is a multiple of TimeInterval here, i+1-TimeInterval
                                // is never negative.
                                SlopeStartIndex_Y =  globalVariable.TempData_SQL.get(i+1-TimeInterval);
                                SlopeEndIndex_Y = globalVariable.TempData_SQL.get(i);
                                // The integer division is exact at a tick, so Range_X always
                                // equals TimeMin, e.g. 1.0*1.5 and 2*1.5 give 1.5. With
                                // temperatures 20.0 and 23.0 the slope is "2.0".
                                SlopeStartIndex_X = (i+1-TimeInterval)/TimeInterval*TimeMin;
                                SlopeEndIndex_X =  (i+1)/TimeInterval*TimeMin;
                                Range_X = SlopeEndIndex_X - SlopeStartIndex_X;

                                Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;

                                System.out.println("斜率："+ Range_Y/Range_X);

                                // A zero rise or run stores "0.0" instead of dividing.
                                if ((Range_Y != 0)&&(Range_X != 0)){
                                    Slope[TempIndex] = "" + DecimalFormat2.format(Range_Y/Range_X);
                                }else {
                                    Slope[TempIndex] = "" + "0.0";
                                }

                            }

                            TempIndex = TempIndex+1;
                            System.out.print(i);
                            System.out.print(" ");
                        }
                        System.out.println();

                        // The total slope uses the first and last temperatures in the window.
                        SlopeStartIndex_Y =  globalVariable.TempData_SQL.get(MotionEvent_StratIndex_1);
                        SlopeEndIndex_Y = globalVariable.TempData_SQL.get(MotionEvent_EndIndex-1);

                        // Both x values use integer division by 6 before subtraction, e.g. start
                        // 54 and end 84 give 9 and 14, so Range_X = 5.
                        SlopeStartIndex_X = MotionEvent_StratIndex_1/6;
                        SlopeEndIndex_X =  MotionEvent_EndIndex/6;
                        Range_X = SlopeEndIndex_X - SlopeStartIndex_X;

                        DecimalFormat DecimalFormat3 =new DecimalFormat("##0.0");

                        Range_Y = (SlopeEndIndex_Y - SlopeStartIndex_Y);

                        if ((Range_Y != 0)&&(Range_X != 0)){
                            String Range_T = DecimalFormat3.format(Range_Y/Range_X);

                            globalVariable.TotalSlop_SQL = Range_T;
                        }else {
                            globalVariable.TotalSlop_SQL= "" + "0.0";
                        }

                        // The new arrays replace the old references in one step each, and the next
                        // drawSomething picks them up.
                        globalVariable.TempData_ToArray_SQL = TempData2;
                        globalVariable.Voltage_ToArray_SQL = Voltage2;
                        globalVariable.Triaxial_ToArray_SQL = Triaxial2;
                        globalVariable.OutputPower_ToArray_SQL = OutputPower2;
                        globalVariable.Inputgas_ToArray_SQL = Inputgas2;

                        globalVariable.TimeData_ToArray_SQL = TimeDate;
                        globalVariable.Slope_ToArray_SQL = Slope;

                        // Draws immediately on the UI thread, since the render loop is paused by
                        // canDrag.
                        drawSomething();

                    }

                }else if(DoneX > event.getX()){
                    // Leftward drag: MoveX is negative, so the window moves toward newer entries.
                    if (globalVariable.TempData_SQL.size() > DataInterval) {

                        MoveX = (event.getX() - DoneX) / AveragemViewWidth;

                        // 动态变化开始 结束下标
                        int MotionEvent_StratIndex = (int)(globalVariable.TempData_SQL.size()-MoveIndexRecode_SQL- MoveX - DataInterval );
                        // Example: 100 entries, offset 40, MoveX -3.4 give start (int)33.4 = 33
                        // and end (int)63.4 = 63.
                        int MotionEvent_EndIndex = (int)(globalVariable.TempData_SQL.size()-MoveIndexRecode_SQL- MoveX );

                        // 结束下标最大值
                        if( MotionEvent_EndIndex > (globalVariable.TempData_SQL.size()) ) MotionEvent_EndIndex = (globalVariable.TempData_SQL.size());
                        // Once the end is capped at the list size, the start is pulled back so the
                        // window still holds DataInterval entries.
                        if( MotionEvent_StratIndex > MotionEvent_EndIndex - DataInterval ) MotionEvent_StratIndex = MotionEvent_EndIndex - DataInterval;

                        System.out.println("MotionEvent_StratIndex: "+ MotionEvent_StratIndex +
                                "MotionEvent_EndIndex: " + MotionEvent_EndIndex );

                        int TempIndex = 0;
                        Double[] TempData2 = new Double[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        Integer [] Voltage2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        Integer [] Triaxial2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        Integer [] OutputPower2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        Double [] Inputgas2 = new Double[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        String [] TimeDate = new String[MotionEvent_EndIndex - MotionEvent_StratIndex ];
                        String [] Slope = new String[MotionEvent_EndIndex - MotionEvent_StratIndex ];

                        Double SlopeStartIndex_Y;
                        Double SlopeEndIndex_Y;

                        float SlopeStartIndex_X;
                        float SlopeEndIndex_X;

                        float Range_X;
                        Double Range_Y;
                        Double  Range_T;
                        DecimalFormat DecimalFormat2 =new DecimalFormat("##0.0");

                        int MotionEvent_StratIndex_1 =  MotionEvent_StratIndex;

                        for(int i = MotionEvent_StratIndex; i < MotionEvent_EndIndex  ; i++ ){

                            TempData2[TempIndex] =  globalVariable.TempData_SQL.get(i);
                            Voltage2[TempIndex] =  globalVariable.Voltage_SQL.get(i);
                            Triaxial2[TempIndex] =  globalVariable.Triaxial_SQL.get(i);
                            OutputPower2[TempIndex] =  globalVariable.OutputPower_SQL.get(i);
                            Inputgas2[TempIndex] =  globalVariable.Inputgas_SQL.get(i);

                            TimeDate[TempIndex] = "0";
                            Slope[TempIndex] = "0";

                            if ((i+1)%TimeInterval == 0){

                                TimeDate[TempIndex] = ""+((i+1)/TimeInterval)*TimeMin;

                                SlopeStartIndex_Y =  globalVariable.TempData_SQL.get(i+1-TimeInterval);
                                SlopeEndIndex_Y = globalVariable.TempData_SQL.get(i);
                                SlopeStartIndex_X = (i+1-TimeInterval)/TimeInterval*TimeMin;
                                SlopeEndIndex_X =  (i+1)/TimeInterval*TimeMin;
                                Range_X = SlopeEndIndex_X - SlopeStartIndex_X;

                                Range_Y = (SlopeEndIndex_Y - SlopeStartIndex_Y);

                                System.out.println("斜率："+ Range_Y/Range_X);

                                if ((Range_Y != 0)&&(Range_X != 0)){
                                    Slope[TempIndex] = "" + DecimalFormat2.format(Range_Y/Range_X);
                                }else {
                                    Slope[TempIndex] = "" + "0.0";
                                }

                            }

                            TempIndex = TempIndex+1;
                            System.out.print(i);
                            System.out.print(" ");
                        }

                        // Here the total slope is recomputed only when the window holds more than
                        // one entry; otherwise the previous string stays.
                        if ((MotionEvent_EndIndex-MotionEvent_StratIndex)>1) {

                            SlopeStartIndex_Y =  globalVariable.TempData_SQL.get(MotionEvent_StratIndex_1);
                            SlopeEndIndex_Y = globalVariable.TempData_SQL.get(MotionEvent_EndIndex - 1);

                            SlopeStartIndex_X = MotionEvent_StratIndex_1 / 6;
                            SlopeEndIndex_X = MotionEvent_EndIndex / 6;
                            Range_X = SlopeEndIndex_X - SlopeStartIndex_X;

                            DecimalFormat DecimalFormat3 = new DecimalFormat("##0.0");

                            Range_Y = (SlopeEndIndex_Y - SlopeStartIndex_Y);

                            if ((Range_Y != 0) && (Range_X != 0)) {
                                Range_T = Range_Y / Range_X;
                                String Range_q = DecimalFormat3.format(Range_T);

                                globalVariable.TotalSlop_SQL = Range_q;
                            } else {
                                globalVariable.TotalSlop_SQL = "" + "0.0";
                            }
                        }

                        System.out.println();

                        globalVariable.TempData_ToArray_SQL = TempData2;
                        globalVariable.Voltage_ToArray_SQL = Voltage2;
                        globalVariable.Triaxial_ToArray_SQL = Triaxial2;
                        globalVariable.OutputPower_ToArray_SQL = OutputPower2;
                        globalVariable.Inputgas_ToArray_SQL = Inputgas2;

                        globalVariable.TimeData_ToArray_SQL = TimeDate;
                        globalVariable.Slope_ToArray_SQL = Slope;

                        // Same immediate UI-thread redraw as the rightward branch.
                        drawSomething();

                    }
                }

                break;
        }

        return true;
    }

    /**
     * Stays valid for the whole gesture and is replaced on every ACTION_DOWN.
     */
    private float DoneX = 0;
    /**
     * Changes only on ACTION_MOVE and is read by ACTION_UP; a tap leaves it at 0, so the committed
     * offset is unchanged.
     */
    float MoveX = 0;
    float Multiple = 0;

    /**
     * Rebuilds the displayed arrays to show the newest data: the whole list when it is shorter
     * than one window, otherwise the last DataInterval entries. The stored drag offset is not
     * reset here. The render thread calls this when InitData is raised.
     */
    public void InitChangeData(){

        // A list of exactly DataInterval entries takes the else branch, which starts at index 0
        // and gives the same result.
        if(globalVariable.TempData_SQL.size() < DataInterval ){
            // Converts the full lists, so each array takes its own list's size. The time and slope
            // arrays below are sized from the temperature list.
            globalVariable.TempData_ToArray_SQL = globalVariable.TempData_SQL.toArray(new Double[globalVariable.TempData_SQL.size()]);
            globalVariable.Voltage_ToArray_SQL = globalVariable.Voltage_SQL.toArray(new Integer[globalVariable.Voltage_SQL.size()]);
            globalVariable.Triaxial_ToArray_SQL = globalVariable.Triaxial_SQL.toArray(new Integer[globalVariable.Triaxial_SQL.size()]);
            globalVariable.OutputPower_ToArray_SQL = globalVariable.OutputPower_SQL.toArray(new Integer[globalVariable.OutputPower_SQL.size()]);
            globalVariable.Inputgas_ToArray_SQL = globalVariable.Inputgas_SQL.toArray(new Double[globalVariable.Inputgas_SQL.size()]);

            String [] TimeDate;
            String [] Slope;

            TimeDate = new String[globalVariable.TempData_SQL.size()];
            Slope = new String[globalVariable.TempData_SQL.size()];


            Double SlopeStartIndex_Y;
            Double SlopeEndIndex_Y;

            float SlopeStartIndex_X;
            float SlopeEndIndex_X;

            float Range_X;
            Double Range_Y;
            DecimalFormat DecimalFormat2 =new DecimalFormat("##0.0");

            Double SlopeTotalIndex_Y;
            float SlopeTotalIndex_X;

            float TotalRange_X;

            DecimalFormat DecimalFormat2_Total =new DecimalFormat("##0.0");

            // Here the list index and the array index are the same, so ticks land on i =
            // TimeInterval-1, 2*TimeInterval-1 and so on.
            for(int i = 0; i < globalVariable.TempData_SQL.size() ; i++ ){

                TimeDate[i] = "0";
                Slope[i] = "0";

                if ((i+1)%TimeInterval == 0){

                    TimeDate[i] = ""+((i+1)/TimeInterval)*TimeMin;

                    SlopeStartIndex_Y =  globalVariable.TempData_SQL.get(i+1-TimeInterval);
                    SlopeEndIndex_Y = globalVariable.TempData_SQL.get(i);
                    SlopeStartIndex_X = (i+1-TimeInterval)/TimeInterval*TimeMin;
                    SlopeEndIndex_X =  (i+1)/TimeInterval*TimeMin;
                    Range_X = SlopeEndIndex_X - SlopeStartIndex_X;

                    Range_Y = (SlopeEndIndex_Y - SlopeStartIndex_Y);

                    System.out.println("斜率："+ Range_Y/Range_X);

                    if ((Range_Y != 0)&&(Range_X != 0)){
                        Slope[i] = "" + DecimalFormat2.format(Range_Y/Range_X);
                    }else {
                        Slope[i] = "" + "0.0";
                    }

                }

            }

            // With zero or one entry no slope exists, and the previous total slope string is kept.
            if (globalVariable.TempData_SQL.size() > 1) {

                SlopeTotalIndex_Y =  globalVariable.TempData_SQL.get(0);
                SlopeEndIndex_Y = globalVariable.TempData_SQL.get(globalVariable.TempData_SQL.size()-1);

                SlopeTotalIndex_X = 0/6;
                // Integer division by 6, e.g. 20 entries give 19/6 = 3, so the slope is
                // (last-first)/3. Five entries give 4/6 = 0, and the result is "0.0".
                SlopeEndIndex_X = (globalVariable.TempData_SQL.size()-1)/6;
                TotalRange_X = SlopeEndIndex_X - SlopeTotalIndex_X;

                Range_Y = (SlopeEndIndex_Y - SlopeTotalIndex_Y);
                if ((Range_Y != 0)&&(TotalRange_X != 0)){
                    String K_STR = DecimalFormat2_Total.format(Range_Y/TotalRange_X);

                    globalVariable.TotalSlop_SQL = K_STR;
                }else {
                    globalVariable.TotalSlop_SQL = "" + "0.0";
                }

            }

            // The time and slope arrays are published last, after the data arrays that were set at
            // the top of this branch.
            globalVariable.TimeData_ToArray_SQL = TimeDate;
            globalVariable.Slope_ToArray_SQL = Slope;

        }else {

            int TempIndex = 0;
            // Newest window, e.g. 100 entries and a window of 30 give indices 70..99.
            int MotionEvent_StratIndex = globalVariable.TempData_SQL.size() - DataInterval ;
            int MotionEvent_EndIndex = globalVariable.TempData_SQL.size()  ;
            Double[] TempData2 = new Double[MotionEvent_EndIndex - MotionEvent_StratIndex ];
            Integer [] Voltage2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
            Integer [] Triaxial2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
            Integer [] OutputPower2 = new Integer[MotionEvent_EndIndex - MotionEvent_StratIndex ];
            Double [] Inputgas2 = new Double[MotionEvent_EndIndex - MotionEvent_StratIndex ];
            String [] TimeDate = new String[MotionEvent_EndIndex - MotionEvent_StratIndex ];
            String [] Slope = new String[MotionEvent_EndIndex - MotionEvent_StratIndex ];

            Double SlopeStartIndex_Y;
            Double SlopeEndIndex_Y;

            float SlopeStartIndex_X;
            float SlopeEndIndex_X;

            float Range_X;
            Double Range_Y;
            DecimalFormat DecimalFormat2 =new DecimalFormat("##0.0");

            for(int i = MotionEvent_StratIndex; i < MotionEvent_EndIndex  ; i++ ){

                TempData2[TempIndex] =  globalVariable.TempData_SQL.get(i);
                Voltage2[TempIndex] =  globalVariable.Voltage_SQL.get(i);
                Triaxial2[TempIndex] =  globalVariable.Triaxial_SQL.get(i);
                OutputPower2[TempIndex] =  globalVariable.OutputPower_SQL.get(i);
                Inputgas2[TempIndex] =  globalVariable.Inputgas_SQL.get(i);

                TimeDate[TempIndex] = "0";
                Slope[TempIndex] = "0";

                if ((i+1)%TimeInterval == 0){

                    TimeDate[TempIndex] = ""+((i+1)/TimeInterval)*TimeMin;

                    SlopeStartIndex_Y =  globalVariable.TempData_SQL.get(i+1-TimeInterval);
                    SlopeEndIndex_Y = globalVariable.TempData_SQL.get(i);
                    SlopeStartIndex_X = (i+1-TimeInterval)/TimeInterval*TimeMin;
                    SlopeEndIndex_X =  (i+1)/TimeInterval*TimeMin;
                    Range_X = SlopeEndIndex_X - SlopeStartIndex_X;

                    Range_Y = (SlopeEndIndex_Y - SlopeStartIndex_Y);

                    System.out.println("斜率："+ Range_Y/Range_X);

                    if ((Range_Y != 0)&&(Range_X != 0)){
                        Slope[TempIndex] = "" + DecimalFormat2.format(Range_Y/Range_X);
                    }else {
                        Slope[TempIndex] = "" + "0.0";
                    }

                }


                TempIndex = TempIndex+1;

            }

            // This branch skips the size guard: a window of at least one entry always exists here,
            // because DataInterval is at least 30.
            SlopeStartIndex_Y =  globalVariable.TempData_SQL.get(MotionEvent_StratIndex);
            SlopeEndIndex_Y = globalVariable.TempData_SQL.get(MotionEvent_EndIndex-1);

            // Example for 70..100: 70/6 = 11 and 100/6 = 16 give Range_X = 5.
            SlopeStartIndex_X = MotionEvent_StratIndex/6;
            SlopeEndIndex_X =  MotionEvent_EndIndex/6;
            Range_X = SlopeEndIndex_X - SlopeStartIndex_X;

            DecimalFormat DecimalFormat3 =new DecimalFormat("##0.0");
            Range_Y = (SlopeEndIndex_Y - SlopeStartIndex_Y);

            if ((Range_Y != 0)&&(Range_X != 0)){
                String Range_T = DecimalFormat3.format(Range_Y/Range_X);

                globalVariable.TotalSlop_SQL = Range_T;
            }else {
                globalVariable.TotalSlop_SQL= "" + "0.0";
            }


            // Same publication as in the drag handler; the next drawSomething reads these
            // references.
            globalVariable.TempData_ToArray_SQL = TempData2;
            globalVariable.Voltage_ToArray_SQL = Voltage2;
            globalVariable.Triaxial_ToArray_SQL = Triaxial2;
            globalVariable.OutputPower_ToArray_SQL = OutputPower2;
            globalVariable.Inputgas_ToArray_SQL = Inputgas2;

            globalVariable.TimeData_ToArray_SQL = TimeDate;
            globalVariable.Slope_ToArray_SQL = Slope;
        }

    }

}
