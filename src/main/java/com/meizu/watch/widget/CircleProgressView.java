/*
 * Draws a circular step ring with two centered lines of text. Styled attributes are read once at
 * construction into several Paint objects, and the setters later recolor, fade or change those
 * paints. onSizeChanged records the view size, and drawRing uses it to size the circle. An
 * optional progress arc starts at startAngle, with a filled dot at its end, and is drawn only
 * after setIsDrawArg(true). The text is drawn only when both strings are non-empty.
 */
package com.meizu.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.watch.R;

//计步环，中心显示步数和目标步数
public class CircleProgressView extends View {
	/**
	 * Set only in onSizeChanged, so both are zero until the first layout pass.
	 */
	private int viewWidth;
	private int viewHeight;
	private Paint dotPaint;
	private Paint circlePaint;
	private Paint progressPaint;
	private Paint shadowPaint;
	private TextPaint titlePaint;
	private TextPaint subTitlePaint;
	/**
	 * Raw counts; the fraction progress / maxProgress is computed and clamped only at draw time.
	 */
	private int progress;
	private int maxProgress;
	private int circleColor;  //计步环圆的颜色
	private int progressColor; //进度的颜色
	private int titleColor; // 步数的字体颜色
	private int subTitleColor;// 目标步数字体的颜色
	private float titleSize; // 步数的字体大小
	private float subTitleSize; // 目标步数的字体大小
	private String titleText;//一开始的显示數目
	private String subTitleText; // 目标步数的字符串
	private boolean drawProgress;
	/**
	 * Degrees in Canvas convention (0 at three o'clock, clockwise), so the default -90 starts the
	 * arc at twelve o'clock.
	 */
	private int startAngle;

