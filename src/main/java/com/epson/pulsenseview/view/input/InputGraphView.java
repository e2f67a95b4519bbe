/*
 * Draws an interactive Android graph of meal, weight or sleep values across 24 hourly cells (mode
 * 1), 7 daily cells (mode 7) or a span of days (mode 31), with a draggable selector that picks one
 * cell. setAppeearance chooses the appearance and loads its bitmaps, setGraphGauge builds the
 * cells, and the caller fills each GridEntity's values. onMeasure derives every height from the
 * width, and onDraw assigns each cell's x, left and right before plotting, which the touch and
 * animation code later read. Releasing the selector calls setTargetGrid, which tells the listener
 * and starts a thread on this view. The thread steps pointerX toward the chosen cell and posts
 * redraws through the handler. When it arrives it restores the parent fragment's clickable flag
 * and InputScrollView.isScrollable, which dragging turned off.
 */
package com.epson.pulsenseview.view.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements Runnable so the view itself is the body of the slide-animation thread started by
 * startAnimation.
 */
public class InputGraphView extends View implements Runnable {
	
	private static int[] pointerColors = {
			R.color.input_meal
			, R.color.input_weight
			, R.color.input_sleep};
	
	private static int[] pointingLabelColors = {
			R.color.input_meal
			, R.color.input_weight
			, R.color.input_sleep};
	
	/**
	 * Selector bitmaps indexed by the GRAPH_APPEARANCE_* value, 0 meal, 1 weight and 2 sleep;
	 * initialize and setAppeearance decode from it.
	 */
	private static int[] selecterResIds = {
			R.drawable.i03_edit_edit_graph_select_all_meal_maru_2x
			, R.drawable.i03_edit_edit_graph_select_all_weight_maru_2x
			, R.drawable.i03_edit_edit_graph_select_all_sleep_maru_2x};
	
	/**
	 * While null, onTouchEvent ignores all touches; its clickable flag is turned off during a drag
	 * and turned back on by ACTION_CANCEL or stopAnimation.
	 */
	public AbstractBaseFragment parentFragment;

	private boolean isMillitaryTime = false;
	
	/**
	 * Lets only the first setTargetGrid(null) call fall back to the cell matching the current
	 * time.
	 */
	private boolean isFirstOpen = true;
	
	/**
	 * Reference meal value; week and month views draw it as a line only when it is above zero and
	 * below the largest value shown.
	 */
	private long mealNormal = 0;
	
	/**
	 * Goal weight in kilograms, -1 meaning none; it widens the plotted range and is converted to
	 * pounds only for its text.
	 */
	private float goalWeight = -1;
	
	private float goalFat = -1;

	/**
	 * One of the GRAPH_APPEARANCE_* values; it also changes the measured height, so set it before
	 * layout.
	 */
	private int appeearance = 0;
	
	public static final int GRAPH_APPEARANCE_MEAL = 0;
	public static final int GRAPH_APPEARANCE_WEIGHT = 1;
	public static final int GRAPH_APPEARANCE_SLEEP = 2;
	public static final int GRAPH_LABEL_BASE = -13421773;

	/**
	 * Seconds in a day (86400); a sleep value this large fills the whole graph body.
	 */
	public static final long GRAPH_SLEEP_MAX = 24 * 60 * 60;
	
	/**
	 * Vertical bands from the top, all set in onMeasure: month or AM/PM text row, day label row,
	 * gap, graph body, then the selector icon row.
	 */
	private int heightTargetPosition = 0;
	private int heightAmPm = 0;
	private int heightLabel = 0;
	private int heightGraphBody = 0;
	private int heightIcon = 0;
	
	/**
	 * Date of the cell the pointer settled on after the last animation; starts at the epoch.
	 */
	private Date storeFinalDate = null;
	private Context context;
	
	private int colorBase = 0;
	
	/**
	 * Used once by setTargetGrid(null) to prefer today's cell, then set back to null.
	 */
	private Date todayDateUTC = null;
	
	/**
	 * One grid cell. value1 holds a bitmask of meal slots in day mode, a meal amount in week or
	 * month mode, or sleep seconds; -1 in any value field means no data. x, left and right are set
	 * on every onDraw, and y1 to y3 hold the last plotted y of each series.
	 */
	public class GridEntity {
		public Date date;
		public String label;
		
		public float coodinate;
		
		public float weight;
		
		public float fat;
		
		public long value1;
		public long value2;

		public float goal1;
		public float goal2;
		
		public float y1;
		public float y2;
		public float y3;
		
		public int x;
		public int left;
		public int right;
		
		/**
		 * Half-open range, so a pointer on the boundary between two cells belongs to exactly one:
		 * with x 80 and cell width 40 the range is [60, 100), and 100 falls in the next cell.
		 */
		public boolean isOnSlider(float pointerX) {
			return left <=  pointerX && pointerX < right;
		}
	}
	
	private Paint paintLabelBold;
	private Paint paintLabel;

	private Paint paintGridLine;
	private Paint paintValue;
	private Paint paintValueShadow;
	private Paint paintCircleValue;
	private Paint paintCircleValueShadow;
	private Paint paintBaseLine;

	private Paint paintGoalLine;
	private Paint paintGoalValue;

	private Paint paintCoordinates;
	
	private Paint paintPointer;
	
	/**
	 * True from an ACTION_DOWN on the selector until the finger lifts, the gesture is cancelled or
	 * the animation ends.
	 */
	private boolean isSliding = false;
	
	/**
	 * While true, onTouchEvent rejects all touches so a drag cannot fight the animation thread
	 * over pointerX.
	 */
	private boolean isAnimation = false;
	
	private Bitmap bitmapSelector = null;
	private Rect rectSelectorSrc = null;
	private Rect rectSelectorDst = null;

	private Bitmap bitmapWeight = null;
	private Rect rectWeightSrc = null;
	private Rect rectWeightDst = null;

	private Bitmap bitmapFat = null;
	private Rect rectFatSrc = null;
	private Rect rectFatDst = null;

	private Bitmap bitmapGoal = null;
	private Rect rectGoalSrc = null;
	private Rect rectGoalDst = null;

