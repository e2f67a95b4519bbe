/*
 * Builds the exercise graph for a day, week or month view as child renderers of this renderer, and
 * gives the shared axis its scale values and labels. displayGraph first detaches the children kept
 * in barList, then sets the axis dates and flags and calls initDayGraph, initWeekGraph or
 * initMonthGraph, which read the entity passed to the matching setter. The day view turns
 * heart-rate samples into four line renderers: one gray line for every sample, plus one colored
 * line per exercise zone. Week and month build one three-segment stacked bar per day from zone
 * durations. All views scale values to a 255-unit height and can animate the result.
 */
package com.epson.pulsenseview.view.graph.renderer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.TimetableType;
import com.epson.pulsenseview.entity.meter.PlotPulseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.graph.renderer.axis.ExerciseGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.LineGraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.PrimitiveGraphRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.StackBarGraphRenderer;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.MeterCalculation;
import com.epson.pulsenseview.view.meter.renderer.RendererAnimatorFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExerciseGraphRenderer extends GraphRenderer {
	/**
	 * Child keys are this prefix plus an index; the day graph also uses the week prefix, so its
	 * four lines are keyed exercise.week.graph.0 to exercise.week.graph.3.
	 */
	public static final String KEY_EXERCISE_DAY_GRAPH_BASE = "exercise.day.graph.";
	public static final String KEY_EXERCISE_WEEK_GRAPH_BASE = "exercise.week.graph.";
	public static final String KEY_EXERCISE_MONTH_GRAPH_BASE = "exercise.month.graph.";

	private static final long GRAPH_ANIMETION_TIME_MILLISECOND = 500;
	private static final float DIV_SECOND_TO_MINUTE = 60.0f;
	/**
	 * Integer division followed by multiplication by 60 truncates seconds to whole minutes, e.g.
	 * 3725 s → 62 → 3720 s.
	 */
	private static final long DIV_SECOND_TO_MINUTE_LONG = 60;

	/**
	 * Positions of the four day-view lines in barList; these hold because displayGraph empties
	 * barList and initDayGraph then adds the lines in exactly this order.
	 */
	private static final int GRAPH_LINE_INDEX_NONE = 0;
	private static final int GRAPH_LINE_INDEX_FAT_BURN = 1;
	private static final int GRAPH_LINE_INDEX_ABOVE = 2;
	private static final int GRAPH_LINE_INDEX_BELOW = 3;
	private static final int EXERCISE_GRAPH_BEFORE_STATE_NULL = -1;

	/**
	 * Segment indexes into both color arrays and into each bar's Rect array; segment 0 sits lowest
	 * and each later segment is stacked on the one before.
	 */
	private static final int EXERCISE_GRAPH_DURATION_ZONE = 0;
	private static final int EXERCISE_GRAPH_DURATION_ABOVE = 1;
	private static final int EXERCISE_GRAPH_DURATION_BELOW = 2;
	private static final int EXERCISE_GRAPH_STACK_BAR_MAX = 3;

	private WEDataDailyExerciseEntity weDailyExerciseEntity;
	private WEDataExerciseEntity weWeekExerciseEntity;
	private WEDataExerciseEntity weMonthExerciseEntity;

	/**
	 * These hold color resource IDs, not resolved colors; the day graph resolves them with
	 * getColor, while week and month pass both arrays unchanged to StackBarGraphRenderer.
	 */
	private int[] gStartColArray = new int[EXERCISE_GRAPH_STACK_BAR_MAX];
	private int[] gEndColArray;

	// 縦に積み重なる棒グラフ
	private List<PrimitiveGraphRenderer> barList = new ArrayList<PrimitiveGraphRenderer>();

	public ExerciseGraphRenderer() {
		super();
		gStartColArray[EXERCISE_GRAPH_DURATION_ZONE] = R.color.fat_burn_exercise_gradient_graph2;
		gStartColArray[EXERCISE_GRAPH_DURATION_ABOVE] = R.color.above_exercise_gradient_graph2;
		gStartColArray[EXERCISE_GRAPH_DURATION_BELOW] = R.color.below_exercise_gradient_graph2;
		gEndColArray = new int[EXERCISE_GRAPH_STACK_BAR_MAX];
		gEndColArray[EXERCISE_GRAPH_DURATION_ZONE] = R.color.fat_burn_exercise_gradient_graph1;
		gEndColArray[EXERCISE_GRAPH_DURATION_ABOVE] = R.color.above_exercise_gradient_graph1;
		gEndColArray[EXERCISE_GRAPH_DURATION_BELOW] = R.color.below_exercise_gradient_graph1;

	}

	/**
	 * The setter matching the requested state must run before displayGraph, because the init
	 * methods dereference the entity without a null check.
	 */
	public void setWeDailyExerciseEntity(
			WEDataDailyExerciseEntity weDailyExerciseEntity) {
		this.weDailyExerciseEntity = weDailyExerciseEntity;
	}

	public void setWeWeekExerciseEntity(
			WEDataExerciseEntity weWeekExerciseEntity) {
		this.weWeekExerciseEntity = weWeekExerciseEntity;
	}

	public void setWeMonthExerciseEntity(
			WEDataExerciseEntity weMonthExerciseEntity) {
		this.weMonthExerciseEntity = weMonthExerciseEntity;
	}

	@Override
	protected void onActive() {
		getView().getWidth();
	}

	/**
	 * Paints nothing itself and reports success; the visible graph comes from the children added
	 * in displayGraph.
	 */
	@Override
	protected boolean draw(Canvas canvas, MatrixStack matrixStack) {
		return true;
	}

	/**
	 * getAxis() must already hold an ExerciseGraphAxisRenderer, because it is cast below; a state
	 * other than the three constants only clears the old children and redraws.
	 */
	@Override
	public void displayGraph(int state, boolean isAnime) {
		// 削除
		if (barList != null) {
			for (PrimitiveGraphRenderer renderer : barList) {
				if (renderer != null) {
					removeChild(renderer);
				}
			}
			barList.clear();
		}

		ExerciseGraphAxisRenderer exerciseAxis = (ExerciseGraphAxisRenderer) this
				.getAxis();

		// 表示更新
		switch (state) {
		// The day view starts at today and hides the target line; week and month show it and take
		// their start day from the entity, converted with local2UTC.
		case GraphRenderer.GRAPH_STATE_DAY:
			getAxis().setToday(getToday());
			getAxis().setStartDay(getToday());
			exerciseAxis.setDrawTarget(false);
			exerciseAxis.setDrawHRate(false);
			initDayGraph(state, exerciseAxis, isAnime);
			break;

		case GraphRenderer.GRAPH_STATE_WEEK:
			getAxis().setToday(getToday());
			getAxis().setStartDay(DateTimeConvertHelper
					.local2UTC(new Date(weWeekExerciseEntity.getStartDate())));
			exerciseAxis.setDrawTarget(true);
			exerciseAxis.setDrawHRate(false);
			initWeekGraph(state, exerciseAxis, isAnime);
			break;

		case GraphRenderer.GRAPH_STATE_MONTH:
			getAxis().setToday(getToday());
			getAxis().setStartDay(DateTimeConvertHelper
					.local2UTC(new Date(weMonthExerciseEntity.getStartDate())));
			exerciseAxis.setDrawTarget(true);
			exerciseAxis.setDrawHRate(false);
			initMonthGraph(state, exerciseAxis, isAnime);
			break;
		default:
			break;
		}

		requestRedraw();
		getAxis().requestRedraw();
		exerciseAxis.requestRedraw();

	}

	/**
	 * 日表示グラフ表示更新（PlotPulseの場合）
	 */
	private void initDayGraph(int state, ExerciseGraphAxisRenderer exerciseAxis,
			boolean isAnime) {
		// The day view draws lines, not bars, so bar width and margin are zero.
		this.setRectWidth(0);
		this.setRectMargin(0);
		this.setRectStartPosX(172);

		// One slot per sample in each array; -1 marks a point that is not plotted.
		float[] plot_pulse = new float[weDailyExerciseEntity.getPlotPulses()
				.size()];
		float[] plot_pulse_fat = new float[weDailyExerciseEntity
				.getPlotPulses().size()];
		float[] plot_pulse_above = new float[weDailyExerciseEntity
				.getPlotPulses().size()];
		float[] plot_pulse_below = new float[weDailyExerciseEntity
				.getPlotPulses().size()];

		PlotPulseEntity plotPulse = null;

		float pulseMax = 0;
		float pulseMin = 0;

		// Both bounds are made relative to the 28 bpm lower limit, e.g. a maximum of 156 gives a
		// range of 128, used by getPulseValue to scale every sample.
		pulseMax = weDailyExerciseEntity.getPulseMax()
				- HEARTRATE_GRAPH_LOWER_LIMIT_VALUE;
		pulseMin = weDailyExerciseEntity.getPulseMin()
				- HEARTRATE_GRAPH_LOWER_LIMIT_VALUE;

		for (int i = 0, size = weDailyExerciseEntity.getPlotPulses().size(); i < size; i++) {

			if (weDailyExerciseEntity
					.getPlotPulses().get(i) != null) {
				plotPulse = weDailyExerciseEntity.getPlotPulses().get(
						i);
				plot_pulse[i] = getPulseValue(GRAPH_HIGHT_MAX, plotPulse.getPulse(), pulseMax);

				// A sample lands in a zone array only when its timetable type names that zone; in
				// the other two zone arrays it becomes -1, so each colored line covers just its
				// own zone.
				plot_pulse_fat[i] = (plotPulse.getTimetableType()
						.equals(TimetableType.ExerciseTime_FatBurn.toString()) ? getPulseValue(
						GRAPH_HIGHT_MAX, plotPulse.getPulse(), pulseMax) : -1);
				plot_pulse_above[i] = (plotPulse.getTimetableType()
						.equals(TimetableType.ExerciseTIme_MaxFatBurn.toString()) ? getPulseValue(
						GRAPH_HIGHT_MAX, (float) (plotPulse.getPulse()), pulseMax) : -1);
				plot_pulse_below[i] = (plotPulse.getTimetableType()
						.equals(TimetableType.ExerciseTime_NonFatBurn.toString()) ? getPulseValue(
						GRAPH_HIGHT_MAX, plotPulse.getPulse(), pulseMax) : -1);

			} else {
				// A null sample is left out of all four series.
				plot_pulse[i] = -1;
				plot_pulse_fat[i] = -1;
				plot_pulse_above[i] = -1;
				plot_pulse_below[i] = -1;
			}
		}

		// The gray line carries the full series and gets null as its second data argument; each
		// zone line gets plot_pulse in that place.
		barList.add(new LineGraphRenderer(state,
				super.getContext().getResources()
						.getColor(R.color.exercise_gray_graph),
				super.getContext().getResources()
						.getColor(R.color.exercise_gray_graph), plot_pulse,
				null, exerciseAxis.getLineLength(), false,
				getAxis().getScreenCoefficient(), false));
		this.addChild(barList.get(GRAPH_LINE_INDEX_NONE),
				KEY_EXERCISE_WEEK_GRAPH_BASE + GRAPH_LINE_INDEX_NONE);

		barList.add(new LineGraphRenderer(state, super
				.getContext().getResources()
				.getColor(gStartColArray[EXERCISE_GRAPH_DURATION_ZONE]), super
				.getContext().getResources()
				.getColor(gEndColArray[EXERCISE_GRAPH_DURATION_ZONE]),
				plot_pulse_fat, plot_pulse, exerciseAxis.getLineLength(),
				false, getAxis().getScreenCoefficient(), false));
		this.addChild(barList.get(GRAPH_LINE_INDEX_FAT_BURN),
				KEY_EXERCISE_WEEK_GRAPH_BASE + GRAPH_LINE_INDEX_FAT_BURN);

		barList.add(new LineGraphRenderer(state, super
				.getContext().getResources()
				.getColor(gStartColArray[EXERCISE_GRAPH_DURATION_ABOVE]), super
				.getContext().getResources()
				.getColor(gEndColArray[EXERCISE_GRAPH_DURATION_ABOVE]),
				plot_pulse_above, plot_pulse, exerciseAxis.getLineLength(),
				false, getAxis().getScreenCoefficient(), false));
		this.addChild(barList.get(GRAPH_LINE_INDEX_ABOVE),
				KEY_EXERCISE_WEEK_GRAPH_BASE + GRAPH_LINE_INDEX_ABOVE);

		barList.add(new LineGraphRenderer(state, super
				.getContext().getResources()
				.getColor(gStartColArray[EXERCISE_GRAPH_DURATION_BELOW]), super
				.getContext().getResources()
				.getColor(gEndColArray[EXERCISE_GRAPH_DURATION_BELOW]),
				plot_pulse_below, plot_pulse, exerciseAxis.getLineLength(),
				false, getAxis().getScreenCoefficient(), false));
		this.addChild(barList.get(GRAPH_LINE_INDEX_BELOW),
				KEY_EXERCISE_WEEK_GRAPH_BASE + GRAPH_LINE_INDEX_BELOW);

		// グラフの値設定
		if (pulseMax >= 0) {
			exerciseAxis.setMaxOrgValue(pulseMax);
			exerciseAxis.setStrokeValue((int) (pulseMax / pulseMax
					* GRAPH_HIGHT_MAX));
			exerciseAxis.setMaxStr(Long.toString(
					Long.valueOf(weDailyExerciseEntity.getPulseMax())));

			exerciseAxis.setMinOrgValue(pulseMin);
			exerciseAxis.setMinValue(pulseMin / pulseMax * GRAPH_HIGHT_MAX);
			exerciseAxis.setMinValueStr(Long.toString(
					Long.valueOf(weDailyExerciseEntity.getPulseMin())));

			LogUtils.d("pulseMin = " + pulseMin + " minValue = "
					+ pulseMin / pulseMax * GRAPH_HIGHT_MAX);
		} else {
			exerciseAxis.setMaxOrgValue(-1);
			exerciseAxis.setStrokeValue(-1);
			exerciseAxis.setMaxStr("0");
			exerciseAxis.setMinOrgValue(-1);
			exerciseAxis.setMinValue(-1);
			exerciseAxis.setMinValueStr("0");
			exerciseAxis.setTargetValue(-1);
		}
		// The resting heart rate comes from the nested daily entity here, but from the week or
		// month entity itself in the other views.
		exerciseAxis.setHRrateValue(weDailyExerciseEntity.getDailyExerciseEntity().getHrRest());

		// The day view fades the whole renderer from alpha 0 to 1 over 500 ms and redraws once the
		// fade ends.
		if (isAnime) {
			AnimatorSet shakeAnimator = new AnimatorSet();
			shakeAnimator.play(RendererAnimatorFactory.createAlphaAnimator(
					this, 0, 1, GRAPH_ANIMETION_TIME_MILLISECOND));
			shakeAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					requestRedraw();
					getAxis().requestRedraw();
				}
			});
			shakeAnimator.start();
		}

		requestRedraw();
		getAxis().requestRedraw();
		exerciseAxis.requestRedraw();
	}

	/**
	 * 週表示グラフ表示更新
	 */
	private void initWeekGraph(int state, ExerciseGraphAxisRenderer exerciseAxis,
			boolean isAnime) {
		// Seven bars share the axis line length, so each starts lineLength / 7 further right than
		// the one before; width is 72 units scaled by the screen coefficient.
		this.setRectWidth(getAxis().getScreenCoefficient() * 72);
		this.setRectMargin(getAxis().getLineLength()
				/ GRAPH_BAR_WEEK_MAX);
		this.setRectStartPosX(GRAPH_WEEK_LEFT_POS_X);

		exerciseAxis.setMinOrgValue(-1);

		long maxDuration = weWeekExerciseEntity.getExerciseDurationMax()
				/ DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG;
		long targetDuration = weWeekExerciseEntity.getTargetZoneDuration()
				/ DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG;
		// The larger of the longest day and the target sets the full height, so both always fit
		// within 255 units.
		float max = (maxDuration > targetDuration) ? maxDuration
				: targetDuration;

		// 棒グラフ一括処理
		if (weWeekExerciseEntity.getNumberOfDays() > 0) {
			for (int i = 0; i < GRAPH_BAR_WEEK_MAX; i++) {

				// Left edge = coefficient × 196 + i × margin, truncated; the right edge adds the
				// bar width to the same offset.
				int staetBar = (int) (i * getRectMargin());
				float barRight = getAxis().getScreenCoefficient() * GRAPH_WEEK_LEFT_POS_X
						+ getRectWidth();
				float barLeftOffset = staetBar;
				int barRightPos = (int) (barRight + barLeftOffset);

				// 棒グラフ作成
				Rect[] barRect = new Rect[EXERCISE_GRAPH_STACK_BAR_MAX];
				float[] barAmountList = new float[EXERCISE_GRAPH_STACK_BAR_MAX];
				float[] barRestList = new float[EXERCISE_GRAPH_STACK_BAR_MAX];
				// 下に積み上げた棒の高さの合計
				float stackedHeight = 0;
				for (int j = 0; j < EXERCISE_GRAPH_STACK_BAR_MAX; j++) {
					long zoneValue;
					long aboveValue;
					long belowValue;
					// A null day gives three zero-height segments; the three durations are read
					// again for each segment, and only the one matching j is used.
					if (weWeekExerciseEntity.getDailyDurations()
							.get(i) != null) {
						zoneValue = weWeekExerciseEntity
								.getDailyDurations().get(i)
								.getDailyZoneDuration()
								/ DIV_SECOND_TO_MINUTE_LONG
								* DIV_SECOND_TO_MINUTE_LONG;
						aboveValue = weWeekExerciseEntity
								.getDailyDurations().get(i)
								.getDailyAboveDuration()
								/ DIV_SECOND_TO_MINUTE_LONG
								* DIV_SECOND_TO_MINUTE_LONG;
						belowValue = weWeekExerciseEntity
								.getDailyDurations().get(i)
								.getDailyBelowDuration()
								/ DIV_SECOND_TO_MINUTE_LONG
								* DIV_SECOND_TO_MINUTE_LONG;
					} else {
						zoneValue = 0;
						aboveValue = 0;
						belowValue = 0;
					}
					long amount;
					switch (j) {
					case EXERCISE_GRAPH_DURATION_ZONE:
						amount = zoneValue;
						break;
					case EXERCISE_GRAPH_DURATION_ABOVE:
						amount = aboveValue;
						break;
					case EXERCISE_GRAPH_DURATION_BELOW:
						amount = belowValue;
						break;
					default:
						amount = -1;
						break;
					}
					// Segments stack upward: bottom = 255 + 130 − stackedHeight. Example with max
					// 3600 s: zone 1800 s is 127.5 units, giving top 257 and bottom 385; above 600
					// s is 42.5 units, giving top 214 and bottom 257. Both edges are then
					// multiplied by the screen coefficient.
					barAmountList[j] = (max > 0) ? amount / max * GRAPH_HIGHT_MAX : 0;
					barRestList[j] = GRAPH_HIGHT_MAX - barAmountList[j];
					int barTop = (int) (GRAPH_HIGHT_MAX - barAmountList[j]
							+ GRAPH_WEEK_TOP_MARGIN - stackedHeight);
					int barBottom = (int) (barRestList[j] + barAmountList[j]
							+ GRAPH_WEEK_TOP_MARGIN - stackedHeight);
					barRect[j] = new Rect(
							(int) (getAxis().getScreenCoefficient()
									* GRAPH_WEEK_LEFT_POS_X + barLeftOffset),
							(int) (barTop * getAxis().getScreenCoefficient()),
							barRightPos,
							(int) (barBottom * getAxis().getScreenCoefficient()));
					// Adds the truncated segment height, so the next segment's bottom equals this
					// segment's top.
					stackedHeight += barBottom - barTop;
				}
				barList.add(new StackBarGraphRenderer(barRect,
						gStartColArray, gEndColArray));

				// Because barList was emptied in displayGraph, barList.get(i) is the bar just
				// added.
				this.addChild(barList.get(i),
						KEY_EXERCISE_WEEK_GRAPH_BASE + i);

				// Both the Y origin and the Y position are set to 384 scaled units, close to the
				// 385-unit baseline where the segments start.
				barList.get(i).setOriginY(
						getAxis().getScreenCoefficient() * 384);
				barList.get(i).setPosition(
						barList.get(i).getX(),
						getAxis().getScreenCoefficient() * 384);

				// Each bar gets its own 500 ms Y-scale animation from 0 to 1; the redraw runs when
				// each one ends.
				if (isAnime) {
					AnimatorSet shakeAnimator = new AnimatorSet();
					shakeAnimator.play(RendererAnimatorFactory
							.createScaleYAnimator(barList.get(i), 0, 1,
									GRAPH_ANIMETION_TIME_MILLISECOND));
					shakeAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							requestRedraw();
							getAxis().requestRedraw();
						}
					});
					shakeAnimator.start();
				}

			}
		}

		// グラフの値設定
		if (max > 0) {
			exerciseAxis.setMaxOrgValue(maxDuration);
			exerciseAxis.setStrokeValue(
					(int) (maxDuration / max * GRAPH_HIGHT_MAX));
			exerciseAxis.setMaxStr(
					MeterCalculation.valueToTime(maxDuration
							/ DIV_SECOND_TO_MINUTE));

			exerciseAxis.setTargetOrgValue(targetDuration);
			exerciseAxis.setTargetValue(targetDuration / max
					* GRAPH_HIGHT_MAX);
			LogUtils.d("EXER FLAG week target = " + targetDuration / max
					* GRAPH_HIGHT_MAX);

		} else {

			exerciseAxis.setMaxOrgValue(-1);
			exerciseAxis.setStrokeValue(-1);
			exerciseAxis.setMaxStr("0");
			exerciseAxis.setTargetOrgValue(-1);
			exerciseAxis.setTargetValue(-1);
		}

		// The resting heart rate is passed even though this view turns off the heart-rate line on
		// the axis.
		getAxis().setHRrateValue(weWeekExerciseEntity.getHrRest());

		requestRedraw();
		getAxis().requestRedraw();
		exerciseAxis.requestRedraw();
	}

	/**
	 * 月表示グラフ表示更新
	 */
	private void initMonthGraph(int state, ExerciseGraphAxisRenderer exerciseAxis,
			boolean isAnime) {
		// Bars are 20 units wide, scaled, and spaced lineLength / 31 apart; only numberOfDays bars
		// are built, so getDailyDurations must hold at least that many entries.
		this.setRectWidth(GRAPH_LINE_START_X_MARGIN * getAxis().getScreenCoefficient());
		this.setRectMargin(getAxis().getLineLength() / GRAPH_BAR_MONTH_MAX);
		this.setRectStartPosX(GRAPH_MONTH_LEFT_POS_X);

		exerciseAxis.setMinOrgValue(-1);

		long maxDuration = weMonthExerciseEntity.getExerciseDurationMax()
				/ DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG;
		long targetDuration = weMonthExerciseEntity.getTargetZoneDuration()
				/ DIV_SECOND_TO_MINUTE_LONG * DIV_SECOND_TO_MINUTE_LONG;
		float max = (maxDuration > targetDuration) ? maxDuration
				: targetDuration;

		// 棒グラフ一括処理
		if (weMonthExerciseEntity.getNumberOfDays() > 0) {

			// The axis receives the day count only when it is positive; otherwise it keeps its
			// previous month length.
			exerciseAxis.setMonthLength(weMonthExerciseEntity.getNumberOfDays());

			for (int i = 0; i < weMonthExerciseEntity.getNumberOfDays(); i++) {

				int staetBar = (int) (i * getRectMargin());
				float barRight = getAxis().getScreenCoefficient() * GRAPH_MONTH_LEFT_POS_X
						+ getRectWidth();
				float barLeftOffset = staetBar;
				int barRightPos = (int) (barRight + barLeftOffset);

				// 棒グラフ作成
				Rect[] barRect = new Rect[EXERCISE_GRAPH_STACK_BAR_MAX];
				float[] barAmountList = new float[EXERCISE_GRAPH_STACK_BAR_MAX];
				float[] barRestList = new float[EXERCISE_GRAPH_STACK_BAR_MAX];
				// 下に積み上げた棒の高さの合計
				float stackedHeight = 0;
				for (int j = 0; j < EXERCISE_GRAPH_STACK_BAR_MAX; j++) {
					long zoneValue;
					long aboveValue;
					long belowValue;
					if (weMonthExerciseEntity.getDailyDurations()
							.get(i) != null) {
						zoneValue = weMonthExerciseEntity
								.getDailyDurations().get(i)
								.getDailyZoneDuration()
								/ DIV_SECOND_TO_MINUTE_LONG
								* DIV_SECOND_TO_MINUTE_LONG;
						aboveValue = weMonthExerciseEntity
								.getDailyDurations().get(i)
								.getDailyAboveDuration()
								/ DIV_SECOND_TO_MINUTE_LONG
								* DIV_SECOND_TO_MINUTE_LONG;
						belowValue = weMonthExerciseEntity
								.getDailyDurations().get(i)
								.getDailyBelowDuration()
								/ DIV_SECOND_TO_MINUTE_LONG
								* DIV_SECOND_TO_MINUTE_LONG;
					} else {
						zoneValue = 0;
						aboveValue = 0;
						belowValue = 0;
					}
					long amount;
					switch (j) {
					case EXERCISE_GRAPH_DURATION_ZONE:
						amount = zoneValue;
						break;
					case EXERCISE_GRAPH_DURATION_ABOVE:
						amount = aboveValue;
						break;
					case EXERCISE_GRAPH_DURATION_BELOW:
						amount = belowValue;
						break;
					default:
						amount = -1;
						break;
					}
					// Uses the same scaling and stacking as the week view, including the 130-unit
					// top margin.
					barAmountList[j] = (max > 0) ? amount / max * GRAPH_HIGHT_MAX : 0;
					barRestList[j] = GRAPH_HIGHT_MAX - barAmountList[j];
					int barTop = (int) (GRAPH_HIGHT_MAX - barAmountList[j]
							+ GRAPH_MONTH_TOP_MARGIN - stackedHeight);
					int barBottom = (int) (barRestList[j] + barAmountList[j]
							+ GRAPH_MONTH_TOP_MARGIN - stackedHeight);
					barRect[j] = new Rect(
							(int) (getAxis().getScreenCoefficient()
									* GRAPH_MONTH_LEFT_POS_X + barLeftOffset),
							(int) (barTop * getAxis().getScreenCoefficient()),
							barRightPos,
							(int) (barBottom * getAxis().getScreenCoefficient()));
					stackedHeight += barBottom - barTop;
				}
				barList.add(new StackBarGraphRenderer(barRect,
						gStartColArray, gEndColArray));
				// Month bars use the month key prefix, so they get keys distinct from the
				// week-prefixed keys.
				this.addChild(barList.get(i),
						KEY_EXERCISE_MONTH_GRAPH_BASE + i);

				barList.get(i).setOriginY(
						getAxis().getScreenCoefficient() * 384);
				barList.get(i).setPosition(
						barList.get(i).getX(),
						getAxis().getScreenCoefficient() * 384);

				if (isAnime) {
					AnimatorSet shakeAnimator = new AnimatorSet();
					shakeAnimator.play(RendererAnimatorFactory
							.createScaleYAnimator(barList.get(i), 0, 1,
									GRAPH_ANIMETION_TIME_MILLISECOND));
					shakeAnimator
							.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									requestRedraw();
									getAxis().requestRedraw();
								}
							});
					shakeAnimator.start();
				}
			}
		}

		// グラフの値設定
		if (max > 0) {
			exerciseAxis.setMaxOrgValue(maxDuration);
			exerciseAxis.setStrokeValue((int) (maxDuration
					/ max * GRAPH_HIGHT_MAX));
			exerciseAxis.setMaxStr(MeterCalculation.valueToTime(maxDuration
							/ DIV_SECOND_TO_MINUTE));

			exerciseAxis.setTargetOrgValue(targetDuration);
			exerciseAxis.setTargetValue(targetDuration / max
					* GRAPH_HIGHT_MAX);

		} else {
			exerciseAxis.setMaxOrgValue(-1);
			exerciseAxis.setStrokeValue(-1);
			exerciseAxis.setMaxStr("0");
			exerciseAxis.setTargetOrgValue(-1);
			exerciseAxis.setTargetValue(-1);
		}

		getAxis().setHRrateValue(weMonthExerciseEntity.getHrRest());

		requestRedraw();
		getAxis().requestRedraw();
		exerciseAxis.requestRedraw();
	}

	/**
	 * Maps a pulse to a height relative to the 28 bpm floor, e.g. value 255, pulse 92 and range
	 * 128 give 255 × 64 / 128 = 127.5. A negative range returns -1, which marks the point as not
	 * plotted; a zero range returns 0.
	 */
	private float getPulseValue(float value, float pulse, float range) {
		float f = 0;
		if (range > 0) {
			f = value * ((pulse - HEARTRATE_GRAPH_LOWER_LIMIT_VALUE) / range);
		} else if (range != 0) {
			f = -1;
		}
		return f;
	}

}
