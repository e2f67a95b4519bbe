package com.epson.pulsenseview.view.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.epson.pulsenseview.entity.meter.CalorieEntity;
import com.epson.pulsenseview.entity.meter.ExerciseDurationEntity;
import com.epson.pulsenseview.entity.meter.SleepDurationEntity;
import com.epson.pulsenseview.entity.meter.StepEntity;
import com.epson.pulsenseview.entity.meter.StressDurationEntity;
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.graph.renderer.GraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.WellnessDataGraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.GraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.StressGraphAxisRenderer;
import com.epson.pulsenseview.view.mainapp.TouchEventHandler;
import com.epson.pulsenseview.view.mainapp.meter_graph.FpsControllerRunnable;
import com.epson.pulsenseview.view.mainapp.meter_graph.GraphType;
import com.epson.pulsenseview.view.mainapp.meter_graph.IFpsControllerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WellnessDataGraphView extends View implements GestureDetector.OnGestureListener {

	/**
	 * Bundle key for the clickable flag. Clickability also serves as the "graph shown" switch:
	 * setShowGraph sets it, and onTouchEvent ignores every touch while it is false, so restoring
	 * it brings back touch handling as well.
	 */
	private final static String KEY_SAVE_VIEW_IS_CLICKABLE = "View" + ".isClickable";
	/**
	 * Height is derived from width in onMeasure; for example a measured width of 1080 px gives
	 * (int)(1080 * 0.4) = 432 px of height.
	 */
	private final static float VIEW_ASPECT_RATE = 0.4f;

	/**
	 * Monitor for doDraw. In this class only doDraw synchronizes on it, so it serializes
	 * invalidate checks made from the render thread.
	 */
	private final Object $lock = new Object[0];

	/**
	 * Runnable that calls doDraw; a fresh Thread is built around it on every attach because a
	 * finished Thread cannot be started again.
	 */
	private FpsControllerRunnable mRenderRunnable;
	private Thread mRenderThread;
	/**
	 * Runnable that advances the renderer's calculations, also wrapped in a new Thread on every
	 * attach.
	 */
	private FpsControllerRunnable mCalculateRunnable;
	private Thread mCalculateThread;
	/**
	 * グラフを描画するRenderer
	 */
	private WellnessDataGraphRenderer mRenderer;
	/**
	 * Returns null when the view was built in edit mode, because init returns before mRenderer is
	 * assigned.
	 */
	public WellnessDataGraphRenderer getMRenderer(){
		if(mRenderer != null){
			return mRenderer;
		}
		return null;
	}

	/**
	 * Receives every event from onTouchEvent and calls back into onDown, onSingleTapUp, onScroll
	 * and onFling of this view.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Raw screen X where the current gesture started, or -1 when no swipe is armed. It is reset
	 * after a swipe fires and when the touch ends, so one drag produces at most one swipe
	 * callback.
	 */
	private float beginTap = -1;

	/**
	 * Set when a single tap hit a stress marker; while true, onTouchEvent cancels the
	 * TouchEventHandler instead of feeding it. The next onDown clears it.
	 */
	private boolean tapEventMarkerTap = false;

	/**
	 * Listeners are notified in the order they were added; nothing in this class removes them.
	 */
	private List<IGraphTouchEventListener> listeners = new ArrayList<WellnessDataGraphView.IGraphTouchEventListener>();

	public WellnessDataGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public WellnessDataGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WellnessDataGraphView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		// In the layout editor no renderer, detector or runnables are created, so every other
		// method that touches them must also return early under isInEditMode.
		if (isInEditMode()) {
			// EditModeのときは何もしない
			return;
		}

		gestureDetector = new GestureDetector(getContext(), this);

		// The renderer receives this view, and both runnables below close over it, so it must
		// exist before either runnable can run.
		mRenderer = new WellnessDataGraphRenderer(this);
		// The calculation runnable is constructed with 60 and the draw runnable with 30 as their
		// second argument.
		mCalculateRunnable = new FpsControllerRunnable(new IFpsControllerListener() {

			@Override
			public void onExec() {
				mRenderer.doCalculate();
			}
		}, 60);
		mRenderRunnable = new FpsControllerRunnable(new IFpsControllerListener() {

			@Override
			public void onExec() {
				doDraw();
			}
		}, 30);
	}

	public void setShowGraph(boolean isShow, boolean animation) {
		// Showing makes the view clickable so touches are handled; hiding makes onTouchEvent
		// return false so touches pass through to the parent.
		if (isShow) {
			setClickable(true);
			mRenderer.showRenderer(animation);
		} else {
			setClickable(false);
			mRenderer.hideRenderer(animation);
		}
	}

	public void setToday(Date today) {
		mRenderer.setToday(today);
	}

	public void addTouchEventListener(IGraphTouchEventListener listener) {
		listeners.add(listener);
	}

	public void onPause() {
		// Both runnables are paused but their threads stay alive; only detaching ends them.
		mCalculateRunnable.setThreadPause(true);
		mRenderRunnable.setThreadPause(true);
	}

	public void onResume() {
		// A redraw is requested before unpausing so that the first draw pass after resuming finds
		// the renderer invalid and repaints.
		mRenderer.requestRedraw();
		mCalculateRunnable.setThreadPause(false);
		mRenderRunnable.setThreadPause(false);
	}

	public void onSaveInstanceState(Bundle outState) {
		// The clickable state is saved next to the renderer's own state so a restored graph comes
		// back both visible and touchable.
		outState.putBoolean(KEY_SAVE_VIEW_IS_CLICKABLE, isClickable());
		mRenderer.doSave(outState);
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
		// savedInstanceState must not be null; if the key is missing, getBoolean yields false and
		// the view stays unclickable.
		setClickable(savedInstanceState.getBoolean(KEY_SAVE_VIEW_IS_CLICKABLE));
		mRenderer.doRestore(savedInstanceState);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (isInEditMode()) {
			// EditModeのときは何もしない
			return;
		}

		// The attach flag is set before the threads start; the detach path clears it and then
		// waits for both threads to end, so the flag governs how long they run.
		mCalculateRunnable.setThreadAttach(true);
		mRenderRunnable.setThreadAttach(true);

		mCalculateThread = new Thread(mCalculateRunnable);
		mCalculateThread.start();

		mRenderThread = new Thread(mRenderRunnable);
		mRenderThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (isInEditMode()) {
			// EditModeのときは何もしない
			super.onDetachedFromWindow();
			return;
		}

		mCalculateRunnable.setThreadAttach(false);
		mRenderRunnable.setThreadAttach(false);

		// Polls every millisecond on the UI thread until both threads have exited, so that
		// doDestroy never runs while doCalculate or doDraw is still using the renderer. An
		// interrupt is only printed and the wait continues.
		while (mCalculateThread.isAlive() || mRenderThread.isAlive()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Destroy only after both threads are gone; calling it earlier could race with a frame in
		// progress.
		mRenderer.doDestroy();

		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (isInEditMode()) {
			// EditModeのときは何もしない
			return;
		}

		// Painting happens here on the UI thread after doDraw has posted an invalidate from the
		// render thread.
		mRenderer.doDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so a hidden graph does not block views
		// behind it.
		if (!isClickable()) {
			return false;
		}
		int action = event.getAction();

		// The detector runs first so that onDown and onSingleTapUp can update beginTap and
		// tapEventMarkerTap before the checks below read them.
		gestureDetector.onTouchEvent(event);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_OUTSIDE) {
			// Ends the armed swipe at the end of the touch, so a later scroll without a fresh
			// onDown cannot fire a swipe.
			beginTap = -1;
		}

		// Once a marker tap has been handled, the shared handler is told to cancel instead of
		// receiving the event, so one tap is not also treated as a generic touch.
		if(!tapEventMarkerTap){
			TouchEventHandler.get().onTouch(this, event);
		}else{
			TouchEventHandler.get().touchCancel(this);
		}

		// super still runs so the standard View click handling fires, and the event is always
		// reported consumed.
		super.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (isInEditMode()) {
			// EditModeのときは何もしない
			return;
		}

		// A new layout can change the size, so the renderer is asked to redraw for the new bounds.
		mRenderer.requestRedraw();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super picks the width from the spec; the height it chose is then replaced by the
		// aspect-derived value.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = (int) (width * VIEW_ASPECT_RATE);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Arms swipe detection at this raw X and clears any marker tap left from the previous
		// gesture.
		beginTap = event.getRawX();
		tapEventMarkerTap = false;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// Hit-testing runs only for the stress graph at day scale in portrait. Each marker whose
		// row rectangle contains the tap notifies every listener, with the entity id if present,
		// otherwise with a null id and the daytime. If both id and daytime are null, a warning is
		// logged, the listener loop and the marker loop both stop, and tapEventMarkerTap is left
		// unchanged. Two overlapping markers would both notify.
		boolean isInvalid = false;
		if(GraphType.STRESS.equals(mRenderer.getCurrantGraphType())&&
				mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_DAY){
			if(ScreenOrientationHelper.isPortrait(Global.getContext())){
				for (StressGraphAxisRenderer.MarkerInfo markerInfo :mRenderer.getMarkerInfos()) {

					boolean isContain = markerInfo.getRowRect().contains(event.getX(), event.getY());

					if(isContain){
						for(IGraphTouchEventListener listener: listeners){
							// グラフのMarkerを押下したときの処理
							if(markerInfo.getEntity().getId() != null) {
								listener.onGraphTapEventMarker(markerInfo.getEntity().getId(), markerInfo.getEntity().getDaytime());
							} else {
								if(markerInfo.getEntity().getDaytime() == null) {
									Log.w("onSingleTapUp", "EventMarker Daytime is null!!");
									isInvalid = true;
									break;
								} else {
									listener.onGraphTapEventMarker(null, markerInfo.getEntity().getDaytime());
								}
							}

						}

						if(isInvalid) {
							break;
						}

						// Reached only after all listeners were notified for this marker;
						// onTouchEvent then cancels the shared handler.
						tapEventMarkerTap = true;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// A swipe already fired or the touch already ended, so further scroll events are ignored.
		if (beginTap < 0) {
			return true;
		}
		// Distance is measured from the gesture start, not per event. For example, with a 1000 px
		// wide view the threshold is 400 px; a drag from raw X 800 to 350 gives -450, which fires
		// onGraphSwipeLeft once and then disarms.
		float x = e2.getRawX() - beginTap;
		if (Math.abs(x) > getWidth() * 0.4f) {
			if (x < 0) {
				for (IGraphTouchEventListener listener: listeners) {
					listener.onGraphSwipeLeft();
				}
			} else {
				for (IGraphTouchEventListener listener: listeners) {
					listener.onGraphSwipeRight();
				}
			}
			beginTap = -1;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// velocityX is in pixels per second and is compared against 10 dp converted to whole
		// pixels. Requiring beginTap >= 0 stops a fling from firing a second swipe when onScroll
		// already fired one in the same gesture.
		if (Math.abs(velocityX) > UnitConvertHelper.dp2Pix(10).intValue() && beginTap >= 0) {
			if (velocityX < 0) {
				for (IGraphTouchEventListener listener: listeners) {
					listener.onGraphSwipeLeft();
				}
			} else {
				for (IGraphTouchEventListener listener: listeners) {
					listener.onGraphSwipeRight();
				}
			}
			beginTap = -1;
		}
		return true;
	}

	/**
	 * Called from the render thread, hence postInvalidate, which queues the redraw onto the UI
	 * thread; when the renderer is not invalid no frame is requested.
	 */
	public void doDraw() {
		synchronized ($lock) {
			if (mRenderer.isInvalidate()) {
				postInvalidate();
			}
		}
	}

	/* Setter */
	/**
	 * カロリーの1日のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setCalorieDateEntity(WEDataDailyCalorieEntity entity, boolean animation) {
		// Timestamps ts1 to ts4 only log how long the duplicate check, the entity update and the
		// redraw request take.
		LogUtils.d("DEBUG PAF setCalorieDateEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieDateEntity overlap start ms = " + ts1);
		// Returns early only when an equal entity is already stored and the calorie graph is
		// current at day scale; the same entity at another scale or type is still applied.
		if(mRenderer.getCalorieDailyEntity() != null  && mRenderer.getCalorieDailyEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.CALORIE
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_DAY) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieDateEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		// The previous type must be read before setCurrantGraphType overwrites it.
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.CALORIE);
		mRenderer.setCalorieDailyEntity(entity);
		mRenderer.setGraphDateEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieDateEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.calorie.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.calorie.axis")).requestRedraw();
		// After the graph and axis children of this type are marked for redraw, the renderer is
		// told which graph type to redraw.
		mRenderer.selectRedraw(GraphType.CALORIE);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieDateEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 運動時間の1日のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setExerciseDateEntity(WEDataDailyExerciseEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setExerciseDateEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseDateEntity overlap start ms = " + ts1);
		// Same duplicate rule as the calorie day setter, for exercise at day scale.
		if(mRenderer.getExerciseDailyEntity() != null  && mRenderer.getExerciseDailyEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.EXERCISE
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_DAY) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseDateEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		// Stores the outgoing type, then switches to exercise and pushes the day entity before the
		// redraw requests.
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.EXERCISE);
		mRenderer.setExerciseDailyEntity(entity);
		mRenderer.setGraphDateEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseDateEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.exercise.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.exercise.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.EXERCISE);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseDateEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 睡眠時間の1日のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setSleepDateEntity(WEDataDailySleepEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setSleepDateEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepDateEntity overlap start ms = " + ts1);
		// Same duplicate rule as the calorie day setter, for sleep at day scale.
		if(mRenderer.getSleepDailyEntity() != null  && mRenderer.getSleepDailyEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.SLEEP
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_DAY) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepDateEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		// Stores the outgoing type, then switches to sleep and pushes the day entity before the
		// redraw requests.
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.SLEEP);
		mRenderer.setSleepDailyEntity(entity);
		mRenderer.setGraphDateEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepDateEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.sleep.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.sleep.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.SLEEP);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepDateEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 歩数の1日のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setStepDateEntity(WEDataDailyStepEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setStepDateEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepDateEntity overlap start ms = " + ts1);
		// Same duplicate rule as the calorie day setter, for steps at day scale.
		if(mRenderer.getStepDailyEntity() != null  && mRenderer.getStepDailyEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.STEP
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_DAY) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepDateEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.STEP);
		mRenderer.setStepDailyEntity(entity);
		mRenderer.setGraphDateEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepDateEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.step.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.step.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.STEP);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepDateEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * ストレスの1日のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setStressDateEntity(WEDataDailyStressEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setStressDateEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressDateEntity overlap start ms = " + ts1);
		// Same duplicate rule for stress at day scale; the stress day graph is also the only one
		// on which onSingleTapUp tests markers.
		if(mRenderer.getStressDailyEntity() != null  && mRenderer.getStressDailyEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.STRESS
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_DAY) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressDateEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.STRESS);
		mRenderer.setStressDailyEntity(entity);
		mRenderer.setGraphDateEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressDateEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.stress.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.stress.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.STRESS);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressDateEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * カロリーの1週間のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setCalorieWeekEntity(WEDataCalorieEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setCalorieWeekEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieWeekEntity overlap start ms = " + ts1);
		// Pads the caller's entity in place to at least 7 daily entries, adding 1 to its day count
		// per entry added; with 5 entries, 2 empty CalorieEntity objects are added and the count
		// rises by 2. Lists of 7 or more are left unchanged. Padding runs before the equality
		// check, so the comparison is made against the padded entity.
		while(entity.getDailyCalories().size() < 7){
			CalorieEntity cE = new CalorieEntity();
			entity.getDailyCalories().add(cE);
			// The day count is kept in step with the list length it was padded to.
			long days =  entity.getNumberOfDays() + 1;
			entity.setNumberOfDays(days);
		}

		// The duplicate check uses the week scale, so the same entity shown earlier at day scale
		// still goes through.
		if(mRenderer.getCalorieWeekEntity() != null  && mRenderer.getCalorieWeekEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.CALORIE
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_WEEK) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieWeekEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.CALORIE);
		mRenderer.setCalorieWeekEntity(entity);
		// Week data is applied with setGraphWeekEntity, in place of the day variant used by the
		// day setters.
		mRenderer.setGraphWeekEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieWeekEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.calorie.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.calorie.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.CALORIE);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieWeekEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 運動時間の1週間のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setExerciseWeekEntity(WEDataExerciseEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setExerciseWeekEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseWeekEntity overlap start ms = " + ts1);
		// Same in-place padding to 7 entries as the calorie week setter, here with empty
		// ExerciseDurationEntity objects and the day count raised once per entry.
		while(entity.getDailyDurations().size() < 7){
			ExerciseDurationEntity eDE = new ExerciseDurationEntity();
			entity.getDailyDurations().add(eDE);
			long days =  entity.getNumberOfDays() + 1;
			entity.setNumberOfDays(days);
		}
		// Skips only when an equal exercise week entity is current at week scale.
		if(mRenderer.getExerciseWeekEntity() != null  && mRenderer.getExerciseWeekEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.EXERCISE
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_WEEK) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseWeekEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.EXERCISE);
		mRenderer.setExerciseWeekEntity(entity);
		mRenderer.setGraphWeekEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseWeekEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.exercise.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.exercise.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.EXERCISE);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseWeekEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 睡眠時間の1週間のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setSleepWeekEntity(WEDataSleepEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setSleepWeekEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepWeekEntity overlap start ms = " + ts1);
		// Pads the sleep durations list to 7 entries in place, raising the day count once per
		// added entry.
		while(entity.getDurations().size() < 7){
			SleepDurationEntity eDE = new SleepDurationEntity();
			entity.getDurations().add(eDE);
			long days =  entity.getNumberOfDays() + 1;
			entity.setNumberOfDays(days);
		}
		// Skips only when an equal sleep week entity is current at week scale.
		if(mRenderer.getSleepWeekEntity() != null  && mRenderer.getSleepWeekEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.SLEEP
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_WEEK) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepWeekEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.SLEEP);
		mRenderer.setSleepWeekEntity(entity);
		mRenderer.setGraphWeekEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepWeekEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.sleep.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.sleep.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.SLEEP);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepWeekEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 歩数の1週間のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setStepWeekEntity(WEDataStepEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setStepWeekEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepWeekEntity overlap start ms = " + ts1);
		// Pads the daily step list to 7 entries in place, raising the day count once per added
		// entry.
		while(entity.getDailySteps().size() < 7){
			StepEntity eSE = new StepEntity();
			entity.getDailySteps().add(eSE);
			long days =  entity.getNumberOfDays() + 1;
			entity.setNumberOfDays(days);
		}
		// Skips only when an equal step week entity is current at week scale.
		if(mRenderer.getStepWeekEntity() != null  && mRenderer.getStepWeekEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.STEP
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_WEEK) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepWeekEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.STEP);
		mRenderer.setStepWeekEntity(entity);
		mRenderer.setGraphWeekEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepWeekEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.step.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.step.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.STEP);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepWeekEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * ストレスの1週間のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setStressWeekEntity(WEDataStressEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setStressWeekEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressWeekEntity overlap start ms = " + ts1);
		// Pads the stress durations list to 7 entries in place, raising the day count once per
		// added entry.
		while(entity.getDurations().size() < 7){
			StressDurationEntity eSE = new StressDurationEntity();
			entity.getDurations().add(eSE);
			long days =  entity.getNumberOfDays() + 1;
			entity.setNumberOfDays(days);
		}
		// Skips only when an equal stress week entity is current at week scale.
		if(mRenderer.getStressWeekEntity() != null  && mRenderer.getStressWeekEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.STRESS
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_WEEK) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressWeekEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.STRESS);
		mRenderer.setStressWeekEntity(entity);
		mRenderer.setGraphWeekEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressWeekEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.stress.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.stress.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.STRESS);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressWeekEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * カロリーの1ヶ月のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setCalorieMonthEntity(WEDataCalorieEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setCalorieMonthEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieMonthEntity overlap start ms = " + ts1);
		// Month setters do no padding; the entity is compared and stored as given, and skipped
		// only when equal and current at month scale.
		if(mRenderer.getCalorieMonthEntity() != null  && mRenderer.getCalorieMonthEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.CALORIE
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_MONTH) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieMonthEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.CALORIE);
		mRenderer.setCalorieMonthEntity(entity);
		// Month data goes through setGraphMonthEntity, after the type switch and entity store as
		// in the other setters.
		mRenderer.setGraphMonthEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieMonthEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.calorie.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.calorie.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.CALORIE);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setCalorieMonthEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 運動時間の1ヶ月のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setExerciseMonthEntity(WEDataExerciseEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setExerciseMonthEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseMonthEntity overlap start ms = " + ts1);
		// Skips only when an equal exercise month entity is current at month scale.
		if(mRenderer.getExerciseMonthEntity() != null  && mRenderer.getExerciseMonthEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.EXERCISE
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_MONTH) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseMonthEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.EXERCISE);
		mRenderer.setExerciseMonthEntity(entity);
		mRenderer.setGraphMonthEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseMonthEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.exercise.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.exercise.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.EXERCISE);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setExerciseMonthEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 睡眠時間の1ヶ月のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setSleepMonthEntity(WEDataSleepEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setSleepMonthEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepMonthEntity overlap start ms = " + ts1);
		// Skips only when an equal sleep month entity is current at month scale.
		if(mRenderer.getSleepMonthEntity() != null  && mRenderer.getSleepMonthEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.SLEEP
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_MONTH) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepMonthEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.SLEEP);
		mRenderer.setSleepMonthEntity(entity);
		mRenderer.setGraphMonthEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepMonthEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.sleep.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.sleep.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.SLEEP);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setSleepMonthEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * 歩数の1ヶ月のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setStepMonthEntity(WEDataStepEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setStepMonthEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepMonthEntity overlap start ms = " + ts1);
		// Skips only when an equal step month entity is current at month scale.
		if(mRenderer.getStepMonthEntity() != null  && mRenderer.getStepMonthEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.STEP
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_MONTH) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepMonthEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.STEP);
		mRenderer.setStepMonthEntity(entity);
		mRenderer.setGraphMonthEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepMonthEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.step.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.step.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.STEP);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStepMonthEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * ストレスの1ヶ月のデータ(Entity)を設定
	 * @param entity Entity
	 * @param animation アニメーション
	 */
	public void setStressMonthEntity(WEDataStressEntity entity, boolean animation) {
		LogUtils.d("DEBUG PAF setStressMonthEntity -----------------------------------------------");
		long ts1 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressMonthEntity overlap start ms = " + ts1);
		// Skips only when an equal stress month entity is current at month scale.
		if(mRenderer.getStressMonthEntity() != null  && mRenderer.getStressMonthEntity().equals(entity)
				&& mRenderer.getCurrantGraphType() == GraphType.STRESS
				&& mRenderer.getCurrantGraphState() == WellnessDataGraphRenderer.GRAPH_STATE_MONTH) {
			return;
		}
		long ts2 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressMonthEntity setEntity start ms = " + ts2 + " div ms = " + (ts2-ts1));
		mRenderer.setBeforeGraphType(mRenderer.getCurrantGraphType());
		mRenderer.setCurrantGraphType(GraphType.STRESS);
		mRenderer.setStressMonthEntity(entity);
		mRenderer.setGraphMonthEntity(animation);
		long ts3 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressMonthEntity redraw start ms = " + ts3 + " div ms = " + (ts3-ts2));
		((GraphRenderer) mRenderer.getChild("graph.stress.graph")).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild("graph.stress.axis")).requestRedraw();
		mRenderer.selectRedraw(GraphType.STRESS);
		long ts4 = System.currentTimeMillis();
		LogUtils.d("DEBUG PAF setStressMonthEntity redraw end ms = " + ts4 + " div ms = " + (ts4-ts3));
	}

	/**
	 * Builds the child keys by joining graphName with the renderer's TYPE_GRAPH and TYPE_AXIS
	 * suffixes, then redraws the renderer for that name; a name with no matching child makes the
	 * cast call fail on a null result.
	 */
	public void graphRedraw(String graphName){
		((GraphRenderer) mRenderer.getChild(graphName + WellnessDataGraphRenderer.TYPE_GRAPH)).requestRedraw();
		((GraphAxisRenderer) mRenderer.getChild(graphName + WellnessDataGraphRenderer.TYPE_AXIS)).requestRedraw();
		mRenderer.selectRedraw(graphName);
	}

	/**
	 * Callbacks from this view: a swipe fires left or right once per gesture, and a marker tap
	 * reports the marker's id, which may be null, together with its daytime.
	 */
	public interface IGraphTouchEventListener {
		public void onGraphSwipeLeft();
		public void onGraphSwipeRight();
		public void onGraphTapEventMarker(String id, String daytime);
	}

}