	/**
	 * Recomputed on each week or month meal draw as the largest value1, and used to scale every
	 * meal point.
	 */
	private double graphMealMax = 0;
	
	private String unitChar = "";
	
	public boolean hasCooinate = false;
	
	private IInputGraphListener listener;

	/**
	 * Created on the thread that builds the view, so runnables posted by redraw run on that
	 * thread's looper rather than on the animation thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Pixels the pointer moves per step; with the 5 ms sleep in redraw, 19 steps of 8 px cover
	 * about 152 px.
	 */
	private static final long SPEED_SLIDE_ANIMATION = 8;
	private static final long MILLI_SECOND_SLIDE_ANIMATION = 5;
	
	private Thread thread;

	private ArrayList<GridEntity> grids;

	/**
	 * Cell layout: 1 for hours, 7 for a week, 31 for a span of days; other values leave onDraw
	 * with a zero cell width.
	 */
	private int mode;
	
	private GridEntity targetGridEntity = null;
	
	/**
	 * Zero means not placed yet; the first onDraw moves it into the first cell.
	 */
	private float pointerX = 0.0f;

	private int scrWidth = 0;
	private int scrHeight = 0;
	
	private EnvironmentPreferenceHelper.UnitSystemType unitType;

	/**
	 * Every constructor ends in initialize, so paints and the default selector bitmap exist before
	 * the first draw.
	 */
	public InputGraphView(Context context) {
		super(context);
		initialize(context);
	}

	public InputGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public InputGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public void setMealNormal(long meal) {
		mealNormal = meal;
	}
	
	public void setGoalWeight(float weight) {
		goalWeight = weight;
	}

	public void setGoalFat(float fat) {
		goalFat = fat;
	}
	
	public int getAppeearance() {
		return appeearance;
	}
	
	public void setListener(IInputGraphListener lsnr) {
		listener = lsnr;
	}

	public void setHasCooinate(boolean _hasCoodinate) {
		hasCooinate = _hasCoodinate;
	}

	public ArrayList<GridEntity> getGrids() {
		return grids;
	}
	
	public float getPointerX() {
		return pointerX;
	}

	public int getScrWidth() {
		return scrWidth;
	}

	public int getScrHeight() {
		return scrHeight;
	}

	/**
	 * Builds the fixed paints and decodes the meal selector; the weight, fat and goal bitmaps are
	 * loaded only by setAppeearance(1, ...).
	 */
	private void initialize(Context context) {
		Resources resources = getResources();
		this.context = context;
		
		storeFinalDate = new Date(0);

		paintGridLine = new Paint();
		paintGridLine.setStyle(Paint.Style.STROKE);
		paintGridLine.setStrokeWidth(1);
		paintGridLine.setColor(0xff666666);

		// Called for their side effect of creating the lazily built label paints.
		getPaintLabel();
        getPaintLabelBold();
        
		paintValue = new Paint();
		paintValue.setColor(0xff222222);
		paintValueShadow = new Paint();
		paintValueShadow.setColor(0x66999999);
		
		paintCircleValue = new Paint(paintValue);
		paintCircleValue.setStyle(Paint.Style.FILL);
		paintCircleValueShadow = new Paint(paintValueShadow);
		paintCircleValueShadow.setStyle(Paint.Style.FILL);

		paintBaseLine = new Paint();
		paintBaseLine.setColor(0xff222222);
		paintBaseLine.setAntiAlias(true);
		paintBaseLine.setStrokeWidth(2);

		paintGoalLine = new Paint();
		paintGoalLine.setStyle(Paint.Style.STROKE);
		paintGoalLine.setStrokeWidth(2);
		paintGoalLine.setColor(resources.getColor(R.color.input_weight));
		paintGoalValue = new Paint();
		paintGoalValue.setColor(paintGoalLine.getColor());
		paintGoalValue.setTextAlign(Paint.Align.RIGHT);
		
		paintCoordinates = new Paint();
		paintCoordinates.setStyle(Paint.Style.STROKE);
		paintCoordinates.setStrokeWidth(2);
		paintCoordinates.setColor(getResources().getColor(R.color.estimation_line));
		
        getPaintPointer();

		// Uses the appearance current at construction, which is 0; setAppeearance replaces this
		// bitmap and both rects.
		bitmapSelector = BitmapFactory.decodeResource(resources, selecterResIds[appeearance]);
		rectSelectorSrc = new Rect(0, 0, bitmapSelector.getWidth(), bitmapSelector.getHeight());
		rectSelectorDst = new Rect();
		
		// Clickable and focusable so the view receives the full touch sequence handled in
		// onTouchEvent.
		setClickable(true);
		setFocusable(true);
	}
	
	public void setBaseFragment(AbstractBaseFragment _fragment) {
		parentFragment = _fragment;
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is derived from the width alone and the height spec is ignored. For w 720: half
		// height 360 gives bands 26, 42, 19 and 64, body 360/2.09 = 172, total 323; weight raises
		// the base to 540, so body 258 and total 409.
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		
		scrWidth = w;
		scrHeight = w / 2;
		
		heightTargetPosition = (int)(scrHeight / 13.8);
		heightAmPm = (int)(scrHeight / 8.53);
		heightLabel = (int)(scrHeight / 18.3);
		heightIcon = (int)(scrHeight / 5.55);
		
		if(appeearance == GRAPH_APPEARANCE_WEIGHT) {
			// Compound assignment narrows the product back to int; 360 becomes 540.
			scrHeight *= 1.5;
		}
		heightGraphBody = (int)(scrHeight / 2.09);
		int h = heightTargetPosition + heightAmPm + heightLabel + heightGraphBody + heightIcon;
		
		// From here scrHeight is the full measured height, which the selector rect uses as its
		// bottom edge.
		scrHeight = h;
		
		setMeasuredDimension(w, h);
	}
	
