/*
 * An ImageButton that draws its own centred icon bitmap, picked from RESOURCE_ID by setIcon. While
 * the icon is UPDATE it also draws a progress bar clipped to the progress fraction, and a looping
 * ValueAnimator spins the icon. Bitmaps sit in a map that every access locks; they are decoded on
 * attach and when the icon changes, and recycled on detach. Icon and progress are saved in a
 * Bundle, and restoring applies them only while neither setter has run. Setters pick invalidate on
 * the main thread and postInvalidate elsewhere.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;

import java.util.HashMap;
import java.util.Map;

public class UpdateButton extends ImageButton {

	/**
	 * アイコンごとの画像リソース
	 */
	private static final Map<Icon, Integer> RESOURCE_ID = new HashMap<Icon, Integer>() {
		{
			// The TODAY entry is replaced in init according to the app language.
			put(Icon.NORMAL,
					R.drawable.i01_meter_view_reload_main_btn_icon_2x);
			put(Icon.UPDATE,
					R.drawable.i01_meter_view_reloadnow_btn_icon_2x);
			put(Icon.TODAY,
					R.drawable.i01_meter_view_reload_today_en_btn_icon_2x);
			put(Icon.WEB_ERROR,
					R.drawable.i01_meter_view_reload_error_cloud_btn_icon_2x);
			put(Icon.BLE_ERROR,
					R.drawable.i01_meter_view_reload_error_list_btn_icon_2x);
		}
	};

	/**
	 * アイコンのステータス
	 */
	public enum Icon {
		/**
		 * 通常
		 */
		NORMAL,
		/**
		 * 同期中
		 */
		UPDATE,
		/**
		 * NORMALとかに変化させるためのステータス
		 */
		WEB_ERROR,
		BLE_ERROR,

		/**
		 * 今日に戻す
		 */
		TODAY
	}

	private static final String KEY_SAVE_PROGRESS = "progress";
	private static final String KEY_SAVE_SUPER = "super";

	private static final String KEY_SAVE_CURRENT_ICON = "currentIcon";


	public interface IconChangeListener {
		void onIconChanged(Icon icon);
	}

	/**
	 * The two slots of the bitmap map: the progress bar and the current icon.
	 */
	private enum BitmapInstanceKey {
		PROGRESS,
		ICON
	}

	/**
	 * Every read, write and recycle locks this map, so onDraw never sees a bitmap midway through
	 * replacement.
	 */
	private Map<BitmapInstanceKey, Bitmap> bitmap = new HashMap<BitmapInstanceKey, Bitmap>();

	/**
	 * Fraction of the bar shown, kept within 0..1 by setProgress.
	 */
	private float progress = 0f;
	/**
	 * Icon angle in degrees, fed by the animator and reset to 0 when the spin stops.
	 */
	private float rotation = 0f;

	private Icon icon = Icon.NORMAL;

	/**
	 * Set by setIcon and setProgress; once true, onRestoreInstanceState keeps the current values
	 * instead of the saved ones.
	 */
	private boolean changed = false;


	/**
	 * Stays null in the layout editor, where init returns before creating it.
	 */
	private ValueAnimator anime = null;

	public UpdateButton(Context context) {
		super(context);
		init();
	}

	public UpdateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UpdateButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public float getProgress() {
		return progress;
	}

	public Icon getIcon() {
		return icon;
	}

	private void init() {
		// In the layout editor no animator or resources are set up; setIcon and onDraw also return
		// early there.
		if (isInEditMode()) return;

		// One full turn every 3000 ms at constant speed, repeating forever.
		anime = ValueAnimator.ofFloat(0, 360f);
		anime.setDuration(3000);
		anime.setRepeatCount(ValueAnimator.INFINITE);
		anime.setInterpolator(new LinearInterpolator());
		anime.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override public void onAnimationUpdate(ValueAnimator animation) {
								rotation = (float) animation.getAnimatedValue();
								// The draw request matches the thread the update arrives on.
								if (Looper.myLooper() == Looper.getMainLooper()) invalidate();
								else postInvalidate();
							}
						});

		switch (EnvironmentPreferenceHelper.getLanguage()) {
			case JA_JP:
			case ZH_TW:
				// RESOURCE_ID is static, so this replacement applies to every instance until
				// another language puts the en icon back.
				RESOURCE_ID.put(Icon.TODAY,
						R.drawable.i01_meter_view_reload_today_jp_btn_icon_2x);
				break;
			default:
				RESOURCE_ID.put(Icon.TODAY,
						R.drawable.i01_meter_view_reload_today_en_btn_icon_2x);
				break;
		}
	}

	/**
	 * アイコンを変化させる
	 *
	 */
	public void setIcon(Icon icon) {
		if (isInEditMode()) return;

		changed = true;

		this.icon = icon;
		// Each call decodes a fresh bitmap and recycles the one it replaces.
		setBitmap(BitmapInstanceKey.ICON, RESOURCE_ID.get(icon));
		switch (icon) {
			case UPDATE:
				// An already running spin is left alone, so the angle does not jump.
				if (!anime.isRunning()) anime.start();
				break;
			default:
				// Every other icon stops the spin, levels the icon and empties the bar;
				// setProgress also requests a redraw.
				anime.cancel();
				this.rotation = 0f;
				setProgress(0f);
		}

		if (Looper.myLooper() == Looper.getMainLooper()) invalidate();
		else postInvalidate();
	}

	public void setProgress(float progress) {
		// Example: 1.3 becomes 1 and -0.2 becomes 0.
		this.progress = Math.min(Math.max(progress, 0f), 1f);
		changed = true;

		if (Looper.myLooper() == Looper.getMainLooper()) invalidate();
		else postInvalidate();
	}

	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Bitmaps are recycled on detach, so attaching reloads the progress bar and the icon and
		// restarts the spin if the icon is UPDATE.
		setBitmap(BitmapInstanceKey.PROGRESS, R.drawable.i01_meter_view_reloadnow_btn_progress_2x);
		setIcon(icon);
	}

	@Override protected void onDetachedFromWindow() {
		if (anime != null) anime.cancel();
		// Both bitmaps are recycled here; onAttachedToWindow decodes them again.
		for (BitmapInstanceKey index : BitmapInstanceKey.values()) deleteBitmap(index);

		super.onDetachedFromWindow();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode()) return;

		// The origin moves to the view centre; both bitmaps are then centred on it.
		Matrix matrix = newMatrix();
		matrix.postTranslate(getWidth() / 2, getHeight() / 2);

		// The bar is drawn first, so the icon lies on top.
		if (icon == Icon.UPDATE) drawProgress(canvas, matrix);

		RectF rectF = getBitmapRect(BitmapInstanceKey.ICON);

		// Rotation about the bitmap's half-size point, followed by the half-size shift in
		// drawBitmap, spins the icon about its own centre.
		matrix.preRotate(rotation, rectF.width() / 2f, rectF.height() / 2f);
		// The icon sits 1 dp above the view centre.
		matrix.postTranslate(0, -UnitConvertHelper.dp2Pix(1).intValue());
		drawBitmap(canvas, matrix, BitmapInstanceKey.ICON);
	}

	@Override protected Parcelable onSaveInstanceState() {
		Bundle superAndProgress = new Bundle();
		// The superclass state is wrapped in the Bundle next to progress and the icon name.
		superAndProgress.putParcelable(KEY_SAVE_SUPER, super.onSaveInstanceState());
		superAndProgress.putFloat(KEY_SAVE_PROGRESS, progress);
		superAndProgress.putString(KEY_SAVE_CURRENT_ICON, icon.name());
		return superAndProgress;
	}

	@Override protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle superAndProgress = (Bundle) state;
			// Only the fields are set; bitmaps and the spin come from setIcon(icon) on attach.
			if (!changed) {
				progress = superAndProgress.getFloat(KEY_SAVE_PROGRESS);
				icon = Icon.valueOf(superAndProgress.getString(KEY_SAVE_CURRENT_ICON));
			}
			// Unwraps the superclass's own state before passing it up.
			state = superAndProgress.getParcelable(KEY_SAVE_SUPER);
		}

		super.onRestoreInstanceState(state);
	}

	private void drawProgress(Canvas canvas, Matrix matrix) {
		RectF rectF = getBitmapRect(BitmapInstanceKey.PROGRESS);

		if (rectF != null) {
			Matrix newMatrix = new Matrix();
			// Example: progress 0.25 on a 200 px bar gives a 50 px rect starting at the bar's left
			// edge, so the left quarter is revealed.
			newMatrix.postScale(progress, 1f);
			newMatrix.postTranslate(-rectF.width() / 2f, -rectF.height() / 2f);
			newMatrix.postConcat(matrix);
			newMatrix.mapRect(rectF);

			canvas.save();
			canvas.clipRect(rectF);
			// The whole bar is drawn with the view matrix, and the clip limits it to the progress
			// width.
			drawBitmap(canvas, matrix, BitmapInstanceKey.PROGRESS);
			canvas.restore();
		}
	}

	private void setBitmap(BitmapInstanceKey index, int resource) {
		synchronized (bitmap) {
			// The previous bitmap in the slot is recycled before the new one is decoded.
			deleteBitmap(index);
			bitmap.put(index, BitmapFactory.decodeResource(getResources(), resource));
		}
	}

	private RectF getBitmapRect(BitmapInstanceKey index) {
		synchronized (bitmap) {
			RectF rectF = null;
			Bitmap bitmapItem = bitmap.get(index);
			if (bitmapItem != null) {
				rectF = new RectF(0, 0, bitmapItem.getWidth(), bitmapItem.getHeight());
			}
			return rectF;
		}
	}

	private void drawBitmap(Canvas canvas, Matrix matrix, BitmapInstanceKey index) {
		synchronized (bitmap) {
			Bitmap bitmapItem = bitmap.get(index);
			if (bitmapItem != null) {
				Matrix bitmapMat = newMatrix();
				// Shifts by half the bitmap size so its centre lands on the origin of the given
				// matrix.
				bitmapMat.postTranslate(-bitmapItem.getWidth() / 2, -bitmapItem.getHeight() / 2);
				bitmapMat.preConcat(matrix);
				canvas.drawBitmap(bitmapItem, bitmapMat, new Paint());
			}
		}
	}

	private void deleteBitmap(BitmapInstanceKey index) {
		synchronized (bitmap) {
			Bitmap bitmapItem = bitmap.remove(index);
			// Recycled bitmaps must not be drawn again, so the slot is removed first.
			if (bitmapItem != null) bitmapItem.recycle();
		}
	}

	private Matrix newMatrix() {
		return new Matrix();
	}

}
