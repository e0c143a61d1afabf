/*
 * Scratch card view: a gray bitmap drawn over the reward text is erased along the finger's path,
 * while a 10 by 10 grid records which cells the stroke has reached. Touches are ignored until
 * ShaveActivity.shavable is true and the view has been sized. Each time the finger lifts, the
 * marked cells are counted and reported as a percentage.
 */
package com.ralsazo.customLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralsazo.activity.ShaveActivity;

import java.util.Random;

/**
 * 刮刮卡：灰色涂层下是奖励积分(getmtext)。刮开时向 ShaveActivity.mHandler 发送消息83，
 * arg1 为刮开的百分比，arg2 为 1 表示本张卡第一次报告、0 表示之后的报告；刮开75%后整张揭开。
 */
public class GuaGuaKaView extends View {
	public static final int MSG_SCRATCH = 83;
	private static final int GRID = 10;

	/**
	 * The reward is 1 to 10, picked once when the view is created.
	 */
	private final int mtext = new Random().nextInt(10) + 1;
	/**
	 * Row-major cells at row * GRID + col; a cell only ever goes from false to true, so the
	 * scratched share never drops.
	 */
	private final boolean[] scratched = new boolean[GRID * GRID];
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Bitmap cover;
	private Canvas coverCanvas;
	private boolean reported;

	public GuaGuaKaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.RED);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setStyle(Paint.Style.STROKE);
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public int getmtext() {
		return mtext;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cover is rebuilt in solid gray on every size change, so any earlier scratching is no
		// longer shown.
		cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		coverCanvas = new Canvas(cover);
		coverCanvas.drawColor(Color.GRAY);
		// Text and stroke scale with height: a card 200px high gets text about 66.7px tall and a
		// 40px stroke.
		textPaint.setTextSize(h / 3f);
		clearPaint.setStrokeWidth(h / 5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = "+" + mtext;
		// The text is centred horizontally with its baseline at 60% of the height; the cover is
		// drawn on top, so the text shows only where the cover was cleared.
		canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2, getHeight() * 0.6f, textPaint);
		if (cover != null) {
			canvas.drawBitmap(cover, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when ignoring the touch, so this view keeps receiving the rest of the
		// gesture.
		if (!ShaveActivity.shavable || cover == null) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			coverCanvas.drawPath(path, clearPaint);
			break;
		case MotionEvent.ACTION_UP:
			report();
			break;
		}
		// Cells are marked on every event, including down and up, not only on moves.
		mark(x, y);
		invalidate();
		return true;
	}

	/** Marks the cells of the grid that the finger's stroke covers. */
	private void mark(float x, float y) {
		float radius = clearPaint.getStrokeWidth() / 2;
		for (int row = 0; row < GRID; row++) {
			for (int col = 0; col < GRID; col++) {
				float cx = (col + 0.5f) * getWidth() / GRID;
				float cy = (row + 0.5f) * getHeight() / GRID;
				// A cell counts when its centre is within the stroke radius plus half a cell of
				// the touch on both axes: with width 300 and stroke 40, the cell centred at x=15
				// is marked for touches up to x=15+20+15=50.
				if (Math.abs(cx - x) <= radius + getWidth() / (2f * GRID)
						&& Math.abs(cy - y) <= radius + getHeight() / (2f * GRID)) {
					scratched[row * GRID + col] = true;
				}
			}
		}
	}

	private void report() {
		int count = 0;
		for (boolean cell : scratched) {
			if (cell) {
				count++;
			}
		}
		// Integer percent of the 100 cells: 80 marked cells give 80, which is enough to clear the
		// whole cover.
		int percent = count * 100 / scratched.length;
		if (percent >= 75) {
			coverCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		// Nothing is sent while no cell is marked, so the first-report flag stays unset until real
		// scratching.
		if (ShaveActivity.mHandler != null && percent > 0) {
			Message msg = ShaveActivity.mHandler.obtainMessage(MSG_SCRATCH, percent, reported ? 0 : 1);
			msg.sendToTarget();
			reported = true;
		}
	}
}
