package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the rain and the drops move by. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropsTest {

	private static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void fallingDropAnimatesClampsItsFrameAndReturnsAfterLeavingTheBottom() {
		PhotoFallindrops drop = new PhotoFallindrops(
				RuntimeEnvironment.getApplication().getResources(), 100, 100, "1");
		float spawnY = drop.getY();
		drop.setY(0);
		for (int step = 1; step <= 30; step++) {
			drop.handleFalling(true);
			// frames advance on the 4th step and every 3rd after it, up to the last one
			assertEquals(Math.min(6, (step - 1) / 3), drop.getImageIndex());
		}
		assertTrue(drop.getY() >= 30 && drop.getY() < 60);

		// the bottom bound is the surface height plus the drop's height
		drop.setY(100 + drop.getBitmap().getHeight() - 0.5f);
		drop.handleFalling(true);
		assertEquals(spawnY, drop.getY(), 0f);
		assertEquals(0, drop.getImageIndex());
	}

	@Test
	public void touchPushesAwayWithFadingBounceThenReleases() {
		PhotoFallindrops drop = new PhotoFallindrops(
				RuntimeEnvironment.getApplication().getResources(), 100, 100, "0");
		drop.setTouched(true);
		drop.setX(50);
		drop.setY(50);
		// touched below and right of the centre: pushed up and left by the full bounce
		drop.handleTouched(100, 100);
		assertEquals(42, drop.getX(), 0.001f);
		assertEquals(42, drop.getY(), 0.001f);
		// touched above and left: pushed down and right by 90% of it
		drop.handleTouched(0, 0);
		assertEquals(49.2f, drop.getX(), 0.001f);
		assertEquals(49.2f, drop.getY(), 0.001f);

		for (int push = 3; push < 20; push++) {
			drop.handleTouched(0, 0);
			assertTrue(drop.isTouched());
		}
		// the 20th push is the last: the bounce has faded below one pixel
		drop.handleTouched(0, 0);
		assertFalse(drop.isTouched());
		float x = drop.getX();
		drop.handleTouched(0, 0);
		assertEquals(x + 8, drop.getX(), 0.001f);
	}

	@Test
	public void staticDropJumpsOnEverySixthStepOnly() {
		PhotoStaticdropDrop drop = new PhotoStaticdropDrop(bitmap(10, 10), 1000, 500);
		drop.setX(-500);
		drop.setY(-500);
		drop.handleFalling(false);
		assertEquals(-500, drop.getY(), 0f);
		for (int step = 1; step <= 5; step++) {
			drop.handleFalling(true);
			assertEquals(-500, drop.getX(), 0f);
		}
		drop.handleFalling(true);
		assertTrue(drop.getX() >= 1 && drop.getX() < 501);
		assertTrue(drop.getY() >= 1 && drop.getY() < 1001);
	}

	@Test
	public void rainFallsAtItsSpeedAndReturnsToTheTop() {
		PhotoRain rain = new PhotoRain(bitmap(3, 24), 100, 200);
		rain.setY(0);
		rain.handleFalling(true);
		assertTrue(rain.getY() >= 10 && rain.getY() < 20);
		rain.handleFalling(false);
		assertTrue(rain.getY() >= 10 && rain.getY() < 20);

		rain.setY(199);
		rain.handleFalling(true);
		assertEquals(-24, rain.getY(), 0f);
	}
}
