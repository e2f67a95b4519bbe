package com.epson.pulsenseview.service.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which notifications of a mail app count as a new mail for the band. */
@RunWith(RobolectricTestRunner.class)
public class EmailNotificationTest {
    final EmailNotification mail = new EmailNotification(new Handler(Looper.getMainLooper()), null);

    @Test
    public void countsOnlyNewMail() {
        assertTrue(mail.isValidation(AlertNotificationJobTest.posted("org.example.mail", new Notification())));
        // ongoing (sending, syncing) is no new mail
        Notification ongoing = new Notification();
        ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
        assertFalse(mail.isValidation(AlertNotificationJobTest.posted("org.example.mail", ongoing)));
        // a carrier app's "sending" notice, by ticker or by title
        Notification sending = new Notification();
        sending.tickerText = "メール送信中";
        assertFalse(mail.isValidation(AlertNotificationJobTest.posted("jp.softbank.mb.mail", sending)));
        Notification sent = new Notification();
        sent.extras.putCharSequence(Notification.EXTRA_TITLE, "送信完了");
        assertFalse(mail.isValidation(AlertNotificationJobTest.posted("jp.co.nttdocomo.carriermail", sent)));
        // a carrier app's "received" notice counts even while ongoing
        Notification received = new Notification();
        received.flags |= Notification.FLAG_ONGOING_EVENT;
        received.tickerText = "新着メールを受信しました";
        assertTrue(mail.isValidation(AlertNotificationJobTest.posted("com.kddi.android.email", received)));
    }
}
