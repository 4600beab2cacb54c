/*
 * Draws the square note grid, toggles cells on touch and highlights the column being played. The
 * matrix points is indexed [column][row], sized in onMeasure from the measured height, and shared
 * by reference with the activity, which plays and saves it. Each touch plays the touched row's
 * sound and marks the grid as changed.
 */
package com.sydero.wmusic;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class viewDraw extends View {

	private int rows,side,w,h;
	private int highlight;
	private int[][] points;		
	private float pitchVolume;
	private Paint GrdPnt = new Paint();
	private Paint CrclPnt = new Paint();
	private Paint HighPnt = new Paint();
	musicContent MC;
	/**
	 * Set by highlightColumn and cleared by the activity on stop or finish; onDraw shades the
	 * highlight column only while it is true.
	 */
	public boolean highlighting = false;
	static final int cols = 12;	
	Context ctx;
	private static String TAG = "com.sydero.wmusic.viewDraw";
	/**
	 * Whether the grid has no unsaved changes
	 */
	boolean melodyUpdateState = true;
	
	public viewDraw(Context context) {
		super(context);
		this.ctx = context;
	}

	public viewDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public float getPitchVolume() {
		return pitchVolume;
	}

	public void setPitchVolume(float pitchVolume) {
		this.pitchVolume = pitchVolume;
	}

	public void initDraw(){
		MC = new musicContent(ctx);
		CrclPnt.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
		HighPnt.setColor(0x7F888888);
		CrclPnt.setStyle(Paint.Style.FILL);
		GrdPnt.setAntiAlias(true);
		CrclPnt.setAntiAlias(true);
	}
	
	public musicContent getMC() {
		return MC;
	}

	public int[][] getPoints() {
		return points;
	}


	public void setPoints(int[][] points) {
		this.points = points;
	}

	public void highlightColumn(int column){
		highlighting = true;
		highlight = column;
		invalidate();
	}

	@Override
	public void onMeasure(int wMeasSpec, int hMeasSpec){
		// Uses the height for both sides to force a square view.
		int size = MeasureSpec.getSize(hMeasSpec);
		int newSpec = MeasureSpec.makeMeasureSpec(size,MeasureSpec.EXACTLY);
		super.onMeasure(newSpec,newSpec);
		h = getMeasuredHeight();
		w = h; 
		// Cell side is one twelfth of the side, e.g. 600 px gives side 50 and rows 12.
		side = w/cols; 
		rows = w/side;
		// Allocated only once, so a re-measure keeps the drawn grid; the two extra slots cover
		// onDraw reading index rows and cols.
		if(points == null)
			points = new int[rows+2][cols+2];
	}


	public void clearPnts(){
		points = new int[rows+2][cols+2];
		highlighting = false;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		super.onTouchEvent(event);

		 int action = event.getAction();
		 int actionCode = action & MotionEvent.ACTION_MASK;
		 
		  // Pointer index comes from the action bits so extra fingers (ACTION_POINTER_DOWN) toggle
		  // their own cell.
		  int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
		                       MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		  if (actionCode == MotionEvent.ACTION_DOWN ||
		      actionCode == MotionEvent.ACTION_POINTER_DOWN) {
		      updateData(event, index, actionCode);
		      invalidate();
		      // Any toggle marks the grid as unsaved, which makes New ask for confirmation.
		      melodyUpdateState = false;
		      return true;
		  }
		  return false;
	
	}


	private void updateData(MotionEvent event, int pointerIndex, int actionCode) {
		// x picks the column and y the row, e.g. x 130 with side 50 gives column 2; % cols keeps
		// both within 0 to 11.
		int ts = (int) (event.getX(pointerIndex)/side) % cols;
		 int i = (int) (event.getY(pointerIndex)/side) % cols;
		 // Increment then modulo 2 toggles the cell: 0 becomes 1, and 1 becomes 2 % 2 = 0.
		 points[ts][i] = ++points[ts][i]%2;
		 MC.play(i, pitchVolume);
	}
	
	
	@Override
	public void onDraw(Canvas canvas){		
		GrdPnt.setColor(0x82CCCCCC);
		for(int i=0; i<=cols; i++){
			// The last horizontal line is drawn at h-1 so it stays inside the view.
			if(i == cols)
				canvas.drawLine(0,h-1,w-1,h,GrdPnt);
			else
				canvas.drawLine(0,i*side,w,i*side,GrdPnt);
			// Circle color shifts by row: row 0 gets blue 21 and row 5 gets blue 126.
			int blue = 21+(21*i);
			CrclPnt.setARGB(0xFF,255, 128,blue);
			for(int j=0; j<=rows; j++){
				if(highlighting == true && highlight == i)
					canvas.drawRect(side * i, side * j,  side * (i+1), side * (j+1), HighPnt);
				// points[j][i] is column j, row i, so the circle lands at x from j and y from i.
				if(points[j][i] == 1)
					canvas.drawCircle(side * j + side/2 ,side * i + side/2, side/3, CrclPnt);
			}
		}
		for (int j=0; j<=rows; j++){
			if(j == rows)
				canvas.drawLine(w-1, 0, w-1, h, GrdPnt);
			else
				canvas.drawLine(side*j, 0 , side*j, h, GrdPnt);
		}
	}
	
	public boolean getMelodyUpdateState() {
		return melodyUpdateState;
	}

	public void setMelodyUpdateState(boolean melodyUpdateState) {
		this.melodyUpdateState = melodyUpdateState;
	}

	public int getCols() {
		return cols;
	}
}
