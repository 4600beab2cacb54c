/*
 * Loads twelve note samples into a SoundPool and plays them either one row at a time for touch
 * feedback or one whole grid column at once during playback. Row index j always maps to
 * soundID[j].
 */
package com.sydero.wmusic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

public class musicContent {

	int soundID[];
	SoundPool SP;
	Handler handler;
	Context ctx;

	public musicContent(Context ctx){
		this.ctx = ctx;
		// At most 10 streams play at once; a column with more active notes exceeds that.
		SP = new SoundPool(10,AudioManager.STREAM_MUSIC ,0);
		soundID = new int[12];
		// The array is filled from index 11 down, so row 11 gets c1 and row 0 gets g2.
		soundID[11] = SP.load(this.ctx, R.raw.c1, 1);
		soundID[10] = SP.load(this.ctx, R.raw.d1, 1);
		soundID[9] = SP.load(this.ctx, R.raw.e1, 1);
		soundID[8] = SP.load(this.ctx, R.raw.f1, 1);
		soundID[7] = SP.load(this.ctx, R.raw.g1, 1);
		soundID[6] = SP.load(this.ctx, R.raw.a1, 1);
		soundID[5] = SP.load(this.ctx, R.raw.b1, 1);
		soundID[4] = SP.load(this.ctx, R.raw.c2, 1);
		soundID[3] = SP.load(this.ctx, R.raw.d2, 1);
		soundID[2] = SP.load(this.ctx, R.raw.e2, 1);
		soundID[1] = SP.load(this.ctx, R.raw.f2, 1);
		soundID[0] = SP.load(this.ctx, R.raw.g2, 1);
		}

	public void play(int position, float playVolume){
		SP.play(soundID[position], playVolume, playVolume, 1, 0, 1);
	}

	/**
	 * ts is the column; every row j set to 1 in that column sounds together, with no looping and
	 * normal rate.
	 */
	public void play(int [][]points, int ts,float playVolume){
		for(int j=0; j<12; j++){	
			if ( points[ts][j] == 1)
				SP.play(soundID[j], playVolume, playVolume, 1, 0, 1);
			}
		}
}
