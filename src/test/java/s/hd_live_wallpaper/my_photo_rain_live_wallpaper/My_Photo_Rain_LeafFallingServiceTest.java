/*
 * Drives the wallpaper engine through WallpaperHost the way the system does, by starting it,
 * advancing the main looper's clock and feeding it touches, offsets and visibility changes. Each
 * test then checks the last drawn frame by counting pixels of the placeholder art's exact colours.
 * Settings reach the running engine through the default shared preferences, and the player, canvas
 * size and own photo are static fields shared with the service and the settings screen. Because of
 * that, setUp clears those static fields before every test.
 */
package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

/** What the wallpaper does, driven through its engine as the system drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class My_Photo_Rain_LeafFallingServiceTest {
	// the placeholder art's colours
	private static final int BACKGROUND_1 = 0xFF1A237E;
	/**
	 * The tests pair background values with colours: "back_ground" "2" draws this one, "0" draws
	 * BACKGROUND_1, and a run with no background set draws BACKGROUND_6.
	 */
	private static final int BACKGROUND_3 = 0xFF7F1D1D;
	private static final int BACKGROUND_6 = 0xFF263238;
	private static final int RAIN = Color.WHITE;
	/**
	 * With "drop_selection" set to "1", the frame shows SECOND_DROPS and no FIRST_DROPS, so these
	 * two colours tell which drop set is drawn.
	 */
	private static final int FIRST_DROPS = 0xFFFFEB3B;
	private static final int SECOND_DROPS = 0xFF00E5FF;
	private static final int STATIC_DROPS = 0xFFFF80AB;

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// These statics outlive a single engine, so without this reset a player, canvas size or
		// photo left by one test could change what the next one draws.
		My_Photo_Rain_LeafFallingService.mp = null;
		My_Photo_Rain_LeafFallingService.heightOfCanvas = 0;
		My_Photo_Rain_LeafFallingService.widthOfCanvas = 0;
		My_Photo_Rain_LeafSettingsActivity.bitmap = null;
		app = RuntimeEnvironment.getApplication();
		// This is the same store the engine reads, so each commit below acts as a change made in
		// the settings screen.
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void drawsChosenBackgroundWithRainAndDropsAtChosenSpeed() throws Exception {
		// "leaf_falling_speed" works as the delay between frames in milliseconds: 50 ms gives 1000
		// / 50 = 20 frames a second, as checked below, and 100 ms gives 10.
		prefs.edit().putString("back_ground", "2").putString("drop_selection", "1")
				.putString("leaf_falling_speed", "50").commit();
		WallpaperHost.Surface surface = WallpaperHost.displaySurface();
		WallpaperHost.start(surface);
		// The count starts after start(), so the frame that start() draws is left out.
		int before = surface.frames;
		WallpaperHost.run(1000);

		assertEquals(20, surface.frames - before);
		// Requiring more than half the pixels shows the background is scaled over the whole frame
		// and is not just a corner of it.
		assertTrue(count(surface.frame, BACKGROUND_3) > area(surface.frame) / 2);
		assertTrue(count(surface.frame, RAIN) > 0);
		assertTrue(count(surface.frame, SECOND_DROPS) > 0);
		assertEquals(0, count(surface.frame, FIRST_DROPS));
		assertTrue(count(surface.frame, STATIC_DROPS) > 0);
	}

	@Test
	public void keepsDrawingWhenSurfaceIsMadeAgain() throws Exception {
		WallpaperHost.Surface surface = WallpaperHost.displaySurface();
		WallpaperService.Engine engine = WallpaperHost.start(surface);
		WallpaperHost.run(500);

		// Erasing to black means the checks that follow can only see pixels painted after the
		// surface was made again.
		engine.onSurfaceDestroyed(surface);
		surface.frame.eraseColor(Color.BLACK);
		engine.onSurfaceCreated(surface);
		int before = surface.frames;
		WallpaperHost.run(1000);
		// A full second of frames at the default pace shows drawing carried on after the surface
		// came back and did not stop.
		assertEquals(41, surface.frames - before);
		assertTrue(count(surface.frame, RAIN) > 0);
		assertTrue(count(surface.frame, STATIC_DROPS) > 0);
	}

	// a display so wide that the scaled background would pass the 2 GB a bitmap may hold
	@Test
	@Config(qualifiers = "w10000dp-h800dp")
	public void drawsWhenBackgroundIsTooBigToScale() throws Exception {
		// The qualifier makes the display 10000dp wide while the surface keeps a normal size, so
		// only the background's scaling meets the oversized width.
		WallpaperHost.Surface surface = new WallpaperHost.Surface(480, 800);
		WallpaperHost.start(surface);
		int before = surface.frames;
		WallpaperHost.run(1000);
		// The default pace is 25 ms a frame, which gives 40 frames here even though the background
		// could not be scaled.
		assertEquals(40, surface.frames - before);
		assertTrue(count(surface.frame, BACKGROUND_6) > 0);
	}

	@Test
	public void backgroundFollowsHomeScreenScroll() throws Exception {
		WallpaperHost.Surface display = WallpaperHost.displaySurface();
		// twice the display's width, so that the shifted background leaves the right half bare
		int width = display.frame.getWidth();
		WallpaperHost.Surface surface = new WallpaperHost.Surface(2 * width,
				display.frame.getHeight());
		WallpaperService.Engine engine = WallpaperHost.start(surface);
		// Before any scroll, the background reaches into the right half.
		assertTrue(count(surface.frame, BACKGROUND_6, width, 2 * width) > 0);

		// With xPixels at minus one display width, the background shifts a whole width to the
		// left, leaving the right half of the double-width surface bare.
		engine.onOffsetsChanged(1f, 0.5f, 0f, 0f, -width, 0);
		// 25 ms gives the engine one frame at the default pace to draw the shifted background.
		WallpaperHost.run(25);
		assertTrue(count(surface.frame, BACKGROUND_6, 0, width) > 0);
		assertEquals(0, count(surface.frame, BACKGROUND_6, width, 2 * width));
	}

	@Test
	public void ownPhotoIsDrawnInsteadOfBackground() throws Exception {
		Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(255, 128, 0));
		My_Photo_Rain_LeafSettingsActivity.bitmap = photo;
		WallpaperHost.Surface surface = WallpaperHost.displaySurface();
		WallpaperHost.start(surface);
		WallpaperHost.run(100);

		// A 4x3 photo covering more than half the frame shows the photo is stretched to the
		// surface and used instead of the background.
		assertTrue(count(surface.frame, Color.rgb(255, 128, 0)) > area(surface.frame) / 2);
		assertEquals(0, count(surface.frame, BACKGROUND_6));
	}

	@Test
	public void touchPushesNearbyFallingDropAwayUnlessTurnedOff() throws Exception {
		WallpaperService.Engine engine = WallpaperHost.start(WallpaperHost.displaySurface());
		WallpaperHost.run(1000);
		// The engine's private list is read by reflection so the drops can be placed directly.
		List<PhotoFallindrops> drops = field(engine, "fallingDropList");

		// two drops far apart, so that each touch reaches one of them
		drops.get(0).setX(40);
		drops.get(0).setY(40);
		drops.get(1).setX(240);
		drops.get(1).setY(380);

		PhotoFallindrops drop = drops.get(0);
		float x = drop.getX();
		float y = drop.getY();
		// below and to the right of the drop's centre
		touch(engine, x + drop.getBitmap().getWidth() / 2f + 10,
				y + drop.getBitmap().getHeight() / 2f + 10);
		assertTrue(drop.isTouched());
		WallpaperHost.run(25);
		assertTrue(drop.getX() < x);
		assertTrue(drop.getY() < y);

		// With "touchfallingdrops" off, a touch no longer marks the drop, which keeps falling, so
		// its y only grows.
		prefs.edit().putBoolean("touchfallingdrops", false).commit();
		drop = drops.get(1);
		y = drop.getY();
		touch(engine, drop.getX() + drop.getBitmap().getWidth() / 2f + 10, y);
		assertFalse(drop.isTouched());
		WallpaperHost.run(25);
		assertTrue(drop.getY() > y);
	}

	@Test
	public void doubleTapOpensSettingsUnlessTurnedOff() throws Exception {
		WallpaperService.Engine engine = WallpaperHost.start(WallpaperHost.displaySurface());
		doubleTap(engine);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(My_Photo_Rain_LeafSettingsActivity.class.getName(),
				intent.getComponent().getClassName());

		// "showfallingdrops3" controls the double tap; once it is false, no activity is started.
		prefs.edit().putBoolean("showfallingdrops3", false).commit();
		doubleTap(engine);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void changedSettingsApplyWhileRunning() throws Exception {
		WallpaperHost.Surface surface = WallpaperHost.displaySurface();
		WallpaperService.Engine engine = WallpaperHost.start(surface);
		WallpaperHost.run(500);

		// One commit changes five settings, and the engine is expected to follow them without a
		// restart.
		prefs.edit().putString("leaf_falling_speed", "100").putString("back_ground", "0")
				.putBoolean("showfallingdrops", false).putBoolean("showstaticdrops", false)
				.putString("raindrop_number", "5").commit();
		int before = surface.frames;
		WallpaperHost.run(1000);
		assertEquals(10, surface.frames - before);
		assertTrue(count(surface.frame, BACKGROUND_1) > area(surface.frame) / 2);
		assertEquals(0, count(surface.frame, FIRST_DROPS));
		assertEquals(0, count(surface.frame, STATIC_DROPS));
		// Each rain streak is a 3x24 image, so 5 streaks can paint at most 5 * 3 * 24 = 360 white
		// pixels.
		assertTrue(count(surface.frame, RAIN) <= 5 * 3 * 24);

		// static drops come back with the small drop for 5 rain streaks
		prefs.edit().putBoolean("showstaticdrops", true).commit();
		WallpaperHost.run(500);
		List<PhotoStaticdropDrop> staticDrops = field(engine, "staticDropList");
		// The static drops rebuilt for 5 streaks use the small image, which is 2 pixels wide.
		assertEquals(2, staticDrops.get(0).getBitmap().getWidth());
	}

	@Test
	public void musicLoopsWhileVisibleWithSoundOn() throws Exception {
		// The shadow player only prepares sources it has media info for, so the raw rain sound is
		// registered with a length of 1000 ms.
		Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/"
				+ R.raw.rainsound);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		prefs.edit().putString("sound", "1").commit();
		WallpaperService.Engine engine = WallpaperHost.start(WallpaperHost.displaySurface());

		MediaPlayer player = My_Photo_Rain_LeafFallingService.mp;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());

		engine.onVisibilityChanged(false);
		// END means the player was released after becoming hidden, and the static field is cleared
		// along with it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(My_Photo_Rain_LeafFallingService.mp);

		prefs.edit().putString("sound", "0").commit();
		engine.onVisibilityChanged(true);
		// With "sound" set to "0", becoming visible again creates no player.
		assertNull(My_Photo_Rain_LeafFallingService.mp);
	}

	private static void touch(WallpaperService.Engine engine, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 10 ms apart make a single tap.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void doubleTap(WallpaperService.Engine engine) {
		touch(engine, 100, 100);
		// The 100 ms between the taps advances the clock, so the two taps are seen as one double
		// tap.
		WallpaperHost.run(100);
		touch(engine, 100, 100);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(WallpaperService.Engine engine, String name) throws Exception {
		Field field = engine.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(engine);
	}

	private static int area(Bitmap frame) {
		return frame.getWidth() * frame.getHeight();
	}

	private static int count(Bitmap frame, int color) {
		return count(frame, color, 0, frame.getWidth());
	}

	/** The pixels of the colour between the columns from (inclusive) and to (exclusive). */
	private static int count(Bitmap frame, int color, int from, int to) {
		int found = 0;
		for (int x = from; x < to; x++) {
			for (int y = 0; y < frame.getHeight(); y++) {
				// Only an exact colour match counts, so blended edge pixels are left out.
				if (frame.getPixel(x, y) == color) {
					found++;
				}
			}
		}
		return found;
	}
}
