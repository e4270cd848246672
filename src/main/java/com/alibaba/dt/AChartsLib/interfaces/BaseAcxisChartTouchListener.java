/*
 * Turns raw touch events on an axis chart into pinch zoom, drag and tap or select callbacks.
 * onTouch records a baseline on each finger down (saveTouchStart), then on each move either scales
 * through performZoom and limitScale or shifts through performDrag and limitTrans. Both paths
 * write the clamped result into mMatrix and pass it to the chart with setScaleAndTransMatrix. The
 * int mTouchMode is the shared state: drag is chosen only once the scale saved at touch start
 * exceeds 1 on some axis, and other single-finger moves become selection. Double tap and long
 * press arrive through the gesture detector that is fed at the top of onTouch.
 */
package com.alibaba.dt.AChartsLib.interfaces;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.dt.AChartsLib.charts.AxisChart.BaseAxisChart;
import com.alibaba.dt.AChartsLib.charts.Chart;
import com.alibaba.dt.AChartsLib.utils.ACPointF;
import com.alibaba.dt.AChartsLib.utils.DpToPixelUtil;
import com.alibaba.dt.AChartsLib.utils.ViewportHandler;

/**
 * 手势触摸事件，完成图表x\y轴缩放，拖动，点击等事件
 */
public class BaseAcxisChartTouchListener extends ChartTouchListener<Chart<? >>{
    public static final String TAG = "BaseTouchListener";
    /**
     * 缩放和移动的内存操作
     */
    // 设相原点为（0，0），移动后的位置
    private Matrix mMatrix = new Matrix();
    // 移动前的位置
    private Matrix mSaveMatrix = new Matrix();
    // timestamp
    private long currentMS;
    // 触摸起点
    private ACPointF mTouchStartPointF = new ACPointF(0, 0);
    // 移动前点的坐标
    private ACPointF mSaveMovePointF = new ACPointF(0, 0);

    /**
     * Pivot for scaling: the midpoint of the first two pointers, taken when the second finger
     * lands.
     */
    private ACPointF mTouchPointCenter = new ACPointF(0, 0);
    //两次按下的距离（横纵坐标）
    private float mSavedXDist = 1f, mSavedYDist = 1f, mSavedDist = 1f;
    // 当前状态的缩放比的save状态
    private ACPointF mSaveScale = new ACPointF(1f, 1f);
    //移动距离
    private ACPointF mDistance = new ACPointF(0f, 0f);
    //缩放比
    private ACPointF mCurrentScale = new ACPointF(1f, 1f);

    //缩放和移动的限制
    private float mMinScaleY = 1f, mMaxScaleY = 100f, mMinScaleX = 1f, mMaxScaleX = 100f, mScaleX = 1f, mScaleY = 1f, mTransX = 0f, mTransY = 0f,mTransOffsetX=0f,mTransOffsetY = 0f;

    /**
     * Minimum finger spacing, 3.5 dp converted to pixels; at or below it a move is not applied as
     * zoom.
     */
    private float mMinScalePointerDistance = DpToPixelUtil.dpToPx(3.5f);

    /**
     * Takes a BaseAxisChart, which is what lets the methods below cast mChart to BaseAxisChart to
     * reach its graphic buffer.
     */
    public BaseAcxisChartTouchListener(BaseAxisChart chart){
        super(chart);
    }

    // 触摸模式取值: 0 无, 1 拖动, 4 多指缩放, 7 单击, 11 选中
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //对于手势滑动的拦截
        mGestureDetector.onTouchEvent(event);
        // Checked on every event, so a change to isInterceptParentTouch takes effect on the next
        // touch event.
        if(mChart.getChartConfig().isInterceptParentTouch){
            mChart.requestDisallowInterceptTouchEvent(true);
        }else{
            mChart.requestDisallowInterceptTouchEvent(false);
        }

