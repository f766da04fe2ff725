/*
 * Shows each entry of a single-choice list as a white-text row on a dark background, with a check
 * mark on the row at the index given to the constructor.
 */
package s.hd_live_wallpaper.my_photo_rain_live_wallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

public class TextArrayAdapter extends ArrayAdapter<CharSequence> {

	/**
	 * Position of the row drawn as checked; a value outside the list's positions leaves every row
	 * unchecked.
	 */
	private int index = 0;
	
	public TextArrayAdapter(Context context, int textViewResourceId,
			CharSequence[] objects, int index) {
		super(context, textViewResourceId, objects);
		this.index = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes the adapter's context is an Activity; any other context throws
		// ClassCastException here.
		LayoutInflater inflator = ((Activity) getContext()).getLayoutInflater();
		// convertView is ignored, so every call inflates a fresh row and no checked state carries
		// over from an earlier row.
		View view = inflator.inflate(R.layout.text, parent, false);
		view.setBackgroundResource(R.color.LightBlack);
		CheckedTextView checkedTextView = view.findViewById(R.id.check1);
		
		checkedTextView.setTextColor((Color.WHITE));
		checkedTextView.setText(getItem(position));
		if (position==index){
			checkedTextView.setChecked(true);
		}
		return view;
	}

}