	/**
	 * Dot radius is half the label height, by integer division; the cell under the pointer also
	 * gets a larger translucent halo of 0.8 label heights.
	 */
	private void drawCiecle(Canvas canvas, GridEntity entity, float y) {
		canvas.drawCircle(entity.x, y, heightLabel / 2, paintCircleValue);
		if(entity.isOnSlider(pointerX)) {
			canvas.drawCircle(entity.x, y, heightLabel * 0.8f, paintCircleValueShadow);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(grids == null) {
			super.onDraw(canvas);
			return;
		}
		
		// The width is split into one slot more than the cell count, and getScrWidth()/n is
		// integer division, truncated before widening to float. For w 720 in mode 7 this gives 90,
		// with cells at x 90 to 630.
		float cellWidth = 0;
		switch(mode) {
		case 31:
			cellWidth = getScrWidth() / 32;
			break;
		case 7:
			cellWidth = getScrWidth() / 8;
			break;
		case 1:
			cellWidth = getScrWidth() / 25;
			break;
		}
		
		// Puts an unset pointer at 1.3 cell widths, inside the first cell: with width 90 it lands
		// at 117, within [45, 135).
		pointerX = pointerX == 0 ? (float)(cellWidth * 1.3) : pointerX;
		
		// Top of the graph body, below the three text bands.
		float offsetY = heightTargetPosition + heightAmPm + heightLabel;
		getPaintLabel().setTextSize(heightLabel);
		for(int i = 0; i < grids.size(); i++) {
			GridEntity entity = grids.get(i);
			// Month mode shifts every cell 8 px to the right.
			entity.x = (int)(cellWidth * (i + 1) + (mode == 31?8:0));
			entity.left = (int)(entity.x - (cellWidth / 2));
			entity.right = (int)(entity.x + (cellWidth / 2));
			
			// Dotted vertical guide through the full graph body for each cell.
			drawGridLine(canvas, entity.x, offsetY, entity.x, offsetY + heightGraphBody - 2);
			
			// Upper text row. In 12-hour day mode "12" appears at index 0 (midnight, AM) and index
			// 12 (noon, PM). In week mode the first cell always names the month. In month mode the
			// first cell names it only when its day is below 20. Any later cell that is the 1st of
			// a month names its month.
			switch(mode) {
			case 1:
				if(!isMillitaryTime) {
					if(entity.label.equals("12")) {
						String amPm = i == 0 ? "AM" : "PM";
						canvas.drawText(DateTimeConvertHelper.replaceMarker(amPm), entity.x, heightTargetPosition, getPaintLabel());
					}
				}
				break;
			case 7:
				if(i == 0) {
					canvas.drawText(DateTimeConvertHelper.getMonth(context, grids.get(i).date, AppTimeZone.UTC), entity.x, heightTargetPosition, getPaintLabel());
					break;
				}
				// fall through
			case 31:
				if(i == 0) {
					Calendar c = DateTimeConvertHelper.getCalendar(grids.get(i).date, AppTimeZone.UTC);
					if(c.get(Calendar.DAY_OF_MONTH) < 20) {
						canvas.drawText(DateTimeConvertHelper.getMonth(context, grids.get(i).date, AppTimeZone.UTC), entity.x, heightTargetPosition, getPaintLabel());
					}
					break;
				}
				// fall through
			default:
				if(DateTimeConvertHelper.getCalendar(grids.get(i).date, AppTimeZone.UTC).get(Calendar.DAY_OF_MONTH) == 1) {
					canvas.drawText(DateTimeConvertHelper.getMonth(context, grids.get(i).date, AppTimeZone.UTC), entity.x, heightTargetPosition, getPaintLabel());
				}
			}
			// The cell under the pointer shows its full label in bold; the rest may be thinned out
			// by getDayLabel.
			String label = getDayLabel(entity);
			canvas.drawText(label, entity.x, heightTargetPosition + heightAmPm, entity.isOnSlider(pointerX) ? getPaintLabelBold():getPaintLabel());
		}
		
		// Pointer bar 8 px wide, from the top of the graph body down to the middle of the icon
		// row.
		canvas.drawRect(pointerX - 4, offsetY, pointerX + 4, getScrHeight() - heightIcon / 2, getPaintPointer());
		
		// A square of icon height centred on the pointer at the bottom; onTouchEvent hit-tests
		// this same rect, so drawing keeps the touch area in step.
		rectSelectorDst.set((int)(pointerX - heightIcon / 2), scrHeight - heightIcon, (int)(pointerX + heightIcon / 2), scrHeight - heightIcon + heightIcon);
		if(bitmapSelector != null && rectSelectorSrc != null && rectSelectorDst != null) {
			canvas.drawBitmap(bitmapSelector, rectSelectorSrc, rectSelectorDst, null);
		}
		
		// From here offsetY is the bottom edge of the graph body, the zero line of the plots.
		offsetY += heightGraphBody;
		
		switch(appeearance) {
		case GRAPH_APPEARANCE_MEAL:
			// Day view reads value1 as a 4-bit mask, and each set bit j puts a dot on row
			// lines[j]. Bit 0 sits at the bottom and bit 3 a quarter down from the top, so value1
			// 5 marks the bottom and middle rows. The base line runs through the middle row.
			if(mode == 1) {
				// 日
				int[] lines = {heightGraphBody, (int)(heightGraphBody / 1.3), heightGraphBody/2, heightGraphBody/4};
				// Base Line
				canvas.drawLine(0, offsetY - heightGraphBody + lines[2], scrWidth, offsetY - heightGraphBody + lines[2], paintBaseLine);
				
				for(int i = 0; i < grids.size(); i ++) {
					GridEntity entity = grids.get(i);
					
					if(entity.value1 > 0) {
						for(int j = 0; j < 4; j ++) {
							if(((entity.value1 >>> j ) & 0x1) > 0) {
								drawCiecle(canvas, entity, offsetY - heightGraphBody + lines[j]);
							}
						}
					}
				}
			}
			else {
				// Get max meal value for display
				graphMealMax = 0;
				// Largest value1 over all cells; -1 entries cannot raise it above the starting 0.
				for(int i = 0; i < grids.size(); i ++) {
					if(graphMealMax < grids.get(i).value1) {
						graphMealMax = grids.get(i).value1;
					}
				}
				
				// Base Line
				if(0 < mealNormal && mealNormal < graphMealMax) {
					// Scales the reference to the tallest value: with body 172, mealNormal 2000
					// and max 4000 the line sits 86 px above the bottom.
					int lineY = (int)((double)heightGraphBody * mealNormal / graphMealMax);
					
					canvas.drawLine(0, offsetY - lineY, scrWidth, offsetY - lineY, paintBaseLine);
				}

				
				// Draw lines
				float lastX = -1;
				float lastY = -1;
				for(int i = 0; i < grids.size(); i ++) {
					GridEntity entity = grids.get(i);
					// Every cell gets a y, but only cells with value1 of 0 or more get a dot, and
					// each dot joins the previous plotted one, so empty cells are bridged.
					int lineY = (int)((double)heightGraphBody * entity.value1 / graphMealMax);
					entity.y1 = offsetY - lineY;
					if(entity.value1 >= 0) {
						drawCiecle(canvas, entity, entity.y1);
						
						// Exsisting value
						if(lastX > 0) {
							canvas.drawLine(entity.x, entity.y1, lastX, lastY, paintBaseLine);
						}
						lastX = entity.x;
						lastY = entity.y1;
					}
				}
			}
			break;
		case GRAPH_APPEARANCE_SLEEP:
			// Max sleep time (seconds)
			final long MAX = GRAPH_SLEEP_MAX;
			long max  = 0;
			
			// Base Line
			canvas.drawLine(0, offsetY, scrWidth, offsetY, paintBaseLine);

			// Half a bar's width; a bar spans two fifths of a cell.
			float barWidth2 = cellWidth / 5;
			
			// Sleep time bar
			for(int i = 0; i < grids.size(); i ++) {
				GridEntity entity = grids.get(i);
								
				if(entity.value1 >=0) {
					if(entity.value1 > max) {
						max = entity.value1;
					}
					
					// Long arithmetic: 8 hours (28800 s) with body 172 gives 172*28800/86400 = 57
					// px; values over a day are clamped to the body.
					int barHeight = (int)(heightGraphBody * entity.value1 / MAX);
					barHeight = barHeight > heightGraphBody ? heightGraphBody:barHeight;

					if(entity.isOnSlider(pointerX)) {
						// The bar under the pointer gets a shadow reaching 8 px past it on the
						// sides and top.
						canvas.drawRect(
								entity.x - barWidth2 - 8, offsetY - barHeight - 8
								, entity.x + barWidth2 + 8, offsetY + 8
									, paintValueShadow);
					}
					
					canvas.drawRect(
							entity.x - barWidth2, offsetY - barHeight
							, entity.x + barWidth2, offsetY
								, paintValue);
				}
			}
			
			// Extra line at the height of the longest sleep shown, clamped the same way as the
			// bars.
			int maxHeight = (int)(heightGraphBody * max / MAX);
			maxHeight = maxHeight > heightGraphBody ? heightGraphBody:maxHeight;
			
			canvas.drawLine(0, offsetY - maxHeight, scrWidth, offsetY - maxHeight, paintBaseLine);

			break;
		case GRAPH_APPEARANCE_WEIGHT:
			/*
			 * Weight in the upper half, body fat in the lower half;
			 * 0.91 of each half is used as the plot height.
			 */
			int h = heightGraphBody / 2;
			float yBase = offsetY - heightGraphBody + h;
			final float MAX_WEIGHT = 180.0f;
			final float MIN_WEIGHT = 30.0f;
			final float MAX_FAT = 70.0f;
			final float MIN_FAT = 1.0f;
			// Extremes start from the opposite limits, so any real value replaces them; if no
			// value moves a seed, it stays where it began.
			float max_weight = MIN_WEIGHT;
			float min_weight = MAX_WEIGHT;
			long lastWeight = 0;
			long lastFat = 0;
			float max_fat = MIN_FAT;
			float min_fat = MAX_FAT;
			float gHeight = 0.91f * h;
			int weightSpan = 0;
			int fatSpan = 0;
			
			for(int i = 0; i < grids.size(); i ++) {
				GridEntity entity = grids.get(i);
				// -1 is the empty marker written by cleanValues.
				if(entity.weight != -1.0f) {
					lastWeight ++;
					if(entity.weight > max_weight ) {
						max_weight = entity.weight;
					}
					if(entity.weight < min_weight ) {
						min_weight = entity.weight;
					}
				}
				if(entity.fat != -1.0f) {
					lastFat ++;
					if(entity.fat > max_fat ) {
						max_fat = entity.fat;
					}
					if(entity.fat < min_fat ) {
						min_fat = entity.fat;
					}
				}
			}

			// Pulls a set goal into the range so its line falls inside the plot.
			if(goalWeight != -1.0f) {
				max_weight = max_weight >= goalWeight ? max_weight:goalWeight;
				min_weight = min_weight <= goalWeight ? min_weight:goalWeight;
			}
			// Widens the range by 0.1% on each side, so the extreme points sit just inside the
			// plot edges.
			max_weight = max_weight * 1.001f;
			min_weight = min_weight * 0.999f; 
			
			if(goalFat != -1.0f) {
				max_fat = max_fat >= goalFat ? max_fat:goalFat;
				min_fat = min_fat <= goalFat ? min_fat:goalFat;
			}

			// A fat extreme still equal to its seed means nothing moved it, so the full 1 to 70
			// range is used instead.
			if(max_fat == MIN_FAT || min_fat == MAX_FAT) {
				min_fat = MIN_FAT;
				max_fat = MAX_FAT;
			}
			
			max_fat = max_fat * 1.001f;
			min_fat = min_fat * 0.999f;
			
			// Spans are in tenths: weights 60 to 65 pad to 59.94 and 65.065, giving 650.65 -
			// 599.4, truncated to 51.
			weightSpan = (int)(max_weight * 10 - min_weight * 10);
			fatSpan = (int)(max_fat * 10 - min_fat * 10);
			
			// Fall back to a usable range when the span is empty
			if(weightSpan <= 0) {
				if(lastWeight > 0) {
					min_weight = 0;
				}
				else if(goalWeight > -1) {
					max_weight = goalWeight;
					min_weight = 0;
				}
				else {
					max_weight = MAX_WEIGHT;
					min_weight = MIN_WEIGHT;
				}
 				weightSpan = (int)(max_weight * 10 - min_weight * 10);
			}
			if(fatSpan <= 0) {
				if(lastFat > 0) {
					min_fat = 0;
				}
				else if(goalFat > -1) {
					max_fat = goalFat;
					min_fat = 0;
				}
				else {
					max_fat = MAX_FAT;
					min_fat = MIN_FAT;
				}
				fatSpan = (int)(max_fat * 10 - min_fat * 10);
			}
			// Base Line
			canvas.drawLine(0, offsetY, scrWidth, offsetY, paintBaseLine);
			canvas.drawLine(0, yBase, scrWidth, yBase, paintBaseLine);

			// Weight and fat icons sit at the left edge, centred vertically in the upper and lower
			// halves.
			int icontop = (h - rectWeightSrc.height()) / 2;
			if(bitmapWeight != null && rectWeightSrc != null && rectWeightDst != null) {
				rectWeightDst.set(0, (int)(yBase - h + icontop), rectWeightSrc.width(), (int)(yBase - h + icontop + rectWeightSrc.height()));
				canvas.drawBitmap(bitmapWeight, rectWeightSrc, rectWeightDst, null);
			}
			icontop = (h - rectFatSrc.height()) / 2;
			if(bitmapFat != null && rectFatSrc != null && rectFatDst != null) {
				rectFatDst.set(0, (int)(yBase + icontop), rectFatSrc.width(), (int)(yBase + icontop + rectFatSrc.height()));
				canvas.drawBitmap(bitmapFat, rectFatSrc, rectFatDst, null);
			}
			// Goal text uses the current label text size.
			paintGoalValue.setTextSize(paintLabel.getTextSize());
			
			// Goal y is measured up from the divider yBase: with min 59.94, span 51 and goal 62,
			// (2.06*10)/51 = 0.404 of gHeight. Out of range, no dashed line is drawn and the icon
			// is placed at the top of the range.
			if(goalWeight > - 1) {
				int lineY = (int)yBase;
				if(min_weight <= goalWeight && goalWeight <= max_weight) {
					// 重量
					lineY = (int)(yBase - (goalWeight - min_weight) * 10 / weightSpan * gHeight);
					drawGoalLine(canvas, lineY);
				}
				else {
					// Out of range: pin to the top of the range
					lineY = (int)(yBase - (max_weight - min_weight) * 10 / weightSpan * gHeight);
				}
				if(bitmapGoal != null && rectGoalSrc != null && rectGoalDst != null) {
					int icontop2 = lineY - rectGoalSrc.height() / 2;
					rectGoalDst.set(scrWidth - rectGoalSrc.width(), icontop2, scrWidth, icontop2 + rectGoalSrc.height());
					// Text goes half a text height below the icon; if it would cross yBase, icon
					// and text move up by the overlap.
					float valueTop = rectGoalDst.bottom + paintGoalValue.getTextSize() / 2;
					if(valueTop + paintGoalValue.getTextSize() / 2 > yBase) {
						int diff = (int)(valueTop + paintGoalValue.getTextSize() / 2 - yBase);
						rectGoalDst.set(rectGoalDst.left, rectGoalDst.top - diff, rectGoalDst.right, rectGoalDst.bottom - diff);
						valueTop -= diff;
					}
					canvas.drawBitmap(bitmapGoal, rectGoalSrc, rectGoalDst, null);
					// Shown in pounds for imperial units; Locale.US keeps a dot as the decimal
					// separator.
					float weightValue = unitType == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS ? UnitConvertHelper.kg2lb(goalWeight):goalWeight;
					canvas.drawText(String.format(Locale.US, "%.1f", weightValue) + unitChar
							, scrWidth , valueTop , paintGoalValue);
				}
			}
			// Fat goal is measured up from offsetY, the bottom of the lower half, using the same
			// scaling as the fat points.
			if(goalFat > -1) {
				int lineY = (int)offsetY;
				if(min_fat <= goalFat && goalFat <= max_fat) {
					// 体脂肪
					lineY = (int)(lineY - (goalFat - min_fat) * 10 / fatSpan * gHeight);
					drawGoalLine(canvas, lineY);
				}
				else {
					// Out of range: pin to the top of the range
					lineY = (int)(lineY - (max_fat - min_fat) * 10 / fatSpan * gHeight);
				}
				if(bitmapGoal != null && rectGoalSrc != null && rectGoalDst != null) {
					rectGoalDst.set(scrWidth - rectGoalSrc.width(), lineY - rectGoalSrc.height() / 2, scrWidth, lineY + rectGoalSrc.height() / 2);
					canvas.drawBitmap(bitmapGoal, rectGoalSrc, rectGoalDst, null);
					// Float concatenation, so a goal of 20 reads as 20.0%.
					canvas.drawText(goalFat + "%"
							, scrWidth
							, rectGoalDst.bottom + paintGoalValue.getTextSize() / 2
							, paintGoalValue);
				}
			}
			
			// Data Line
			float lastWeightX = -1;
			float lastWeightY = -1;
			float lastFatX = -1;
			float lastFatY = -1;
			float lastCoodinateX = -1;
			float lastCoodinateY = -1;
			for(int i = 0; i < grids.size(); i ++) {
				GridEntity entity = grids.get(i);
				float weightValue = entity.weight;
				// The coordinate series is clipped to the upper plot area, so values outside the
				// weight range do not spill into the fat half; save and restore undo the clip for
				// each cell.
				if(hasCooinate) {
					canvas.save();
					canvas.clipRect(0, yBase - gHeight, scrWidth, yBase);
					entity.y3 = yBase;
					entity.y3 -= (entity.coodinate - min_weight) * 10 / weightSpan * gHeight;
					entity.y3 -= 1;

					// 線の描画
					if(lastCoodinateX > 0) {
						canvas.drawLine(entity.x, entity.y3, lastCoodinateX, lastCoodinateY, paintCoordinates);
					}
					lastCoodinateX = entity.x;
					lastCoodinateY = entity.y3;
					canvas.restore();
				}
				
				// Only weights of 30 or more and fats of 1 or more are plotted, which also skips
				// the -1 empty marker; each point joins the previous plotted one of its series.
				if(entity.weight >= MIN_WEIGHT) {
					entity.y1 = yBase;
					entity.y1 -= (entity.weight - min_weight) * 10 / weightSpan * gHeight;
					drawCiecle(canvas, entity, entity.y1);
					
					// Connect to the previous point
					if(lastWeightX > 0) {
						canvas.drawLine(entity.x, entity.y1, lastWeightX, lastWeightY, paintBaseLine);
					}
					lastWeightX = entity.x;
					lastWeightY = entity.y1;
				}
				if(entity.fat >= MIN_FAT) {
					entity.y2 = offsetY;
					entity.y2 -= (entity.fat - min_fat) * 10 / fatSpan * gHeight;
					drawCiecle(canvas, entity, entity.y2);

					// Connect to the previous point
					if(lastFatX > 0) {
						canvas.drawLine(entity.x, entity.y2, lastFatX, lastFatY, paintBaseLine);
					}
					lastFatX = entity.x;
					lastFatY = entity.y2;
				}
			}
			break;
		}
	}

	/**
	 * 5 px dashes every 10 px from startY down to stopY; callers pass equal x values for a
	 * vertical line.
	 */
	protected void drawGridLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
		int ds = 10;
		while(startY < stopY) {
			canvas.drawLine(startX, startY, stopX, startY + ds / 2, paintGridLine);
			startY += ds;
		}
	}
	
