/*
 * Single-choice preference whose dialog lists its entries through TextArrayAdapter, marking the
 * entry that matches the stored value.
 */
package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class TextPreference extends ListPreference {

        public TextPreference(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        	
        	// findIndexOfValue gives -1 when the stored value, or the default "1", matches no
        	// entry value, so no row is checked.
        	int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
        	// Passing this as the listener sends row taps to the preference's own dialog click
        	// handling.
        	builder.setAdapter(new TextArrayAdapter(getContext(), R.layout.text,
                    getEntries(),index),this);
                
                super.onPrepareDialogBuilder(builder);
        }
}
