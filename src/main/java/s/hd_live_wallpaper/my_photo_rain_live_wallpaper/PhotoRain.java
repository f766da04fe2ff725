package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One rain streak. It starts at a random spot on the surface and is pushed away from a touch as a
 * static drop is, but it keeps falling at its own speed and goes back to the top once it has left
 * the bottom.
 */
public class PhotoRain extends PhotoStaticdropDrop {

	public PhotoRain(Bitmap bitmap, int width, int height) {
		super(bitmap, height, width);
		// The fall speed is in [10, 20) pixels per step.
		setSpeedY(10 + new Random().nextFloat() * 10);
	}

	@Override
	public void handleFalling(boolean toggle) {
		if (toggle) {
			setY(getY() + getSpeedY());
			if (getY() >= deviceh) {
				// back to the top, just above the surface
				setY(-getBitmap().getHeight());
			}
		}
	}

	@Override
	public void drawLeaf(Canvas canvas, Paint paint) {
		canvas.drawBitmap(getBitmap(), getX(), getY(), paint);
	}
}
