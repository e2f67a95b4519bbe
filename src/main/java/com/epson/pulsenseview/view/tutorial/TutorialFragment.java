/*
 * Builds the tutorial screen: three introduction images, chosen by the country setting, are paged
 * through a ViewPager, and a button ends the tutorial by opening the main screen.
 */
package com.epson.pulsenseview.view.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragment extends BaseFragment {

	View view;
	ViewPager viewPager;
	Button button;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tutorial, container, false);
		final int[] imageResIds;
		
		// Users set to the USA or Canada see the US image set; every other country gets the
		// default set.
		if (EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.USA
				|| EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.CANADA) {
			imageResIds = new int[]{
					R.drawable.i06_activation_us_4inch_syokai_1_2x,
					R.drawable.i06_activation_us_4inch_syokai_2_2x,
					R.drawable.i06_activation_us_4inch_syokai_3_2x};
		}
		else {
			imageResIds = new int[]{
					R.drawable.i06_activation_4inch_syokai_1_2x,
					R.drawable.i06_activation_4inch_syokai_2_2x,
					R.drawable.i06_activation_4inch_syokai_3_2x};
		}
		viewPager = (ViewPager) view.findViewById(R.id.fragment_tutorial_viewPager);
		viewPager.setClipToPadding(true);
		// The adapter takes a List, so the three ids are copied over one by one; both arrays hold
		// exactly three entries.
		List<Integer> data = new ArrayList<Integer>();
		data.add(imageResIds[0]);
		data.add(imageResIds[1]);
		data.add(imageResIds[2]);
		CustomPagerAdapter adapter = new CustomPagerAdapter(getActivity(),data);
		viewPager.setAdapter(adapter);

		button = (Button) view.findViewById(R.id.fragment_tutorial_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Activity act = getActivity();
				// The hosting activity is finished so the tutorial is not left on the back stack
				// behind MainActivity.
				Intent intent = new Intent(act, MainActivity.class);
                act.finish();
				act.startActivity(intent);
			}
		});

		return view;
	}
}
