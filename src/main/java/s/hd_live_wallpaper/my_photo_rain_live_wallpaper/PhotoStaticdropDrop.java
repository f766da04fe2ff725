/*
 * Models one drop that mostly stays in place. It starts at a random spot and creeps down by a
 * speed below 0.3 per falling step. On every sixth falling step it jumps to a new random position.
 * handleTouched pushes it away from a touch with a step that decays from 8, and setAlpha picks an
 * alpha from its height, with one ramp for falling drops and another for static ones. drawLeaf
 * paints through the static fadePaint, so the latest alpha set by any instance applies to every
 * drop drawn after it.
 */
package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class PhotoStaticdropDrop {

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
	float angle;

	private boolean isFalling;

	public int counterWaterDrop = 0;
	long startime;
	/**
	 * Shared across instances; each new drop resets its alpha to 255.
	 */
	static Paint fadePaint = new Paint();

	int devicew;
	int deviceh;

	/**
	 * Takes screen height before screen width.
	 */
	public PhotoStaticdropDrop(Bitmap _bitmap, int screenHeight,
			int screenWidth) {
		Random rand = new Random();
		startime = System.currentTimeMillis();

		this.devicew = screenWidth;
		this.deviceh = screenHeight;
		// Movement per falling step lies in [0, 0.3).
		speedY = (float) (rand.nextFloat() * 0.3);

		this.bitmap = Bitmap.createScaledBitmap(_bitmap, _bitmap.getWidth(),
				_bitmap.getHeight(), true);

		rawX = rand.nextFloat() * screenWidth;

		x = rawX;
		rawY = rand.nextFloat() * screenHeight / 3;

		// The integer offset shifts the start down: with screenHeight 1000 the start lies in [40,
		// 1040).
		rawY = (screenHeight / 25) + (rand.nextFloat() * screenHeight);
		y = rawY;
		// Screen height plus bitmap height; setAlpha measures y against fractions of this.
		heightBound = bitmap.getHeight() + screenHeight;
		bounceOffset = 8f;
		touched = false;

		xOffset = rand.nextFloat() * 3;
		// Ends in [-1.5, 1.5).
		if (xOffset >= 1.5) {
			xOffset -= 3.0f;
		}

		// Alpha
		fadePaint.setAlpha(255);
	}

	public void drawLeaf(Canvas canvas, Paint paint) {
		// The alpha seen here is whatever the last setAlpha or constructor call on any drop left
		// in fadePaint.
		canvas.drawBitmap(bitmap, x, y, fadePaint);
	}

	public Bitmap getBitmap() {
		return bitmap;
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

	/**
	 * Only a true toggle moves the drop; false just records the state that setAlpha reads later.
	 */
	public void handleFalling(boolean toggle) {
		isFalling = toggle;
		if (isFalling) {
			y += speedY;

			counterWaterDrop++;

			// The sixth call since the last jump moves the drop to a point within [1, deviceh + 1)
			// by [1, devicew + 1), so each spot is held for six steps.
			if (counterWaterDrop > 5) {
				// jump to a new random spot on the screen
				Random rand = new Random();
				y = 1 + (rand.nextFloat() * deviceh);
				x = 1 + (rand.nextFloat() * devicew);

				counterWaterDrop = 0;
			}
		}
	}

	public void handleTouched(float xt, float yt) {
		// As in the falling drop, it steps away from the touch relative to the bitmap's center and
		// then shrinks the step; after 20 calls the step falls below 1, resets to 8 and clears
		// touched.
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
		// A falling drop fades in from 75 near the top to 255 around the middle of heightBound,
		// then fades to 0 toward the bottom; with heightBound 1200, y 100 gives 75 and y 700 gives
		// 200. A static drop peaks at 255 between 6/12 and 8/12 of heightBound and falls to 20
		// near both edges.
		if (isFalling) {
			if (y <= heightBound / 10) {
				fadePaint.setAlpha(75);
			} else if (y > heightBound / 10 && y <= heightBound * 2 / 10) {
				fadePaint.setAlpha(100);
			} else if (y > heightBound * 2 / 10 && y <= heightBound * 3 / 10) {
				fadePaint.setAlpha(150);
			} else if (y > heightBound * 3 / 10 && y <= heightBound * 4 / 10) {
				fadePaint.setAlpha(200);

			} else if (y > heightBound * 4 / 10 && y <= heightBound / 2) {
				fadePaint.setAlpha(255);

			} else if (y > heightBound / 2 && y <= heightBound * 6 / 12) {
				fadePaint.setAlpha(255);
			} else if (y > heightBound * 6 / 12 && y <= heightBound * 7 / 12) {
				fadePaint.setAlpha(200);

			} else if (y > heightBound * 7 / 12 && y <= heightBound * 8 / 12) {
				fadePaint.setAlpha(140);

			} else if (y > heightBound * 8 / 12 && y <= heightBound * 9 / 12) {
				fadePaint.setAlpha(60);

			} else if (y > heightBound * 9 / 12 && y <= heightBound * 10 / 12) {
				fadePaint.setAlpha(30);

			} else if (y > heightBound * 10 / 7 && y <= heightBound * 11 / 12) {
				fadePaint.setAlpha(0);

			} else {
				fadePaint.setAlpha(0);
			}

		} else {
			// static drop
			if (y >= heightBound * 11 / 12) {
				// At or beyond 11/12 of heightBound a static drop is nearly transparent.
				fadePaint.setAlpha(20);
			} else if (y < heightBound * 11 / 12
					&& y >= heightBound * 10 / 12) {
				fadePaint.setAlpha(60);
			} else if (y < heightBound * 10 / 12 && y >= heightBound * 9 / 12) {
				fadePaint.setAlpha(120);
			} else if (y < heightBound * 9 / 12 && y >= heightBound * 8 / 12) {
				fadePaint.setAlpha(180);

			} else if (y < heightBound * 8 / 12 && y >= heightBound * 7 / 12) {
				fadePaint.setAlpha(255);

			} else if (y < heightBound * 7 / 12 && y >= heightBound * 6 / 12) {
				fadePaint.setAlpha(255);
			} else if (y < heightBound * 6 / 12 && y >= heightBound * 5 / 12) {
				fadePaint.setAlpha(200);

			} else if (y < heightBound * 5 / 12 && y >= heightBound * 4 / 12) {
				fadePaint.setAlpha(150);

			} else if (y < heightBound * 4 / 12 && y >= heightBound * 3 / 12) {
				fadePaint.setAlpha(125);

			} else if (y < heightBound * 3 / 12 && y >= heightBound * 2 / 12) {
				fadePaint.setAlpha(100);

			} else if (y < heightBound * 2 / 12 && y >= heightBound / 12) {
				fadePaint.setAlpha(75);

			} else {
				fadePaint.setAlpha(20);
			}

		}

	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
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
