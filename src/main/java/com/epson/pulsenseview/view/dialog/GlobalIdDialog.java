/*
 * Asks the user whether to migrate to a global ID. A message sits above a custom layout that
 * offers migrate, later and an about link as tappable text views. The target fragment passed to
 * newInstance is cast to GlobalIdDialogListener in onCreateDialog and receives every choice.
 * Migrate and later dismiss the dialog before notifying, while about leaves it open. When
 * migration is forced, the later option and its divider are hidden and the dialog cannot be
 * cancelled. show(FragmentManager) uses a fixed tag.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.utility.LogUtils;

public class GlobalIdDialog extends DialogFragment {
  private static final String TAG_GLOBAL_ID_DIALOG = "GlobalIdDialog";
  private static final String BUNDLE_MESSAGE_ID = "bundle_message_id";
  private static final String BUNDLE_FORCE_MIGRATION = "bundle_force_migration";

  private GlobalIdDialogListener mListener;
  private boolean mForceMigration;

  public interface GlobalIdDialogListener {
    void onMigrationButtonClick();
    void onLaterButtonClick();
    void onAboutButtonClick();
    void onCancel();
  }

  /**
   * One listener serves all three views and dispatches on the clicked view id; any other id does
   * nothing.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.fragment_select_globalid_migration:
          dismiss();
          if (mListener != null) {
            mListener.onMigrationButtonClick();
          }
          break;
        case R.id.fragment_select_globalid_later:
          dismiss();
          if (mListener != null) {
            mListener.onLaterButtonClick();
          }
          break;
        case R.id.fragment_select_globalid_about_migration:
          if (mListener != null) {
            mListener.onAboutButtonClick();
          }
          break;
        default:
          break;
      }
    }
  };

  public static GlobalIdDialog newInstance(Fragment fragment, String messageId, boolean forceMigration) {
    GlobalIdDialog frag = new GlobalIdDialog();
    Bundle bundle = new Bundle();
    bundle.putString(BUNDLE_MESSAGE_ID, messageId);
    bundle.putBoolean(BUNDLE_FORCE_MIGRATION, forceMigration);
    frag.setArguments(bundle);
    // Uses request code 0. The target fragment is the only link to the listener, so it must
    // implement GlobalIdDialogListener or the cast in onCreateDialog fails.
    frag.setTargetFragment(fragment, 0);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String messageId = getArguments().getString(BUNDLE_MESSAGE_ID);
    // 端末側の設定値に依存しないようデフォルト設定を強制
    AndroidUiHelper.forceDefaultConfiguration(getActivity());

    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.fragment_dialog_select_globalid, null);
    mListener = (GlobalIdDialogListener)getTargetFragment();
    mForceMigration = getArguments().getBoolean(BUNDLE_FORCE_MIGRATION);
    TextView tvMigration = (TextView)view.findViewById(R.id.fragment_select_globalid_migration);
    TextView tvLater = (TextView)view.findViewById(R.id.fragment_select_globalid_later);
    TextView tvAbout = (TextView)view.findViewById(R.id.fragment_select_globalid_about_migration);
    tvMigration.setOnClickListener(mOnClickListener);
    tvLater.setOnClickListener(mOnClickListener);
    tvAbout.setOnClickListener(mOnClickListener);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // The argument is used directly as the message text, not looked up as a resource.
    builder.setMessage(messageId);
    builder.setView(view);
    builder.setOnCancelListener(this);
    if(mForceMigration) {
        //Migration強制の場合「あとで」ボタン非表示
        View vSpace = view.findViewById(R.id.fragment_select_globalid_later_top_line);
        vSpace.setVisibility(View.GONE);
        tvLater.setVisibility(View.GONE);
        // With later hidden and cancelling disabled, migrate is the only choice in this view that
        // closes the dialog.
        setCancelable(false);
    }
    return builder.create();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
      // Back-press and outside-touch cancels reach this method only when migration is not forced.
      mListener.onCancel();
  }

  public void show(FragmentManager manager) {
    try {
        // If a fragment with this tag is already attached, no second copy is added. An
        // IllegalStateException from showing is logged and swallowed.
        if (manager.findFragmentByTag(TAG_GLOBAL_ID_DIALOG) == null) {
            super.show(manager, TAG_GLOBAL_ID_DIALOG);
        }
    } catch (IllegalStateException e) {
        LogUtils.d("show: exception = "+e.toString());
    }
  }

  /**
   * This is meaningful only after onCreateDialog has read the argument; before that it returns
   * false.
   */
  public boolean isForceMigration() {
    return mForceMigration;
  }
}