	/**
	 * Same 5-on, 5-off dash pattern, horizontal across the full width at lineY.
	 */
	private void drawGoalLine(Canvas canvas, float lineY) {
		int ds = 10;
		float startX = 0;
		while(startX < scrWidth) {
			canvas.drawLine(startX, lineY, startX + ds / 2, lineY, paintGoalLine);
			startX += ds;
		}
	}
	
	/**
	 * Thins labels away from the pointer. Day mode parses the label: 24-hour style keeps even
	 * hours, and 12-hour style keeps 12, 04 and 08, shown at hours 0, 4, 8, 12, 16 and 20. Month
	 * mode keeps the 1st and days 10, 20 and 30. Other cells get the fixed placeholder string, and
	 * unknown modes keep every label.
	 */
	private String getDayLabel(GridEntity entity) {
		if(entity.isOnSlider(pointerX)){
			return entity.label;
		}
		else {
			switch(mode) {
			case 1:
				int digit = Integer.parseInt(entity.label);
				if(isMillitaryTime) {
					// 24時
					return digit % 2 == 0? entity.label:"\u30fb";
				}
				else {
					return digit % 4 == 0? entity.label:"\u30fb";
				}
			case 7:
				return entity.label;
			case 31:
				Calendar c = DateTimeConvertHelper.getCalendar(entity.date, AppTimeZone.UTC);
				int day = c.get(Calendar.DAY_OF_MONTH);
				if(day == 1) {
					return entity.label;
				}
				else if( day % 10 == 0) {
					return entity.label;
				}
				else {
					return "\u30fb";
				}
			}
		}
		return entity.label;
	}
	
