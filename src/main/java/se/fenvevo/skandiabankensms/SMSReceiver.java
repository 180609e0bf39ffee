/*
 * Handles incoming SMS broadcasts by rebuilding each message from its PDUs, matching its sender
 * against three known origins and extracting a one-time code with a pattern specific to each
 * origin. For each match with a non-empty code it posts a notification, starts the code screen in
 * a new task with the code, its type and EXTRA_NOTIFY, then aborts the broadcast.
 */
package se.fenvevo.skandiabankensms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver 
{
    public static final String BANKID = "BankID";
    public static final String CERT = "CERT";
    public static final String LOGIN = "LOGIN";
    private static final String SENDER = "Skandia";
    private static final String CODE_START = "Kod: ";
    private static final String CODE_END = "\n";
    public static final String EXTRA_LOGIN = "EXTRA_LOGIN";
    public static final String EXTRA_CODE = "EXTRA_CODE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_NOTIFY = "EXTRA_NOTIFY";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle bundle = intent.getExtras();
		Object[] pdusObj = (Object[]) bundle.get("pdus");
		SmsMessage[] messages = new SmsMessage[pdusObj.length];
		
		for (int i=0; i<pdusObj.length; i++) {
		    messages[i] = SmsMessage.createFromPdu((byte[])pdusObj[i]);
		}
		
		for (SmsMessage currentMessage : messages) 
        {
            String origin = currentMessage.getDisplayOriginatingAddress();
            if (origin != null) {
                if (origin.equals(SENDER)) {
                    String body = currentMessage.getDisplayMessageBody();
                    String code = extractString(body, CODE_START, CODE_END);

                    // extractString returns "" when CODE_START or a following newline is missing,
                    // so such messages are ignored; for "Kod: 1234\nmore" it finds the start at 0
                    // and the newline at 9, and returns "1234".
                    if (!code.equals("")) {
                        // A message that has a code but no "BankID" anywhere in its body is
                        // labelled LOGIN.
                        String type = LOGIN;
                        if (body.indexOf(BANKID) >= 0) {
                            type = BANKID;
                        }
    
                        Intent i = new Intent(context, SkandiabankenSMS.class);
                        // The receiver's Context is not an activity, so the activity must be
                        // started in a new task.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(EXTRA_CODE, code);
                        i.putExtra(EXTRA_TYPE, type);
                        i.putExtra(EXTRA_NOTIFY, true);

                        showNotification(context, code, type);

                        context.startActivity(i);
                        // Stops the ordered broadcast, so lower-priority receivers do not get this
                        // message.
                        abortBroadcast();
                    }
                } else if (origin.equals("3362")) {
                    String body = currentMessage.getDisplayMessageBody();
                    // Takes everything after the marker, up to the end of the body, as the code;
                    // there is no end delimiter.
                    String code = extractString(body, "SkandiaBanken \u00e4r ");
                    if (!code.equals("")) {
                        Intent i = new Intent(context, SkandiabankenSMS.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(EXTRA_CODE, code);
                        i.putExtra(EXTRA_TYPE, CERT);
                        i.putExtra(EXTRA_NOTIFY, true);

                        showNotification(context, code, CERT);

                        context.startActivity(i);
                        abortBroadcast();
                    }
                } else if (origin.equals("+4781001001") || origin.equals("81001001")) {
                    String body = currentMessage.getDisplayMessageBody();
                    int codeEndIndex = body.indexOf(" er ditt engangspassord");
                    // Requiring an index above 0 rejects bodies without the phrase (-1) and bodies
                    // starting with it, which would give an empty code; "123456 er ditt
                    // engangspassord" gives index 6 and code "123456".
                    if (codeEndIndex > 0) {
                        String code = body.substring(0, codeEndIndex);
                        Intent i = new Intent(context, SkandiabankenSMS.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(EXTRA_CODE, code);
                        i.putExtra(EXTRA_TYPE, LOGIN);
                        i.putExtra(EXTRA_NOTIFY, true);

                        showNotification(context, code, LOGIN);

                        context.startActivity(i);
                        abortBroadcast();
                    }
                }
            }
        } 
	}
	
	/**
	 * Returns the text between the first startString and the next endString after it, or "" if
	 * either is missing.
	 */
	public static String extractString(String message, String startString, String endString) {
	    String result = "";
	    int start = message.indexOf(startString);
	    int end = -1;
	    if (start >= 0) {
	        end = message.indexOf(endString, start + startString.length());
	    }
	    if (end >= 0) {
	        result = message.substring(start + startString.length(), end);
	    }
	    return result;
	}

	/**
	 * Returns the rest of message after the first startString, or "" if it is not found or ends
	 * the message.
	 */
	public static String extractString(String message, String startString) {
        String result = "";
        int start = message.indexOf(startString);
        if (start >= 0) {
            result = message.substring(start + startString.length());
        }
        return result;
    }

	
	private void showNotification(Context context, String code, String type) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.skandiabanken_status, context.getString(R.string.notification_ticker_text), System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xff000100;
		// The light flashes for 100 ms in every 6.1-second cycle while the notification is shown.
		notification.ledOnMS = 100;
		notification.ledOffMS = 6000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		Intent notificationIntent = new Intent(context, SkandiabankenSMS.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra(EXTRA_CODE, code);
		notificationIntent.putExtra(EXTRA_TYPE, type);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras with the latest code and type; unlike the direct start, it carries no
		// EXTRA_NOTIFY.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, context.getString(R.string.notification_title), code, contentIntent);
		
		// The fixed ID makes each new code replace the previous notification instead of adding
		// another.
		final int NOTIFICATION_ID = 1;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
