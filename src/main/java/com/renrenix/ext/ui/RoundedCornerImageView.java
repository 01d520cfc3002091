package com.renrenix.ext.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom ImageView that draws its image clipped to a circle<br>
 * The radius depends on view width
 * 
 */
public class RoundedCornerImageView extends RenrenixImageView {

	private final Path clipPath = new Path();

	public RoundedCornerImageView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// software layer so that clipPath works on Android 3.0+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle's diameter is the view width: a 100 px wide view gets radius 50 centred at
		// (50, 50), and a taller view is cut off below the circle.
		float width = getWidth();
		float radius = width / 2;
		// The path is reused across frames so nothing is allocated while drawing; reset drops the
		// previous frame's circle.
		clipPath.reset();
		clipPath.addCircle(radius, radius, radius, Path.Direction.CW);
		// The clip must be set before super draws the image.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}

}