	public CircleProgressView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attr) {
		// 获得自定义的属性
		TypedArray a = context.obtainStyledAttributes(attr,
				R.styleable.CircleProgressView);
		// Indexes are positions within the CircleProgressView styleable array, so reordering that
		// declaration changes which value each line reads.
		circleColor = a.getColor(0, Color.BLACK);
		progressColor = a.getColor(1, Color.GREEN);
		titleColor = a.getColor(2, Color.WHITE);
		// A dimension of 0 means "unset" here and is replaced by a density-based default further
		// down.
		titleSize = a.getDimension(4, 0);
		subTitleColor = a.getColor(3, Color.WHITE);
		subTitleSize = a.getDimension(5, 0);
		startAngle = a.getInt(6, -90);
		// All reads from the TypedArray must happen before recycle.
		a.recycle();

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		// 圆环线宽
		float density = getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		// A stroke of density pixels is 1dp; the progress arc below uses 2dp.
		circlePaint.setStrokeWidth(density);

		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setStrokeWidth(density);
		shadowPaint.setColor(getResources().getColor(
				R.color.step_main_circle_shadow));

		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(2 * density);

		titlePaint = new TextPaint();
		titlePaint.setAntiAlias(true);
		//默认的titlePaint的字体大小是60  subTitlePaint的字体大小是12
		titleSize = (titleSize == 0f ? density * 60f : titleSize);
		titlePaint.setTextSize(titleSize);
		titlePaint.setColor(titleColor);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		subTitlePaint = new TextPaint();
		subTitlePaint.setAntiAlias(true);
		subTitleSize = subTitleSize == 0f ? density * 12f : subTitleSize;
		subTitlePaint.setTextSize(subTitleSize);
		subTitlePaint.setColor(subTitleColor);
		subTitlePaint.setTextAlign(Paint.Align.CENTER);

		dotPaint  = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setStrokeWidth(2 * density);

		dotPaint.setColor(progressColor);

		// setColor also replaces the paint's alpha with the color's own alpha.
		circlePaint.setColor(circleColor);
		// Replaces the shadow color set above, so the step_main_circle_shadow value does not last.
		shadowPaint.setColor(getResources().getColor(R.color.gray));
		progressPaint.setColor(progressColor);//进度条的颜色
	}
	/**
	 *  绘制进度环
	 *
	 */
	private void drawRing(Canvas canvas) {
		float strokeWidth = circlePaint.getStrokeWidth();
		//剪掉strip的距离
		float radius = (viewWidth > viewHeight ? viewHeight * 1.0f / 2
				- strokeWidth : viewWidth * 1.0f / 2 - strokeWidth);
        // 半径缩小到 90%
		radius*=0.9f;
		canvas.drawCircle(viewWidth * 1.0f / 2, viewHeight * 1.0f / 2, radius,
				circlePaint);
		if(drawProgress) {
			float sweepAngle = 0.0f;
			// Guards against division by zero; zero or negative progress leaves the sweep at 0, so
			// no arc or dot is drawn.
			if (progress > 0 && maxProgress >= 1) {
				sweepAngle = 1.0f * progress / maxProgress;
				if (sweepAngle > 1.0f) {
					sweepAngle = 1.0f;
				}
			}
			float left = viewWidth * 1 /2f - radius;
			float top = viewHeight * 1/2f - radius;
			float right = left + 2f * radius;
			float bottom = top + 2f * radius;
			// Rounds up to a whole degree, so any positive progress (for example 1 of 10000 =
			// 0.036°) draws at least 1°, and so does the dot; a fraction over 1 was already capped
			// at 360°.
			sweepAngle = (float) Math.ceil(360.0f * sweepAngle);
			canvas.drawArc(new RectF(left, top, right, bottom), startAngle, sweepAngle,
					false, progressPaint);
			//绘制小球
			if(sweepAngle  > 0.0f) {
				// Places the dot at the arc's end angle, converted to radians; with startAngle -90
				// and a sweep of 90 the angle is 0, giving (cx + r, cy). The dot radius is 10% of
				// the ring radius.
				float x = (float) (viewWidth * 1.0f / 2 + radius * Math.cos((startAngle + sweepAngle) * Math.PI / 180));
				float y = (float) (viewHeight * 1.0f / 2 + radius * Math.sin((startAngle + sweepAngle) * Math.PI / 180));
				canvas.drawCircle(x, y, 0.1f * radius, dotPaint);
			}
		}
	}
	/**
	 * 绘制文字
	 */
	private void drawTexts(Canvas canvas) {
		// The title baseline sits at the center, so the title rises above it; the subtitle
		// baseline is titleSize/2 below the center.
		canvas.drawText(titleText,  viewWidth/2, viewHeight/2, titlePaint);
		canvas.drawText(subTitleText,viewWidth/2,viewHeight/2+
				titleSize/2f, subTitlePaint);
		//测量文字边界
		if(!TextUtils.isEmpty(titleText)){
			Rect tr = new Rect();
			String text1 = titleText;
			titlePaint.getTextBounds(text1, 0, text1.length(), tr);
			Rect tr2 = new Rect();
			String text2 = subTitleText;
			subTitlePaint.getTextBounds(text2, 0, text2.length(), tr2);
		}
	}
	
	/**
	 * Negative alpha becomes 0. At 0, setTransitionColors stops changing colors because it checks
	 * circlePaint's alpha. postInvalidate lets this be called off the UI thread.
	 */
	public void setContentAlpha(int alpha){
		if(alpha < 0) {
			alpha = 0;
		}
		shadowPaint.setAlpha(alpha);
		circlePaint.setAlpha(alpha);
		progressPaint.setAlpha(alpha);
		dotPaint.setAlpha(alpha);
		postInvalidate();
	}

	/**
	 * Stores the values without validation; drawRing clamps the fraction to [0, 1].
	 */
	public void setProgress(int max, int pogress) {
		this.maxProgress = max;
		this.progress = pogress;// 设置进度
		invalidate();
	}

	/**
	 * 仅在圆环不透明度大于0时生效
	 *
	 * @param bgColor
	 *            - 圆环颜色
	 * @param readbarColor
	 *            - 阴影环颜色
	 * @param readColor
	 *            - 进度和小球颜色
	 */
	public void setTransitionColors(int bgColor, int readbarColor, int readColor) {
		if(circlePaint.getAlpha()>0) {
			// These setColor calls also reset each paint's alpha to that of the given color.
			circlePaint.setColor(bgColor);
			shadowPaint.setColor(readbarColor);
			progressPaint.setColor(readColor);
			dotPaint.setColor(readColor);
		}
	}

	/**
	 * 设置界面上所有颜色
	 * 
	 * @param titleColor
	 *            - 步数文字颜色
	 * @param subTitleColor
	 *            - 步数提示颜色
	 * @param bgColor
	 *            - 圆环颜色
	 * @param readbarColor
	 *            - 阴影环颜色
	 * @param readColor
	 *            - 进度和小球颜色
	 */
	public void setColors(int titleColor, int subTitleColor, int bgColor,
			int readbarColor, int readColor) {
		// Unlike setTransitionColors, this applies whatever the ring's current alpha is. Setting
		// the ring colors resets their alpha to the colors' alpha.
		titlePaint.setColor(titleColor);
		subTitlePaint.setColor(subTitleColor);
		
		circlePaint.setColor(bgColor);
		shadowPaint.setColor(readbarColor);
		progressPaint.setColor(readColor);
		dotPaint.setColor(readColor);
		invalidate();
	}
	/**
	 *  UI 中心设置显示
	 * @param titleText
	 * @param subTitleText
	 */
	public void setCenterText(String titleText, String subTitleText) {
		// A null or empty value for either string hides both lines (see onDraw).
		this.titleText = titleText;
		this.subTitleText = subTitleText;
		invalidate();
	}

	public void setCollapsedColors(int titleColor, int subTitleColor) {
		titlePaint.setColor(titleColor);
		subTitlePaint.setColor(subTitleColor);
		invalidate();
	}

	public int getCircleBgAlpha(){
		// Reflects the last setContentAlpha, or the alpha of the last color set on the ring paint,
		// whichever came later.
		return circlePaint.getAlpha();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制圆环
		drawRing(canvas);
		// 绘制文字
		if (!TextUtils.isEmpty(titleText) && !TextUtils.isEmpty(subTitleText)) {
			// Drawn after the ring so the text lies on top.
			drawTexts(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;// 记录view宽高
		viewHeight = h;
	}

	public void setIsDrawArg(boolean isDescanso) {
		// Does not request a redraw itself; the change shows on the next invalidate, for example
		// from setProgress.
		this.drawProgress = isDescanso;//是否要画画进程
	}
}
