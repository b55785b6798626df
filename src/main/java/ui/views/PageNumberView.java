/*
 * Draws a page-number badge over the page_bg drawable, with a left margin between badges. When
 * active, it fills a circle in the constructor's colour and draws dark text; otherwise the text is
 * white. setActive triggers a redraw so the change shows.
 */
package ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.font.FontManager;

import com.melvivik.tell.R;

public class PageNumberView extends ImageView{

	private String numberString;
	private boolean active = false;
	private Paint fontPaint;
	private Paint currentPaint;

	public PageNumberView(Context context, int pageNumber, int circleColor) {
		super(context);
		setImageResource(R.drawable.page_bg);
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(getResources().getDimensionPixelSize(R.dimen.pagination_margin), 0, 0, 0);
		setLayoutParams(params);
		numberString = Integer.toString(pageNumber);
		currentPaint = new Paint();
		currentPaint.setDither(true);
		currentPaint.setAntiAlias(true);
		currentPaint.setColor(circleColor);
		currentPaint.setStyle(Paint.Style.FILL);
		fontPaint = new Paint();
		fontPaint.setTypeface(FontManager.getInstance().get("HelveticaBold"));
		fontPaint.setDither(true);
		fontPaint.setAntiAlias(true);
		fontPaint.setTextAlign(Paint.Align.CENTER);
		fontPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pagination_font));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(active){
			// Integer division applies: width 41 gives radius 20, and the circle uses 85% of it,
			// 17 px, so some background stays visible around it.
			float radius = getWidth() / 2;
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius * .85f, currentPaint);
			fontPaint.setColor(ContextCompat.getColor(getContext(), R.color.pagination_dark_grey));
		}else{
			fontPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
		}
		
		Rect bounds = new Rect();
	    fontPaint.getTextBounds(numberString, 0, numberString.length(), bounds);
	    // Align.CENTER handles horizontal centring. The baseline is offset by the glyph bounds'
	    // centre, so bounds from -20 to 0 place it 10 px below the view's middle and the glyphs
	    // sit centred.
	    int y = getHeight() / 2 - bounds.centerY();
		canvas.drawText(numberString, getWidth()/2, y, fontPaint);	
	}
	
	public void setActive(boolean _active){
		active = _active;
		invalidate();
	}
}
