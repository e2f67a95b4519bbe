/*
 * Drives the profile form of a paired user's settings menu with Robolectric, changing nickname,
 * birthday and picture, then checks what the stub server and the band received. Each change goes
 * through tap, which waits out the click lock and idles after clicking. The edits are sent through
 * leave, which answers the nearby-device explanation only when the preference says it was not yet
 * given. Server and band are polled with waitFor instead of being asserted at once. A second pass
 * deletes the picture and expects the default icon on the server.
 */
package com.epson.pulsenseview.view.setting;

import static com.epson.pulsenseview.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The profile screen: nickname, birthday and picture, each read back from the server (and the birthday from the band). */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingJobTest extends AppRun.PairedUser {
    @Before
    public void setUp() throws Exception {
        // The later open calls rely on the settings menu this leaves on screen, because they find
        // their rows on it.
        openSettingsMenu();
    }

    /** Nickname, birthday and a picture from the gallery are sent on leaving; then the picture is deleted. */
    @Test
    public void profileChangesReachTheServer() throws Exception {
        // The profile form is the last child of the settings container, and the rows below are
        // looked up inside it.
        View screen = open(R.id.tableRow_profile);

        // nickname
        tap(screen.findViewById(R.id.tableRowNickName));
        ((EditText) main.findViewById(R.id.editTextNickName)).setText("Hanako");
        // The nickname is set directly on the EditText and then confirmed, with no key events
        // involved.
        tap(main.findViewById(R.id.buttonComplete));

        // birthday: 15 June 1985
        tap(screen.findViewById(R.id.tableRowBirthday));
        // The date dialog is the latest AlertDialog, and datePicker tells its three NumberPickers
        // apart by tag rather than by position.
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        datePicker(date, "y").setValue(1985);
        // The expected "1985-06-15" below shows the month picker takes 1-based months, so 6 is
        // June.
        datePicker(date, "M").setValue(6);
        datePicker(date, "d").setValue(15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the dialog's result reach the form before the next tap.
        AppRun.idle(300);

        // picture: the gallery answers with a red 240 x 160 photo
        tap(screen.findViewById(R.id.frameLayoutProfilePicture));
        // The picture form opens over the profile form, and child takes it as the newest child of
        // the profile container.
        View picture = child(screen);
        tap(picture.findViewById(R.id.frameLayoutProfilePicture));
        // The shadow records the startActivityForResult intent, so the test can answer it in place
        // of a gallery.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The answer carries a file URI to the PNG that redImage writes.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(redImage())));
        AppRun.idle(300);
        tap(picture.findViewById(R.id.back_button));

        // The birthday is awaited first, and the nickname is then asserted without waiting, so the
        // test expects both to have arrived together.
        leave(screen);
        waitFor(() -> server.get(EMAIL, "account").contains("\"date_of_birth\":\"1985-06-15\""), 20000);
        assertTrue(server.get(EMAIL, "profile").contains("\"user_name\":\"Hanako\""));
        Bitmap sent = BitmapFactory.decodeByteArray(server.getPicture(EMAIL), 0, server.getPicture(EMAIL).length);
        // One exact red pixel is enough to show that the uploaded picture came from the chosen
        // photo.
        assertTrue(hasColor(sent, Color.RED));
        assertEquals("160x160", sent.getWidth() + "x" + sent.getHeight()); // the mask's size
        // The band's bio record must hold the same birthday as the server.
        waitFor(() -> "1985-06-15".equals(bio().getBirthday().toString()), 20000);
        // Both the click lock and any sync sequence must be finished before the form is reopened.
        waitFor(() -> !OnClickStopper.isLock() && !main.getSequenceController().isSyncSequenceRunning(), 40000);

        // delete the picture: the server gets the default icon back
        screen = open(R.id.tableRow_profile);
        tap(screen.findViewById(R.id.frameLayoutProfilePicture));
        picture = child(screen);
        // Deleting asks for confirmation, and the positive button accepts it.
        tap(picture.findViewById(R.id.frameLayoutProfilePictureDelete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        tap(picture.findViewById(R.id.back_button));
        leave(screen);
        // The default icon is decoded from the app's drawable, and sameAs compares it with the
        // upload pixel for pixel.
        Bitmap icon = BitmapFactory.decodeResource(main.getResources(), R.drawable.i05_setting_setting_icon_profile_pic_all_2x);
        waitFor(() -> BitmapFactory.decodeByteArray(server.getPicture(EMAIL), 0, server.getPicture(EMAIL).length).sameAs(icon), 20000);
        // The nickname must survive the deletion of the picture.
        assertTrue(server.get(EMAIL, "profile").contains("\"user_name\":\"Hanako\""));
    }

    /** Back from the profile screen: the edits go out after the nearby-device explanation's OK. */
    private void leave(View screen) throws Exception {
        // The preference is read before the back tap, because the explanation dialog, when it is
        // shown, appears on that tap.
        boolean explained = PreferencesUtils.getBoolean("is_already_explained_for_nearby_device");
        tap(screen.findViewById(R.id.back_button));
        // A dialog is expected only when the preference is false; otherwise the back tap alone
        // sends the edits.
        if (!explained) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Pixels are scanned column by column, and the first exact ARGB match returns true. A bitmap
     * with no pixels gives false.
     */
    private static boolean hasColor(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    /** A 240 x 160 red PNG where a gallery keeps it. */
    private File redImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The file is written to the activity's cache directory and is overwritten on each call.
        File file = new File(main.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel stays exactly Color.RED; the quality value 100 is
            // ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The three picker ids are checked in order, and the one whose tag equals field ("y", "M" or
     * "d") is returned. If no tag matches, the test fails with field as the message.
     */
    private static NumberPicker datePicker(AlertDialog dialog, String field) {
        for (int id : new int[]{R.id.fragment_dialog_datepicker_numberpicker_0, R.id.fragment_dialog_datepicker_numberpicker_1,
                R.id.fragment_dialog_datepicker_numberpicker_2}) {
            NumberPicker picker = dialog.findViewById(id);
            if (field.equals(picker.getTag())) return picker;
        }
        throw new AssertionError(field);
    }

    /** Taps a view once the click lock of the last tap is released, and lets the app run. */
    private static void tap(View view) throws Exception {
        // The wait is up to 10 s for the lock left by an earlier tap, and the 500 ms idle lets the
        // click's effects run.
        waitFor(() -> !OnClickStopper.isLock(), 10000);
        view.performClick();
        AppRun.idle(500);
    }

    /** The form a profile row opened over the profile screen. */
    private static View child(View screen) {
        // The search is within the profile form's own container, where the newest form is the last
        // child.
        ViewGroup forms = screen.findViewById(R.id.fragment_profile_setting);
        return forms.getChildAt(forms.getChildCount() - 1);
    }

    private BioInformationModel bio() {
        // The band's BioInformation body at index 0 is decoded again on each call, so every
        // waitFor poll sees current band data.
        return (BioInformationModel) BinaryModelFactory.create(BioInformationModel.class, band.getBody(DataClassId.BioInformation, 0));
    }

    /** Taps a row of the settings menu and lets the form load; returns the form's view. */
    private View open(int row) throws Exception {
        // The wait on the click lock keeps the row click from landing while an earlier tap still
        // holds the lock.
        waitFor(() -> !OnClickStopper.isLock(), 10000);
        main.findViewById(row).performClick();
        // The 2 s idle lets the form load before the container's last child is taken.
        AppRun.idle(2000);
        ViewGroup forms = main.findViewById(R.id.fragment_settings);
        return forms.getChildAt(forms.getChildCount() - 1);
    }
}
