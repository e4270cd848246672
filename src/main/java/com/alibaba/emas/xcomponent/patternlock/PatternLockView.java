/*
 * Draws a 3×3 grid of dot bitmaps and lets the user drag a finger across them to enter a pattern,
 * reported as a string of dot digits. onMeasure places the nine LocusItems in a centred square.
 * onTouchEvent hit-tests each event against item bounds, appends newly reached items to
 * selectedItems (inserting a skipped middle dot), then requests a redraw. onDraw paints each dot
 * by its state and joins the selected centres with a line, extended to the finger while pendingEnd
 * is set. On finger up the digits go to the OnCompleteListener, or the selection clears itself
 * after clearDelay; markError, clearPassword and enableTouch let callers drive the result.
 */
package com.alibaba.emas.xcomponent.patternlock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;

final class PatternLockView extends View {

    /**
     * Milliseconds before the selection is cleared after a gesture ends with no listener set.
     */
    private static long clearDelay = 800L;

    /**
     * 图案本身的图片
     */
    private Bitmap errorBitmap;
    /**
     * Drawn for unselected dots, and for every dot when showLocusLine is false.
     */
    private Bitmap normalBitmap;
    /**
     * Its width also fixes the dot radius in init.
     */
    private Bitmap selectedBitmap;

    /**
     * 绘制图案（点）所需的画笔
     */
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 绘制滑动路径（连线）所需的路径
     */
    private Path linePath = new Path();

    /**
     * 绘制滑动路径（连线）所需的画笔
     */
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 定义所有的“点”对象，同时也是保存所有“点”的列表
     */
    private LocusItem[] items = new LocusItem[9];

    /**
     * 用于判断走过的位置
     */
    private ArrayList<LocusItem> selectedItems = new ArrayList<>();

    /**
     * 路径（连线）的颜色渐变器
     */
    private Shader lineShader;
    /**
     * Used for the line whenever the last selected item is in STATE_ERROR, as after markError.
     */
    private Shader errorLineShader;

    /**
     * 路径（连线）最后一个位置的坐标
     */
    private PointF crossPoint = new PointF();

    /**
     * 是否需要在下一次touch事件绘制线段终点
     */
    private boolean pendingEnd = false;

    /**
     * 标记当前状态
     */
    private boolean touching = false;
    /**
     * False by default; then onDraw shows only plain dots, hiding selection and line even though
     * touches are still tracked and reported.
     */
    private boolean showLocusLine = false;

