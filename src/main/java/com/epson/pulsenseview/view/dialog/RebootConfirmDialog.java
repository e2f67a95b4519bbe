/*
 * In its constructor, builds and shows a separate one-button AlertDialog saying the device
 * registration was cleared after a firmware update. The Dialog subclass itself is never shown
 * here.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;

public class RebootConfirmDialog extends Dialog implements DialogInterface.OnClickListener {

	public RebootConfirmDialog( FragmentActivity activity ){

		super( activity );

		final Context context = Global.getContext();

		final String StrOK = context.getString( R.string.common_ok );

		final AlertDialog.Builder alert = new AlertDialog.Builder( activity );

		alert.setMessage( "ファームウェアのアップデート完了によってアプリと機器の登録を解除しました。\nもう一度機器を登録してください。" );
		// The OK handler below is empty, so pressing OK only closes the alert.
		alert.setPositiveButton( StrOK, this );
		alert.show();

	}

	@Override
	public void onClick( final DialogInterface dialog, final int which ){}

}
