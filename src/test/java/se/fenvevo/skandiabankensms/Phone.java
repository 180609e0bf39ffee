/*
 * Acts as the phone's radio side for the app. pdu encodes a sender and body as an SMS-DELIVER PDU,
 * and deliver wraps it in the SMS_RECEIVED broadcast and runs the main looper. run drives a whole
 * session from system properties and prints what the app did: notifications, the code screen it
 * opened and the result of OK. The other tests reuse deliver and text.
 */
package se.fenvevo.skandiabankensms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.widget.CheckBox;
import android.widget.TextView;
import com.android.internal.telephony.GsmAlphabet;
import java.io.ByteArrayOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the phone's part for the app under Robolectric, which hosts it. The test
 * command leaves it out; run it as
 * mvn test -Dtest=Phone -Dfrom=Skandia -Dbody="$(printf 'Kod: 1234\nBankID')" [-Dcopy=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    /** A 3GPP SMS-DELIVER PDU from the given number or alphanumeric sender, in GSM 7-bit text. */
    static byte[] pdu(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages to send
        // An optional plus followed only by digits counts as a phone number, so 3362 and
        // +4781001001 are encoded as numbers and Skandia as an alphanumeric sender.
        if (from.matches("\\+?[0-9]+")) {
            // The address length counts digits only; a leading plus is not a digit and is carried
            // by the type byte instead.
            pdu.write(from.replace("+", "").length());
            pdu.write(PhoneNumberUtils.networkPortionToCalledPartyBCD(from)); // type and digits
        } else {
            byte[] name = GsmAlphabet.stringToGsm7BitPacked(from);
            // stringToGsm7BitPacked puts the septet count in byte 0, but an alphanumeric address
            // length counts 4-bit semi-octets of packed data: for Skandia, 7 septets are 49 bits,
            // so (49 + 3) / 4 gives 13.
            pdu.write((name[0] * 7 + 3) / 4);
            pdu.write(0xD0); // alphanumeric
            pdu.write(name, 1, name.length - 1);
        }
        pdu.write(new byte[] {0, 0, 0x62, 0x21, 0x61, 0x21, 0, 0, 0}); // protocol, coding, time
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body)); // length in septets, then the text
        return pdu.toByteArray();
    }

    /** Delivers the SMS as the phone does: an ordered SMS_RECEIVED broadcast. */
    static void deliver(String from, String body) throws Exception {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu(from, body)});
        sms.putExtra("format", "3gpp");
        // An ordered broadcast reaches receivers by priority, so a receiver that handles the SMS
        // can keep it from lower-priority ones.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
        // Broadcasts are dispatched on the main looper, so idling it lets the receivers run, with
        // anything they post or start, before deliver returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        About about = Robolectric.buildActivity(About.class).setup().get();
        CheckBox copyCode = about.findViewById(R.id.copycode);
        // performClick toggles the box, so it is clicked only when copying is asked for and not
        // yet on; an unset copy property reads as false.
        if (Boolean.getBoolean("copy") && !copyCode.isChecked()) {
            copyCode.performClick();
        }
        System.out.println("About: " + text(about, R.id.version) + ", copy code "
                + (copyCode.isChecked() ? "ticked" : "not ticked"));

        deliver(System.getProperty("from"), System.getProperty("body"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : posted) {
            System.out.println("Notification: " + n.tickerText + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (posted.isEmpty()) {
            System.out.println("Nothing posted");
        }
        // Null here means the receiver started no activity for this SMS.
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened == null) {
            System.out.println("Nothing opened");
            return;
        }
        // Building the code screen from the very intent the receiver started gives it the extras
        // the receiver set.
        SkandiabankenSMS screen = Robolectric.buildActivity(SkandiabankenSMS.class, opened).setup().get();
        System.out.println("Code screen: " + text(screen, R.id.type) + ": " + text(screen, R.id.code));
        screen.findViewById(R.id.ok).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("OK: screen " + (screen.isFinishing() ? "closed" : "still open") + ", clipboard "
                + (clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : "empty"));
    }
}