	/**
	 * Clears and refills the same list object, so a list obtained from getGrids sees the new
	 * cells. Steps run in UTC from startDate. endDate is read only in mode 31.
	 */
	public void setGraphGauge(Date startDate, Date endDate, int _mode, Date todayDateUTC) {
		if(todayDateUTC != null) {
			LogUtils.d("today = " + todayDateUTC.toString());
		}
		this.todayDateUTC = todayDateUTC;
		if(grids == null) {
			grids = new ArrayList<GridEntity>();
		}
		
		grids.clear();
		
		GridEntity entity; 
		this.mode = _mode;
		Calendar current = Calendar.getInstance(AppTimeZone.UTC);
		current.setTime(startDate);
		switch(_mode) {
		case 1:
			// Time style is read here, so a style change shows up on the next call.
			this.isMillitaryTime = EnvironmentPreferenceHelper.getTimeStyle() == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24;
			for(int i = 0; i < 24; i ++) {
				entity = new GridEntity();
				if(isMillitaryTime) {
					entity.label = String.format("%02d", i);
				}
				else {
					// 12-hour labels map 0 to 12 and 13 to 01.
					entity.label = String.format("%02d", i % 12 == 0 ? 12:i % 12);
				}
				// Day cells keep value1 at its default 0, while week and month cells start at the
				// -1 empty marker.
				entity.date = current.getTime();
				current.add(Calendar.HOUR, 1);
				grids.add(entity);
			}
			break;
		case 7:
			for(int i = 0; i < 7; i ++) {
				entity = new GridEntity();
				entity.label = String.format("%d", current.get(Calendar.DAY_OF_MONTH));
				entity.date = current.getTime();
				entity.value1 = -1;
				current.add(Calendar.DAY_OF_MONTH, 1);
				grids.add(entity);
			}
			break;
		case 31:
			// One cell more than the distance returned, so a distance of 29 gives 30 cells.
			int days = DateTimeConvertHelper.getDistanceUTC(startDate, endDate);
			days ++;
			for(int i = 1; i <= days; i ++) {
				entity = new GridEntity();
				entity.label = String.format("%d", current.get(Calendar.DAY_OF_MONTH));
				entity.date = current.getTime();
				entity.value1 = -1;
				current.add(Calendar.DAY_OF_MONTH, 1);
				grids.add(entity);
			}
			break;
		}
	}
	
