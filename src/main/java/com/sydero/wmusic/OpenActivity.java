/*
 * Reads every stored melody once in onCreate into an ArrayAdapter whose rows show the name and a
 * bitmap decoded from the snapshot path. A tap starts WMusicActivity with the row's position under
 * OPEN_FLAG.
 */
package com.sydero.wmusic;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydero.wmusic.database.DatabaseUtilsHelper;
import com.sydero.wmusic.database.Melody;

/**
 * Lists the saved melodies with their snapshots; picking one opens it in the main screen.
 */
public class OpenActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<Melody>(this, R.layout.melody_item, R.id.melody_name,
				new DatabaseUtilsHelper(this).getMelodiesList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses melody_item and puts each item's toString into
				// melody_name; the next line replaces that text with the melody's name.
				View row = super.getView(position, convertView, parent);
				Melody melody = getItem(position);
				((TextView) row.findViewById(R.id.melody_name)).setText(melody.getName());
				((ImageView) row.findViewById(R.id.melody_image))
						.setImageBitmap(BitmapFactory.decodeFile(melody.getImagePath()));
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// WMusicActivity reads the position back from getMelodiesList(), in the same order.
		Intent intent = new Intent(this, WMusicActivity.class);
		intent.putExtra(WMusicActivity.OPEN_FLAG, position);
		startActivity(intent);
		// Finishing removes this list, so Back from the opened melody does not come back to it.
		finish();
	}
}
