/*
 * Builds the settings activity under Robolectric and works its preferences the way a user would.
 * It opens a list preference's dialog, reads its rows and clicks one, then checks the saved value.
 * It also feeds the gallery request a PNG through the content resolver and follows the shared
 * static bitmap through a pick, a cancel and the choice of a built-in background.
 */
package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class My_Photo_Rain_LeafSettingsActivityTest {
	/**
	 * These keys must all exist on the screen, because the wallpaper reads them.
	 */
	private static final String[] KEYS = { "back_ground", "raindrop_number",
			"leaf_falling_speed", "drop_selection", "sound", "showfallingdrops",
			"showstaticdrops", "touchfallingdrops", "showfallingdrops3" };

	private My_Photo_Rain_LeafSettingsActivity activity;

	@Before
	public void setUp() {
		// Cleared before the activity is built, so the first assertions about the photo start from
		// null.
		My_Photo_Rain_LeafSettingsActivity.bitmap = null;
		activity = Robolectric.buildActivity(My_Photo_Rain_LeafSettingsActivity.class).setup()
				.get();
	}

	@Test
	public void listSettingShowsItsRowsWithCurrentValueCheckedAndSavesThePick() {
		for (String key : KEYS) {
			assertNotNull(key, activity.findPreference(key));
		}
		ListView rows = openList("raindrop_number");
		assertTrue(rows.getAdapter() instanceof TextArrayAdapter);
		// "raindrop_number" offers three rows; the first one stores "5" and the third matches the
		// default "100", so only that row starts out checked.
		assertEquals(3, rows.getAdapter().getCount());
		// the default "100" is the third row
		for (int row = 0; row < 3; row++) {
			CheckedTextView text = (CheckedTextView) rows.getAdapter().getView(row, null, rows);
			assertEquals(row == 2, text.isChecked());
		}

		choose(rows, 0);
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("raindrop_number", null));
	}

	@Test
	public void pickedPhotoBecomesTheBitmapUntilABackgroundIsChosen() throws Exception {
		activity.findViewById(R.id.backgroundFromGallery).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());

		// The picked image is a real PNG registered under a content URI, so openInputStream hands
		// the activity bytes that it decodes to a 7x5 bitmap.
		Bitmap picked = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picked.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		Bitmap photo = My_Photo_Rain_LeafSettingsActivity.bitmap;
		assertEquals(7, photo.getWidth());
		assertEquals(5, photo.getHeight());

		// A cancelled result must leave the very same bitmap object in place.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertSame(photo, My_Photo_Rain_LeafSettingsActivity.bitmap);

		// Row 1 is a different background from the current one, so the change listener runs and
		// drops the photo.
		choose(openList("back_ground"), 1);
		assertNull(My_Photo_Rain_LeafSettingsActivity.bitmap);
	}

	private ListView openList(String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		// The dialog only appears after the main looper runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	private static void choose(ListView rows, int row) {
		rows.performItemClick(rows.getChildAt(row), row, row);
		// This idles the main looper for 100 ms, so the click's save and the dialog's closing
		// finish before the checks.
		WallpaperHost.run(100);
	}
}