	/**
	 * Created once, but each call sets the text size back to 24.
	 */
	public Paint getPaintLabel() {
		if(paintLabel == null) {
			paintLabel = new Paint();
	    	paintLabel.setTextAlign(Paint.Align.CENTER);
	    	paintLabel.setColor(GRAPH_LABEL_BASE);
		}
		paintLabel.setTextSize(24);
		return paintLabel;
	}
	
	/**
	 * Colour is reapplied from colorBase on each call, so a colour passed to setAppeearance takes
	 * effect.
	 */
	public Paint getPaintLabelBold() {
		if(paintLabelBold == null) {
			paintLabelBold = new Paint();
			paintLabelBold.setTextAlign(Paint.Align.CENTER);
			paintLabelBold.setTextSize(25);
			paintLabelBold.setTypeface(Typeface.DEFAULT_BOLD);
		}
		paintLabelBold.setColor(colorBase);
		return paintLabelBold;
	}
	
	public Paint getPaintPointer() {
		if(paintPointer == null) {
			paintPointer = new Paint();
		}
		paintPointer.setColor(colorBase);
		return paintPointer;
	}
	
	/**
	 * Returning false on the initial down means Android delivers no further events of that gesture
	 * to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isAnimation) {
			return false;
		}

		if(parentFragment == null) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag starts only inside the selector rect, with strict bounds, and only while the
			// fragment is clickable; it then blocks fragment clicks and InputScrollView scrolling.
			if(!isSliding && parentFragment.isClickable()
					&& (rectSelectorDst.left < x &&  x < rectSelectorDst.right
					&& rectSelectorDst.top < y &&  y < rectSelectorDst.bottom)) {
				this.isSliding = true;
				parentFragment.setClickable(false);
				InputScrollView.isScrollable = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(isSliding) {
			    	// Keeps the pointer between the first and last cell centres; requires a
			    	// non-empty grid list.
			    	if(x < grids.get(0).x) {
			    		x = grids.get(0).x;
			    	}
			    	else if(x > grids.get( grids.size() - 1).x) {
			    		x = grids.get( grids.size() - 1).x;
			    	}

			    this.pointerX = x;
			    
			    rectSelectorDst.set((int)(pointerX - heightIcon / 2), scrHeight - heightIcon, (int)(pointerX + heightIcon / 2), scrHeight - heightIcon + heightIcon);

				invalidate();
				InputScrollView.isScrollable = false;
			}
			break;
		// Returning false here; flags are restored, and the fragment is made clickable again only
		// if a drag was in progress.
		case MotionEvent.ACTION_CANCEL:
			if(isSliding) {
				parentFragment.setClickable(true);
			}
			isSliding = false;
			InputScrollView.isScrollable = true;
			return false;
		case MotionEvent.ACTION_UP:
			// The cell under the pointer is chosen only if a drag was in progress; setTargetGrid
			// then animates the pointer to its centre, and stopAnimation restores the fragment and
			// scroll flags.
			for(int i = 0; i < grids.size(); i ++) {
				if(grids.get(i).isOnSlider(pointerX)) {
					if(isSliding) {
						setTargetGrid(grids.get(i));
					}
					break;
				}
			}
			isSliding = false;
			break;
		}
		return true;
	}
	
	/**
	 * The stored appearance is reduced modulo 3, while the switch and the selector lookup use the
	 * argument as passed.
	 */
	public void setAppeearance(int appeearance, int colorBase) {
		this.appeearance = appeearance % 3;
		this.colorBase = colorBase;
        getPaintPointer();
		getPaintLabelBold();

		// Only weight loads the weight, fat and goal bitmaps that its onDraw branch reads.
		switch(appeearance) {
		case 1:
			// Weight
			bitmapWeight = BitmapFactory.decodeResource(getResources(), R.drawable.i03_edit_edit_icon_graph_weight_weight_2x);
			rectWeightSrc = new Rect(0, 0, bitmapWeight.getWidth(), bitmapWeight.getHeight());
			rectWeightDst = new Rect();
			
			bitmapFat = BitmapFactory.decodeResource(getResources(), R.drawable.i03_edit_edit_icon_graph_weight_fat_2x);
			rectFatSrc = new Rect(0, 0, bitmapFat.getWidth(), bitmapFat.getHeight());
			rectFatDst = new Rect();
			
			bitmapGoal = BitmapFactory.decodeResource(getResources(), R.drawable.i03_edit_edit_graph_weight_icon_goal_2x);
			rectGoalSrc = new Rect(0, 0, bitmapGoal.getWidth(), bitmapGoal.getHeight());
			rectGoalDst = new Rect();
			break;
		}
		bitmapSelector = BitmapFactory.decodeResource(getResources(), selecterResIds[appeearance]);
		rectSelectorSrc = new Rect(0, 0, bitmapSelector.getWidth(), bitmapSelector.getHeight());
		rectSelectorDst = new Rect();
	}
	
