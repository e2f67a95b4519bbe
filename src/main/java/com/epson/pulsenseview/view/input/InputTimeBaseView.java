/*
 * Shows a date range with previous, next and today controls, and keeps that range in a
 * TermSelectHelper that every method reads. A button click moves or resets the helper. dataChanged
 * then refreshes the controls through notifyDateChanged and reports the term's start, end, type
 * and an optional goal date to the registered listener. Dates are held in local form inside the
 * helper and go through local2UTC whenever they leave the view, whether through a getter or the
 * listener.
 */
package com.epson.pulsenseview.view.input;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.TermSelectHelper;

import java.util.Calendar;
import java.util.Date;

public class InputTimeBaseView extends LinearLayout implements View.OnClickListener {

    private AQuery aq;
    private OnTimeBaseDateListener listener = null;
    protected TermSelectHelper termSelectHelper;

    public InputTimeBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public InputTimeBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputTimeBaseView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the AQuery built next can find the buttons by id.
        View baseTimeBaseView = inflater.inflate(R.layout.fragment_input_time_base, this);
        this.aq = new AQuery(baseTimeBaseView);
        aq.id(R.id.fragment_input_time_base_button_prev).clicked(this);
        aq.id(R.id.fragment_input_time_base_button_next).clicked(this);
        aq.id(R.id.fragment_input_time_base_textview_today).clicked(this);

        // Created last in init, and every public method dereferences it, so each constructor must
        // reach init before any of them is called.
        termSelectHelper = new TermSelectHelper();
    }

    /**
     * Parses the date, sets the target and then the term type, and refreshes the controls; unlike
     * changeRange and the buttons, it does not call the listener.
     */
    public void setDate(String date, int termType) {
        Date target = DateTimeConvertHelper.getDateFromOriginalFormat(date);
        termSelectHelper.setTarget(target);
        termSelectHelper.setTermType(termType);
        notifyDateChanged();
    }

    /**
     * Keeps the current target, switches only the term type, and notifies the listener with a null
     * goal.
     */
    public void changeRange(int type) {
        termSelectHelper.setTermType(type);
        dataChanged(null);
    }

    /**
     * Passes the flag straight to the helper; the Today button also sets it to true before jumping
     * to today.
     */
    public void setIsFirst(boolean isFirst) {
        termSelectHelper.setFirst(isFirst);
    }

    public void setListener(OnTimeBaseDateListener listener) {
        this.listener = listener;
    }

    /**
     * set module status.
     */
    public void notifyDateChanged() {
        // Prev, Next ....
        aq.id(R.id.fragment_input_time_base_button_prev).visibility(termSelectHelper.isPrev() ? View.VISIBLE : View.INVISIBLE);
        aq.id(R.id.fragment_input_time_base_button_next).visibility(termSelectHelper.isNext() ? View.VISIBLE : View.INVISIBLE);
        // Today stays disabled while today's date already falls inside the shown term, and becomes
        // enabled once the user has paged away from it; all three dates are converted with
        // local2UTC before the comparison.
        aq.id(R.id.fragment_input_time_base_textview_today).enabled(
                !DateTimeConvertHelper.isInRangeUTC(
                        DateTimeConvertHelper.local2UTC(termSelectHelper.getToday()),
                        DateTimeConvertHelper.local2UTC(termSelectHelper.getTermDate().getStart()),
                        DateTimeConvertHelper.local2UTC(termSelectHelper.getTermDate().getEnd())
                )
        );

        // If the label's string resource is missing, the exception is caught and printed, and the
        // previous label text stays on screen.
        try {
            aq.id(R.id.fragment_input_time_base_textview_date_label).text(termSelectHelper.toString());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /* == Prevボタン クリック == */
            case R.id.fragment_input_time_base_button_prev:
                // A click goes through only when OnClickStopper.lock accepts the view, and the
                // term moves only when the helper reports an earlier one, so a click at the lower
                // bound changes neither the term nor the listener.
                if (OnClickStopper.lock(view)) {
                    if (termSelectHelper.isPrev()) {
                        termSelectHelper.prev();
                        dataChanged(null);
                    }
                }
                break;

            /* == Nextボタン クリック == */
            case R.id.fragment_input_time_base_button_next:
                // Mirrors the previous branch for the later term; nothing happens at the upper
                // bound.
                if (OnClickStopper.lock(view)) {
                    if (termSelectHelper.isNext()) {
                        termSelectHelper.next();
                        dataChanged(null);
                    }
                }
                break;

            /* == Todayボタン クリック == */
            case R.id.fragment_input_time_base_textview_today:
                // Resets the first flag and the target to today, and passes today as the goal,
                // whereas prev and next pass null.
                if (OnClickStopper.lock(view)) {
                    termSelectHelper.setFirst(true);
                    termSelectHelper.setTarget(termSelectHelper.getToday());
                    dataChanged(termSelectHelper.getToday());
                }
                break;
        }
    }

    public Date getStart() {
        return DateTimeConvertHelper.local2UTC(termSelectHelper.getTermDate().getStart());
    }

    public Date getEnd() {
        return DateTimeConvertHelper.local2UTC(termSelectHelper.getTermDate().getEnd());
    }

    public Date getMinDay() {return DateTimeConvertHelper.local2UTC(termSelectHelper.getMinDay());}

    public Date getMaxDay() {return DateTimeConvertHelper.local2UTC(termSelectHelper.getMaxDay());}

    public int getTermType() {
        return termSelectHelper.getTermType();
    }

    public Date getToday() {
        return DateTimeConvertHelper.local2UTC(termSelectHelper.getToday());
    }

    public Date getTarget() {
        return DateTimeConvertHelper.local2UTC(termSelectHelper.getTarget());
    }

    /**
     * Works on a UTC calendar so the one-day step is not shifted by the device zone; Calendar.add
     * rolls over month and year, so the first day of a month gives the last day of the month
     * before.
     */
    public Date getTargetYesterday() {
        Calendar target = Calendar.getInstance(AppTimeZone.UTC);
        target.setTime(DateTimeConvertHelper.local2UTC(termSelectHelper.getTarget()));
        target.add(Calendar.DAY_OF_MONTH, -1);
        return target.getTime();
    }

    /**
     * Overrides the state that notifyDateChanged computed; the next notifyDateChanged call
     * recomputes it.
     */
    public void setTodayButtonEnabled(boolean enabled){
        aq.id(R.id.fragment_input_time_base_textview_today).enabled(enabled);
    }

    /**
     * Fire Data Changed Event.
     */
    protected void dataChanged(Date goal) {
        // The controls are refreshed before the listener runs, so a listener that reads this view
        // sees the new state.
        notifyDateChanged();
        if (listener != null) {
            TermSelectHelper.Term term = termSelectHelper.getTermDate();
            listener.onTimeBaseDateChanged(
                    DateTimeConvertHelper.local2UTC(term.getStart()),
                    DateTimeConvertHelper.local2UTC(term.getEnd()),
                    termSelectHelper.getTermType(),
                    DateTimeConvertHelper.local2UTC(goal)
            );
        }
    }

    /**
     * Listener interface.
     */
    public interface OnTimeBaseDateListener {
        /**
         * Receives the UTC start and end of the new term, its type, and the goal converted from
         * dataChanged's argument, which is null for prev, next and changeRange.
         */
        public void onTimeBaseDateChanged(Date start, Date end, int termType, Date goal);
    }
}
