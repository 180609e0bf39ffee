/*
 * Checks the app's SMS receiver against broadcasts built by Phone.deliver: which senders and
 * bodies give which code and type in the started code screen and in notification 1, that SMS
 * without a code pass on to lower-priority receivers, and that tapping the notification opens the
 * latest code.
 */
package se.fenvevo.skandiabankensms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the SMS and gives the screen that the app opened for it, or null. */
    private Intent received(String from, String body) throws Exception {
        Phone.deliver(from, body);
        // getNextStartedActivity removes the intent it returns, so each call sees only what its
        // own delivery started.
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification notification() {
        // Looks up id 1; gives null when nothing was posted under it, and a later code posted
        // under the same id replaces the earlier one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
    }

    private void assertOpened(String code, String type, Intent opened) {
        assertEquals(SkandiabankenSMS.class.getName(), opened.getComponent().getClassName());
        assertEquals(code, opened.getStringExtra(SMSReceiver.EXTRA_CODE));
        assertEquals(type, opened.getStringExtra(SMSReceiver.EXTRA_TYPE));
        assertEquals(code, notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void skandiaCodeIsLoginUnlessTheBodyNamesBankID() throws Exception {
        // With no BankID line the Skandia code counts as a login code, even with other lines
        // around the Kod line.
        assertOpened("1234", SMSReceiver.LOGIN, received("Skandia", "Logga in\nKod: 1234\nHej"));
        assertOpened("5678", SMSReceiver.BANKID, received("Skandia", "Kod: 5678\nBankID"));
    }

    @Test
    public void codeFrom3362IsACertificateCode() throws Exception {
        assertOpened("98765", SMSReceiver.CERT, received("3362", "Din kod till SkandiaBanken \u00e4r 98765"));
    }

    @Test
    public void oneTimePasswordFromEitherNumberIsALoginCode() throws Exception {
        assertOpened("4321", SMSReceiver.LOGIN, received("+4781001001", "4321 er ditt engangspassord"));
        assertOpened("1111", SMSReceiver.LOGIN, received("81001001", "1111 er ditt engangspassord"));
    }

    @Test
    public void smsWithoutACodeIsLeftToLowerPriorityReceivers() throws Exception {
        int[] passedOn = {0};
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority 0 is expected to put this receiver after the app's, so it only sees broadcasts
        // the app lets through.
        filter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passedOn[0]++;
            }
        }, filter);
        // Each of these is expected to be ignored: an unknown sender, a Skandia body with no line
        // break after the code, a 3362 body without the expected wording, and a one-time-password
        // text with no digits.
        assertNull(received("Bank", "Kod: 1234\n"));
        assertNull(received("Skandia", "Kod: 1234"));
        assertNull(received("3362", "Din kod: 98765"));
        assertNull(received("81001001", " er ditt engangspassord"));
        assertNull(notification());
        assertEquals(4, passedOn[0]);
        // A recognised code keeps the count at 4, so handling a code stops the ordered broadcast
        // before it reaches lower priorities.
        received("Skandia", "Kod: 1234\n");
        assertEquals(4, passedOn[0]);
    }

    @Test
    public void notificationOpensTheLatestCodeAndCancelsOnTap() throws Exception {
        received("Skandia", "Kod: 1010\nBankID");
        received("81001001", "3030 er ditt engangspassord");
        Notification notification = notification();
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // Sending the content intent does what a tap does; it must open 3030 as a login code, from
        // the second delivery, not the BankID code 1010.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals("3030", tapped.getStringExtra(SMSReceiver.EXTRA_CODE));
        assertEquals(SMSReceiver.LOGIN, tapped.getStringExtra(SMSReceiver.EXTRA_TYPE));
    }
}