	/**
	 * Writes the -1 empty marker into every value and y field; requires setGraphGauge to have
	 * built the list first.
	 */
	public void cleanValues() {
		for(int i = 0; i < grids.size(); i ++) {
			GridEntity entity = grids.get(i);
			entity.goal1 = -1;
			entity.goal2 = -1;
			entity.weight = -1;
			entity.fat = -1;
			entity.coodinate = -1;
			entity.value1 = -1;
			entity.value2 = -1;
			entity.y1 = -1;
			entity.y2 = -1;
			entity.y3 = -1;
		}
	}
	
	/**
	 * Null until a target cell has been chosen.
	 */
	public Date getCurrentDate() {
		if(targetGridEntity == null) {
			return null;
		}
		return targetGridEntity.date;
	}
	
	/**
	 * One day before the selected cell's date, counted on a UTC calendar.
	 */
	public Date getYesterday() {
		if(targetGridEntity == null) {
			return null;
		}
		Calendar c = Calendar.getInstance(AppTimeZone.UTC);
		c.setTime(targetGridEntity.date);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return c.getTime();
	}

	public void setUnitType(EnvironmentPreferenceHelper.UnitSystemType unitType) {
		this.unitType = unitType;
		// Suffix used after the goal weight text.
		unitChar = (unitType == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS)? getResources().getString(R.string.common_unit_lb) : getResources().getString(R.string.common_unit_kg);
	}
	
