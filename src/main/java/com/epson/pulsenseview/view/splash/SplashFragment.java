/*
 * Supplies the splash screen's view by inflating its layout; attachToRoot is false because the
 * fragment framework adds the returned view to the container itself.
 */
package com.epson.pulsenseview.view.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.view.BaseFragment;

public class SplashFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splash, container, false);
	}
}
