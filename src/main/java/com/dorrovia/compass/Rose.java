package com.dorrovia.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class Rose extends ImageView {
	Paint paint;
	int direction;

	public Rose(Context context) {
		super(context);

		direction = 0;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);

		// Set the view's image
		setImageResource(R.drawable.compass);
		setBackgroundResource(R.drawable.bg2);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Rotate the canvas around the view's center before drawing the image
		canvas.rotate(direction * -1, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

	/**
	 * Sets the direction to point to.
	 * 
	 * @param direction
	 *            The direction measured in degrees.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
		// This forces onDraw to run again with the new angle.
		invalidate();
	}

}
