/*
 * Keeps a mode for the screen guide controls (real-time HR, meter, graph) and applies it to three
 * buttons and two cursor images. Layout changes and drawer open or close move the mode.
 * updateScreenControlVisibility then sets which buttons are enabled and which cursor arrow shows.
 * While the operation guide is showing, it also sets which controls are visible. Callers change
 * the mode first and call the update afterwards, as MeterFunctionGroup does when its layout
 * animation ends.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;

public class OperationGuideFunctionGroup extends MeterGraphFunctionGroup implements IChangeLayoutType {

    private ImageButton mRealTimeHRButton;
    private ImageButton mMeterButton;
    private ImageButton mMeterGraphButton;

    private ImageView   mRealTimeHRCursorImageView;
    private ImageView   mMeterGraphCursorImageView;

    /**
     * Both bitmaps are decoded once in the constructor and reused on every update.
     */
    private final Bitmap mDownCursorBitmap;
    private final Bitmap mUpCursorBitmap;

    private enum Mode {
        HRMode,
        meterMode,
        graphMode
    }

    /**
     * Starts in HRMode; onCreateInstanceState returns null and restore does nothing, so the mode
     * lives only in this instance.
     */
    private Mode mode = Mode.HRMode;

    public OperationGuideFunctionGroup(MeterGraphFragment owner) {
        super(owner);

        AQuery aQuery = getOwner().getAQuery();
        mRealTimeHRButton = (ImageButton)aQuery.id(R.id.meter_graph_show_real_time_hr_button).getView();
        mMeterButton      = (ImageButton)aQuery.id(R.id.meter_graph_show_meter_button).getView();
        mMeterGraphButton = (ImageButton)aQuery.id(R.id.meter_graph_show_meter_graph_button).getView();

        mRealTimeHRCursorImageView = (ImageView)aQuery.id(R.id.meter_graph_show_meter_cursor_image_view).getView();
        mMeterGraphCursorImageView = (ImageView)aQuery.id(R.id.meter_graph_show_meter_graph_cursor_image_view).getView();

        mDownCursorBitmap = BitmapFactory.decodeResource(getOwner().getResources(), R.drawable.i01_meter_guide_down_2x);
        mUpCursorBitmap = BitmapFactory.decodeResource(getOwner().getResources(), R.drawable.i01_meter_guide_up_2x);
    }

    @Override
    public void onChangeLayoutType(String layoutType, boolean isAnimate) {
        // A value other than METER or GRAPH leaves the mode unchanged; a null layoutType throws on
        // this equals call.
        if (layoutType.equals(LayoutType.METER)) {
            mode = Mode.meterMode;
        } else if (layoutType.equals(LayoutType.GRAPH)) {
            mode = Mode.graphMode;
        }
    }

    /**
     * An open drawer gives HRMode and a closed one gives meterMode; the controls do not change
     * until updateScreenControlVisibility is called.
     */
    public void changeDrower(boolean isOpen)
    {
        if(mode == Mode.graphMode)
        {
            // Drawerとグラフ表示が同時になる事はありえない
            return;
        }

        if (isOpen) {
            mode = Mode.HRMode;
        } else {
            mode = Mode.meterMode;
        }
    }

    /**
     * 画面コントローラを現在のModeを元に透過量をアップデートする
     */
    public void updateScreenControlVisibility()
    {
        // In landscape nothing is touched, so the controls keep whatever state the last portrait
        // update set.
        if (ScreenOrientationHelper.isLandscape(Global.getContext())) {
            return;
        }
        // Enabled state and cursor images are set in every mode, but visibility mostly changes
        // only while this is true.
        boolean isShowed = getOwner().getMainFragmentContext().isShowedOperationMode();
        // In each mode the current mode's own button is disabled. For example, HRMode leaves only
        // the meter button enabled, while meterMode enables the HR and graph buttons.
        if (mode == Mode.HRMode) {
            mRealTimeHRButton.setEnabled(false);
            mRealTimeHRCursorImageView.setImageBitmap(mDownCursorBitmap);
            mMeterButton.setEnabled(true);
            mMeterGraphButton.setEnabled(false);

            if (isShowed) {
                mRealTimeHRButton.setVisibility(View.VISIBLE);
                mRealTimeHRCursorImageView.setVisibility(View.VISIBLE);
                mMeterButton.setVisibility(View.VISIBLE);
                mMeterGraphCursorImageView.setVisibility(View.INVISIBLE);
                mMeterGraphButton.setVisibility(View.INVISIBLE);
            }
        } else if (mode == Mode.meterMode) {
            // Without pairing, the HR button and its cursor are set INVISIBLE even when isShowed
            // is false, the one visibility change made outside an isShowed check.
            if (Global.getBle().isPairing()) {
                mRealTimeHRButton.setEnabled(true);
                mRealTimeHRCursorImageView.setImageBitmap(mUpCursorBitmap);
                if (isShowed) {
                    mRealTimeHRButton.setVisibility(View.VISIBLE);
                    mRealTimeHRCursorImageView.setVisibility(View.VISIBLE);
                }
            } else {
                mRealTimeHRButton.setVisibility(View.INVISIBLE);
                mRealTimeHRButton.setEnabled(true);
                mRealTimeHRCursorImageView.setVisibility(View.INVISIBLE);
            }
            mMeterButton.setEnabled(false);
            mMeterGraphCursorImageView.setImageBitmap(mDownCursorBitmap);
            mMeterGraphButton.setEnabled(true);

            if (isShowed) {
                mMeterButton.setVisibility(View.VISIBLE);
                mMeterGraphCursorImageView.setVisibility(View.VISIBLE);
                mMeterGraphButton.setVisibility(View.VISIBLE);
            }
        } else if (mode == Mode.graphMode) {
            mRealTimeHRButton.setEnabled(false);
            mMeterButton.setEnabled(true);
            mMeterGraphCursorImageView.setImageBitmap(mUpCursorBitmap);
            mMeterGraphButton.setEnabled(false);

            if (isShowed) {
                mRealTimeHRButton.setVisibility(View.INVISIBLE);
                mRealTimeHRCursorImageView.setVisibility(View.INVISIBLE);
                mMeterButton.setVisibility(View.VISIBLE);
                mMeterGraphCursorImageView.setVisibility(View.VISIBLE);
                mMeterGraphButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Bundle onCreateInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }
}
