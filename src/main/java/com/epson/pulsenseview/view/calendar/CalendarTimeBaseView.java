/*
 * Extends InputTimeBaseView as the calendar's term switcher: it labels the current term and reacts
 * to the next, previous and today controls. Each of those clicks first takes the OnClickStopper
 * lock on the tapped view, then moves termSelectHelper and calls dataChanged(null). The matching
 * OnClickStopper.unlock() is called in SimpleCalendarFragment's time-base listener, after it
 * redraws the grid.
 */
package com.epson.pulsenseview.view.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.input.InputTimeBaseView;

/**
 * カレンダー時間軸View.
 */
public class CalendarTimeBaseView extends InputTimeBaseView {
    /**
     * コンストラクタ.
     * @param context Context
     * @param attrs AttributeSet
     */
    public CalendarTimeBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyDateChanged() {
        super.notifyDateChanged();
        // The inherited state is updated by super first, then the label is rewritten from the
        // start of the term; a missing resource is only logged, and the label keeps its old text.
        try {
            final TextView dateLabel =
                    (TextView) findViewById(R.id.fragment_input_time_base_textview_date_label);

            dateLabel.setText(DateTimeConvertHelper.getCalendarTermString(Global.getContext(),
                    termSelectHelper.getTermDate().getStart()));
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_input_time_base_button_next:
                // Nothing moves unless OnClickStopper.lock(v) returns true and isNext() allows a
                // further step.
                if (OnClickStopper.lock(v)) {
                    if (termSelectHelper.isNext()) {
                        termSelectHelper.next();
                        dataChanged(null);
                    }
                }
                break;
            case R.id.fragment_input_time_base_button_prev:
                if (OnClickStopper.lock(v)) {
                    if (termSelectHelper.isPrev()) {
                        termSelectHelper.prev();
                        dataChanged(null);
                    }
                }
                break;
            case R.id.fragment_input_time_base_textview_today:
                if (OnClickStopper.lock(v)) {
                    // Jumps straight to the helper's today value, with no bounds check.
                    termSelectHelper.setTarget(termSelectHelper.getToday());
                    dataChanged(null);
                }
                break;
            default:
                break;
        }
    }
}
