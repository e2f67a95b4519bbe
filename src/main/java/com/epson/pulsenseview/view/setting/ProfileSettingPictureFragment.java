/*
 * Lets the user pick an image through the system content chooser, cut it into the round profile
 * icon and save it as PNG bytes under "profile-pic" in FileStorage, or replace it with the bundled
 * default icon. onButtonProfilePictureClicked records the image view's size in static fields and
 * starts the chooser. onActivityResult uses that size to subsample the picked image, enlarges it
 * if it is smaller than the mask, crops its centre, masks and frames it, and stores the result.
 * updateView redraws from storage. isDarty tells the parent ProfileSettingFragment on close
 * whether the picture changed, and OnClickStopper locks stop repeated taps from closing twice or
 * opening several dialogs.
 */
package com.epson.pulsenseview.view.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.BitmapHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.DeleteDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * プロフィール画像の選択・削除を行うフラグメントです。
 */
public class ProfileSettingPictureFragment extends BaseFragment implements IView, IHardKeyListener {

    /** 画像選択画面起動時に設定するリクエストコードです。 */
    static final int REQUEST_GALLERY = 0;
    /** 外部画像の読み込み用のイメージビュー要素の幅です。 */
    static int viewWidth;
    /** 外部画像の読み込み用のイメージビュー要素の高さです。 */
    static int viewHeight;
    /**
     * Set to true after a delete or a successful pick and never reset here; close passes it to the
     * parent so it knows the stored picture changed.
     */
    private boolean isDarty = false;
    /**
     * True while the delete confirmation dialog is up; the dialog buttons or the back key clear it
     * and release the OnClickStopper lock.
     */
    private boolean isOpen = false;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());
        // レイアウトを指定
        View root = inflator.inflate(R.layout.fragment_setting_profile_picture, container,
                false);

        // ビューを取得
        aq = new AQuery(getActivity(), root);

        // AQuery calls these handlers by name through reflection, so each named method must stay
        // public and take a single View.
        aq.id(R.id.frameLayoutProfilePicture).clicked(this, "onButtonProfilePictureClicked");
        aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");
        aq.id(R.id.frameLayoutProfilePictureDelete).clicked(this, "onButtonDeleteClicked");

        imageview = aq.id(R.id.imageViewProfilePicture).getImageView();

        // Must run after aq is assigned, because updateView returns early while aq is null.
        updateView();

        return root;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation animation = null;
        // Slides in from the right on an opening enter and out to the right on a closing exit;
        // every other transition falls back to the default animation.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                && enter == true) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                && enter == false) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // A non-null animation is passed to OnClickStopper.unlock; when no animation is produced,
        // no unlock happens here.
        if (animation != null) {
            LogUtils.d("onCreateAnimation : " + animation.hasEnded());
            OnClickStopper.unlock(animation);
        }

        return animation;

    }

    /**
     * Null until onCreateView runs.
     */
    private AQuery aq;
    private ImageView imageview;

    private void delete() {

        // Nothing is removed from storage: an existing picture is overwritten with the default
        // icon's PNG bytes, and if no picture is stored nothing is written.
        if (FileStorage.exists("profile-pic")) {
            try {
                Bitmap srcbmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.i05_setting_setting_icon_profile_pic_all_2x);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Android ignores the quality argument for PNG, which is lossless.
                if (srcbmp.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
                    byte[] bytes = bos.toByteArray();
                    FileStorage.writeBytes(bytes, "profile-pic");
                }
            } catch (IllegalStateException e){
                LogUtils.d("error : null resource");
                LogUtils.d("error : " + e.toString());
            }

        }
        // 画面を更新しダーティフラグをONにする
        isDarty = true;
        updateView();

    }

    /**
     * プロフィール画像のクリック処理です。画像選択画面を起動します。
     *
     * @param v
     */
    public void onButtonProfilePictureClicked(View v) {
        LogUtils.d("onButtonProfilePictureClicked");

        // 外部画像の読み込み用のイメージビュー要素からサイズを取得する
        viewWidth = imageview.getWidth();
        viewHeight = imageview.getHeight();
        LogUtils.d("onButtonProfilePictureClicked:view_width = " + viewWidth);
        LogUtils.d("onButtonProfilePictureClicked:view_height = " + viewHeight);

        // Any app that can return an image answers ACTION_GET_CONTENT; its result comes back to
        // onActivityResult tagged with REQUEST_GALLERY.
        Intent inte = new Intent();
        inte.setType("image/*");
        inte.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(inte, REQUEST_GALLERY);
    }

    /**
     * 削除ボタンのクリック処理です。削除確認ダイアログを表示します。
     *
     * @param v
     */
    public void onButtonDeleteClicked(View v) {
        LogUtils.d("onButtonDeleteClicked");

        DeleteDialog dialog = DeleteDialog.newInstance(getActivity().getString(
                R.string.setting_prof_picture_delete_alert_information));
        isOpen = true;
        // The dialog is shown only when the lock is obtained; each button then releases the lock
        // and clears isOpen.
        if (OnClickStopper.lock(dialog)) {
            dialog.setListener(new DeleteDialog.DeleteDialogListener() {

                @Override
                public void onPositiveButtonClick() {
                    LogUtils.d("onButtonDeleteClicked#onPositiveButtonClick");
                    delete();
                    OnClickStopper.unlock();
                    isOpen = false;
                }

                @Override
                public void onNegativeButtonClick() {
                    LogUtils.d("onButtonDeleteClicked#onNegativeButtonClick");
                    OnClickStopper.unlock();
                    isOpen = false;
                }
            });
            FragmentManager manager = getActivity().getSupportFragmentManager();
            dialog.show(manager, "DeleteDialog");
        }

    }

    /**
     * 閉じるボタンのクリック処理です。
     *
     * @param v
     */
    public void onBackButtonClicked(View v) {
        // The lock stops a second tap from closing the fragment twice.
        if (OnClickStopper.lock(this)) {
            LogUtils.d("onBackButtonClicked");
            close();
        }

    }

    /**
     * 現在のフラグメントを閉じます。 このメソッドは、親フラグメントのonChildFragmentClosedを呼び出します。
     */
    private void close() {
        // 親フラグメントのリスナーを通知
        ProfileSettingFragment fragment = ((ProfileSettingFragment) getParentFragment());
        // The parent fragment must be a ProfileSettingFragment, or the cast throws
        // ClassCastException.
        fragment.onChildFragmentClosed(this, isDarty);
    }

    // 画像を選択した時の結果を受け取るメソッド
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("onActivityResult");
        LogUtils.d("onActivityResult :resultCode = " + resultCode);
        FragmentActivity act = getActivity();

        // OKボタンが押された場合
        if (requestCode == REQUEST_GALLERY && resultCode == FragmentActivity.RESULT_OK) {
            LogUtils.d("onActivityResult:1");
            // 選択された画像を取得し、表示
            try {
                LogUtils.d("onActivityResult:2");

                // A result without a URI returns quietly and shows no error.
                if (data.getData() == null) {
                    LogUtils.d("onActivityResult:data null");
                    return;
                }

                InputStream in = act.getContentResolver().openInputStream(data.getData());

                // First pass reads only the dimensions; that pass consumes the stream, so it is
                // closed and reopened below.
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, option);
                in.close();

                // 画像サイズ情報を取得する
                int img_width = option.outWidth;
                int img_height = option.outHeight;
                LogUtils.d("onActivityResult:option_width = " + img_width);
                LogUtils.d("onActivityResult:option_height = " + img_height);

                LogUtils.d("onActivityResult:view_width = " + viewWidth);
                LogUtils.d("onActivityResult:view_height = " + viewHeight);

                // 画像サイズからscaleを求められるようにする
                int scale_width;
                // Divides the image's shorter side by the matching view side, using integer
                // division. Example: a 3000x2000 image and a 200x200 view give 2000/200 = 10; the
                // decoder rounds inSampleSize down to a power of two, so it decodes at 1/8. An
                // unmeasured view, or an image smaller than the view, gives 1 or 0, which the
                // decoder treats as full size.
                if (img_width > img_height) {
                    scale_width = viewHeight > 0 ? img_height / viewHeight : 1;
                } else {
                    scale_width = viewWidth > 0 ? img_width / viewWidth : 1;
                }
                LogUtils.d("onActivityResult:scale = " + scale_width);
                option.inSampleSize = scale_width; //縮小比
                option.inJustDecodeBounds = false;

                in = act.getContentResolver().openInputStream(data.getData());

                // A missing stream and a failed decode both lead to the IMAGE_ERROR dialog; the
                // error id and message are only logged.
                boolean isError = false;
                // Bitmapの作成（Bitmap）
                if (in == null) {
                    LogUtils.d("onActivityResult:in is null");
                    isError = true;
                }

                Bitmap img = BitmapFactory.decodeStream(in, null, option);
                if (img == null) {
                    LogUtils.d("onActivityResult:img is null");
                    isError = true;
                }

                if (isError) {
                    LogUtils.d("onActivityResult: isError");
                    LocalError error = LocalError.IMAGE_ERROR;
                    String errorId = error.getErrorCoodeString();
                    String message = act.getString(error.getStringId());
                    LogUtils.d("onCompleteSettingPref:errorId = " + errorId);
                    LogUtils.d("onCompleteSettingPref:message = " + message);

                    showImageError(act);

                    if (in != null) {
                        in.close();
                    }
                    return;
                }

                // 画像サイズ情報を取得する
                img_width = img.getWidth();
                img_height = img.getHeight();
                LogUtils.d("onActivityResult:image_width = " + img_width);
                LogUtils.d("onActivityResult:image_height = " + img_height);

                Bitmap mask = BitmapFactory.decodeResource(getResources(),
                        R.drawable.otherimage_icon_account_mask);

                int square_width = mask.getWidth();
                int square_height = mask.getHeight();

                // Enlarges the image when either side is smaller than the mask, scaling by its
                // shorter side. Example: with a 100x100 mask, an 80x120 image scales by 100/80 =
                // 1.25 to about 100x150.
                if (img_width < square_width || img_height < square_height) {
                    LogUtils.d("onActivityResult:small");
                    // 拡大
                    LogUtils.d("onActivityResult:small width = " + square_width);
                    LogUtils.d("onActivityResult:small height = " + square_height);
                    LogUtils.d("onActivityResult:small image_width = " + img_width);
                    LogUtils.d("onActivityResult:small image_height = " + img_height);

                    float img_scale;
                    if (img_width < img_height) {
                        img_scale = square_width / (float) img_width;
                    } else {
                        img_scale = square_height / (float) img_height;
                    }

                    LogUtils.d("onActivityResult:small scale = " + img_scale);

                    Matrix m = new Matrix();
                    m.postScale(img_scale, img_scale);
                    img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, true);

                    // 画像サイズ情報を取得する
                    img_width = img.getWidth();
                    img_height = img.getHeight();
                    LogUtils.d("onActivityResult:small image_width = " + img_width);
                    LogUtils.d("onActivityResult:small image_height = " + img_height);
                }

                // Centre-crop offsets; the crop below is exactly the mask's size.
                int posX = (img.getWidth() - mask.getWidth()) / 2;
                int posY = (img.getHeight() - mask.getHeight()) / 2;

                Bitmap intercept = Bitmap.createBitmap(img, posX, posY,
                        square_width, square_height);

                // BitmapHelper masks the cropped square with the mask drawable and then draws it
                // onto the base drawable to give the stored icon.
                Bitmap masked = BitmapHelper.maskBitmap(intercept, mask, 0xff000000);

                Bitmap base = BitmapFactory.decodeResource(getResources(),
                        R.drawable.otherimage_icon_account_base);
                Bitmap baseimg = BitmapHelper.frameBitmap(masked, base,0);


                in.close();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The stored file is replaced only if compression succeeds, but the screen is
                // marked changed either way.
                if (baseimg.compress(Bitmap.CompressFormat.PNG, 100, bos)) {
                    LogUtils.d("onActivityResult:3");
                    byte[] bytes = bos.toByteArray();
                    FileStorage.writeBytes(bytes, "profile-pic");
                    LogUtils.d("onActivityResult:4");
                }

                // 画像を取得した場合、画面を更新しダーティフラグをONにする
                isDarty = true;
                updateView();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showImageError(act);
            } catch (IOException e) {
                e.printStackTrace();
                showImageError(act);
            }
        }
    }

    /**
     * Shows the IMAGE_ERROR dialog. Cancel and plain buttons do nothing; the detail button opens
     * the help page for the error, using the activity current at the time of the click.
     */
    private void showImageError(FragmentActivity act) {
        DialogHelper.openCommonDialog(act,
                LocalError.IMAGE_ERROR,
                new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onButtonClick(CommonDialog dialog, int button) {
                    }

                    @Override
                    public void onDetailButtonClick(LocalError error) {
                        ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(error));
                    }
                });
    }

    @Override
    public void updateView() {
        // Called from onCreateView and after every change; before the view exists there is nothing
        // to draw.
        if (aq == null)
            return;
        if (FileStorage.exists("profile-pic")) {
            byte[] buff = FileStorage.readBytes("profile-pic");
            if (buff != null) {
                // Logs the first sixteen stored bytes in hex, reading buff[0] to buff[15]
                // directly.
                LogUtils.d(String.format("%02X %02X %02X %02X %02X %02X %02X %02X",
                        buff[0], buff[1], buff[2], buff[3], buff[4], buff[5], buff[6], buff[7]));
                LogUtils.d(String.format("%02X %02X %02X %02X %02X %02X %02X %02X",
                        buff[8], buff[9], buff[10], buff[11], buff[12], buff[13], buff[14], buff[15]));
                // Shows the stored bytes decoded as a bitmap; with no stored picture the bundled
                // default icon is shown.
                Bitmap bm = BitmapFactory.decodeByteArray(buff, 0, buff.length);
                aq.id(R.id.imageViewProfilePicture).image(bm);
            }
        } else {
            aq.id(R.id.imageViewProfilePicture).image(R.drawable.i05_setting_setting_icon_profile_pic_all_2x);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d("onBackKeyPressed");
        // Takes the same close path as the back button, and close runs only when the lock is
        // obtained.
        if (OnClickStopper.lock(this)) {
            LogUtils.d("onBackButtonClicked lock");
            close();
        }
        // If the delete dialog was open, releases its lock and clears the flag.
        if (isOpen) {
            OnClickStopper.unlock();
            isOpen = false;
        }
        // Returns true in every case.
        return true;
    }


    /**
     * Has no body, so errors reported through IView are ignored by this screen.
     */
    @Override
    public void showError(String errorId) {
    }

    /**
     * Has no body, so HTTP completions reported through IView are ignored by this screen.
     */
    @Override
    public void onHttpComplete(LocalError error, WebResponseEntity responseEntity) {
    }
}
