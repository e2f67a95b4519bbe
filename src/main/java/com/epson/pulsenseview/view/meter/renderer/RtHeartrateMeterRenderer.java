/*
 * Draws the real-time heart-rate gauge. The constructor removes the start-point child, then adds
 * an icon, a single indicator built from a one-entry IndicatorParam, and title, value and unit
 * text children. Setters store pulse, resting and maximum rate and an input flag, and ask for a
 * redraw only when a value changes. draw copies these values into the text children.
 * getRealTimeStateText picks a zone label from the pulse and the adapter's zones, and also sets
 * the title text size. save and restore carry the four values across a Bundle.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;
import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.view.meter.IndicatorParam;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.meter.adapter.RtHeartrateAdapter;

public class RtHeartrateMeterRenderer extends MeterRenderer {

    private static final int IND_INDEX_REAL_TIME_PULSE = 0;
    private static final String ID_UNIQUE_INDICATOR_NAME = "RealTimeExe";

    /**
     * Title text size as a fraction of the outline width; with a 710 px wide outline the size is
     * 0.0450704*710 ≈ 32.0.
     */
    private static final float MAG_RT_VALUE_TEXT_TITLE_SIZE = 0.0450704f;

    private static final String TEXT_MAIN_NO_INPUT = "- - -";
	
    private static final String KEY_SAVE_IS_INPUT = "isInput";
	private static final String KEY_SAVE_HR_REST = "hrRest";
	private static final String KEY_SAVE_HR_MAX = "hrMax";
	private static final String KEY_SAVE_PULSE = "pulse";
	
	// 心拍数
	private float pulse = 0;

	// 心拍ゾーンから目標心拍数範囲取得に使用する最大心拍数
	private float hrMax = 1;
	
	// 心拍ゾーンから目標心拍数範囲取得に使用する安静時心拍数
	private float hrRest = 0;
	
	// 心拍数入力フラグ（入力有無）
	private boolean isInput = false;

	// 心拍計IndicatorRenderer
	private IndicatorRenderer indPulse;

    public RtHeartrateMeterRenderer() {

		// Removing the unnecessary start point image.
		// 必要ないスタート位置画像を除去します。
		removeChild(getChild(ID_CHILD_STARTPOINT));

		// アイコンを設定します。
		setIcon(new IconRenderer(R.drawable.i01_meter_meter_icon_stress_old_2x));
		// The icon is kept both through setIcon and as a named child, so draw can move it with
		// getIcon().
		addChild(getIcon(), "iconRealTimeExe");
		
		// IndicatorParamを設定します。(このクラスでは1つのみ)
		// ・最大値
		// ・回転角
		// ・画像ID
		settingIndParam();
		
		// インディケータ描画に必要な設定をします。
		// IndicatorParamから読み取ります。
		// ・Draw最大値
		// ・回転角最大値
		// ・画像ID設定
		IndicatorParam.IndicatorData[] targetArray = getParam().getParamData();
		// settingIndicator looks up the key it just added with get(childNo), so this count only
		// lines up if the indicator key list is empty when the loop starts.
		int childNo = 0;
		for (IndicatorParam.IndicatorData item : targetArray) {
			settingIndicator(item, childNo);
			childNo++;
		}
		TextRenderer tr;
		// 心拍計のインディケータを取得します。
		indPulse = (IndicatorRenderer) getChild(getIndChildList().get(IND_INDEX_REAL_TIME_PULSE));

		// テキスト（タイトル部）
		setTitleText(getRealTimeStateText(null));
		getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE);
		// Centred horizontally and raised above the vertical centre by two title text heights.
		tr = new TextRenderer(getTitleText(), getRectOutline().width() / 2f,
				getRectOutline().height() / 2f - getTitlePaint().getTextSize() * 2, getTitlePaint());
		addChild(tr, "titleRealTimeExe");

		// mainテキスト
		setMainValueText(Integer.toString((int)indPulse.getNowValue()));
		// Main digits are about 17.5% of the outline width; with 710 px that is about 124.4.
		getMainPaint().setTextSize(getRectOutline().width() * 0.17527299f);
		tr = new TextRenderer(getMainValueText(),
				getRectOutline().width() / 2f, getRectOutline().height()
						/ 2f + getMainPaint().getTextSize() / 2,
				getMainPaint());
		addChild(tr, "maindisplayRealTimeExe");

		// unitテキスト
		setMainUnitText(getContext().getString(R.string.common_unit_bpm));
		// Placed in the lower right: x = width - width/3.5, so a 710 px wide outline gives about
		// 507.1.
		tr = new TextRenderer(getMainUnitText(),
				getRectOutline().width() - getRectOutline().width() / 3.5f,
				getRectOutline().height() - getRectOutline().height() / 2.8f, getMainUnitPaint());
		addChild(tr, "mainunitRealTimeExe");
    }

    @Override
    public boolean draw(Canvas canvas, MatrixStack ms) {
    	// The parent draw runs before the image check, so it has already run even when this method
    	// returns false.
    	super.draw(canvas, ms);
    	
		// 画像がロード出来ていなければ描画内容を破棄
		if (!MeterImageManager.get().isLoadComplete()) { return false; }
		
		// アイコン位置
		getIcon().setPosition(getRectOutline().width() / 2,
				getRectOutline().height() * MAG_VALUE_BMP_ICON_P_Y);
		// 心拍数をテキストに設定します。
		setMainValueText(Long.toString((long)pulse));

		// テキスト描画
		TextRenderer mainR = (TextRenderer) getChild("maindisplayRealTimeExe");
		TextRenderer titleR = (TextRenderer) getChild("titleRealTimeExe");
		// 未入力の場合は入力なしのテキストを表示します。
		mainR.setStrText(isInput ? getMainValueText() : TEXT_MAIN_NO_INPUT);
		titleR.setStrText(getTitleText());
		
    	return true;
    }
    
    /**
	 * パラメータを生成・設定します。
	 */
	private void settingIndParam() {
		// IndicatorParam設定
		setParam(new IndicatorParam());
		// 設定は1つのみ
		IndicatorParam.IndicatorData[] targetParam = getParam().createParam(1);
		// ValueMax(パルスの最大値)設定
		targetParam[IND_INDEX_REAL_TIME_PULSE].setValueMax(100);
		// Limit(回転角)設定
		targetParam[IND_INDEX_REAL_TIME_PULSE].setLimit(LIMIT_IND_SIRCLE);
		// IndicatorImageID設定
		targetParam[IND_INDEX_REAL_TIME_PULSE].setImageID(R.drawable.i01_meter_meter_colorbase_exercise_all_split_realtime_2x);
		
	}

	
	/**
	 * IndicatorRendererの設定です。
	 * @param indData　設定データ
	 * @param childNo　IndicatorRendererの標識番号です。
	 */
	private void settingIndicator(IndicatorParam.IndicatorData indData, int childNo){
		// マップのインディケータキーを追加・登録します。
		getIndChildList().add("indicatorRealTimeExe" + Integer.toString(childNo));
		// インディケータ設定・登録
		IndicatorRenderer indicator = new IndicatorRenderer();
		addChild(indicator, getIndChildList().get(childNo));
		// インディケータのValueMaxです。(このValueMaxで回転Drawを行います)
		indicator.setIndMax(indData.getValueMax());
		// インディケータのLimitです。(回転角です)
		indicator.setIndLimit(indData.getLimit());
		// インディケータ画像IDです。
		indicator.setImageID(indData.getImageID());
		// インディケータを反転させるフラグです。
		indicator.setReverse(indData.isReverse());
		indicator.setUseOffset(isUseOffset());
	}

	
    /**
	 * 現在の心拍ゾーンに応じたテキストを返します。
	 * @param adapter　心拍ゾーンを保持するアダプタ
	 */
	public String getRealTimeStateText(RtHeartrateAdapter adapter) {

		// 心拍数が安静時心拍数以下、最大心拍数が安静時心拍数以下、
		// またはadapterがnullの場合は"Below"の状態にします。
		if ((pulse - hrRest) <= 0 || (hrMax - hrRest) <= 0 || adapter == null) {
			getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE);
		    return getContext().getResources().getString(R.string.realtime_meter_below);

		}

		// Determines Maximum, Anaerobic, Aerobic, or Fat Burn.
		if (adapter.getMaximumZone().getMinimumFloat() <= pulse) {
			getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE);
			return getContext().getResources().getString(R.string.realtime_meter_maximum);
		} else if (adapter.getAnaerobicZone().containsFloat(pulse)) {
			getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE);
			return getContext().getResources().getString(R.string.realtime_meter_anaerobic);
		} else if (adapter.getAerobicZone().containsFloat(pulse)) {
			getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE);
			return getContext().getResources().getString(R.string.realtime_meter_aerobic);
		} else if (adapter.getFatBurnZone3().containsFloat(pulse)
				|| adapter.getFatBurnZone2().containsFloat(pulse)
				|| adapter.getFatBurnZone1().containsFloat(pulse)) {
			// French and German labels get a smaller title size; with a 32 px base, fr_FR gives
			// 22.4, fr_CA 25.6 and de_DE 28.8.
			if(EnvironmentPreferenceHelper.getLanguage() == EnvironmentPreferenceHelper.LanguageType.FR_FR){
				getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE * 0.7f);
			}else if(EnvironmentPreferenceHelper.getLanguage() == EnvironmentPreferenceHelper.LanguageType.FR_CA){
				getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE * 0.8f);
			}else if(EnvironmentPreferenceHelper.getLanguage() == EnvironmentPreferenceHelper.LanguageType.DE_DE){
				getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE * 0.9f);
			}else{
				getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE);
			}
				
			return getContext().getResources().getString(R.string.realtime_meter_fat_burn);
		} else {
			getTitlePaint().setTextSize(getRectOutline().width() * MAG_RT_VALUE_TEXT_TITLE_SIZE);
		    return getContext().getResources().getString(R.string.realtime_meter_below);
		}

	}
    
    /**
     * 最新の心拍数を設定します。
     */
    public void setPulse(float pulse) {
    	// A redraw is requested only on a real change; since NaN never equals itself, setting NaN
    	// asks for a redraw on every call.
    	if (this.pulse != pulse) {
    		this.pulse = pulse;
    		requestRedraw();
    	}
    }
    
    /**
     * 最大心拍数を設定します。
     */
    public void setHrMax(float hrMax) {
    	if (this.hrMax != hrMax) {
    		this.hrMax = hrMax;
    		requestRedraw();
    	}
    }
    
    /**
     * 安静時心拍数を設定します。
     */
    public void setHrRest(float hrRest) {
    	if (this.hrRest != hrRest) {
    		this.hrRest = hrRest;
    		requestRedraw();
    	}
    }
    
    /**
     * 心拍数の入力有無を設定します。
     */
	public void setInput(boolean isInput) {
    	if (this.isInput != isInput) {
    		this.isInput = isInput;
    		requestRedraw();
    	}
	}
    
	@Override
	public void save(Bundle bundle) {
		// This class's values are written before the superclass's, under keys that must match the
		// ones restore reads.
		bundle.putFloat(KEY_SAVE_PULSE, pulse);
		bundle.putFloat(KEY_SAVE_HR_MAX, hrMax);
		bundle.putFloat(KEY_SAVE_HR_REST, hrRest);
		bundle.putBoolean(KEY_SAVE_IS_INPUT, isInput);
		super.save(bundle);
	}

	@Override
	public void restore(Bundle bundle) {
		super.restore(bundle);
		// Bundle.getFloat returns 0 for a missing key, so restoring from a bundle without these
		// keys sets hrMax to 0, not its initial 1.
		pulse = bundle.getFloat(KEY_SAVE_PULSE);
		hrMax = bundle.getFloat(KEY_SAVE_HR_MAX);
		hrRest = bundle.getFloat(KEY_SAVE_HR_REST);
		isInput = bundle.getBoolean(KEY_SAVE_IS_INPUT);
	}
	
}