    /**
     * 标记是否可以执行touch
     */
    private boolean touchEnabled = true;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化图案的“点”和路径（连线）
     */
    private void init() {
        // Digit and grid index are both i, so dot i sits at row i/3, column i%3 and adds digit i
        // to the password; positions stay (0,0) until layoutItems runs.
        for (int i = items.length - 1; i >= 0; i--)
            items[i] = new LocusItem(i, i, 0f, 0f);

        // 设置图案的点
        for (LocusItem item : items) {
            item.setState(ItemState.STATE_NORMAL);
        }

        // 绘制图案（点）所需的Bitmap
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pattern_round_original);
        selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pattern_round_selected);
        errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pattern_round_selected_error);

        // 绘制路径（连线）所需的“颜色渐变器”
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getContext();
            setLocusLineColor(context.getColor(R.color.locus_fingerprint_line), context.getColor(R.color.locus_fingerprint_error_line));
        } else {
            Resources resources = getResources();
            setLocusLineColor(resources.getColor(R.color.locus_fingerprint_line), resources.getColor(R.color.locus_fingerprint_error_line));

        }

        // Radius is half the selected bitmap's width; bounds are squares of side 2*radius into
        // which each bitmap is scaled, e.g. a 60px bitmap gives radius 30.
        float radius = selectedBitmap.getWidth() / 2.f;
        for (int i = items.length - 1; i >= 0; i--)
            items[i].setRadius(radius);

        linePaint.setStyle(Paint.Style.STROKE);
        // With radius 30 the line is 20px wide and its corners are rounded with radius 3.75.
        linePaint.setStrokeWidth(radius * 2 / 3.f);
        linePaint.setPathEffect(new CornerPathEffect(radius / 8.f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Items are placed from the raw spec sizes, before super.onMeasure records the measured
        // dimensions.
        layoutItems(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 根据View的实际宽高重新布局“点”的顺序和位置
     *
     * @param width  实际宽
     * @param height 实际高
     */
    private void layoutItems(int width, int height) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int width2 = width - x - getPaddingRight();
        int height2 = height - y - getPaddingBottom();

        // The grid uses the largest square inside the padding, centred along the longer side; for
        // 600×900 with no padding, length is 600 and y shifts down by 150.
        int length = Math.min(width2, height2);
        x += (width2 - length) / 2;
        y += (height2 - length) / 2;

        // Six units per side put centres at 1, 3 and 5 units; with length 600, unit is 100 and
        // item 4 (row 1, column 1) lands at (300, 450) in that example.
        float unit = 1f * length / 6f;
        for (int i = items.length - 1; i >= 0; i--) {
            int rowIndex = i / 3, columnIndex = i % 3;
            items[i].setPosition(x + unit * (1 + 2 * columnIndex), y + unit * (1 + 2 * rowIndex));
        }
    }

    /**
     * 绘制图案和路径（连线）
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!showLocusLine) {
            for (LocusItem item : items)
                canvas.drawBitmap(normalBitmap, null, item.bounds, bitmapPaint);
            return;
        }
        // 绘制九个图案的“点”
        for (LocusItem item : items) {
            if (item.state == ItemState.STATE_CHECK)
                canvas.drawBitmap(selectedBitmap, null, item.bounds, bitmapPaint);
            else if (item.state == ItemState.STATE_ERROR)
                canvas.drawBitmap(errorBitmap, null, item.bounds, bitmapPaint);
            else
                canvas.drawBitmap(normalBitmap, null, item.bounds, bitmapPaint);
        }

        // 绘制路径（连线）
        Log.d("ttw", "onDraw:" + selectedItems.size());
        // The line follows selection order; after the loop item is the last selected dot, and its
        // state alone picks the line colour.
        if (selectedItems.size() > 0) {
            LocusItem item = selectedItems.get(0);
            Log.d("ttw", "onDraw: path");
            linePath.moveTo(item.position.x, item.position.y);

            for (int i = 1; i < selectedItems.size(); i++) {
                item = selectedItems.get(i);
                linePath.lineTo(item.position.x, item.position.y);
            }

            // A loose segment from the last dot to the finger, set when the finger is between dots
            // or back over an earlier dot.
            if (pendingEnd)
                linePath.lineTo(crossPoint.x, crossPoint.y);

            drawLocus(canvas, linePath, item.state, linePaint);

            // linePath is rebuilt on every frame, so it must be emptied or segments would pile up.
            linePath.reset();
        }
    }

    /**
     * 设置路径颜色
     */
    public void setLocusLineColor(int normal, int error) {
        // Both colour stops are the same colour, so each shader paints the line in one colour;
        // drawLocus swaps them onto linePaint.
        lineShader = new LinearGradient(0f, 1f, 0f, 1f, normal, normal, Shader.TileMode.CLAMP);
        errorLineShader = new LinearGradient(0f, 1f, 0f, 1f, error, error, Shader.TileMode.CLAMP);
    }

    /**
     * 绘制“滑动路径"
     */
    private void drawLocus(Canvas canvas, Path path, int state, Paint paint) {
        // Only STATE_ERROR picks the error colour; every other state uses the normal one.
        if (state == ItemState.STATE_ERROR) {
            paint.setShader(errorLineShader);
            canvas.drawPath(path, paint);
        } else {
            paint.setShader(lineShader);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 设置图案路径（连线）的透明度
     *
     * @param alpha 透明度，0～255
     * @return PatternLockView对象
     */
    public PatternLockView setPatternLineAlpha(int alpha) {
        // Affects only the line paint; dot bitmaps keep full opacity.
        linePaint.setAlpha(alpha);
        return this;
    }

    /**
     * 返回坐标点所在的点对象
     *
     * @param x 要获取的点的x坐标
     * @param y 要获取的点的y坐标
     * @return 返回一个点对象，若坐标在任何点的范围外则返回null
     */
    private LocusItem findItemAt(float x, float y) {
        // Returns the first item whose square bounds hold the point, or null when the point falls
        // between dots.
        for (LocusItem item : items) {
            if (item.bounds.contains(x, y))
                return item;
        }
        return null;
    }

    /**
     * 重置PatternLockView
     */
    private void resetLocus() {
        // Skipped while a gesture is in progress, so a delayed clear from clearPassword or
        // markError cannot wipe a pattern being drawn; it also re-enables touch.
        if (!touching) {
            for (LocusItem item : items) {
                item.setState(ItemState.STATE_NORMAL);
            }

            selectedItems.clear();
            touchEnabled = true;
        }
    }

    /**
     * 检查点对象的交叉状态
     *
     * @param item 要检查的点对象
     * @return 交叉状态：0 未经过，1 已经过，2 交叉
     */
    private int checkState(LocusItem item) {
        // 检测是否经过
        if (selectedItems.contains(item)) {
            // Returns 2 only with three or more dots selected and item not the latest; e.g. after
            // 0,1,2 touching 0 gives 2, touching 2 gives 1, and with two dots any revisit gives 1
            // and is ignored.
            int size = selectedItems.size();

            // 只有当经过点数量>2才开始检测
            if (size > 2 && selectedItems.get(size - 1).digit != item.digit)
                return 2;

            // 经过但是不符合条件则返回普通状态
            return 1;
        }

        // 返回未经过状态
        return 0;
    }


    /**
     * 检查并绘制特殊的地方，如：经过点数量>1 && 两坐标之间有未选中的点，
     * 那么将该点按选中的点进行处理
     */
    private void addPassByItem() {
        // Works only on the last two selected dots; e.g. 0 then 2 gives rowSub 0, colSub 2, so
        // colMin becomes 1 and dot 1 is the one passed over.
        int size = selectedItems.size();
        if (size > 1) {
            LocusItem lastItem = selectedItems.get(size - 2);
            LocusItem curItem = selectedItems.get(size - 1);

            int row1 = lastItem.gridIndex / 3;
            int col1 = lastItem.gridIndex % 3;
            int row2 = curItem.gridIndex / 3;
            int col2 = curItem.gridIndex % 3;

            int rowMin = Math.min(row1, row2);
            int colMin = Math.min(col1, col2);
            int rowSub = Math.abs(row1 - row2);
            int colSub = Math.abs(col1 - col2);

            // Two rows apart in one column, two columns apart in one row, or corner to corner: the
            // skipped dot sits at min+1 on each moved axis, so 2→6 and 0→8 both give dot 4.
            if (rowSub == 2 && colSub == 0) {
                rowMin++;
            } else if (rowSub == 0 && colSub == 2) {
                colMin++;
            } else if (rowSub == 2 && colSub == 2) {
                rowMin++;
                colMin++;
            } else {
                // -1 marks adjacent or knight-like moves, which pass over no dot.
                rowMin = -1;
                colMin = -1;
            }

            if (rowMin != -1 && colMin != -1) {
                LocusItem item = items[rowMin * 3 + colMin];
                if (!selectedItems.contains(item)) {
                    Log.e("PatternView", "checkAndAddPassbyItem");
                    item.setState(ItemState.STATE_CHECK);
                    // Inserted before the current dot so 0 then 2 becomes 0,1,2 and the password
                    // "012"; a middle dot already selected is not added again.
                    selectedItems.add(size - 1, items[rowMin * 3 + colMin]);
                }
            }
        }
    }

    /**
     * Concatenates digits in selection order, e.g. "012" for the top row left to right; empty when
     * nothing is selected.
     */
    private String getPassword() {
        if (selectedItems.isEmpty())
            return "";

        StringBuilder sb = new StringBuilder();
        for (LocusItem item : selectedItems)
            sb.append(item.digit);
        return sb.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves the events unconsumed, so a disabled view does not track the
        // gesture.
        if (!touchEnabled)
            return false;

        // 停用Pending End状态
        pendingEnd = false;

        // 点的位置
        float x = e.getX();
        float y = e.getY();

        // 采样点对象
        LocusItem item = null;

        // 是否抬手
        boolean isUp = false;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("PatternView", "MotionEvent.ACTION_DOWN");
                // 重置“点”和路径
                resetLocus();

                // 获取触碰点
                item = findItemAt(x, y);
                // Tracking starts only when the down lands on a dot; otherwise MOVE events are
                // ignored until the next down.
                if (item != null)
                    touching = true;

                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("PatternView", "MotionEvent.ACTION_MOVE");

                // 如果touching变量设为false，View将不处理
                if (touching) {
                    // 获取触碰点
                    item = findItemAt(x, y);

                    // 如果不在任何点的范围内则绘制线段终点
                    if (item == null) {
                        // Between dots the line is drawn on to the finger.
                        pendingEnd = true;
                        crossPoint.set(x, y);
                    }
                }
                break;
            // A dot under the finger on up is looked up but never added, because the selection
            // block below skips isUp.
            case MotionEvent.ACTION_UP:
                Log.e("PatternView", "MotionEvent.ACTION_UP");
                // 获取采样点
                item = findItemAt(x, y);

                // 标记结束
                touching = false;

                // 标记抬手
                isUp = true;

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends touching, so the next reset clears its selection.
                touching = false;
                break;
            // 其他事件，仅记录日志
            default:
                // Other actions leave touching and the selection unchanged.
                Log.e("PatternView", "MotionEvent." + e.getAction());

        }

        // 未抬手、正在触碰且位置有采样点对象时才执行
        if (!isUp && touching && item != null) {
            // 检查点对象的交叉状态
            int crossState = checkState(item);

            // 如果交叉并且是经过的点，启用PendingEnd
            if (crossState == 2) {
                Log.e("PatternView", "crossState == 2  " + selectedItems.size());
                // Revisiting an earlier dot adds nothing; the line just follows the finger.
                pendingEnd = true;
                crossPoint.set(x, y);
            } else if (crossState == 0) {

                // 将点设为选中状态
                item.setState(ItemState.STATE_CHECK);

                // 添加到已选择的列表中
                selectedItems.add(item);

                // 检测并添加标记是否穿过未选中的点
                addPassByItem();
                Log.e("PatternView", "crossState == 0  " + selectedItems.size());

            }
        }

        // 如果抬手，则调用回调函数
        if (isUp && !selectedItems.isEmpty()) {
            // With a listener the caller decides when to clear, through markError or
            // clearPassword; without one the view clears itself after clearDelay.
            if (completeListener != null) {
                Log.e("PatternView", "mCompleteListener.onComplete");
                completeListener.onComplete(getPassword());
            } else {
                Log.e("PatternView", "mCompleteListener == null  clearPassword");
                clearPassword(clearDelay);
            }
        }

        // Every handled event triggers a redraw, and returning true keeps this view receiving the
        // gesture.
        postInvalidate();
        return true;
    }


    /**
     * 返回PatternLockView对象，提供方法链式调用
     */
    public PatternLockView markError(long duration) {
        // Every selected dot, including the last one that colours the line, shows as an error
        // until the delayed reset.
        for (LocusItem item : selectedItems) {
            item.setState(ItemState.STATE_ERROR);
        }
        clearPassword(duration);
        return this;
    }

    /**
     * 返回PatternLockView对象，提供方法链式调用
     */
    public PatternLockView enableTouch(boolean enable) {
        touchEnabled = enable;
        return this;
    }

    /**
     * 返回PatternLockView对象，提供方法链式调用
     */
    public PatternLockView clearPassword(long duration) {
        // The reset runs on the view's message queue after duration ms; if a gesture is in
        // progress by then, resetLocus does nothing and this clear is lost.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetLocus();
                postInvalidate();
            }
        }, duration);
        return this;
    }

    private OnCompleteListener completeListener;

    /**
     * 返回PatternLockView对象，提供方法链式调用
     */
    public PatternLockView setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
        return this;
    }

    public PatternLockView showLocusLine(boolean show) {
        showLocusLine = show;
        return this;
    }

    /**
     * Groups the state ints and marks the int parameters and fields meant to hold them, such as
     * setState; CLASS retention keeps it out of runtime reflection.
     */
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @interface ItemState {
        /**
         * 正常状态
         */
        int STATE_NORMAL = 1;
        /**
         * 错误状态
         */
        int STATE_ERROR = 2;
        /**
         * 被选中状态
         */
        int STATE_CHECK = 3;
    }

    public interface OnCompleteListener {
        /**
         * 当PatternView（图案密码控件）完成绘制后调用
         *
         * @param password 图案密码
         */
        void onComplete(String password);
    }

    /**
     * One dot: fixed digit and grid index, plus a centre, radius and square bounds that the
     * setters keep in step for hit-testing and drawing.
     */
    static class LocusItem {

        final int digit;
        final int gridIndex;

        /**
         * 点的半径
         */
        private float radius;

        /**
         * 点的位置坐标
         */
        PointF position;

        /**
         * 点的区域
         */
        RectF bounds;

        /**
         * 点的状态
         */
        private int state;

        LocusItem(int digit, int gridIndex, float x, float y) {
            this.position = new PointF(x, y);
            // radius is still 0 here, so bounds start as a single point until setRadius runs.
            this.bounds = new RectF(x - radius, y - radius, x + radius, y + radius);
            this.digit = digit;
            this.gridIndex = gridIndex;
        }

        void setPosition(float x, float y) {
            position.set(x, y);
            // Bounds are recomputed from the current radius so hit-testing follows the move.
            bounds.set(x - radius, y - radius, x + radius, y + radius);
        }

        void setRadius(float radius) {
            this.radius = radius;
            bounds.set(position.x - radius, position.y - radius, position.x + radius, position.y + radius);
        }

        void setState(@ItemState int state) {
            this.state = state;
        }
    }

}
