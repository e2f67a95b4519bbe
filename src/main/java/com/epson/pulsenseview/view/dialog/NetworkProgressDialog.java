/*
 * Shows an untitled, transparent-backed progress dialog whose vertical position is chosen at
 * creation. newInstance stores one of the POSITION_ constants in the arguments, and onCreateDialog
 * builds the window. onActivityCreated runs after the dialog exists and shifts the window up or
 * down by a quarter of the screen height.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;

public class NetworkProgressDialog extends DialogFragment {

	private static final String BUNDLE_POSITION = "dialog_position";

	/** POSITION of Screen (Center) */
	public static final int POSITION_MIDDLE = 0;
	/** POSITION of Screen (upper side) */
	public static final int POSITION_TOP = 1;
	/** POSITION of Screen (lower side) */
	public static final int POSITION_BOTTOM = 2;

	/**
	 * Create DIalog from position
	 *
	 * @param position dialog position (POSITION_*)
	 */
	public static NetworkProgressDialog newInstance(int position) {
		NetworkProgressDialog dialog = new NetworkProgressDialog();

		// Bundle
		Bundle args = new Bundle();
		args.putInt(BUNDLE_POSITION, position);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unknown values fall through to POSITION_MIDDLE and leave the window where it is.
		int position = getArguments().getInt(BUNDLE_POSITION);

		Dialog dialog = getDialog();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		DisplayMetrics dm = getResources().getDisplayMetrics();

		switch (position) {
			case POSITION_TOP:
				// lp.y is an offset from the window's default placement; on a 1920-pixel-tall
				// screen, POSITION_TOP moves the dialog up 480 pixels.
				lp.y -= dm.heightPixels / 4;
				break;
			case POSITION_BOTTOM:
				lp.y += dm.heightPixels / 4;
				break;
			case POSITION_MIDDLE:
			default:
				break;
		}

		// Writing the attributes back is what applies the offset to the window.
		dialog.getWindow().setAttributes(lp);
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AndroidUiHelper.forceDefaultConfiguration(this.getActivity());


		Dialog dialog = new Dialog(getActivity());
		// ダイアログ
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Content is set after requestFeature, which Window requires to come first; the fullscreen
		// flag hides the status bar while the dialog is shown.
		dialog.setContentView(R.layout.fragment_dialog_network_progress);

		// A transparent background leaves only the layout's own content visible, without the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return dialog;
	}




}