        // Masking strips the pointer index so ACTION_POINTER_DOWN matches for any finger. Actions
        // not listed here, such as ACTION_POINTER_UP, leave mTouchMode unchanged, so the dispatch
        // after the switch acts on the previous mode.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                //保存当前触摸点对应的缩放比和和位移值
                saveTouchStart(event);
                // Mode is cleared per gesture so a zoom or click from the previous touch does not
                // carry over.
                mTouchMode = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if(event.getPointerCount() >= 2){
                    // Re-snapshot so a zoom starts from the scale and translation in effect when
                    // the second finger lands.
                    saveTouchStart(event);
                    //获取x轴上的坐标,计算两个落点横坐标之间的距离
                    mSavedXDist = getXDist(event);
                    //获取y轴上的坐标,计算两个落点纵坐标之间的距离
                    mSavedYDist = getYDist(event);
                    //两个手指间的直线距离
                    mSavedDist = spacing(event);
                    // Spacing must exceed 10 px to enter zoom, which also keeps the divisor in
                    // performZoom well away from zero.
                    if (mSavedDist > 10f) {
                        //符合条件的多指操作
                        mTouchMode = 4;
                    }
                    //获取中心坐标
                    midPoint(mTouchPointCenter, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //手指移动距离
                float dX = (event.getX() -mTouchStartPointF.x);
                float dY = (event.getY() -mTouchStartPointF.y);
                //判断当前缩放比是否大于1或者不是多指操作,判断是否已经拉大(防止未拉大的情况下,触发拖动事件)
                if (mTouchMode != 4 && (mSaveScale.x > 1 || mSaveScale.y > 1)) {
                    // At scale 1 there is nothing to pan, so moves go on to selection instead of
                    // drag.
                    mTouchMode = 1;
                }
                if(mTouchMode == 4){
                    //多指操作，可缩放时，才执行动作
                    if((mChart.getChartConfig().isGestureOnXAxisDirection || mChart.getChartConfig().isGestureOnYAxisDirection)){
                        // Zoom and clamp run on each move; with one finger left, performZoom skips
                        // its update but limitScale still reapplies the last computed scale.
                        performZoom(event);
                        limitScale();
                    }
                }else if(mTouchMode == 1){
                    //已经拉大
                    //坐标的移动可以
                    if((mChart.getChartConfig().isGestureOnXAxisDirection || mChart.getChartConfig().isGestureOnYAxisDirection)){
                        // dX and dY are measured from the touch start, not the previous move, so
                        // limitTrans adds them to the translation saved at that start.
                        performDrag(event,dX,dY);
                        limitTrans();
                    }
                }else {
                    // Neither zooming nor zoomed in: the move is treated as a selection, handled
                    // after the switch on each move.
                    mTouchMode = 11;
                }
                break;

            case MotionEvent.ACTION_UP:
                float dX_up =  (event.getX() -mTouchStartPointF.x);
                float dY_up =  (event.getY() -mTouchStartPointF.y);

                // Counted as a click unless the touch lasted 300 ms or more and moved at least 10
                // px on some axis. E.g. 150 ms with a 40 px swipe gives 7; 400 ms with dX 20 gives
                // 0; 400 ms with dX 5 and dY 5 gives 7. The time runs from the last
                // saveTouchStart, which a second finger also resets.
                if (System.currentTimeMillis() - currentMS >= 300 && !(Math.abs(dX_up) < 10 && Math.abs(dY_up) < 10)) {
                    mTouchMode = 0;
                } else {
                    //是单击事件,此时等于选中的事件
                    mTouchMode = 7;
                }
                // Only zeroes the start point; the saved scale and matrix stay until the next
                // finger down.
                resetTouchStart(event);
                break;
        }
        //交给策略类处理点的选中与时间回调
        if(((mTouchMode == 11) || mTouchMode == 7) && mChart.getChartStrategy() != null){
            mChart.getChartStrategy().handleTouchEvent(null,event);
        }
        // A click returns early, so the select callback below is skipped.
        if(mChart.getItemClickedListener() != null && mTouchMode == 7){
            mChart.getItemClickedListener().onItemClicked(mChart.getSelectedIndex(), null, null, null);
            return true;
        }
        // In mode 11 this fires on every move event, not once per gesture.
        if(mChart.getSelectedListener() != null && mTouchMode == 11){
            mChart.getSelectedListener().onItemSelected(mChart.getSelectedIndex(), null, null, null);
        }
        // Always consumes the event so the chart keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if(mChart.getItemClickedListener() != null){
            mChart.getItemClickedListener().onDoubleClick(mChart.getSelectedIndex(), null, null, null);
        }
        return super.onDoubleTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Unlike onDoubleTap, no superclass method is called here.
        if(mChart.getItemClickedListener() != null){
            mChart.getItemClickedListener().onLongPress(mChart.getSelectedIndex(), null, null, null);
        }
    }

    /**
     * 保存移动前参数
     */
    private void saveTouchStart(MotionEvent event) {
        // Scale and translation fields are snapshotted only for axis charts; the matrix, start
        // point and time are saved for any chart.
        if(mChart instanceof BaseAxisChart){
            mSaveScale.x = mScaleX;
            mSaveScale.y = mScaleY;
            mSaveMovePointF.x = mTransX;
            mSaveMovePointF.y = mTransY;
        }
        // mSaveMatrix is the base that limitTrans reads the starting translation from.
        mSaveMatrix.set(mMatrix);
        mTouchStartPointF.x = event.getX();
        mTouchStartPointF.y = event.getY();
        currentMS = System.currentTimeMillis();
    }

    private void resetTouchStart(MotionEvent event) {
        mTouchStartPointF.x = 0f;
        mTouchStartPointF.y = 0f;
    }

    //定位图标滑动
    private void performDrag(MotionEvent event, float dX, float dY) {
        // Only records the offset; limitTrans applies and clamps it.
        mLastGesture = ChartTouchListener.ChartGesture.DRAG;
        // 设置图像的平移距离
        if(mChart instanceof BaseAxisChart){
            // If X gestures are off only vertical movement counts, else if Y gestures are off only
            // horizontal; with both on, both count.
            if(!mChart.getChartConfig().isGestureOnXAxisDirection) {
                mDistance.x = 0f;mDistance.y = dY;
            }else if(!mChart.getChartConfig().isGestureOnYAxisDirection) {
                mDistance.x = dX;mDistance.y = 0f;
            }else {
                mDistance.x = dX;mDistance.y = dY;
            }
        }
    }

    //定位圈放大缩小
    private void performZoom(MotionEvent event) {
        // 多点触摸
        if (event.getPointerCount() >= 2) {
            // 获取两个触摸点的距离
            float distance = spacing(event);
            // 两点距离不超过最小缩放距离时，不进行缩放操作
            if (distance > mMinScalePointerDistance) {
                //监听两个点的距离取值有效时候才处理当前的放大缩小操作
                // 进行缩放比例的计算
                float cScaleX = distance / mSavedDist;// 横坐标缩放
                // Both axes get the same factor from the straight-line spacing, relative to the
                // spacing saved at pointer down. E.g. saved scale 2, saved spacing 100 px, current
                // 150 px: 2 × 1.5 = 3. The result is clamped later in limitScale.
                float cScaleY = distance / mSavedDist;// 纵坐标缩放
                cScaleX = mSaveScale.x * cScaleX;
                cScaleY = mSaveScale.y * cScaleY;
                mCurrentScale.x =cScaleX;
                mCurrentScale.y =cScaleY;
                ((BaseAxisChart)mChart).getmChartGraphicBuffer().setIsNeedUpdate(true);
            }
        }
    }

    /**
     * 计算两点之间的中心点
     */
    private static void midPoint(ACPointF point, MotionEvent event) {
        // Uses pointers 0 and 1, so the event must carry at least two pointers; spacing below has
        // the same need.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.x = x / 2;
        point.y = y / 2;
    }

    /**
     * 两点的距离
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * 两点横坐标的距离
     */
    private static float getXDist(MotionEvent event) {
        return Math.abs(event.getX(0) - event.getX(1));
    }

    /**
     * 两点纵坐标的距离
     */
    private static float getYDist(MotionEvent event) {
        return Math.abs(event.getY(0) - event.getY(1));
    }

    /**
     * 缩放的异常值的安全范围处理
     */
    private void limitScale(){
        // Reset discards any translation left by limitTrans, so the matrix holds only the scale
        // about the pinch centre.
        mMatrix.reset();
        // Each axis is clamped to [1, 100]: 150 becomes 100 and 0.5 becomes 1, so zoom never goes
        // below the unscaled view.
        float nowcScaleX = mCurrentScale.x;
        float nowcScaleY = mCurrentScale.y;
        //进行范围验证
        // x 缩放最终计算
        this.mScaleX = Math.min(Math.max(mMinScaleX, nowcScaleX), mMaxScaleX);
        // y 缩放最终计算
        this.mScaleY = Math.min(Math.max(mMinScaleY, nowcScaleY), mMaxScaleY);
        // 判断是否限制哪个方向缩放
        if(!mChart.getChartConfig().isGestureOnXAxisDirection){
            // A locked axis is forced back to scale 1 and its pivot coordinate set to 0; the same
            // X-first order as performDrag decides which axis is locked.
            mScaleX = 1f;
            mMatrix.postScale(1f, mScaleY, 0f, mTouchPointCenter.y);
        }else if(!mChart.getChartConfig().isGestureOnYAxisDirection){
            mScaleY = 1f;
            mMatrix.postScale(mScaleX, 1f, mTouchPointCenter.x, 0f);
        }else {
            mMatrix.postScale(mScaleX, mScaleY, mTouchPointCenter.x, mTouchPointCenter.y);
        }
        // The chart receives the matrix and both scales, and the buffer is flagged for update
        // before invalidating.
        mChart.setScaleAndTransMatrix(mMatrix);
        mChart.setCurrentScaleY(mScaleY);
        mChart.setCurrentScaleX(mScaleX);
        ((BaseAxisChart)mChart).getmChartGraphicBuffer().setIsNeedUpdate(true);
        mChart.postInvalidate();
    }

    public void limitTrans(){
        //开始边界
        ViewportHandler vpHandler = mChart.getViewportHandler();
        //最终平移结果
        //先把矩阵分解出来
        float[] savedValues = new float[9];
        mSaveMatrix.getValues(savedValues);
        // Drag range is the content size minus the viewport blocks on both sides.
        float dragWidth = (mChart.getContentWidth()-vpHandler.getBlockStartRight()-vpHandler.getBlockStartLeft());
        float dragHeight = (mChart.getContentHeight()-vpHandler.getBlockStartBottom()-vpHandler.getBlockStartTop());
        // max 判断是否达到左边最大值，min 判断是否达到最右边最大值
        float transX = savedValues[Matrix.MTRANS_X] + mDistance.x;
        // Starts from the translation saved at touch start plus the whole drag delta, then is kept
        // within [-size × (scale − 1) − offset, offset]. The offsets stay 0 in this class, so with
        // dragWidth 800 and scaleX 2 the range is [-800, 0] and -900 becomes -800.
        float transY = savedValues[Matrix.MTRANS_Y] + mDistance.y;
        //x
        mTransX = Math.min(Math.max(transX,-dragWidth*(mScaleX-1)-mTransOffsetX),mTransOffsetX);
        //y
        mTransY = Math.min(Math.max(transY,-dragHeight*(mScaleY-1)-mTransOffsetY),mTransOffsetY);
        //分解矩阵
        float[] values = new float[9];
        // Only the translation entries are overwritten, keeping the scale set by limitScale.
        mMatrix.getValues(values);
        //写入平移值
        values[Matrix.MTRANS_X] = mTransX;
        values[Matrix.MTRANS_Y] = mTransY;
        mMatrix.setValues(values);

        mChart.setScaleAndTransMatrix(mMatrix);
        ((BaseAxisChart)mChart).getmChartGraphicBuffer().setIsNeedUpdate(true);
        mChart.postInvalidate();
    }

}
