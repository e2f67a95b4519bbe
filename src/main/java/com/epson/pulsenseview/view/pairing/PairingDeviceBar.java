/*
 * Shows one paired or found peripheral as a bar with its name and a register button. The
 * peripheral comes from the "peripheral" argument, from setPeripheral, or from updatePeripheral
 * before the view exists. The name is drawn bold when the device is bonded or setBold was called.
 * updatePeripheral and setBold change the live view once it exists; before that they buffer their
 * values for the next onCreateView. A register click is passed to the parent
 * PairingDeviceSearchFragmentEx.
 */
package com.epson.pulsenseview.view.pairing;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

/**
 * ペアリングデバイスバー
 * ペアリングデバイス画面でペアリングデバイスを表すバーの表示担当
 */

public class PairingDeviceBar extends BaseFragment {
	
	/**
	 * Null until onCreateView runs, so updatePeripheral and setBold only buffer their values
	 * before the view exists.
	 */
	private AQuery aq;

	// 現在該当する周辺機器のインスタンス
	private Peripheral peripheral;

	// 表示更新用のバッファ
	private Peripheral tmpPeripheral = null;
	/**
	 * Three states: null means no request, true means a setBold before the view existed.
	 */
	private Boolean tmpBold = null;
	
	public Peripheral getPeripheral() {
		return peripheral;
	}
	
	public void setPeripheral(Peripheral peripheral) {
		this.peripheral = peripheral;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_pairing_device_bar, container, false);
		
		aq = new AQuery(getActivity(), view);

		Bundle arguments = this.getArguments();
		// A buffered peripheral from updatePeripheral takes precedence; otherwise the current
		// peripheral is kept, and when there is none the arguments must hold a Serializable
		// under "peripheral".
		if (this.tmpPeripheral == null && this.peripheral == null) {
			this.peripheral = (Peripheral) arguments
					.getSerializable("peripheral");
		} else if (this.tmpPeripheral != null) {
			this.peripheral = this.tmpPeripheral;
		}

		String name = this.peripheral.getName();
		aq.id(R.id.device_name).text(name);

		// Bonded devices are always bold; an unbonded one is bold only if setBold came before this
		// view. Example: setBold() then creation with an unbonded device gives bold, but a later
		// recreation gives DEFAULT, because tmpBold is cleared below.
		if (this.peripheral.isBonded() == false) {
			if (this.tmpBold != null && this.tmpBold) {
				aq.id(R.id.device_name).typeface(Typeface.DEFAULT_BOLD);
			} else {
				aq.id(R.id.device_name).typeface(Typeface.DEFAULT);
			}
		} else {
			aq.id(R.id.device_name).typeface(Typeface.DEFAULT_BOLD);
		}
		// AQuery finds the handler by name through reflection, so onPairingButtonClicked must stay
		// public, keep that name and take a View.
		aq.id(R.id.register_button).clicked(this, "onPairingButtonClicked");
		
		// The buffers are used once, so a later onCreateView keeps the current peripheral.
		this.tmpPeripheral = null;
		this.tmpBold = null;
		
		return view;
	}
	
	/**
	 * Passes this bar to the parent's onPairingButtonClicked; any other parent ends in
	 * BadLogicException.
	 */
	public void onPairingButtonClicked(View view) {
		Fragment fragment = this.getParentFragment();

		if (fragment instanceof PairingDeviceSearchFragmentEx) {
			((PairingDeviceSearchFragmentEx) fragment).onPairingButtonClicked(this);
		}
		else {
			fragment = this.getParentFragment();
			
			if (!(fragment instanceof PairingDeviceSearchFragmentEx)) {
				throw new BadLogicException("PairingDeviceSearchFragmentEx not found.");
			}

			PairingDeviceSearchFragmentEx fr = (PairingDeviceSearchFragmentEx) fragment;
			fr.onPairingButtonClicked(this);
		}
	}
	
	/**
	 * @param peripheral
	 * @return old peripheral object.
	 */
	public Peripheral updatePeripheral(Peripheral peripheral) {
		// Returns the replaced peripheral, which may be null. With a live view the typeface
		// follows only the new bond state, so it replaces an earlier setBold.
		Peripheral oldPeripheral = this.peripheral;
		this.peripheral = peripheral;
		this.tmpPeripheral = peripheral;
		if (this.aq != null) {
			aq.id(R.id.device_name).text(this.peripheral.getName());
			if (peripheral.isBonded()) {
				aq.id(R.id.device_name).typeface(Typeface.DEFAULT_BOLD);
			} else {
				aq.id(R.id.device_name).typeface(Typeface.DEFAULT);
			}
		}
		return oldPeripheral;
	}
	
	/**
	 * Sets the name bold now if the view exists; otherwise the next onCreateView applies it if the
	 * peripheral is unbonded.
	 */
	public void setBold(){
		this.tmpBold = true;
		if (this.aq != null) {
			aq.id(R.id.device_name).typeface(Typeface.DEFAULT_BOLD);
		}
	}
}
