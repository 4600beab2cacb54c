/*
 * Runs a 12-column tap grid sequencer and its menu, playback and save flow. The grid view holds
 * the note matrix and a sound helper; playback posts one Step per beat on a shared Handler, and
 * each Step plays one column and highlights it. Stopping, pausing and clearing all cancel by
 * removing every pending callback from that Handler. Melodies are loaded by list position from an
 * Intent extra and saved as JSON plus a bitmap snapshot. The playback delay lives in
 * SharedPreferences, so onCreate writes an opened melody's delay before onStart reads it back.
 */
package com.sydero.wmusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sydero.wmusic.database.DatabaseUtilsHelper;
import com.sydero.wmusic.database.Melody;
import com.sydero.wmusic.utils.ImageUtils;
import com.sydero.wmusic.utils.Utils;

import java.util.List;

public class WMusicActivity extends Activity {
	

	public static String OPEN_FLAG = "com.sydero.wmusic.open_flag";
	private static String TAG = "com.sydero.wmusic.WMusicActivity";
	
	/**
	 * Screen size in pixels, read once in onCreate and used to size the square popup menu.
	 */
	private int w,h;
	private int cols;
	private PopupWindow popupWindow;
	private static SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	private TextView label;
	private ImageView play, clear;
	private FrameLayout foregroundLayout;
	
	/**
	 * Number of steps per play press: 380 steps over 12 columns is 31 full passes plus 8 more
	 * columns.
	 */
	static final int ITER = 380;
	static final int DEFAULT_DELAY   = 512;
    static final int DEFAULT_VOLUME  = 100;
	private boolean playState = false;
	private float playVolume;
	private float pitchVolume;
	private int pixelMarginPopup = 50;
	
	private viewDraw VD;
	private musicContent MC;
	private Handler handler;
	private Melody currentMelody; 
	private InterstitialAd interstitial;
	private DatabaseUtilsHelper dbUtils;

	private static String ASTRO_PLUS = "com.sydero.astromusicplus";
	
