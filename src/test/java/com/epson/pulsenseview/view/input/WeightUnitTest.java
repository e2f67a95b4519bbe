/*
 * Opens WeightDialog on its own in a bare FragmentActivity with a starting weight in kilograms,
 * then reads its whole and tenths pickers to check how the value is shown in the unit the
 * preference selects. commit sets the pickers and presses OK, returning what the dialog's commit
 * listener handed back, so the kilogram conversion and the limits are checked together. open
 * resets the captured value to NaN before each show, so a commit that never fires shows up as NaN
 * rather than as an earlier value.
 */
package com.epson.pulsenseview.view.input;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.dialog.WeightDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The weight dialog the input screen opens: shown in the user's unit, handed back in kilograms, kept within its limits. */
@RunWith(RobolectricTestRunner.class)
public class WeightUnitTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host activity.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void poundsAreShownAndGivenBackAsKilogramsWithinLimits() throws Exception {
        // The unit is set before open, since it decides how the dialog shows the value.
        PreferencesUtils.setString("unit_system", "imperial_units");
        AlertDialog dialog = open(70f);
        // 70 kg / 0.453 = 154.5 lb
        assertEquals(154, picker(dialog, R.id.fragment_dialog_weight_long).getValue());
        // The tenths picker holds the .5 of 154.5.
        assertEquals(5, picker(dialog, R.id.fragment_dialog_weight_float).getValue());
        // 397.9 lb is above the 397.3 lb limit: 397.3 x 0.453 kg
        assertEquals(179.98f, commit(dialog, 397, 9), 0.001f);

        // 66.0 lb is below the 66.3 lb limit
        assertEquals(30.03f, commit(open(70f), 66, 0), 0.001f);
    }

    @Test
    public void kilogramsAreKeptWithinLimits() throws Exception {
        PreferencesUtils.setString("unit_system", "metric_system");
        AlertDialog dialog = open(65.4f);
        // 65.4 kg is split into 65 on the whole picker and 4 on the tenths picker.
        assertEquals(65, picker(dialog, R.id.fragment_dialog_weight_long).getValue());
        assertEquals(4, picker(dialog, R.id.fragment_dialog_weight_float).getValue());
        // 180.5 kg is held down to 180 kg exactly.
        assertEquals(180f, commit(dialog, 180, 5), 0f);
        // 72.3 kg is within the limits and comes back unchanged.
        assertEquals(72.3f, commit(open(65.4f), 72, 3), 0.001f);
    }

    /**
     * The value from the last onCommit call, or NaN when none has arrived since the last open.
     */
    private float committed;

    private AlertDialog open(float kg) throws Exception {
        WeightDialog dialog = WeightDialog.newInstance(0, kg);
        // Reset before showing, so a missing commit cannot pass on an earlier test's value.
        committed = Float.NaN;
        dialog.setListener(new WeightDialog.OnCommitListener() {
            @Override
            public void onCommit(int index, float value) {
                committed = value;
            }

            @Override
            public void onCanceled(int index, float value) {
            }
        });
        dialog.show(host.getSupportFragmentManager(), "weight");
        // Lets the fragment transaction run, so getDialog returns the shown dialog instead of
        // null.
        AppRun.idle(100);
        return (AlertDialog) dialog.getDialog();
    }

    private float commit(AlertDialog dialog, int whole, int tenth) throws Exception {
        picker(dialog, R.id.fragment_dialog_weight_long).setValue(whole);
        picker(dialog, R.id.fragment_dialog_weight_float).setValue(tenth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the listener time to receive the value before it is read.
        AppRun.idle(100);
        return committed;
    }

    private static NumberPicker picker(AlertDialog dialog, int id) {
        // The cast holds because both weight ids are NumberPickers in the dialog's layout.
        return (NumberPicker) dialog.findViewById(id);
    }
}
