/*
 * Pairs three seek bars with preference keys in "MyPrefsFile". Each bar starts at its stored
 * value, or at its default when none is stored, and every change is written straight back under
 * the same key.
 */
package com.sydero.wmusic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * Tempo (ms a step), note volume and playback volume (%), each a seek bar stored under its key in
 * the preferences that WMusicActivity reads in onStart.
 */
public class SettingsActivity extends Activity {

	/**
	 * KEYS, BARS and DEFAULTS are parallel: index i ties one key, one bar id and one default
	 * together, so the three arrays must keep the same length and order.
	 */
	private static final String[] KEYS = { "seekBarPreference", "pitchSeekBarPreference", "volumeSeekBarPreference" };
	private static final int[] BARS = { R.id.seekBarPreference, R.id.pitchSeekBarPreference, R.id.volumeSeekBarPreference };
	private static final int[] DEFAULTS = { WMusicActivity.DEFAULT_DELAY, WMusicActivity.DEFAULT_VOLUME, WMusicActivity.DEFAULT_VOLUME };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		final SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		for (int i = 0; i < KEYS.length; i++) {
			final String key = KEYS[i];
			SeekBar bar = findViewById(BARS[i]);
			bar.setProgress(settings.getInt(key, DEFAULTS[i]));
			// Attached after setProgress, so loading the stored value writes nothing; later
			// changes are saved whether or not the user made them.
			bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					settings.edit().putInt(key, progress).commit();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
	}
}
