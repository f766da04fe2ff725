/*
 * Animates a rain live wallpaper: a falling-rain layer, falling drops and static drops drawn over
 * a background image, with an optional looping rain sound. Each engine builds its sprite lists and
 * drop bitmaps in onCreate and reads its settings from the default SharedPreferences. It sizes the
 * background once its surface exists, then starts a loop in which drawPaper reposts DRAW_MSG to
 * mHandler every interval milliseconds. Preference changes arrive through the listener and update
 * fields that the next frame reads. Touches pass through a GestureDetector: onDown marks nearby
 * falling drops, whose motion then follows the stored touch point, and a double tap can open the
 * settings activity.
 */
package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;

public class My_Photo_Rain_LeafFallingService extends WallpaperService {
	/**
	 * Surface size of whichever engine most recently had its surface created; each engine also
	 * keeps its own fields with the same names, which hide these inside WallpaperEngine.
	 */
	static int heightOfCanvas;
	static int widthOfCanvas;
	// audio
	static MediaPlayer mp = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Only the latest engine is referenced, since each onCreateEngine call overwrites it.
	 */
	private WallpaperEngine myEngine;

	@Override
	public Engine onCreateEngine() {
		myEngine = new WallpaperEngine();
		return myEngine;
	}

	@Override
	public void onDestroy() {
		myEngine = null;

		// The player is static, so releasing it here also silences sound started by any engine.
		if (mp != null) {
			mp.release();
			mp = null;
		}

		super.onDestroy();
	}

	private class WallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
		private Bitmap rainBitmap;
		private Bitmap smallStaticDropBitmap;
		private Bitmap staticDropBitmap;
		/**
		 * Display size is read once at construction; the background's scroll shift and its decode
		 * scale are both derived from it.
		 */
		private final int mDisplayWidth;
		private final int mDisplayHeight;

		/**
		 * Caps each sprite list's growth; the static list gains two entries at a time, so starting
		 * from 100 it ends at 102.
		 */
		private static final int MAX_SIZE = 101; // the max display size of
													// bitmap in a single screen

		private Bitmap backgroundBitmap;

		/**
		 * Canvas size found in onSurfaceCreated, passed to every new sprite and used as the
		 * background's target height.
		 */
		private int heightOfCanvas;
		private int widthOfCanvas;
		private String backgroundFlag;
		/**
		 * Number of rain sprites drawn per frame, taken from "raindrop_number".
		 */
		private int amount;
		/**
		 * Surface size from onSurfaceChanged, used only as the destination rectangle for the
		 * settings activity's bitmap.
		 */
		int height;
		int width;
		private String fallingdropFlag;
		String amountstr;
		boolean showstatic;
		boolean showFalling;
		boolean touchfallingdrops;
		boolean openSettingsOnDoubleTap;
		private ArrayList<PhotoRain> rainList;
		private ArrayList<PhotoFallindrops> fallingDropList;
		private ArrayList<PhotoStaticdropDrop> staticDropList;

		/**
		 * Launcher x offset, multiplied by the display width to shift the background left.
		 */
		float mOffset;

		private int interval;
		private Paint paint;
		private static final int DRAW_MSG = 0;
		/**
		 * Frame counter; it starts at -1 and wraps at 10000, and 10000 is a multiple of 5, so the
		 * every-fifth-frame spawn step stays even across the wrap.
		 */
		private int count;
		private boolean soundplay;
		private GestureDetector detector;
		private float touchX;
		private float touchY;

		WallpaperEngine() {
			Resources resources = getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			mDisplayWidth = metrics.widthPixels;
			mDisplayHeight = metrics.heightPixels;
		}