	/**
	 * A given cell is animated to as is. With null, cells are scanned from the last one back: a
	 * cell on todayDateUTC wins once, and in day mode it is then replaced by the last hour with
	 * value1 above zero. Otherwise the scan stops at the last cell holding data, meaning weight of
	 * 3 or more or fat of 1 or more, else value1 of 0 or more. If nothing stops it, the scan ends
	 * on cell 0.
	 */
	public void setTargetGrid(GridEntity entity) {
		targetGridEntity = entity;
		if(entity == null){
			for(int i = grids.size() - 1; i >= 0; i--){
				targetGridEntity = grids.get(i);
				if(todayDateUTC != null && DateTimeConvertHelper.isDayMatchUTC(grids.get(i).date, todayDateUTC)) {
					if(mode == 1) {
						for(int j = grids.size() - 1; j >= 0; j--) {
							targetGridEntity = grids.get(j);
							if(grids.get(j).value1 > 0) {
								break;
							}
						}
					}
					todayDateUTC = null;
					break;
				}
				if(appeearance == GRAPH_APPEARANCE_WEIGHT){
					if(grids.get(i).weight >= 3.0f || grids.get(i).fat >= 1.0f){
						break;
					}						
				}
				else{
					if(grids.get(i).value1 >= 0){
						break;
					}						
				}
			}
			
			// On the first call only, landing on an empty cell 0 moves the target to the cell
			// matching the current hour (day meal view) or the current day.
			if(isFirstOpen) {
				isFirstOpen = false;
				if(targetGridEntity == grids.get(0)) {
					// First grid without a value: fall back to the current time
					boolean isHit = false;
					GridEntity tmpGrid = grids.get(0);
					if(appeearance == GRAPH_APPEARANCE_MEAL  && tmpGrid.value1 >= 0) {
						isHit = true;
					}
					else if(appeearance == GRAPH_APPEARANCE_WEIGHT 
							&& tmpGrid.weight >= 0.0f ) {
						isHit = true;
					}
					else if(appeearance == GRAPH_APPEARANCE_SLEEP
							&& tmpGrid.value1 >= 0){
						isHit = true;
					}
					if(!isHit) {
						// Current time converted to UTC so it compares with the UTC cell dates.
						Date tmpDate = DateTimeConvertHelper.local2UTC(new Date());
						switch(appeearance) {
						case GRAPH_APPEARANCE_MEAL:
							if(mode == 1) {
								for(int j = 0; j < grids.size(); j ++) {
									if(DateTimeConvertHelper.isTimeHourMatch(tmpDate, grids.get(j).date, AppTimeZone.UTC)) {
										targetGridEntity = grids.get(j);
										break;
									}
								}
							}
							else {
								for(int j = 0; j < grids.size(); j ++) {
									if(DateTimeConvertHelper.isDayMatchUTC(tmpDate, grids.get(j).date)) {
										targetGridEntity = grids.get(j);
										break;
									}
								}
							}
							break;
						default:
							for(int j = 0; j < grids.size(); j ++) {
								if(DateTimeConvertHelper.isDayMatchUTC(tmpDate, grids.get(j).date)) {
									targetGridEntity = grids.get(j);
									break;
								}
							}
							break;
						}
					}
				}
			}
	    }
		// The listener hears the chosen date before the animation starts; a non-empty grid is
		// needed, or targetGridEntity stays null.
		if(listener != null) {
			listener.onSlideEnd(targetGridEntity.date, targetGridEntity);
		}
	    startAnimation();
	}
	
	/**
	 * Picks the first cell on the same UTC day as today, which in day mode is hour 0; with no
	 * match it falls back to the automatic choice of setTargetGrid(null).
	 */
	public void setTargetGridToday(Date today) {
		LogUtils.d("[Input] setTargetGridToday発生。 date:" + today + " @ " + today.getTime());
		boolean isHit = false;
		for(int i = 0; i < grids.size(); i++) {
			LogUtils.d("[Input] setTargetGridToday発生。 grids.get(i):" + grids.get(i).date + " @ " + grids.get(i).date.getTime());
			if(DateTimeConvertHelper.isDayMatchUTC(grids.get(i).date, today)) {
				isHit = true;
				targetGridEntity = grids.get(i);
				break;
			}
		}
		LogUtils.d("[Input] setTargetGridToday  isHit = " + isHit);
		if(isHit) {
			if(listener != null) {
				listener.onSlideEnd(targetGridEntity.date, targetGridEntity);
			}
			startAnimation();
		}
		else {
			setTargetGrid(null);
		}
	}
	
	/**
	 * Runs on the animation thread: invalidate is posted to the handler's thread, then a 5 ms
	 * sleep paces each step.
	 */
	private final void redraw() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
					invalidate();
			}
		});
		try {
			Thread.sleep(MILLI_SECOND_SLIDE_ANIMATION);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Moves 8 px toward the target's x from the last onDraw and snaps once strictly within 8 px.
	 * From 117 to 270 it passes 261, then 269, which snaps to 270 after 19 steps. Returns false
	 * when finished.
	 */
	private final boolean moveTo() {
		int targetX = targetGridEntity.x;
		pointerX += (pointerX < targetX ? SPEED_SLIDE_ANIMATION : -SPEED_SLIDE_ANIMATION);
		if(pointerX > targetX - SPEED_SLIDE_ANIMATION && pointerX < targetX + SPEED_SLIDE_ANIMATION) {
			pointerX = targetX;
			redraw();
			return false;
		}
		else {
			redraw();
		}
		return true;
	}
	
	/**
	 * Animation thread body: steps until arrival, then runs stopAnimation on this same thread.
	 */
	@Override
	public void run() {
		while(moveTo());
		stopAnimation();
	}
	
	/**
	 * A call during a running animation does nothing; stopAnimation clears thread, so each
	 * animation gets a new Thread.
	 */
	private final void startAnimation() {
		if(isAnimation) {
			return;
		}
		isAnimation = true;
		if(thread == null) {
			thread = new Thread(this);
		}
		thread.start();
	}
	/**
	 * Runs on the animation thread: clears the drag and animation flags and restores fragment
	 * clicks and scrolling. It records the final date, then calls onAnimationEnd from this worker
	 * thread.
	 */
	private final void stopAnimation(){
		thread = null;
		isAnimation = false;
		isSliding = false;
		InputScrollView.isScrollable = true;
		if(parentFragment != null){
			parentFragment.setClickable(true);
		}
		this.storeFinalDate = targetGridEntity.date;
		if(this.listener != null){
			this.listener.onAnimationEnd();
		}
	}
}
