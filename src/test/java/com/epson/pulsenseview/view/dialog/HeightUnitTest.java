package com.epson.pulsenseview.view.dialog;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.StepHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The height dialog the profile screen opens: shown in the user's unit, handed back in centimetres, kept within its limits; and the goal screen's distance. */
@RunWith(RobolectricTestRunner.class)
public class HeightUnitTest {
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void inchesAreRoundedClampedAndGivenBackAsCentimetres() throws Exception {
        PreferencesUtils.setString("unit_system", "imperial_units");
        // 170 cm = 66.93 in: whole inches, no tenths picker
        AlertDialog dialog = open(170f);
        assertEquals(66, picker(dialog, R.id.fragment_dialog_height_long).getValue());
        assertEquals(View.GONE, picker(dialog, R.id.fragment_dialog_height_float).getVisibility());
        // 66 in = 167.64 cm, kept as 167.6
        assertEquals(167.6f, commit(dialog, 66, 0), 0.001f);
        // 167.6 cm = 65.98 in reopens at 66, not 65
        assertEquals(66, picker(open(167.6f), R.id.fragment_dialog_height_long).getValue());
        // out of the 40-94 in range: shown at the limits
        assertEquals(94, picker(open(250f), R.id.fragment_dialog_height_long).getValue());
        dialog = open(95f);
        assertEquals(40, picker(dialog, R.id.fragment_dialog_height_long).getValue());
        assertEquals(101.6f, commit(dialog, 40, 0), 0.001f);
    }

    @Test
    public void centimetresKeepTheirTenthWithinLimits() throws Exception {
        PreferencesUtils.setString("unit_system", "metric_system");
        AlertDialog dialog = open(170.5f);
        assertEquals(170, picker(dialog, R.id.fragment_dialog_height_long).getValue());
        assertEquals(5, picker(dialog, R.id.fragment_dialog_height_float).getValue());
        assertEquals(165.3f, commit(dialog, 165, 3), 0.001f);
        // 240.5 is above the 240 cm limit
        assertEquals(240f, commit(open(170.5f), 240, 5), 0f);
    }

    /** The goal screen's daily distance: steps x height x 0.45 in cm, shown to a tenth of a km or mile. */
    @Test
    public void distanceRoundsToATenth() {
        float cm = StepHelper.getDistance("170.0", 8000L).floatValue();
        assertEquals(612000f, cm, 0.5f);
        assertEquals(6.1f, UnitConvertHelper.cm2km(cm), 0f);
        assertEquals(3.8f, UnitConvertHelper.cm2mile(cm), 0f);
        // 1.25 km rounds up
        assertEquals(1.3f, UnitConvertHelper.cm2km(125000f), 0f);
    }

    private float committed;

    /** Opens the dialog as the profile screen does: the stored height in cm, times ten. */
    private AlertDialog open(float cm) throws Exception {
        HeightDialog dialog = HeightDialog.newInstance(0, cm * 10);
        committed = Float.NaN;
        dialog.setListener(new HeightDialog.OnCommitListener() {
            @Override
            public void onCommit(int index, float value) {
                committed = value;
            }

            @Override
            public void onCanceled(int index, float value) {
            }
        });
        dialog.show(host.getSupportFragmentManager(), "height");
        AppRun.idle(100);
        return (AlertDialog) dialog.getDialog();
    }

    private float commit(AlertDialog dialog, int whole, int tenth) throws Exception {
        picker(dialog, R.id.fragment_dialog_height_long).setValue(whole);
        picker(dialog, R.id.fragment_dialog_height_float).setValue(tenth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        return committed;
    }

    private static NumberPicker picker(AlertDialog dialog, int id) {
        return (NumberPicker) dialog.findViewById(id);
    }
}
