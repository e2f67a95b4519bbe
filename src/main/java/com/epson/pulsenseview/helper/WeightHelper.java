/*
 * Formats a weight record for display in the user's unit system, clamping it to fixed bounds and
 * giving 0.0 for a missing weight. All text uses Locale.US and "%5.1f ", so the decimal point is a
 * dot and a space follows. For example, 72.46 kg gives " 72.5 ".
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.entity.input.WeightInputRecordEntity;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Locale;

public class WeightHelper {

    public static String getWeightText(WeightInputRecordEntity entity) {
        if (EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
            return getWeightTextLb(entity);
        } else {
            // METRIC_UNITS
            return getWeightTextKg(entity);
        }
    }

    public static String getWeightTextKg(WeightInputRecordEntity entity) {
        return String.format(Locale.US, "%5.1f ", getWeightKg(entity));
    }

    public static String getWeightTextLb(WeightInputRecordEntity entity) {
        if (entity.getWeight() != null) {
            // The unclamped kilogram value is converted first, and the clamp to 66.3–397.3 is
            // applied in pounds. So 20 kg shows as 66.3.
            float lb = UnitConvertHelper.kg2lb(entity.getWeightFloat());
            LogUtils.d("変換前=" + entity.getWeightFloat() + " 変換後=" + lb);
            if (lb <= 66.3f) {
                lb = 66.3f;
            } else if (lb >= 397.3f) {
                lb = 397.3f;
            }
            return String.format(Locale.US, "%5.1f ", lb);
        } else {
            return String.format(Locale.US, "%5.1f ", (float) 0.0);
        }
    }

    /**
     * Clamps to 30–180 kg, so 25 returns 30.0 and 200 returns 180.0. A null weight returns 0.0,
     * not a clamped value.
     */
    public static float getWeightKg(WeightInputRecordEntity entity) {
        if (entity.getWeight() != null) {
            if (entity.getWeightFloat() <= 30.0f) {
                return 30.0f;
            } else if (entity.getWeightFloat() >= 180.0f) {
                return 180.0f;
            } else {
                return entity.getWeightFloat();
            }
        }
        return 0.0f;
    }
}
