/*
 * Drives the real activities under Robolectric and checks grid cells, sound-pool playbacks, dialog
 * messages, preferences and stored melodies. Helpers tap cells at centers computed from a
 * twelve-row height, reopen the popup menu before each of its buttons, and run the main looper
 * after a positive button so its listener takes effect.
 */
package com.sydero.wmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydero.wmusic.database.DatabaseUtilsHelper;
import com.sydero.wmusic.database.Melody;
import com.sydero.wmusic.utils.Utils;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class WMusicActivityTest {

	private static WMusicActivity start() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so
		// views are laid out and onStart has read the preferences.
		return Robolectric.buildActivity(WMusicActivity.class).setup().get();
	}

	private static viewDraw grid(WMusicActivity activity) {
		return (viewDraw) activity.findViewById(R.id.VD);
	}

	private static ShadowSoundPool sounds(WMusicActivity activity) {
		// getMC().SP is the grid's SoundPool; its shadow records every play with its resource and
		// volumes.
		return shadowOf(grid(activity).getMC().SP);
	}

	private static void touch(View view, int column, int row) {
		// Height over 12 in int division, used for rows and columns alike: a height of 600 gives
		// side 50, so column 2, row 0 is tapped at (125, 25).
		float side = view.getHeight() / 12;
		// Only ACTION_DOWN is sent; the tests expect one down to toggle a cell or press a button.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				side * column + side / 2, side * row + side / 2, 0));
	}

	private static View popupButton(WMusicActivity activity, int id) {
		// Opening the menu each time makes the latest popup window the one just shown.
		activity.findViewById(R.id.menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	private static CharSequence latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/** Presses the latest dialog's positive button; its listener runs from the main looper. */
	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Melody> stored(Context context) {
		return new DatabaseUtilsHelper(context).getMelodiesList();
	}

	@Test
	public void mainScreenShowsWholeGridAndEmptyProjectTitle() {
		WMusicActivity activity = start();
		viewDraw grid = grid(activity);
		assertEquals(activity.getString(R.string.empty_project), ((TextView) activity.findViewById(R.id.label_text)).getText().toString());
		// The grid is square and ends within the root's width, and the pro button ends within the
		// root's height.
		assertEquals(grid.getHeight(), grid.getWidth());
		View root = activity.findViewById(R.id.mainmenu);
		assertTrue(grid.getWidth() > 0 && grid.getRight() <= root.getWidth());
		assertTrue(activity.findViewById(R.id.pro).getBottom() <= root.getHeight());
		assertEquals(0, root.getForeground().getAlpha());
	}

	@Test
	public void tappingCellTogglesItAndPlaysItsRow() {
		WMusicActivity activity = start();
		viewDraw grid = grid(activity);
		touch(grid, 2, 0);
		// getPoints() is indexed [column][row]. An edit leaves the update state false, and the
		// save tests show saving turns it true.
		assertEquals(1, grid.getPoints()[2][0]);
		assertFalse(grid.getMelodyUpdateState());
		// Row 0 plays g2 at full volume with default settings; row 11, the last of 12, plays c1.
		assertEquals(1.0f, sounds(activity).getResourcePlaybacks(R.raw.g2).get(0).leftVolume, 0);
		touch(grid, 2, 11);
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.c1));
		touch(grid, 2, 0);
		assertEquals(0, grid.getPoints()[2][0]);
	}

	@Test
	public void playStepsThroughColumnsAtTheDelayAndPauseStops() {
		WMusicActivity activity = start();
		viewDraw grid = grid(activity);
		ImageView play = (ImageView) activity.findViewById(R.id.play);
		// c1 sits in column 0 and g2 in column 1, so which sound has played shows how far playback
		// has stepped.
		touch(grid, 0, 11);
		touch(grid, 1, 0);
		sounds(activity).clearPlayed();
		touch(play, 0, 0);
		// Runs what play posted for now: column 0 sounds, and column 1 waits one delay.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.pausw, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertTrue(grid.highlighting);
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.c1));
		assertFalse(sounds(activity).wasResourcePlayed(R.raw.g2));
		// Advancing the clock by DEFAULT_DELAY ms reaches column 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WMusicActivity.DEFAULT_DELAY));
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.g2));

		touch(play, 0, 0);
		assertEquals(R.drawable.plaw, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertFalse(grid.highlighting);
		sounds(activity).clearPlayed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12 * WMusicActivity.DEFAULT_DELAY));
		assertFalse(sounds(activity).wasResourcePlayed(R.raw.c1));
	}

	@Test
	public void clearAsksThenEmptiesTheGrid() {
		WMusicActivity activity = start();
		viewDraw grid = grid(activity);
		touch(grid, 3, 4);
		touch(activity.findViewById(R.id.clear), 0, 0);
		assertEquals(activity.getString(R.string.clear_dialog), latestMessage());
		clickPositive();
		// The grid empties only once the positive button is pressed.
		assertEquals(0, grid.getPoints()[3][4]);
	}

	@Test
	public void backAsksBeforeExit() {
		WMusicActivity activity = start();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exit_string), latestMessage());
	}

	@Test
	public void proOpensTheStorePageOfThePlusApp() {
		WMusicActivity activity = start();
		activity.findViewById(R.id.pro).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.sydero.astromusicplus", intent.getDataString());
	}

	@Test
	public void newAfterAChangeAsksThenStartsAnEmptyMelodyAtTheDefaultDelay() {
		WMusicActivity activity = start();
		// A tempo of 300 is stored first, so the last check shows that confirming New resets it to
		// DEFAULT_DELAY.
		activity.getSharedPreferences("MyPrefsFile", 0).edit().putInt("seekBarPreference", 300).commit();
		viewDraw grid = grid(activity);
		touch(grid, 5, 5);
		popupButton(activity, R.id.new_button).performClick();
		assertEquals(1, grid.getPoints()[5][5]);
		assertEquals(activity.getString(R.string.new_loop_question), latestMessage());
		clickPositive();
		assertEquals(0, grid.getPoints()[5][5]);
		assertEquals(WMusicActivity.DEFAULT_DELAY, activity.getSharedPreferences("MyPrefsFile", 0).getInt("seekBarPreference", 0));
	}

	private static void saveAs(WMusicActivity activity, String name) {
		popupButton(activity, R.id.save_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.melodySaveName)).setText(name);
		dialog.findViewById(R.id.btnYes).performClick();
	}

	@Test
	public void saveOfANewMelodyAsksForANameAndStoresGridDelayAndSnapshot() {
		WMusicActivity activity = start();
		touch(grid(activity), 6, 7);
		saveAs(activity, "Tune");
		List<Melody> melodies = stored(activity);
		assertEquals(1, melodies.size());
		Melody melody = melodies.get(0);
		assertEquals("Tune", melody.getName());
		assertEquals(1, Utils.jsonToArray(melody.getMelody())[6][7]);
		// With no tempo stored, the delay is saved as the text "512".
		assertEquals("512", melody.getDelay());
		assertTrue(new File(melody.getImagePath()).length() > 0);
		assertTrue(grid(activity).getMelodyUpdateState());
		assertEquals("Tune", ((TextView) activity.findViewById(R.id.label_text)).getText().toString());
	}

	@Test
	public void saveOfANamedMelodyUpdatesItsRow() {
		WMusicActivity activity = start();
		viewDraw grid = grid(activity);
		saveAs(activity, "Tune");
		touch(grid, 8, 9);
		// Forgets the first save's dialog, so the null check below shows the second save opened
		// none.
		ShadowDialog.reset();
		popupButton(activity, R.id.save_button).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		List<Melody> melodies = stored(activity);
		// Still one row, now holding the new cell: a named melody is updated in place, not
		// inserted again.
		assertEquals(1, melodies.size());
		assertEquals(1, Utils.jsonToArray(melodies.get(0).getMelody())[8][9]);
		assertTrue(grid.getMelodyUpdateState());
	}

	@Test
	public void openPicksASavedMelodyAndTheMainScreenLoadsIt() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseUtilsHelper db = new DatabaseUtilsHelper(context);
		for (String name : new String[] { "First", "Second" }) {
			// Each grid marks a different cell: "First" sets [5][1] and "Second" sets [6][1], so
			// the loaded grid tells which melody opened.
			int[][] points = new int[14][14];
			points[name.length()][1] = 1;
			Melody melody = new Melody(name);
			melody.setMelody(Utils.arrayToJson(points));
			melody.setDelay("300");
			// Both have id 0, so each is inserted. The fresh table gives ids 1 and 2, and
			// getMelodiesList returns First, then Second.
			db.persistMelody(melody);
		}
		OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
		ListView list = open.getListView();
		assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.melody_name)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(open).getNextStartedActivity();
		assertEquals(WMusicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra(WMusicActivity.OPEN_FLAG, -1));

		// Started with the picked intent, so the activity finds OPEN_FLAG and loads that melody.
		WMusicActivity activity = Robolectric.buildActivity(WMusicActivity.class, intent).setup().get();
		assertEquals("Second", ((TextView) activity.findViewById(R.id.label_text)).getText().toString());
		assertEquals(1, grid(activity).getPoints()["Second".length()][1]);
		// Opening also stores the melody's delay "300" as the int tempo preference.
		assertEquals(300, activity.getSharedPreferences("MyPrefsFile", 0).getInt("seekBarPreference", 0));
	}

	@Test
	public void settingsChangeTheDelayAndVolumesOfTheNextStart() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SeekBar tempo = (SeekBar) settings.findViewById(R.id.seekBarPreference);
		assertEquals(WMusicActivity.DEFAULT_DELAY, tempo.getProgress());
		// A change from code is saved too, since the listener ignores fromUser.
		tempo.setProgress(256);
		((SeekBar) settings.findViewById(R.id.pitchSeekBarPreference)).setProgress(50);
		((SeekBar) settings.findViewById(R.id.volumeSeekBarPreference)).setProgress(25);

		// Started after the bars were moved, so it reads tempo 256, note volume 50 and playback
		// volume 25.
		WMusicActivity activity = start();
		touch(grid(activity), 1, 0);
		// The second bar's 50% sets a tapped note to 0.5.
		assertEquals(0.5f, sounds(activity).getResourcePlaybacks(R.raw.g2).get(0).leftVolume, 0.001);
		sounds(activity).clearPlayed();
		touch(activity.findViewById(R.id.play), 0, 0);
		// One 256 ms step reaches column 1, where the g2 sits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(256));
		// During playback, the third bar's 25% applies instead: 0.25.
		assertEquals(0.25f, sounds(activity).getResourcePlaybacks(R.raw.g2).get(0).leftVolume, 0.001);
	}

	@Test
	public void rateDialogShowsOnlyAfterEnoughLaunchesAndOpensTheStore() {
		WMusicActivity activity = start();
		// The first start brings the count to 1, below the limit, so no dialog shows.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Each further start counts one more launch; the last brings the count to
		// LAUNCHES_UNTIL_PROMPT and shows the rate dialog.
		for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++)
			activity = start();
		assertEquals(activity.getString(R.string.rate_message), latestMessage());
		clickPositive();
		assertEquals("market://details?id=com.sydero.wmusic", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