	/**
	 * Runs on the UI handler and only queues work. Each step i is posted to the UI handler at
	 * delay * i ms, e.g. delay 512 puts the last step (379) about 194 s in. Stopping playback
	 * relies on removing every pending callback from that handler.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			for(int i=0; i<ITER; i++){
				handler.postDelayed(new Step(i), 
				Integer.parseInt(currentMelody.getDelay()) * i );
			}
		}
	};

    @SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		
		getScreenDimensions();
        foregroundLayout = findViewById(R.id.mainmenu);
		foregroundLayout.getForeground().setAlpha(0);
		initAdLoad();
		dbUtils = new DatabaseUtilsHelper(this);

		
		int receivedPosition = getIntent().getIntExtra(OPEN_FLAG, -1);
		
		VD = findViewById(R.id.VD);
		VD.initDraw();

		label = findViewById(R.id.label_text);
		label.setSelected(true);
		TextView mText = findViewById(R.id.music_text);
		mText.setSelected(true);
		cols = VD.getCols(); 
		play = findViewById(R.id.play);
		clear = findViewById(R.id.clear);
		handler = new Handler();
		MC = VD.getMC();
		
		// Must be set before onStart, which reads the delay, pitch and volume preferences from it.
		settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		editor = settings.edit();
		AppRater.app_launched(this);
		// -1 is the default used when no OPEN_FLAG extra was sent, meaning a fresh unnamed melody;
		// any other value is an index into the stored melody list.
		if (receivedPosition == -1){
			currentMelody = new Melody(null);
		} else {
			currentMelody = createMelodyByPosition(receivedPosition);
			updateDots();
			updateTitle();
			// Stores the opened melody's delay in preferences so that onStart, which overwrites
			// the melody's delay from preferences, keeps this value.
			updateDelay();
			
		}
		
		clear.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					clr();
				}
				// Returning false leaves the event unconsumed, so the ImageView's normal touch
				// handling still runs.
				return false;
			}
		});
		play.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// Each ACTION_DOWN flips between starting and stopping; stopping cancels every
					// queued Step and clears the column highlight.
					playState = !playState;
					if (playState == true){
						handler.post(runnable);
						play.setImageResource(R.drawable.pausw);
					}else{
						play.setImageResource(R.drawable.plaw);
						handler.removeCallbacksAndMessages(null);
						VD.highlighting = false;
						VD.invalidate();
					}
				}
				return false;
			}	
		});
	}

	
	@Override
	protected void onStart() {
		// The preference value replaces whatever delay the melody carried, so the settings screen
		// controls playback speed.
		int seekBarValue = settings.getInt("seekBarPreference", DEFAULT_DELAY);
		currentMelody.setDelay(seekBarValue + "");	
		int pitchSeekBarValue = settings.getInt("pitchSeekBarPreference", DEFAULT_VOLUME); 
		// Preferences hold 0 to 100, scaled to SoundPool's 0.0 to 1.0 range: 100 gives 1.0f, 50
		// gives 0.5f.
		pitchVolume = pitchSeekBarValue * 0.01f;
		VD.setPitchVolume(pitchVolume);
		int volumeSeekBarValue = settings.getInt("volumeSeekBarPreference", DEFAULT_VOLUME); 
		playVolume = volumeSeekBarValue * 0.01f;
		// Only named (saved) melodies write the delay back.
		if(currentMelody.getName() != null)
			updateDelay();
		super.onStart();
	}

	@Override
    protected void onPause() {         
        // Playback stops when the activity leaves the foreground, and the icon is reset to match.
        playState = false;
        VD.highlighting = false;
        play.setImageResource(R.drawable.plaw);
        handler.removeCallbacksAndMessages(null);
    	super.onPause();
    }
	
	@Override
    protected void onStop() {
        super.onStop();
        // Starts loading a fresh interstitial each time the activity stops, so onResume can show
        // it if loading has finished.
        initAdLoad();
    }

	@Override
    protected void onResume() {
        super.onResume();
        displayInterstitial();
    }
	
	public void proClick(View v){
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse("market://details?id=" + ASTRO_PLUS));

		startActivity(intent);
	}
	
    public void menuClick(View v){
        try {
            LayoutInflater inflater = (LayoutInflater) WMusicActivity.this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_menu,
                    findViewById(R.id.popup_element));
            // Dims the main layout while the popup is open; the dismiss listener below sets it
            // back to 0.
            foregroundLayout.getForeground().setAlpha(100);
            // The popup is a square fitted to the shorter screen side minus a 50 px margin, e.g. a
            // 1080 by 1920 screen gives 1030 by 1030.
            int min = Math.min(w, h);
            popupWindow = new PopupWindow(layout, min - pixelMarginPopup, min - pixelMarginPopup, true);
            // A background drawable is set so outside touches dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            

            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    foregroundLayout.getForeground().setAlpha(0);
                }

            });

            View button = layout.findViewById(R.id.new_button);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    callCreateDialog();
                    popupWindow.dismiss();
                }
            });

            button = layout.findViewById(R.id.open_button);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    open();
                    popupWindow.dismiss();
                }
            });

            button = layout.findViewById(R.id.save_button);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    save();
                    popupWindow.dismiss();
                }
            });

            button = layout.findViewById(R.id.settings_button);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	settings();
                    popupWindow.dismiss();
                }
            });

        	
            button = layout.findViewById(R.id.exit_button);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    moveTaskToBack(true);
                    // Ends the whole process after sending the task to the back.
                    System.exit(0);
                    popupWindow.dismiss();
                }
            });

            button = layout.findViewById(R.id.back_button);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The position must be a valid index into the list returned by the database helper, otherwise
	 * List.get throws IndexOutOfBoundsException.
	 */
	private Melody createMelodyByPosition(int position) {
		List<Melody> melodies = dbUtils.getMelodiesList();
		return melodies.get(position);
	}
	
	/**
	 * Parses the melody's JSON into the grid matrix and redraws the view with it.
	 */
	private void updateDots() {
		String melodyAsString = currentMelody.getMelody();
		int[][] melodyData = Utils.jsonToArray(melodyAsString);
		
		VD.setPoints(melodyData);
	
		VD.invalidate();
	}

	private void updateDelay() {
		// The delay is stored as a string on Melody, so it must parse as an int here; commit
		// writes synchronously.
		editor.putInt("seekBarPreference", Integer.parseInt(currentMelody.getDelay()));
		editor.commit();
	}
	private void createNew() {
		// The new melody has no name, so its first save goes through the naming dialog.
		currentMelody = new Melody();
		currentMelody.setDelay(DEFAULT_DELAY + "");
		updateDelay();
		clearField();
	}

