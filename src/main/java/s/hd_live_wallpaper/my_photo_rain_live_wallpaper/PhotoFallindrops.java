/*
 * Models one animated drop for the photo rain wallpaper. The constructor picks one of two
 * seven-frame drawable sets and places the drop at a random spot. Each handleFalling call moves it
 * down by its own speed and steps through the frames, then sends it back to its start height with
 * frame 0 once it passes the bottom bound. handleTouched pushes it away from a touch point with a
 * shrinking step and sets an alpha by height. The alpha lives in a static Paint, so a value set by
 * any instance is shared by all.
 */
package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class PhotoFallindrops {

	private Bitmap bitmap;

	private float speedY;

	private int width;

	private int height;

	private float x;

	private float y;

	private int heightBound;

	private float bounceOffset;

	private boolean touched;

	private float xOffset;

	private float rawX;

	private float rawY;

	private boolean isFalling;

	/**
	 * Shared by all instances; each constructor call resets its alpha to 255.
	 */
	static Paint fadePaint = new Paint();
	/**
	 * Rises by 2 per falling step; past 5 it advances the frame and restarts.
	 */
	public int counterWaterDrop = 0;
	int[] myimage;
	int imageIndex = 0;
	Resources r;

	public PhotoFallindrops(Resources r, int devicew, int deviceh,
			String selimage) {
		this.r = r;
		// Only "0" and "1" fill myimage, and the decode below needs one of them; the second set
		// repeats its sixth drawable as the seventh frame.
		if (selimage.equals("0")) {

			myimage = new int[] { R.drawable.photo_firstfallin_drop1,
					R.drawable.photo_firstfallin_drop2,
					R.drawable.photo_firstfallin_drop3,
					R.drawable.photo_firstfallin_drop4,
					R.drawable.photo_firstfallin_drop5,
					R.drawable.photo_firstfallin_drop6,
					R.drawable.photo_firstfallin_drop7 };
		} else if (selimage.equals("1")) {

			myimage = new int[] { R.drawable.photo_secondfallin_drop1,
					R.drawable.photo_secondfallin_drop2,
					R.drawable.photo_secondfallin_drop3,
					R.drawable.photo_secondfallin_drop4,
					R.drawable.photo_secondfallin_drop5,
					R.drawable.photo_secondfallin_drop6,
					R.drawable.photo_secondfallin_drop6 };
		}

		Bitmap tmp = BitmapFactory.decodeResource(r,
				myimage[getImageIndex()]);

		Random rand = new Random();
		// Pixels moved per falling step, in [1, 2).
		speedY = 1 + (rand.nextFloat());

		this.bitmap = Bitmap.createScaledBitmap(tmp, tmp.getWidth(),
				tmp.getHeight(), true);

		rawX = 1 + (rand.nextFloat() * devicew);

		x = rawX;
		rawY = rand.nextFloat() * deviceh / 3;
		// This value, in [0, deviceh), is also the height the drop returns to after passing
		// heightBound.
		rawY = rand.nextFloat() * deviceh;

		y = rawY;
		// A drop wraps only once its top edge is a full bitmap height below the screen.
		heightBound = bitmap.getHeight() + deviceh;
		bounceOffset = 8f;
		touched = false;

		// Ends in [-1.5, 1.5): values at or above 1.5 are shifted down by 3.
		xOffset = rand.nextFloat() * 3;
		if (xOffset >= 1.5) {
			xOffset -= 3.0f;
		}

		// Alpha
		fadePaint.setAlpha(255);
	}

	/**
	 * Decodes the current frame's resource on every call and draws it without a Paint, so
	 * fadePaint's alpha has no effect here.
	 */
	public void drawLeaf(Canvas canvas, Paint paint) {
		Bitmap tmp = BitmapFactory.decodeResource(r,
				myimage[getImageIndex()]);

		canvas.drawBitmap(tmp, x, y, null);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public float getSpeedY() {
		return speedY;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void handleFalling(boolean toggle) {
		isFalling = toggle;
		if (isFalling) {
			y += speedY;

			// The counter reads 0, 2, 4, 6 on successive checks, so the first frame change comes
			// on the fourth call and later ones every third call; the index stops at 6, the last
			// of the seven frames.
			if (counterWaterDrop > 5) {
				setImageIndex(getImageIndex() + 1);
				if (getImageIndex() >= 6) {
					setImageIndex(6);
				}
				counterWaterDrop = 0;
			}
			counterWaterDrop = counterWaterDrop + 2;

			if (y >= heightBound) {

				y = rawY;

				setImageIndex(0);

			}
		} else {
			// When not falling the drop rises, and once fully above the top it reappears at
			// heightBound.
			y -= speedY;
			if (y <= -bitmap.getHeight()) {
				y = heightBound;
			}
		}
	}

	public void handleTouched(float xt, float yt) {
		// Compares the touch with the bitmap's center and moves the drop one step away from it on
		// both axes.
		float xBound = x + bitmap.getWidth() / 2.0f;
		float yBound = y + bitmap.getHeight() / 2.0f;

		if (xBound <= xt) {

			x = x - bounceOffset;
			if (yBound <= yt) {
				y = y - bounceOffset;
				setAlpha();

			} else {
				y = y + bounceOffset;
				setAlpha();
			}

		} else {

			x = x + bounceOffset;
			if (yBound <= yt) {
				y = y - bounceOffset;
				setAlpha();
			} else {
				y = y + bounceOffset;
				setAlpha();
			}

		}

		// The step shrinks by 10% per call; from 8 it falls below 1 on the twentieth call (8 ×
		// 0.9^20 ≈ 0.97), which restores 8 and clears touched.
		bounceOffset = (float) (bounceOffset * 0.9);
		if (bounceOffset < 1.0) {
			bounceOffset = 8f;
			touched = false;
		}
	}

	public boolean isTouched() {
		return touched;
	}
	
	public void setAlpha() {
	// Integer fractions of heightBound choose the alpha: y at most half of it gives 25, larger y
	// steps up to 225 until 8/9, beyond which alpha is 0. With heightBound 1000, y 600 lies in
	// (500, 666] and gives 50, while y 900 exceeds 888 and gives 0.
	if (y <= heightBound / 2) {
		fadePaint.setAlpha(25);
	} else if (y > heightBound / 2 && y <= heightBound * 2 / 3) {
		fadePaint.setAlpha(50);
	} else if (y > heightBound * 2 / 3 && y <= heightBound * 3 / 4) {
		fadePaint.setAlpha(75);
	} else if (y > heightBound * 3 / 4 && y <= heightBound * 4 / 5) {
		fadePaint.setAlpha(100);
	} else if (y > heightBound * 4 / 5 && y <= heightBound * 5 / 6) {
		fadePaint.setAlpha(125);
	} else if (y > heightBound * 5 / 6 && y <= heightBound * 6 / 7) {
		fadePaint.setAlpha(150);
	} else if (y > heightBound * 6 / 7 && y <= heightBound * 7 / 8) {
		fadePaint.setAlpha(190);
	} else if (y > heightBound * 7 / 8 && y <= heightBound * 8 / 9) {
		fadePaint.setAlpha(225);
	} else {
		fadePaint.setAlpha(0);
	}
	
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public void setSpeedY(float speedY) {
		this.speedY = speedY;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
