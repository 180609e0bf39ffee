/*
 * Checks the code screen opened for a delivered BankID SMS: OK removes the notification, finishes
 * the screen and copies the code only once copy code is ticked on the About screen, and the code
 * and type survive recreation while stopping removes the notification.
 */
package se.fenvevo.skandiabankensms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SkandiabankenSMSTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /** The code screen as the receiver opens it for a BankID code. */
    private ActivityController<SkandiabankenSMS> codeScreen() throws Exception {
        Phone.deliver("Skandia", "Kod: 1234\nBankID");
        // The screen is built from the intent the receiver started, so it carries the receiver's
        // code and type extras.
        return Robolectric.buildActivity(SkandiabankenSMS.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private boolean notified() {
        return !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty();
    }

    @Test
    public void okClearsTheNotificationCopiesOnlyWhenAskedAndCloses() throws Exception {
        SkandiabankenSMS screen = codeScreen().get();
        assertTrue(notified());
        screen.findViewById(R.id.ok).performClick();
        assertFalse(notified());
        assertTrue(screen.isFinishing());
        // Copy code starts unticked here, so OK must leave the clipboard empty.
        assertNull(clipboard.getPrimaryClip());

        // Ticking the box on an About screen saves the preference that the next code screen reads.
        Robolectric.buildActivity(About.class).setup().get().findViewById(R.id.copycode).performClick();
        codeScreen().get().findViewById(R.id.ok).performClick();
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void screenKeepsItsCodeWhenRecreatedAndStoppingClearsTheNotification() throws Exception {
        ActivityController<SkandiabankenSMS> controller = codeScreen();
        assertTrue(notified());
        controller.recreate(); // stops the screen and builds it anew from its saved state
        // The notification is gone although OK was never pressed, so stopping the screen is enough
        // to remove it.
        assertFalse(notified());
        assertEquals("1234", Phone.text(controller.get(), R.id.code));
        // The type is shown as the text of the bankid_type string resource.
        assertEquals(app.getString(R.string.bankid_type), Phone.text(controller.get(), R.id.type));

        // Opened with no code, then recreated: nothing to show, and no crash.
        assertEquals("", Phone.text(Robolectric.buildActivity(SkandiabankenSMS.class).setup().recreate().get(), R.id.code));
    }
}
