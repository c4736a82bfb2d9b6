/*
 * Draws a line chart of five data series on a SurfaceView from a background thread and lets the
 * user scroll through history by dragging. surfaceCreated starts a thread whose run loop reads the
 * shared zoom mode and repaints through drawSomething, which maps the shared window arrays to
 * pixels and strokes one Bezier path per series over the axes from DrawBorderLineAndText. onTouch
 * cuts those windows, with time and slope labels, out of the full history lists, stores them back
 * and repaints itself while canDrag pauses the loop. Each drag's offset is added to
 * MoveIndexRecode when the finger lifts.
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

public class SurfaceViewTemplate extends SurfaceView implements SurfaceHolder.Callback, Runnable, View.OnTouchListener {

    /**
     * Pixel points for each series, rebuilt at the start of every drawSomething call and set back
     * to null once the frame is drawn, so they hold values only while a frame is being painted.
     */
    public Point[] TempDataPoints;
    public Point[] VoltagePoints;
    public Point[] TriaxialPoints;
    public Point[] OutputPowerPoints;
    public Point[] InputgasPoints;
    /**
     * The application object must be a GlobalVariable or this initializer throws
     * ClassCastException when the view is built; it is the store the drawing thread and the touch
     * handler share for window arrays, history lists, drag offset, zoom mode and slope text.
     */
    GlobalVariable globalVariable = (GlobalVariable) getContext().getApplicationContext();
    private Canvas mCanvas; //画布

    private static final String TAG = "DrawLineChart";
    private int x = 0;
    private int y = 0;
    /**
     * Samples per screen: getPoints divides the plot width by it to get the x step, and onTouch
     * uses it as the window length. These three fields keep their defaults only until run first
     * reads SurfaceViewModel; a mode other than 0 to 3 leaves the last values in place.
     */
    private int DataInterval = 30; //每屏幕显示多少数据
    /**
     * Stride of the time axis: a sample with absolute index i gets a time label and a slope text
     * when (i + 1) is a multiple of this value.
     */
    private int TimeInterval = 10;//用来计算时间的
    /**
     * Minutes added per TimeInterval samples; a label reads ((i + 1) / TimeInterval) * TimeMin
     * with the integer division done first.
     */
    private float TimeMin = 2.5f;//用来计算时间的，也就是每一个时间间隔是多少分钟，方便后面传递到全局变量中，在曲线下方显示

    private SurfaceHolder mSurfaceHolder;
    private Paint mPaint; //画笔
    /**
     * Volatile because the surface callbacks change it while run polls it on the drawing thread;
     * clearing it ends the loop after the current pass.
     */
    private volatile boolean mIsDrawing; //是否绘制
    private Path mPath;

    /**
     * 控件默认控件
     */
    private int mViewHeight;
    /**
     * Filled in onMeasure from the measured size; both stay zero until the first measure pass.
     */
    private float mViewWidth;
    /**
     * Plot area size: the view size minus the four margins below, recomputed in
     * initNeedDrawWidthAndHeight.
     */
    private float mNeedDrawWidth; //需要绘制的宽度
    private float mNeedDrawHeight; //需要绘制的高度
    private float mCircleWidth = 2; //小圆点的宽度
    private float radius = 5; //小圆半径

    /**
     * 可以自定义的控件属性
     */
    private float mBrokenLineLeft = dip2px(30); //折线view左部距离view左边的距离，默认30dp  用于决定矩形的大小
    private float mBrokenLineTop = dip2px(10); //折线view顶部距离view顶部的距离，默认10dp  用于决定矩形的大小
    private float mBrokenLineBottom = dip2px(20); //折线view底部距离view底部的距离，默认20dp  用于决定矩形的大小
    private float mBrokenLinerRight = dip2px(10); //折线view右部距离view右边的距离，默认10dp 用于决定矩形的大小

    private float value[] = {-5.55f, -6.899f, -4.55f, -0.045f, 21.511f, 22.221f, 22.33f, 21.448f, 21.955f, 23.6612f, 22.000f, 22.18883f, 21.47995f,

            -5.55f, -6.899f, -4.55f, -0.045f, 21.511f, 22.221f, 22.33f, 21.448f, 21.955f, 23.6612f, 22.000f, 22.18883f, 21.47995f,
            -5.55f, -6.899f, -4.55f, -0.045f, 21.511f, 22.221f, 22.33f, 21.448f, 21.955f, 23.6612f, 22.000f, 22.18883f, 21.47995f,
            -5.55f, -6.899f, -4.55f, -0.045f, 21.511f, 22.221f, 22.33f, 21.448f, 21.955f, 23.6612f, 22.000f, 22.18883f, 21.47995f,
            -5.55f, -6.899f, -4.55f, -0.045f, 21.511f, 22.221f, 22.33f, 21.448f, 21.955f, 23.6612f, 22.000f, 22.18883f, 21.47995f,
            -5.55f, -6.899f, -4.55f, -0.045f, 21.511f, 22.221f, 22.33f, 21.448f, 21.955f, 23.6612f, 22.000f, 22.18883f, 21.47995f}; //折线中点的值

    /**
     * Together with minValue this sets the vertical scale; onMeasure turns them into
     * calculateValue, so changes through the setters take effect only at the next measure pass.
     */
    private float maxVlaue = 100; // Y轴最大值 用于绘制折线中点的位置
    private float minValue = 0; // Y轴最小值 用于绘制折线中点的位置
    /**
     * Range of the Y axis; drawSomething passes it to getPoints as the maxValue argument, so
     * minValue lands on the X axis and minValue + calculateValue on the top margin.
     */
    private float calculateValue; //最大值 - 最小值的结果 用于绘制折线中点的位置
    /**
     * Count of horizontal value lines including the X axis; it must be above 1 because onMeasure
     * and DrawBorderLineAndText divide by numberLine - 1.
     */
    private float numberLine = 5; //一共需要画多少根Y坐标轴的横线
    /**
     * Value step between neighbouring lines: with the defaults 100 / (5 - 1) = 25, so the Y labels
     * read 100.0, 75.0, 50.0, 25.0 and 0.0 from the top.
     */
    private float averageValue; //每根线之间平均多少值

    /**
     * 自定义控制颜色  尺寸的属性
     */
    private int mBorderLineColor = Color.BLACK; //边界线颜色
    private int mBorderWidth = 2;  //边界线宽度
    private int mBorderTextColor = Color.GRAY; //边界Y轴的字体颜色
    private float mBorderTextSize = 20;//边界Y轴的字体大小
    /**
     * Size for the total slope text and the per-interval slope texts; unlike the other text sizes
     * it has no setter.
     */
    private float mBorderTextSize_2 = 30;//斜率文字的字体大小

    private int mBorderTransverseLineColor = Color.GRAY; //边界横线的颜色
    private float mBorderTransverseLineWidth = 2; //边界横线的宽度

    private int mBrokenLineColor = Color.BLUE; //折线颜色
    private int mBrokenLineTextColor = Color.BLUE; //折线字体颜色
    private float mBrokenLineWidth = 2; //折线宽度
    private float mBrokenLineTextSize = 15;//折线中点旁边的字体大小

    private int mCircleColor = Color.BLUE; //小圆点颜色

    /**
     * 画笔声明区域
     */
    private Paint mBorderLinePaint; //绘制边界线Paint
    private Paint mHorizontalLinePaint; //绘制横线Paint
    private Paint mTextPaint_X; //绘制X坐标Paint
    private Paint mTextPaint_Y; //绘制Y坐标Paint
    private Paint mTextPaint_Slope; //绘制斜率文字Paint
    private Paint mRedPaint; //绘制斜率竖线Paint

    /**
     * One paint per series in the order drawn: TempData, Voltage, Triaxial, OutputPower and
     * Inputgas; only the first follows mBrokenLineColor, the other four get fixed colours in
     * initPaint.
     */
    private Paint mBrokenLinePaint_1; //绘制折线Paint
    private Paint mBrokenLinePaint_2; //绘制折线Paint
    private Paint mBrokenLinePaint_3; //绘制折线Paint
    private Paint mBrokenLinePaint_4; //绘制折线Paint
    private Paint mBrokenLinePaint_5; //绘制折线Paint

    private Paint mBrokenLineTextPaint; //折线旁边字体的Paint

    private Paint mCirclePaint; //绘制小圆的Paint


    /**
     * 各种getter setter 方法
     */
    public void setRadius(float radius) {
        this.radius = dip2px(radius);
    }

    public void setCircleWidth(float circleWidth) {
        this.mCircleWidth = dip2px(circleWidth);
    }

    /**
     * Argument order is left, top, right, bottom; the plot area is derived from these margins only
     * in onMeasure.
     */
    public void setBrokenLineLTRB(float brokenLineLeft, float brokenLineTop, float brokenLinerRight, float brokenLineBottom) {
        this.mBrokenLineLeft = dip2px(brokenLineLeft);
        this.mBrokenLineTop = dip2px(brokenLineTop);
        this.mBrokenLinerRight = dip2px(brokenLinerRight);
        this.mBrokenLineBottom = dip2px(brokenLineBottom);
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public float getCircleWidth() {
        return mCircleWidth;
    }

    public float getRadius() {
        return radius;
    }

    public float getBrokenLineLeft() {
        return mBrokenLineLeft;
    }

    public float getBrokenLineTop() {
        return mBrokenLineTop;
    }

    public float getBrokenLineBottom() {
        return mBrokenLineBottom;
    }

    public float getBrokenLinerRight() {
        return mBrokenLinerRight;
    }

    public float getNeedDrawWidth() {
        return mNeedDrawWidth;
    }

    public float getNeedDrawHeight() {
        return mNeedDrawHeight;
    }

    public void setValue(float[] value) {
        this.value = value;
    }

    public void setMaxVlaue(float maxVlaue) {
        this.maxVlaue = maxVlaue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setNumberLine(float numberLine) {
        this.numberLine = numberLine;
    }

    public void setBorderLineColor(int borderLineColor) {
        this.mBorderLineColor = borderLineColor;
    }

    public void setBorderTextColor(int borderTextColor) {
        this.mBorderTextColor = borderTextColor;
    }

    public void setBorderTextSize(float borderTextSize) {
        this.mBorderTextSize = dip2px(borderTextSize);
    }

    public void setBorderTransverseLineColor(int borderTransverseLineColor) {
        this.mBorderTransverseLineColor = borderTransverseLineColor;
    }

    public void setBrokenLineColor(int brokenLineColor) {
        this.mBrokenLineColor = brokenLineColor;
    }

    public void setBrokenLineTextColor(int brokenLineTextColor) {
        this.mBrokenLineTextColor = brokenLineTextColor;
    }

    public void setBrokenLineTextSize(float brokenLineTextSize) {
        this.mBrokenLineTextSize = dip2px(brokenLineTextSize);
    }

    public void setCircleColor(int circleColor) {
        this.mCircleColor = circleColor;
    }

    public void setBorderWidth(float borderWidth) {
        this.mBorderWidth = dip2px(borderWidth);
    }

    public void setBorderTransverseLineWidth(float borderTransverseLineWidth) {
        this.mBorderTransverseLineWidth = dip2px(borderTransverseLineWidth);
    }

    public void setBrokenLineWidth(float brokenLineWidth) {
        this.mBrokenLineWidth = dip2px(brokenLineWidth);
    }

    public Paint getBorderLinePaint() {
        return mBorderLinePaint;
    }

    public Paint getTextPaint_Y() {
        return mTextPaint_Y;
    }

    public Paint getTextPaint_X() {
        return mTextPaint_X;
    }

    public Paint getBrokenLinePaint_1() {
        return mBrokenLinePaint_1;
    }

    public Paint getBrokenLinePaint_2() {
        return mBrokenLinePaint_2;
    }

    public Paint getBrokenLinePaint_3() {
        return mBrokenLinePaint_3;
    }

    public Paint getBrokenLinePaint_4() {
        return mBrokenLinePaint_4;
    }

    public Paint getBrokenLinePaint_5() {
        return mBrokenLinePaint_5;
    }

    public Paint getBrokenLineTextPaint() {
        return mBrokenLineTextPaint;
    }

    public Paint getCirclePaint() {
        return mCirclePaint;
    }

    public Paint getHorizontalLinePaint() {
        return mHorizontalLinePaint;
    }


    /**
     * Rounds to the nearest pixel for positive input: at density 2.75, 30 dp gives 30 * 2.75 + 0.5
     * = 83.0, cast to 83; negative input rounds towards zero instead because the cast truncates.
     */
    private int dip2px(float dipValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Runs on every measure pass and is the only place where the plot size, the Y range and the
     * per-line value step are derived, so margin and range setters take effect at the next
     * measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = getMeasuredHeight();
        mViewWidth = getMeasuredWidth();

        calculateValue = maxVlaue - minValue; //计算出 最大值 - 最小值的结果用于计算 用于绘制折线中点的位置

        initNeedDrawWidthAndHeight(); //初始化需要的绘制宽度和高度

        averageValue = calculateValue / (numberLine - 1); //每根线之间平均多少值

    }

    /**
     * Example: a 1080-pixel-wide view at density 3 has margins of 90 and 30 pixels, leaving 1080 -
     * 90 - 30 = 960 pixels of plot width.
     */
    private void initNeedDrawWidthAndHeight() {
        mNeedDrawWidth = mViewWidth - mBrokenLineLeft - mBrokenLinerRight;
        mNeedDrawHeight = mViewHeight - mBrokenLineTop - mBrokenLineBottom;
    }


    /**
     * 默认三个参数的构造方法
     *
     * @param context
     * @param attributeSet
     * @param def
     */
    public SurfaceViewTemplate(Context context, AttributeSet attributeSet, int def) {
        // initView registers the SurfaceHolder callback so that surfaceCreated can start the
        // drawing thread, and setOnTouchListener routes drags to onTouch.
        super(context, attributeSet, def);
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPath = new Path();
        mPath.moveTo(0, 100);
        initView();
        setOnTouchListener(this);
        initPaint();
    }

    /**
     * Chains through the two- and three-argument constructors, so initPaint runs three times for
     * this entry point; each later run reuses the paints already created and only reapplies their
     * settings.
     */
    public SurfaceViewTemplate(Context context) {
        this(context, null);
        initPaint();
    }

    /**
     * initPaint runs here a second time, after the three-argument constructor has already run it.
     */
    public SurfaceViewTemplate(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        initPaint();
    }

    /**
     * Creates each paint only when its field is still null and then sets size, alignment and
     * colour from the current fields, so repeated calls keep the same Paint objects that the
     * getters return.
     */
    private void initPaint() {
        /**
         * 绘制左边的 Y坐标的Paint配置
         */
        if (mTextPaint_Y == null) {
            mTextPaint_Y = new Paint();
            initPaint(mTextPaint_Y);
        }
        mTextPaint_Y.setTextSize(mBorderTextSize);
        // Right alignment puts the end of each Y label 2 dp left of the Y axis, where
        // DrawBorderLineAndText anchors it.
        mTextPaint_Y.setTextAlign(Paint.Align.RIGHT);
        mTextPaint_Y.setColor(Color.GRAY);



        /**
         * 绘制X坐标的Paint配置
         */
        if (mTextPaint_X == null) {
            mTextPaint_X = new Paint();
            initPaint(mTextPaint_X);
        }
        mTextPaint_X.setTextSize(mBorderTextSize);
        // Centre alignment puts each time label directly under the sample it belongs to.
        mTextPaint_X.setTextAlign(Paint.Align.CENTER);
        mTextPaint_X.setColor(Color.GRAY);


        /**
         * 绘制斜率的paint配置
         */
        if (mTextPaint_Slope == null) {
            mTextPaint_Slope = new Paint();
            initPaint(mTextPaint_Slope);
        }
        mTextPaint_Slope.setTextSize(mBorderTextSize_2);
        mTextPaint_Slope.setTextAlign(Paint.Align.CENTER);
        mTextPaint_Slope.setColor(Color.GRAY);


        /**
         * 绘制斜率红色竖线的paint配置
         */

        if (mRedPaint == null) {
            mRedPaint = new Paint();
            initPaint(mRedPaint);
        }
        // drawSomething strokes the vertical line under each slope text with this paint; its
        // stroke width stays at the Paint default.
        mRedPaint.setTextSize(mBorderTextSize);
        mRedPaint.setTextAlign(Paint.Align.CENTER);
        mRedPaint.setColor(Color.RED);


        /**
         * 绘制边界线的Paint配置
         */
        if (mBorderLinePaint == null) {
            mBorderLinePaint = new Paint();
            initPaint(mBorderLinePaint);
        }
        mBorderLinePaint.setTextSize(mBorderTextSize);
        mBorderLinePaint.setStrokeWidth(mBorderWidth);
        mBorderLinePaint.setColor(mBorderLineColor); //黑色

        /**
         * 绘制折线的Paint配置
         */
        if (mBrokenLinePaint_1 == null) {
            mBrokenLinePaint_1 = new Paint();
            initPaint(mBrokenLinePaint_1);
        }
        mBrokenLinePaint_1.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_1.setColor(mBrokenLineColor);

        if (mBrokenLinePaint_2 == null) {
            mBrokenLinePaint_2 = new Paint();
            initPaint(mBrokenLinePaint_2);
        }
        mBrokenLinePaint_2.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_2.setColor(Color.GREEN);

        if (mBrokenLinePaint_3 == null) {
            mBrokenLinePaint_3 = new Paint();
            initPaint(mBrokenLinePaint_3);
        }
        mBrokenLinePaint_3.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_3.setColor(Color.rgb(218, 112, 214));

        if (mBrokenLinePaint_4 == null) {
            mBrokenLinePaint_4 = new Paint();
            initPaint(mBrokenLinePaint_4);
        }
        mBrokenLinePaint_4.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_4.setColor(Color.rgb(128, 42, 42));

        if (mBrokenLinePaint_5 == null) {
            mBrokenLinePaint_5 = new Paint();
            initPaint(mBrokenLinePaint_5);
        }
        mBrokenLinePaint_5.setStrokeWidth(mBrokenLineWidth);
        mBrokenLinePaint_5.setColor(Color.rgb(255, 140, 0));
        /**
         * 绘制折线上圆的Paint配置
         */
        if (mCirclePaint == null) {
            mCirclePaint = new Paint();
            initPaint(mCirclePaint);
        }
        mCirclePaint.setStrokeWidth(mCircleWidth);
        mCirclePaint.setColor(mCircleColor);

        /**
         * 绘制小圆点旁边字体的Paint配置
         */
        if (mBrokenLineTextPaint == null) {
            mBrokenLineTextPaint = new Paint();
            initPaint(mBrokenLineTextPaint);
        }
        mBrokenLineTextPaint.setTextAlign(Paint.Align.CENTER);
        mBrokenLineTextPaint.setColor(mBrokenLineTextColor);
        mBrokenLineTextPaint.setTextSize(mBrokenLineTextSize);


        /**
         * 绘制边界横线的Paint配置
         */
        if (mHorizontalLinePaint == null) {
            mHorizontalLinePaint = new Paint();
            initPaint(mHorizontalLinePaint);
        }
        mHorizontalLinePaint.setStrokeWidth(mBorderTransverseLineWidth);
        mHorizontalLinePaint.setColor(mBorderTransverseLineColor);

    }

    /**
     * 初始化画笔属性
     *
     * @param paint
     */
    private void initPaint(Paint paint) {
        // Every paint is a stroke paint, so paths are not filled and text is drawn as outlines.
        paint.setAntiAlias(true); //抗锯齿
        paint.setStyle(Paint.Style.STROKE); //设置画笔风格 为空心
    }

    /**
     * 用于绘制边界线和文字
     *
     * @param canvas
     */
    private void DrawBorderLineAndText(Canvas canvas) {
        /**
         * 绘制Y轴
         */
        canvas.drawLine(mBrokenLineLeft, mBrokenLineTop - dip2px(5), mBrokenLineLeft, mViewHeight - mBrokenLineBottom, mBorderLinePaint);

        /**
         * 绘制X轴
         */
        canvas.drawLine(mBrokenLineLeft, mViewHeight - mBrokenLineBottom, mViewWidth, mViewHeight - mBrokenLineBottom, mBorderLinePaint);


        // Line i sits averageHeight * i below the top margin and carries the value averageValue *
        // (numberLine - 1 - i) + minValue, so the top line shows the maximum and the last one, on
        // the X axis, shows minValue.
        float averageHeight = mNeedDrawHeight / (numberLine - 1); //均分出每一根线之间的间隔高度
        for (int i = 0; i < numberLine; i++) {
            float height = averageHeight * i;  //当前线的高度
            float currentValue = averageValue * (numberLine - 1 - i) + minValue; //获取当前线的对应值

            if (i != numberLine - 1) { //因为越靠近底部高度越大，所以当i == numberLine - 1的时候说明在X轴绘制的位置不需要在这里再画一条线了
                canvas.drawLine(mBrokenLineLeft, height + mBrokenLineTop, mViewWidth, height + mBrokenLineTop, mHorizontalLinePaint);
            }

            /**
             * 绘制Y坐标左侧文字
             */
            canvas.drawText((floatKeepTwoDecimalPlaces(currentValue)) + "", mBrokenLineLeft - dip2px(2), mBrokenLineTop + height, mTextPaint_Y);

        }
        // The total slope text is centred horizontally with its baseline 1 dp above the bottom
        // edge, inside the bottom margin; its value is the TotalSlop text that onTouch writes.
        canvas.drawText("Total Slope:" + globalVariable.TotalSlop, (float) (mViewWidth / 2.0), (float) (mViewHeight - dip2px(1)), mTextPaint_Slope);
    }

    /**
     * Formats with pattern 0.0, giving exactly one decimal digit and at least one integer digit:
     * 23.6612 becomes 23.7.
     */
    private String floatKeepTwoDecimalPlaces(float f) {

        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        String resultString = decimalFormat.format(f);

        return resultString;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set before the thread starts; run would otherwise see false and return at
        // once.
        mIsDrawing = true;
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop in run; the thread still finishes its current pass, which may be inside
        // drawSomething.
        mIsDrawing = false;
    }

    @Override
    public void run() {
        // Each pass re-reads SurfaceViewModel, so a zoom change applies from the next frame.
        while (mIsDrawing) {
            //更新缩放比例
            if (globalVariable.SurfaceViewModel == 0) {
                DataInterval = 30; //每屏幕显示多少数据
                TimeInterval = 9;//用来计算时间的
                TimeMin = 1.5f;//用来计算时间的，也就是每一个时间间隔是多少分钟
            } else if (globalVariable.SurfaceViewModel == 1) {
                DataInterval = 60; //每屏幕显示多少数据
                TimeInterval = 18;//用来计算时间的
                TimeMin = 3.0f;//用来计算时间的，也就是每一个时间间隔是多少分钟
            } else if (globalVariable.SurfaceViewModel == 2) {
                DataInterval = 90; //每屏幕显示多少数据
                TimeInterval = 27;//用来计算时间的
                TimeMin = 4.5f;//用来计算时间的，也就是每一个时间间隔是多少分钟
            } else if (globalVariable.SurfaceViewModel == 3) {
                DataInterval = 180; //每屏幕显示多少数据
                TimeInterval = 57;//用来计算时间的
                TimeMin = 9.5f;//用来计算时间的，也就是每一个时间间隔是多少分钟
            }

            // 在拖动画出图的时候不绘图
            if (!globalVariable.canDrag) {
                drawSomething();
            }
        }
    }

    /**
     * 初始化所有需要用到的点
     *
     * @param xx
     * @param drawHeight
     * @param drawWidth
     * @param maxValue
     * @param minValue
     * @param brokenLineLeft
     * @param brokenLineTop
     * @return 每个值在this view中对应的绘制点
     */

    public Point[] getPoints(Integer[] xx, float drawHeight, float drawWidth, float maxValue, float minValue, float brokenLineLeft, float brokenLineTop) {
        // Horizontal step per sample: with a 960-pixel plot and DataInterval 30 each sample sits
        // 32 pixels right of the previous one, starting at brokenLineLeft; a longer array runs
        // past the right edge.
        float brokenLineWidth = (drawWidth / DataInterval);
        Point[] points = new Point[xx.length];
        for (int i = 0; i < xx.length; i++) {
            //value里面存的是 折线中点的值 但是折线中点的值最大肯定不能超过 maxValue 所以我们需要用到 value[i]/maxValue 才能计算出比例 在比
            //上drawHeight可以计算出当前值应该在this view的什么位置
            float currentHeight = (float) ((xx[i] - minValue) / ((double) maxValue / drawHeight)); //当前点应该在this view什么高度
            // maxValue here is the Y range, so currentHeight = (v - minValue) * drawHeight /
            // maxValue. With range 100, minValue 0, drawHeight 400 and top 20, a value of 25 gives
            // currentHeight 100 and y = 420 - 100 = 320; values outside the range land above or
            // below the plot. A null element throws NullPointerException on unboxing, which
            // drawSomething catches.
            int y = (int) ((drawHeight + brokenLineTop) - currentHeight); //Y点
            int x = (int) (((float) i) * brokenLineWidth + brokenLineLeft); //x点
            Point p = new Point(x, y);
            points[i] = p;
        }
        return points;
    }


    /**
     * Same mapping as getPoints for Double input; drawSomething uses it for the TempData and
     * Inputgas arrays.
     */
    public Point[] getTempPoints(Double[] xx, float drawHeight, float drawWidth, float maxValue, float minValue, float brokenLineLeft, float brokenLineTop) {
        float brokenLineWidth = (drawWidth / DataInterval);
        Point[] points = new Point[xx.length];
        for (int i = 0; i < xx.length; i++) {
            //value里面存的是 折线中点的值 但是折线中点的值最大肯定不能超过 maxValue 所以我们需要用到 value[i]/maxValue 才能计算出比例 在比
            //上drawHeight可以计算出当前值应该在this view的什么位置
            float currentHeight = (float) ((xx[i] - minValue) / ((double) maxValue / drawHeight)); //当前点应该在this view什么高度
            int y = (int) ((drawHeight + brokenLineTop) - currentHeight); //Y点
            int x = (int) (((float) i) * brokenLineWidth + brokenLineLeft); //x点
            Point p = new Point(x, y);
            points[i] = p;
        }
        return points;
    }

    /**
     * Paints one complete frame and is called both from the drawing thread and from onTouch. Any
     * exception, such as a null canvas from lockCanvas or a missing shared array, abandons the
     * rest of the frame, and the finally block posts the canvas only when one was obtained.
     */
    private void drawSomething() {
        try {
            mCanvas = mSurfaceHolder.lockCanvas(); //先锁定当前surfaceView的画布
            mCanvas.drawColor(Color.WHITE); //设置背景色
            // Every series is mapped with the same range and minValue, so all five share one Y
            // scale and the Y labels apply to each.
            TempDataPoints = getTempPoints(globalVariable.TempData_ToArray, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue, mBrokenLineLeft, mBrokenLineTop);
            VoltagePoints = getPoints(globalVariable.Voltage_ToArray, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue, mBrokenLineLeft, mBrokenLineTop);
            TriaxialPoints = getPoints(globalVariable.Triaxial_ToArray, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue, mBrokenLineLeft, mBrokenLineTop);
            OutputPowerPoints = getPoints(globalVariable.OutputPower_ToArray, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue, mBrokenLineLeft, mBrokenLineTop);
            InputgasPoints = getTempPoints(globalVariable.Inputgas_ToArray, mNeedDrawHeight, mNeedDrawWidth, calculateValue, minValue, mBrokenLineLeft, mBrokenLineTop);

            DrawBorderLineAndText(mCanvas);//画出曲线图的边框和文字
            Point TempstartPoint, TempEndPoint; //每次绘制过程中涉及到的起始点坐标对象
            int wt; //每次绘制过程中点的宽度
            Point ps, pe;
            int index;
            Path TempPath = new Path();
            // Each segment from point index to index + 1 is a cubic curve whose two control points
            // sit at the x midpoint, one at the start's height and one at the end's. From (100,
            // 300) to (120, 200): wt = 110, controls (110, 300) and (110, 200), so the curve
            // leaves and enters each sample horizontally.
            for (index = 0; index < TempDataPoints.length; index++) {
                TempstartPoint = TempDataPoints[index];
                if (index < TempDataPoints.length - 1 && TempDataPoints.length >= 2) {
                    if (TempDataPoints[index + 1] != null) {
                        TempEndPoint = TempDataPoints[index + 1];
                        wt = (TempstartPoint.x + TempEndPoint.x) / 2;
                        ps = new Point();
                        ps.y = TempstartPoint.y;
                        ps.x = wt;
                        pe = new Point();
                        pe.y = TempEndPoint.y;
                        pe.x = wt;

                        // The path moves to the first point once; later segments continue from the
                        // previous end.
                        if (index == 0) {
                            TempPath.moveTo(TempstartPoint.x, TempstartPoint.y);
                        }
                        TempPath.cubicTo(ps.x, ps.y, pe.x, pe.y, TempEndPoint.x, TempEndPoint.y);//绘制贝塞尔曲线
                        // Time and slope texts are looked up with the segment's start index but
                        // placed at its end point; an entry of "0" means no label. Both arrays
                        // need at least TempDataPoints.length - 1 entries, or the lookup throws
                        // and the frame is abandoned.
                        if (globalVariable.TimeData_ToArray[index].equals("0")) {

                        } else {
                            mCanvas.drawText(globalVariable.TimeData_ToArray[index] + "min", TempEndPoint.x, (mViewHeight - mBrokenLineBottom) + dip2px(6), mTextPaint_X);
                        }

                        /**
                         * 画出斜率的文字
                         */
                        if (globalVariable.Slope_ToArray[index].equals("0")) {

                        } else {
                            // A flat interval is stored as "0.0", not the "0" placeholder, so it
                            // still gets its text and the red line, which runs from the X axis up
                            // to the sample.
                            mCanvas.drawText(globalVariable.Slope_ToArray[index], TempEndPoint.x, TempEndPoint.y - dip2px(10), mTextPaint_Slope);
                            mCanvas.drawLine(TempEndPoint.x, mViewHeight - mBrokenLineBottom, TempEndPoint.x, TempEndPoint.y, mRedPaint);
                        }
                    }
                }
            }
            // Each path is stroked once after all its segments are added, so a series costs one
            // draw call.
            mCanvas.drawPath(TempPath, getBrokenLinePaint_1());

            Point VoltagestartPoint, VoltageEndPoint; //每次绘制过程中涉及到的起始点坐标对象
            int wt2; //每次绘制过程中点的宽度
            Point ps2, pe2;
            int index2;
            Path VoltagePath = new Path();
            // Same curve building as for TempData, without time or slope labels.
            for (index2 = 0; index2 < VoltagePoints.length; index2++) {
                VoltagestartPoint = VoltagePoints[index2];
                if (index2 < VoltagePoints.length - 1 && VoltagePoints.length >= 2) {
                    if (VoltagePoints[index2 + 1] != null) {
                        VoltageEndPoint = VoltagePoints[index2 + 1];

                        wt2 = (VoltagestartPoint.x + VoltageEndPoint.x) / 2;
                        ps2 = new Point();
                        ps2.y = VoltagestartPoint.y;
                        ps2.x = wt2;
                        pe2 = new Point();
                        pe2.y = VoltageEndPoint.y;
                        pe2.x = wt2;


                        if (index2 == 0) {
                            VoltagePath.moveTo(VoltagestartPoint.x, VoltagestartPoint.y);
                        }
                        VoltagePath.cubicTo(ps2.x, ps2.y, pe2.x, pe2.y, VoltageEndPoint.x, VoltageEndPoint.y);//绘制贝塞尔曲线
                    }
                }
            }
            mCanvas.drawPath(VoltagePath, getBrokenLinePaint_2());

            Point TriaxialstartPoint, TriaxialEndPoint; //每次绘制过程中涉及到的起始点坐标对象
            int wt3; //每次绘制过程中点的宽度
            Point ps3, pe3;
            int index3;
            Path TriaxialPath = new Path();
            for (index3 = 0; index3 < TriaxialPoints.length; index3++) {
                TriaxialstartPoint = TriaxialPoints[index3];
                if (index3 < TriaxialPoints.length - 1 && TriaxialPoints.length >= 2) {
                    if (TriaxialPoints[index3 + 1] != null) {
                        TriaxialEndPoint = TriaxialPoints[index3 + 1];

                        wt3 = (TriaxialstartPoint.x + TriaxialEndPoint.x) / 2;
                        ps3 = new Point();
                        ps3.y = TriaxialstartPoint.y;
                        ps3.x = wt3;
                        pe3 = new Point();
                        pe3.y = TriaxialEndPoint.y;
                        pe3.x = wt3;


                        if (index3 == 0) {
                            TriaxialPath.moveTo(TriaxialstartPoint.x, TriaxialstartPoint.y);
                        }
                        TriaxialPath.cubicTo(ps3.x, ps3.y, pe3.x, pe3.y, TriaxialEndPoint.x, TriaxialEndPoint.y);//绘制贝塞尔曲线
                    }
                }
            }
            mCanvas.drawPath(TriaxialPath, getBrokenLinePaint_3());

            Point OutputPowerstartPoint, OutputPowerEndPoint; //每次绘制过程中涉及到的起始点坐标对象
            int wt4; //每次绘制过程中点的宽度
            Point ps4, pe4;
            int index4;
            Path OutputPowerPath = new Path();
            for (index4 = 0; index4 < OutputPowerPoints.length; index4++) {
                OutputPowerstartPoint = OutputPowerPoints[index4];
                if (index4 < OutputPowerPoints.length - 1 && OutputPowerPoints.length >= 2) {
                    if (OutputPowerPoints[index4 + 1] != null) {
                        OutputPowerEndPoint = OutputPowerPoints[index4 + 1];

                        wt4 = (OutputPowerstartPoint.x + OutputPowerEndPoint.x) / 2;
                        ps4 = new Point();
                        ps4.y = OutputPowerstartPoint.y;
                        ps4.x = wt4;
                        pe4 = new Point();
                        pe4.y = OutputPowerEndPoint.y;
                        pe4.x = wt4;


                        if (index4 == 0) {
                            OutputPowerPath.moveTo(OutputPowerstartPoint.x, OutputPowerstartPoint.y);
                        }
                        OutputPowerPath.cubicTo(ps4.x, ps4.y, pe4.x, pe4.y, OutputPowerEndPoint.x, OutputPowerEndPoint.y);//绘制贝塞尔曲线
                    }
                }
            }
            mCanvas.drawPath(OutputPowerPath, getBrokenLinePaint_4());

            Point InputgasstartPoint, InputgasEndPoint; //每次绘制过程中涉及到的起始点坐标对象
            int wt5; //每次绘制过程中点的宽度
            Point ps5, pe5;
            int index5;
            Path InputgasPath = new Path();
            for (index5 = 0; index5 < InputgasPoints.length; index5++) {
                InputgasstartPoint = InputgasPoints[index5];
                if (index5 < InputgasPoints.length - 1 && InputgasPoints.length >= 2) {
                    if (InputgasPoints[index5 + 1] != null) {
                        InputgasEndPoint = InputgasPoints[index5 + 1];

                        wt5 = (InputgasstartPoint.x + InputgasEndPoint.x) / 2;
                        ps5 = new Point();
                        ps5.y = InputgasstartPoint.y;
                        ps5.x = wt5;
                        pe5 = new Point();
                        pe5.y = InputgasEndPoint.y;
                        pe5.x = wt5;


                        if (index5 == 0) {
                            InputgasPath.moveTo(InputgasstartPoint.x, InputgasstartPoint.y);
                        }
                        InputgasPath.cubicTo(ps5.x, ps5.y, pe5.x, pe5.y, InputgasEndPoint.x, InputgasEndPoint.y);//绘制贝塞尔曲线
                    }
                }
            }
            mCanvas.drawPath(InputgasPath, getBrokenLinePaint_5());
            TempDataPoints = null;
            VoltagePoints = null;
            TriaxialPoints = null;
            OutputPowerPoints = null;
            InputgasPoints = null;

        } catch (Exception e) {
            // Failure prints only an empty line to stderr; the frame is skipped and the next pass
            // of run tries again.
            System.err.println();
        } finally {
            if (mCanvas != null) {
                // Unlocking posts the drawn frame to the screen.
                mSurfaceHolder.unlockCanvasAndPost(mCanvas); //释放画布
            }
        }
    }

    private void initView() {
        // Registering the callback here is what lets surfaceCreated and surfaceDestroyed start and
        // stop the drawing thread; setKeepScreenOn keeps the display awake while the view is
        // shown.
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setFocusable(true);
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Drag state for onTouch: DoneX is the touch-down x, and MoveX is the current drag length in
     * hundredths of the view width, carried to ACTION_UP where it is added to MoveIndexRecode.
     */
    private float DoneX = 0;
    float MoveX = 0;
    float Multiple = 0;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch-down X is the reference for the whole drag; MoveX is measured from it,
                // not from the previous move event, so a tap without a move adds nothing.
                DoneX = event.getX();
                MoveX = 0;
                // Pauses drawing in run for the length of the drag.
                this.globalVariable.canDrag = true;

                break;
            case MotionEvent.ACTION_MOVE:


                // One hundredth of the view width; MoveX counts drag distance in these units and
                // is used directly as a number of samples, so on a 1000-pixel view a 150-pixel
                // drag moves the window by 15 samples.
                final float AveragemViewWidth = (float) (mViewWidth / 100.0);


                // Dragging right of the touch-down point shows older samples, dragging left shows
                // newer ones; a move back to exactly DoneX changes nothing.
                if (DoneX < event.getX()) {
                    // Scrolling only acts once the history holds more than one screen of samples;
                    // otherwise the move is ignored.
                    if (this.globalVariable.TempData.size() > DataInterval) {

                        MoveX = ((float) (event.getX() - DoneX)) / AveragemViewWidth;
                        // The window ends MoveIndexRecode + MoveX samples before the newest one
                        // and is DataInterval long. Example: 100 samples, MoveIndexRecode 0, MoveX
                        // 15 and DataInterval 30 give StratIndex 55 and EndIndex 85; the float
                        // result is truncated by the int cast.
                        int StratIndex = (int) (this.globalVariable.TempData.size() - this.globalVariable.MoveIndexRecode - MoveX - (DataInterval));
                        int EndIndex = (int) (this.globalVariable.TempData.size() - this.globalVariable.MoveIndexRecode - MoveX);

                        // Near the oldest data the start is held at 0 and the end at DataInterval:
                        // with 100 samples, MoveIndexRecode 60 and MoveX 30 the raw range -20 to
                        // 10 becomes 0 to 30.
                        if (StratIndex < 0) {
                            StratIndex = 0;
                        }

                        if (EndIndex < DataInterval) {
                            EndIndex = DataInterval;
                        }
                        int Index = 0;
                        Double[] TempData2 = new Double[EndIndex - StratIndex];
                        Integer[] Voltage2 = new Integer[EndIndex - StratIndex];
                        Integer[] Triaxial = new Integer[EndIndex - StratIndex];
                        Integer[] OutputPower2 = new Integer[EndIndex - StratIndex];
                        Double[] Inputgas2 = new Double[EndIndex - StratIndex];
                        String[] TimeDate = new String[EndIndex - StratIndex];
                        String[] Slope = new String[EndIndex - StratIndex];

                        // Copies the window from the five history lists into fresh arrays; every
                        // list needs at least EndIndex entries or get throws
                        // IndexOutOfBoundsException out of onTouch.
                        for (int i = StratIndex; i < EndIndex; i++) {
                            TempData2[Index] = this.globalVariable.TempData.get(i);
                            Voltage2[Index] = this.globalVariable.VoltageData.get(i);
                            Triaxial[Index] = this.globalVariable.TriaxialData.get(i);
                            OutputPower2[Index] = this.globalVariable.OutputPowerData.get(i);
                            Inputgas2[Index] = this.globalVariable.InputgasData.get(i);
                            TimeDate[Index] = "0";
                            // "0" marks samples with no time label or slope text; drawSomething
                            // skips them.
                            Slope[Index] = "0";


                            // The test uses the absolute index i, so labels stay on the same
                            // samples as the window scrolls; with TimeInterval 9 they fall on i =
                            // 8, 17, 26 and so on.
                            if ((i + 1) % TimeInterval == 0) {


                                // i = 17, TimeInterval 9 and TimeMin 1.5 give 18 / 9 = 2, times
                                // 1.5, so the text is 3.0; drawSomething appends "min".
                                TimeDate[Index] = ((i + 1) / (TimeInterval)) * TimeMin + "";


                                // Slope over the TimeInterval samples ending at i: the TempData
                                // change from index i + 1 - TimeInterval to i, divided by the time
                                // span.
                                Double SlopeStartIndex_Y = this.globalVariable.TempData.get(i + 1 - TimeInterval);
                                Double SlopeEndIndex_Y = this.globalVariable.TempData.get(i);

                                // Since i + 1 is a multiple of TimeInterval both divisions are
                                // exact and Range_X equals TimeMin; a rise from 20.0 to 23.0 with
                                // TimeMin 1.5 gives 2.0.
                                float SlopeStartIndex_X = (float) ((i + 1 - (TimeInterval)) / (TimeInterval)) * TimeMin;
                                float SlopeEndIndex_X = (float) ((i + 1) / (TimeInterval)) * TimeMin;

                                float Range_X = SlopeEndIndex_X - SlopeStartIndex_X;
                                DecimalFormat df = new DecimalFormat("##0.0");
                                Double Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;

                                if (Range_Y != 0 && Range_X != 0)
                                    Slope[Index] = df.format(Range_Y / Range_X) + "";
                                else
                                    Slope[Index] = "0.0";

                            }

                            Index = Index + 1;
                        }

                        /**
                         * 计算整体的斜率
                         */


                        Double SlopeStartIndex_Y = this.globalVariable.TempData.get(StratIndex);
                        // Total slope across the window: the TempData change from its first to its
                        // last sample over the index span, each index divided by 6 with integer
                        // division. For 55 to 85 that span is 14 - 9 = 5, so a rise from 20 to 25
                        // gives 1.0.
                        Double SlopeEndIndex_Y = this.globalVariable.TempData.get(EndIndex - 1);



                        float SlopeStartIndex_X = StratIndex / 6;
                        float SlopeEndIndex_X = EndIndex / 6;

                        float Range_X = SlopeEndIndex_X - SlopeStartIndex_X;
                        DecimalFormat df = new DecimalFormat("##0.0");
                        Double Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;

                        // A zero span in either direction gives 0.0 instead of a division.
                        if (Range_Y != 0 && Range_X != 0)
                            this.globalVariable.TotalSlop = df.format(Range_Y / Range_X);
                        else
                            this.globalVariable.TotalSlop = "0.0";


                        // The new window becomes the input of the next frame; drawSomething then
                        // repaints right away on the touch thread, since the drawing loop is
                        // paused.
                        this.globalVariable.TempData_ToArray = TempData2;
                        this.globalVariable.Voltage_ToArray = Voltage2;
                        this.globalVariable.Triaxial_ToArray = Triaxial;
                        this.globalVariable.OutputPower_ToArray = OutputPower2;
                        this.globalVariable.Inputgas_ToArray = Inputgas2;
                        this.globalVariable.TimeData_ToArray = TimeDate;
                        this.globalVariable.Slope_ToArray = Slope;
                        drawSomething();

                    }

                } else if (DoneX > event.getX()) {

                    // Mirror of the right-drag branch with MoveX negative: the end is capped at
                    // the history size and the start kept DataInterval before the end. With 100
                    // samples, MoveIndexRecode 20 and MoveX -30 the raw 80 to 110 becomes 70 to
                    // 100.
                    if (this.globalVariable.TempData.size() > DataInterval) {
                        MoveX = ((float) (event.getX() - DoneX)) / AveragemViewWidth;
                        int StratIndex = (int) (this.globalVariable.TempData.size() - this.globalVariable.MoveIndexRecode - MoveX - (DataInterval));
                        int EndIndex = (int) (this.globalVariable.TempData.size() - this.globalVariable.MoveIndexRecode - MoveX);



                        if (EndIndex > this.globalVariable.TempData.size())
                            EndIndex = this.globalVariable.TempData.size();

                        if (StratIndex > (EndIndex - DataInterval))
                            StratIndex = EndIndex - DataInterval;

                        int Index = 0;

                        Double[] TempData2 = new Double[EndIndex - StratIndex];
                        Integer[] Voltage2 = new Integer[EndIndex - StratIndex];
                        Integer[] Triaxial = new Integer[EndIndex - StratIndex];
                        Integer[] OutputPower2 = new Integer[EndIndex - StratIndex];
                        Double[] Inputgas2 = new Double[EndIndex - StratIndex];
                        String[] TimeDate = new String[EndIndex - StratIndex];
                        String[] Slope = new String[EndIndex - StratIndex];


                        for (int i = StratIndex; i < EndIndex; i++) {
                            TempData2[Index] = this.globalVariable.TempData.get(i);
                            Voltage2[Index] = this.globalVariable.VoltageData.get(i);
                            Triaxial[Index] = this.globalVariable.TriaxialData.get(i);
                            OutputPower2[Index] = this.globalVariable.OutputPowerData.get(i);
                            Inputgas2[Index] = this.globalVariable.InputgasData.get(i);
                            TimeDate[Index] = "0";
                            Slope[Index] = "0";



                            if ((i + 1) % TimeInterval == 0) {

                                //每TimeInterval个数据放一个时间
                                TimeDate[Index] = ((i + 1) / (TimeInterval)) * TimeMin + "";

                                Double SlopeStartIndex_Y = this.globalVariable.TempData.get(i + 1 - TimeInterval);
                                Double SlopeEndIndex_Y = this.globalVariable.TempData.get(i);

                                float SlopeStartIndex_X = (float) ((i + 1 - (TimeInterval)) / (TimeInterval)) * TimeMin;
                                float SlopeEndIndex_X = (float) ((i + 1) / (TimeInterval)) * TimeMin;

                                float Range_X = SlopeEndIndex_X - SlopeStartIndex_X;
                                DecimalFormat df = new DecimalFormat("##0.0");
                                Double Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;
                                if (Range_Y != 0 && Range_X != 0)
                                    Slope[Index] = df.format(Range_Y / Range_X) + "";
                                else
                                    Slope[Index] = "0.0";

                            }

                            Index = Index + 1;
                        }



                        // The total slope is only recomputed for windows longer than one sample;
                        // otherwise TotalSlop keeps its last text.
                        if ((EndIndex - StratIndex) > 1) {
                            /**
                             * 计算整体的斜率
                             */
                            Double SlopeStartIndex_Y = this.globalVariable.TempData.get(StratIndex);
                            Double SlopeEndIndex_Y = this.globalVariable.TempData.get(EndIndex - 1);

                            float SlopeStartIndex_X = (float) (StratIndex / 6);
                            float SlopeEndIndex_X = (float) (EndIndex / 6);
                            float Range_X = SlopeEndIndex_X - SlopeStartIndex_X;
                            DecimalFormat df = new DecimalFormat("##0.0");
                            Double Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;
                            if (Range_Y != 0 && Range_X != 0)
                                this.globalVariable.TotalSlop = df.format(Range_Y / Range_X);
                            else
                                this.globalVariable.TotalSlop = "0.0";

                        }

                        this.globalVariable.TempData_ToArray = TempData2;
                        this.globalVariable.Voltage_ToArray = Voltage2;
                        this.globalVariable.Triaxial_ToArray = Triaxial;
                        this.globalVariable.OutputPower_ToArray = OutputPower2;
                        this.globalVariable.Inputgas_ToArray = Inputgas2;
                        this.globalVariable.TimeData_ToArray = TimeDate;
                        this.globalVariable.Slope_ToArray = Slope;
                        drawSomething();
                    }

                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                System.out.println("ACTION_UP");
                // Lets the drawing loop in run paint again.
                this.globalVariable.canDrag = false;
                if (this.globalVariable.TempData.size() > DataInterval) {
                    // Adds the truncated drag length to the stored offset and clamps it to 0
                    // through size - DataInterval, so the next drag starts where this one left the
                    // window: offset 0 plus a 15.7-unit right drag stores 15, and a later -20 drag
                    // gives -5, stored as 0.
                    this.globalVariable.MoveIndexRecode = (int) (this.globalVariable.MoveIndexRecode + MoveX);
                    if (this.globalVariable.MoveIndexRecode < 0)
                        this.globalVariable.MoveIndexRecode = 0;

                    if (this.globalVariable.MoveIndexRecode > this.globalVariable.TempData.size() - DataInterval) {
                        this.globalVariable.MoveIndexRecode = this.globalVariable.TempData.size() - DataInterval;
                    }
                }
                break;
            default:
                break;

        }
        // Returning true consumes every event, so the view keeps receiving the move and up events
        // of the gesture.
        return true;
    }
}
