package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start: does the system's part and no more. It starts the wallpaper service, gives its engine
 * a display-sized surface, lets it draw for two seconds and writes the last frame to
 * target/wallpaper.png; then it opens the settings screen as the picker's Settings button does
 * and writes it to target/settings.png. Run it with {@code mvn -B test -Dtest=WallpaperHost}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	/** Stands in for the system's wallpaper surface: every frame is drawn on one real bitmap. */
	static class Surface extends BaseSurfaceHolder {
		final Bitmap frame;
		int frames;

		Surface(int width, int height) {
			frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			setSurfaceFrameSize(width, height);
		}

		@Override
		public Canvas lockCanvas() {
			frames++;
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public void onUpdateSurface() {
		}

		@Override
		public void onRelayoutContainer() {
		}

		@Override
		public boolean onAllowLockCanvas() {
			return true;
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}

	/** A surface of the display's size. */
	static Surface displaySurface() {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources()
				.getDisplayMetrics();
		return new Surface(metrics.widthPixels, metrics.heightPixels);
	}

	/** Starts the wallpaper on the surface as the system does, and runs its first frame. */
	static WallpaperService.Engine start(Surface surface) throws Exception {
		WallpaperService.Engine engine = Robolectric
				.setupService(My_Photo_Rain_LeafFallingService.class).onCreateEngine();
		Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		holder.setAccessible(true);
		holder.set(engine, surface);
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, surface.frame.getWidth(),
				surface.frame.getHeight());
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return engine;
	}

	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void start() throws Exception {
		Surface surface = displaySurface();
		start(surface);
		run(2000);
		write(surface.frame, "wallpaper.png");

		Activity settings = Robolectric.buildActivity(My_Photo_Rain_LeafSettingsActivity.class)
				.setup().get();
		View screen = settings.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(surface.frame.getWidth(), surface.frame.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(shot.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(shot.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, shot.getWidth(), shot.getHeight());
		screen.draw(new Canvas(shot));
		write(shot, "settings.png");
	}

	private static void write(Bitmap bitmap, String name) throws Exception {
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
