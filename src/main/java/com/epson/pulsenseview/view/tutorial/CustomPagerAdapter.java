/*
 * Pager adapter that shows one full-page ImageView per drawable resource id in the given list, in
 * list order; each page is created when the pager asks for it and removed again when the pager
 * drops it.
 */
package com.epson.pulsenseview.view.tutorial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.epson.pulsenseview.helper.AndroidUiHelper;

import java.util.List;


public class CustomPagerAdapter extends PagerAdapter {
	private List<Integer> imageResIds;
	private Context context;

	public CustomPagerAdapter(Context context, List<Integer> imageResIds) {
		this.context = context;
		this.imageResIds = imageResIds;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Integer resId = imageResIds.get(position);
		ImageView view = new ImageView(context);
        // With a navigation bar on screen the image keeps its aspect ratio inside the page;
        // otherwise FIT_XY stretches it to fill the page.
        if (AndroidUiHelper.hasNaviBarInDisplay()) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        else {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }

		view.setImageResource(resId);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageResIds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check works because instantiateItem returns the ImageView itself as the page
		// key.
		return view == object;
	}
}
