/*
 * Shows a static guidance screen. It only inflates its layout without attaching it to the
 * container, and it adds no state or listeners beyond BaseFragment.
 */
package com.epson.pulsenseview.view.guidance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.view.BaseFragment;

public class GuidanceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guidance, container, false);
    }
}
