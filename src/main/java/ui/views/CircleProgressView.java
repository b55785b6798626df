/*
 * Draws a circular progress indicator with a number centred on it. onSizeChanged fits the circle
 * to the whole view and, like setNumber, recomputes the cached text origin that onDraw uses.
 * onDraw splits the circle between the brand colour for the progress fraction and the background
 * colour for the rest.
 */
package ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.font.FontManager;

import com.melvivik.tell.R;

public class CircleProgressView extends View {

	private float progress = 0;
	private Paint circlePaint;
	private Paint circleBackgroundPaint;
	private Paint textPaint;

	private RectF circleRect = new RectF();

	private int number;
	private float xText, yText;

	public CircleProgressView(Context context) {
		super(context);
		init();
	}

	private void init() {
		circlePaint = new Paint();
		circlePaint.setColor(getResources().getColor(R.color.brand_circle_color));
		circlePaint.setAntiAlias(true);
		
		circleBackgroundPaint = new Paint();
		circleBackgroundPaint.setColor(getResources().getColor(R.color.brand_circle_bg_color));
		circleBackgroundPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(getResources().getDimension(R.dimen.brand_circle_text_size));
		textPaint.setTypeface(FontManager.getInstance().get("HelveticaBold"));
	}
	
	private void updateTextPosition(){
	  String text = String.valueOf(number);
    // Shifting left by half the measured width centres the text horizontally. The baseline drops
    // by half of |ascent| - |descent|, so ascent -20 and descent 5 put it 7.5 px below centre. The
    // result is only right after onSizeChanged has set circleRect.
    xText = circleRect.centerX() - textPaint.measureText(text, 0, text.length())/2;
    yText = circleRect.centerY() + (Math.abs(textPaint.ascent()) - Math.abs(textPaint.descent()))/2;
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// progress is a fraction. 0.25 gives a 90 degree sweep from 90 (straight down, clockwise
		// on Android) to 180, and the background arc covers the remaining 270 degrees.
		float sweepAngle = 360*progress;
		canvas.drawArc(circleRect, 90, sweepAngle, false, circlePaint);
		canvas.drawArc(circleRect, 90 + sweepAngle, 360 - sweepAngle, false, circleBackgroundPaint);
		canvas.drawText(String.valueOf(number), xText , yText, textPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		circleRect.set(0, 0, getWidth(), getHeight());
		updateTextPosition();
	}

	public void setNumber(int _number){
	  number = _number;
	  updateTextPosition();
	}
	
	public void setProgress(float _progress) {
		progress = _progress;
	}
}
