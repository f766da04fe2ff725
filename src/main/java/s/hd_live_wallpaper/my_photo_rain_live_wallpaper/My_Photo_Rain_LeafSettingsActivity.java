/*
 * Holds the settings screen built from the wallpaper_setting preferences plus a button that opens
 * the gallery. A picked image is decoded into the static bitmap, which the wallpaper draws in
 * place of its built-in background. Picking a built-in background sets that bitmap back to null.
 * The gallery result only arrives after onCreate has attached the button's listener, so the two
 * steps run in that order.
 */
package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class My_Photo_Rain_LeafSettingsActivity extends PreferenceActivity {
	// The user's own photo. While it is set, the wallpaper draws it instead of the built-in
	// background.
	public static Bitmap bitmap;

	/**
	 * The request code sent with the gallery intent; onActivityResult ignores results that carry
	 * any other code.
	 */
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wallpaper_setting);
		setContentView(R.layout.preference_main);

		// Choosing a built-in background drops the own photo, or the background would never show.
		findPreference("back_ground").setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						bitmap = null;
						// Returning true lets the preference store the new value as well as
						// dropping the photo.
						return true;
					}
				});

		// This needs setContentView above, because the button lives in the preference_main layout.
		findViewById(R.id.backgroundFromGallery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent gallery = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(gallery, PICK_IMAGE);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data returns here, so the photo chosen earlier stays in
		// place.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// The image is decoded at full size and replaces any earlier photo.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			// If the stream cannot be opened, the exception comes before the assignment, so the
			// earlier photo is kept.
			e.printStackTrace();
		}
	}
}