	private void callCreateDialog() {
		// melodyUpdateState false means the grid has been touched since the last save, so the user
		// is asked before the grid is discarded.
		if (VD.getMelodyUpdateState() == false) {
			new AlertDialog.Builder(this)
			.setMessage(getResources().getString(R.string.new_loop_question))
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.continue_button), new DialogInterface.OnClickListener() { 
				       public void onClick(DialogInterface dialog, int id) { 
				        	createNew();
				       } 
			}) 
			.setNegativeButton(getResources().getString(R.string.no), null) 
			.show();
		}else
			createNew();
	}
	
	
	public void open(){
		Intent intent = new Intent(this, OpenActivity.class);
    	startActivity(intent);
   		overridePendingTransition(R.anim.bottom_slide_in, R.anim.hold);	
	}	
		
	public void save(){
		// The snapshot runs first so the image path is already on the melody when saveMelody
		// persists it.
		saveViewToBitmap();
		saveMelody();
		updateTitle();
	}

	private void updateTitle() {
		String name = currentMelody.getName();
		if (name != null){
			label.setText(name);
		}else{
			label.setText(R.string.empty_project);
		}
	}

	private void saveMelody() {
		String name = currentMelody.getName();
		// The grid is serialized before the name check, so both the direct save and the dialog
		// save store the current grid.
		String json = Utils.arrayToJson(VD.getPoints());
		currentMelody.setMelody(json);
		if (name == null) {
			callSaveDialog();

		} else {
			dbUtils.persistMelody(currentMelody);
			// Marks the grid as saved so a later New does not prompt.
			VD.setMelodyUpdateState(true);
		}
		
	}
	
	private void callSaveDialog() {
		final Dialog mDialog = new Dialog(this, R.style.CustomDialog);
		mDialog.setContentView(R.layout.save_dialog);
		Button yesButton = mDialog.findViewById(R.id.btnYes);
		Button noButton = mDialog.findViewById(R.id.btnNo);
		final EditText mTrackName = mDialog.findViewById(R.id.melodySaveName);

		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});

		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An accepted name makes later saves skip this dialog and persist directly.
				currentMelody.setName(mTrackName.getText().toString());
				updateTitle();
				dbUtils.persistMelody(currentMelody);
				VD.setMelodyUpdateState(true);
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	private void saveViewToBitmap() {
		Bitmap bitmap = ImageUtils.loadBitmapFromView(VD);
		String imagePath = ImageUtils.saveToInternalStorage(bitmap, getApplicationContext());
		System.out.println(VD.getHeight() + " " + VD.getWidth());
		System.out.println(imagePath);
		// The saved file path goes on the melody and is persisted with it.
		currentMelody.setImagePath(imagePath);
	}

	private void getScreenDimensions() {
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
	}
	
	
	public void settings(){
    	Intent intent = new Intent(this, SettingsActivity.class );
   		startActivity(intent);
   		overridePendingTransition(R.anim.bottom_slide_in, R.anim.hold);
	}
	
	/**
	 * One playback beat, posted by the runnable at delay times its index.
	 */
	class Step implements Runnable {
		int num;

		Step(int num) {
			this.num = num;
		}

		public void run() {
			// num wraps over the 12 columns, e.g. step 13 plays and highlights column 1.
			MC.play(VD.getPoints(), num % cols, playVolume);
			VD.highlightColumn(num % cols);
			// Only the last step (379, column 7) resets the play state and icon, since nothing
			// else ends a run that was not stopped by hand.
			if(num == ITER -1){
				playState = false;
				VD.highlighting = false;
				play.setImageResource(R.drawable.plaw);
			}
		}
	} 

	@Override
	public void onBackPressed() {
		// Closes the menu first so the exit prompt is not shown behind it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		new AlertDialog.Builder(this).setMessage(getResources()
				.getString(R.string.exit_string))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						 moveTaskToBack(true);
						 System.exit(0);
					}
				})
				.setNegativeButton(getResources().getString(R.string.no), null).show();
	}
	
	/**
	 * Asks before wiping the grid; only the positive button clears.
	 */
	public void clr(){
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.clear_dialog) )
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.clear_string), new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		    	   		clearField();
		       }
		})
		.setNegativeButton(getResources().getString(R.string.no), null).show();	
	}
	
	private void clearField() {
		// Resets play state and drops queued Steps so a running playback does not continue on the
		// empty grid.
		playState = false;	
		play.setImageResource(R.drawable.plaw);
		VD.clearPnts();
		handler.removeCallbacksAndMessages(null);
		VD.invalidate();
		updateTitle();
	}
	
	
    private void initAdLoad(){
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);  
    }
    
    public void displayInterstitial() {
        // Shows the ad only once loading has finished; otherwise nothing happens and the next
        // onStop starts another load.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }   
    }
}