		/**
		 * A Handler built without a Looper binds to the thread that constructs the engine, so
		 * every drawPaper call runs on that thread.
		 */
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case DRAW_MSG:
					try {
						drawPaper();

					} catch (NullPointerException e) {
						// A NullPointerException leads to exactly one more attempt; if that
						// attempt throws too, the exception leaves handleMessage.
						drawPaper();
					}
					break;
				}
			}

		};

		/**
		 * A bitmap held by the settings activity is stretched to the whole surface and ignores the
		 * scroll offset; otherwise the resource background is drawn at its own size. For example,
		 * with a 1080-pixel display and an offset of 0.5, it is shifted 540 pixels left.
		 */
		private void drawBackground(Canvas canvas) {
			if (My_Photo_Rain_LeafSettingsActivity.bitmap == null) {
				canvas.save();
				canvas.translate(-mDisplayWidth * mOffset, 0);
				canvas.drawBitmap(backgroundBitmap, 0, 0, null);
				canvas.restore();
			} else {
				Rect dstRect = new Rect(0, 0, width, height);
				Rect srcRect = new Rect(0, 0,
						My_Photo_Rain_LeafSettingsActivity.bitmap.getWidth(),
						My_Photo_Rain_LeafSettingsActivity.bitmap.getHeight());
				canvas.drawBitmap(My_Photo_Rain_LeafSettingsActivity.bitmap,
						srcRect, dstRect, null);

			}

		}

		/**
		 * Runs once per frame on the handler thread, queues the next frame and posts the canvas.
		 * If anything in the try block throws, the canvas is still posted but no DRAW_MSG is
		 * queued, and animation stops until onSurfaceCreated sends one again.
		 */
		private void drawPaper() {

			count++;
			if (count >= 10000) {
				count = 0;
			}
			// At the default interval of 25 ms, one sprite is added every 125 ms, so 101 sprites
			// are reached after about 12.6 seconds.
			if (count % 5 == 0 && rainList.size() < MAX_SIZE) {
				PhotoRain leaf = new PhotoRain(rainBitmap, widthOfCanvas,
						heightOfCanvas);

				rainList.add(leaf);
			}
			if (showFalling && count % 5 == 0 && fallingDropList.size() < MAX_SIZE) {

				PhotoFallindrops leaf = new PhotoFallindrops(getResources(),
						widthOfCanvas, heightOfCanvas, fallingdropFlag);
				fallingDropList.add(leaf);
			}
			// Each spawn step adds one big and one small static drop.
			if (showstatic && count % 5 == 0 && staticDropList.size() < MAX_SIZE) {
				PhotoStaticdropDrop leaf = new PhotoStaticdropDrop(staticDropBitmap,
						heightOfCanvas, widthOfCanvas);
				PhotoStaticdropDrop leaf2 = new PhotoStaticdropDrop(smallStaticDropBitmap,
						heightOfCanvas, widthOfCanvas);
				staticDropList.add(leaf);
				staticDropList.add(leaf2);
			}
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				// Black is filled first, so any area the background leaves uncovered after
				// shifting shows black.
				canvas.drawRGB(0, 0, 0);
				drawBackground(canvas);

				// Only the first amount sprites move and draw. With amount 50 and 101 sprites in
				// the list, sprites 50 to 100 stay frozen and unseen.
				int numLeaves = Math.min(amount, rainList.size());

				for (int i = 0; i < numLeaves; i++) {
					PhotoRain leaf = rainList.get(i);
					if (leaf.isTouched()) {
						leaf.handleTouched(touchX, touchY);
					} else {
						leaf.handleFalling(true);

					}

					leaf.drawLeaf(canvas, paint);

				}

				// Falling drops and, below, static drops are capped at the first 10 per frame
				// whatever the list size.
				numLeaves = Math.min(10, fallingDropList.size());

				for (int i = 0; i < numLeaves; i++) {
					PhotoFallindrops leaf = fallingDropList.get(i);
					if (leaf.isTouched()) {
						leaf.handleTouched(touchX, touchY);
					} else {
						leaf.handleFalling(true);

					}

					leaf.drawLeaf(canvas, paint);

				}

				numLeaves = Math.min(10, staticDropList.size());

				for (int i = 0; i < numLeaves; i++) {
					PhotoStaticdropDrop leaf = staticDropList.get(i);
					if (leaf.isTouched()) {
						leaf.handleTouched(touchX, touchY);
					} else {
						leaf.handleFalling(true);

					}

					leaf.drawLeaf(canvas, paint);

				}

				mHandler.sendEmptyMessageDelayed(DRAW_MSG, interval);
			} catch (Exception e) {

			} finally {
				// lockCanvas can return null while the surface is not ready; drawRGB then throws
				// inside the try, nothing is posted and no next frame is queued.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		/**
		 * Releases the current background before decoding the next, so the two full-size images
		 * are not held at once.
		 */
		private void updateBackgroundForIndex(String flag) {
			Bitmap bitmap = null;
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}
			if (flag.equals("0")) {
				bitmap = decodeSampledBitmapFromResource(getResources(),
						R.drawable.background_1);
			}

			else if (flag.equals("1")) {
				bitmap = decodeSampledBitmapFromResource(getResources(),
						R.drawable.background_2);
			}

			else if (flag.equals("2")) {
				bitmap = decodeSampledBitmapFromResource(getResources(),
						R.drawable.background_3);
			}

			else if (flag.equals("3")) {
				bitmap = decodeSampledBitmapFromResource(getResources(),
						R.drawable.background_4);
			}

			else if (flag.equals("4")) {
				bitmap = decodeSampledBitmapFromResource(getResources(),
						R.drawable.background_5);
			}

			else if (flag.equals("5")) {
				bitmap = decodeSampledBitmapFromResource(getResources(),
						R.drawable.background_6);
			}

			// Keeps the decoded width, which is at least twice the display width and so leaves
			// room for the scroll shift, and stretches the height to the canvas height.
			backgroundBitmap = Bitmap.createScaledBitmap(bitmap,
					bitmap.getWidth(), heightOfCanvas, true);
		}

		public Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass returns no pixels; it only fills outWidth and outHeight, which are
			// needed to choose the scale.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			int height = options.outHeight;
			int width = options.outWidth;

			float scale = getScaleDimension(options, width, height);
			// The compound assignment converts the float product back to int, dropping any
			// fraction.
			width *= scale;
			height *= scale;

			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inDither = false;
			op.inPurgeable = true;
			op.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeResource(res, resId, op);

			// without the memory to scale, the image keeps its decoded size
			try {
				// Filtering is off, so the resize uses nearest-neighbour sampling.
				return Bitmap.createScaledBitmap(bitmap,
						width, height, false);
			} catch (OutOfMemoryError e) {
				return bitmap;
			}
		}

		/**
		 * Fits the image to the display height, then enlarges it further if it would be narrower
		 * than two screens. For example, a 1000×2000 image on a 1080×1920 display gives 0.96, but
		 * 960 is below 2160, so the scale becomes 2.16.
		 */
		float getScaleDimension(BitmapFactory.Options options, int width, int height) {
			float scale = 1.0f;
			scale = (float) mDisplayHeight / height;
			if (width * scale < (2 * mDisplayWidth)) {
				scale = (float) (2 * mDisplayWidth) / width;
			}
			return scale;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			rainList = new ArrayList<PhotoRain>();
			fallingDropList = new ArrayList<PhotoFallindrops>();
			staticDropList = new ArrayList<PhotoStaticdropDrop>();
			staticDropBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.photo_staticraindrop_big);
			smallStaticDropBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.photo_staticraindrop_small);
			rainBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.rainbig);

			paint = new Paint();
			paint.setAntiAlias(true);
			// Starting at -1 makes the first frame count 0, which passes the modulo-5 test and
			// spawns sprites at once.
			count = -1;

			// The engine implements OnDoubleTapListener, so this constructor also registers it for
			// onDoubleTap.
			detector = new GestureDetector(this);
			touchX = -1;
			touchY = -1;
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(My_Photo_Rain_LeafFallingService.this);
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			amountstr = sharedPreferences.getString(
					"raindrop_number", "100");
			amount = Integer.parseInt(amountstr);
			openSettingsOnDoubleTap = sharedPreferences.getBoolean(
					"showfallingdrops3", true);
			showstatic = sharedPreferences.getBoolean(
					"showstaticdrops", true);
			showFalling = sharedPreferences.getBoolean(
					"showfallingdrops", true);
			touchfallingdrops = sharedPreferences.getBoolean(
					"touchfallingdrops", true);
			fallingdropFlag = sharedPreferences.getString(
					"drop_selection", "0");
			interval = Integer.parseInt(sharedPreferences.getString(
					"leaf_falling_speed", "25"));
			backgroundFlag = sharedPreferences.getString(
					"back_ground", "5");
			// Any stored sound value other than "0" turns sound on.
			soundplay = !sharedPreferences.getString("sound", "0").equals("0");

			// Without this the engine receives no onTouchEvent calls, so the detector would never
			// see a touch.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			// Remove pending frames and the preference listener, so neither reaches this engine
			// after it is destroyed, then recycle the drop bitmaps.
			mHandler.removeMessages(DRAW_MSG);
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(My_Photo_Rain_LeafFallingService.this);
			sharedPreferences
					.unregisterOnSharedPreferenceChangeListener(WallpaperEngine.this);

			if (rainBitmap != null) {
				rainBitmap.recycle();
				rainBitmap = null;
			}
			if (smallStaticDropBitmap != null) {
				smallStaticDropBitmap.recycle();
				smallStaticDropBitmap = null;
			}
			if (staticDropBitmap != null) {
				staticDropBitmap.recycle();
				staticDropBitmap = null;
			}
			super.onDestroy();
		}

		@Override
		public boolean onDoubleTap(MotionEvent arg0) {
			if (openSettingsOnDoubleTap) {
				Intent settingsIntent = new Intent(getApplicationContext(),
						My_Photo_Rain_LeafSettingsActivity.class);
				// Required because the activity is started from a service context rather than from
				// an activity.
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(settingsIntent);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// The stored point is also read every frame by touched sprites in drawPaper.
			touchX = event.getX();
			touchY = event.getY();
			int numLeaves = Math.min(10, fallingDropList.size());

			for (int i = 0; i < numLeaves; i++) {
				PhotoFallindrops leaf = fallingDropList.get(i);
				float x = leaf.getX() + leaf.getBitmap().getWidth() / 2f;
				float y = leaf.getY() + leaf.getBitmap().getHeight() / 2f;

				if (!leaf.isTouched()) {
					// Compares each drop's bitmap centre with the touch within an 80-pixel box on
					// both axes. For example, a centre at (500,300) and a touch at (560,350)
					// differ by 60 and 50, so the drop is marked.
					if (Math.abs(x - touchX) <= 80
							&& Math.abs(y - touchY) <= 80) {
						if (x != touchX) {
							// Marks the drop with the setting's value, so with touchfallingdrops
							// off no drop is marked.
							leaf.setTouched(touchfallingdrops);

						}
					}
				}

			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent p1, MotionEvent p2, float p3,
				float p4) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent p1) {
		}

		@Override
		public void onOffsetsChanged(float xOffset, float xOffsetStep,
				float yOffset, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			mOffset = xOffset;
			super.onOffsetsChanged(xOffset, xOffsetStep, yOffset, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public boolean onScroll(MotionEvent p1, MotionEvent p2, float p3,
				float p4) {

			return false;
		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {

			if (key.equals("leaf_falling_speed")) {

				interval = Integer.parseInt(sharedPreferences.getString(key,
						"25"));

			} else if (key.equals("showfallingdrops3")) {
				openSettingsOnDoubleTap = sharedPreferences.getBoolean(key, true);

			} else if (key.equals("back_ground")) {
				backgroundFlag = sharedPreferences.getString(key, "5");
				updateBackgroundForIndex(backgroundFlag);
			} else if (key.equals("raindrop_number")) {
				amount = Integer.parseInt(sharedPreferences.getString(key,
						"100"));

			}

			// These checks run after every preference change, not only "raindrop_number"; the
			// replaced bitmap is passed only to static drops created afterwards.
			if (amount == 50) {
				staticDropBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.rainmedium);
			}
			if (amount == 5) {
				staticDropBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.rainsmall);
			}
			if (key.equals("showstaticdrops")) {
				showstatic = sharedPreferences.getBoolean(key, true);
				if (!showstatic) {
					// Passing the list to its own removeAll empties it; while showstatic stays
					// false, drawPaper adds no more.
					staticDropList.removeAll(staticDropList);
				}
			} else if (key.equals("showfallingdrops")) {
				showFalling = sharedPreferences.getBoolean(key, true);
				if (!showFalling) {
					fallingDropList.removeAll(fallingDropList);
				}
			} else if (key.equals("touchfallingdrops")) {
				touchfallingdrops = sharedPreferences.getBoolean(key, true);
			} else if (key.equals("sound")) {

				String soundValue = sharedPreferences.getString(key, "0");

				if (soundValue.equals("0")) {
					soundplay = false;
				} else {
					soundplay = true;
				}

				// Stops current playback; a new player is made the next time the wallpaper becomes
				// visible with sound on.
				if (mp != null) {
					mp.release();
				}
			}

		}

		@Override
		public void onShowPress(MotionEvent p1) {

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent p1) {
			return false;

		}

		@Override
		public boolean onSingleTapUp(MotionEvent p1) {
			return false;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder h, int f, int w, int he) {
			width = w;
			height = he;
			super.onSurfaceChanged(h, f, w, he);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			try {
				// The canvas is locked once only to learn its size, which the background scaling
				// and new sprites depend on.
				Canvas localCanvas = holder.lockCanvas();
				My_Photo_Rain_LeafFallingService.heightOfCanvas = localCanvas.getHeight();
				My_Photo_Rain_LeafFallingService.widthOfCanvas = localCanvas.getWidth();
				this.heightOfCanvas = localCanvas.getHeight();
				this.widthOfCanvas = localCanvas.getWidth();
				// Must follow the size assignment, because the background is scaled to
				// heightOfCanvas.
				updateBackgroundForIndex(backgroundFlag);
				holder.unlockCanvasAndPost(localCanvas);
				// A single message starts the loop, and each drawPaper call queues the next; if
				// anything above throws, the catch below skips this and no frames are drawn.
				mHandler.sendEmptyMessage(DRAW_MSG);
			} catch (Exception localException) {
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
			// Stop the loop; the drop bitmaps stay for a surface made again and are recycled at
			// onDestroy.
			mHandler.removeMessages(DRAW_MSG);
			super.onSurfaceDestroyed(surfaceHolder);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Feeding every event to the detector is what triggers onDown and onDoubleTap.
			detector.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			// play background music
			if (visible) {

				if (soundplay) {
					Uri file = Uri
							.parse("android.resource://"
									+ getApplicationContext().getPackageName()
									+ "/"
									+ R.raw.rainsound);

					// the player is shared by all engines: stop the one another engine started
					if (mp != null) {
						mp.release();
					}
					mp = new MediaPlayer();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						mp.setDataSource(getApplicationContext(), file);
					} catch (IllegalArgumentException e) {

					} catch (SecurityException e) {

					} catch (IllegalStateException e) {

					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						// prepare decodes synchronously and blocks this thread until the sound is
						// ready.
						mp.prepare();
					} catch (IllegalStateException e) {

					} catch (IOException e) {

					}

					mp.start();
					mp.setLooping(true);
				}

			} else if (!visible) {

				// Hiding releases the shared player and clears it, so the next visible call builds
				// a new one.
				if (mp != null) {
					mp.release();
					mp = null;

				}
			}

		}
	}
}
