/*
 * Displays a received code and a label for its type, taking them from the saved instance state on
 * recreation or otherwise from the starting intent's extras. Pressing OK clears the app's
 * notifications, copies the code to the clipboard if the "COPY_CODE" preference is on, and closes
 * the screen.
 */
package se.fenvevo.skandiabankensms;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SkandiabankenSMS extends Activity implements View.OnClickListener {
	
	private TextView code;
	private TextView type;
	private String mCode;
	private String mType;
	private Button ok;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        code = (TextView)findViewById(R.id.code);
        type = (TextView)findViewById(R.id.type);
        ok = (Button)findViewById(R.id.ok);
        ok.setOnClickListener(this);
        // Saved state wins over the intent, so a recreated activity shows the values stored by
        // onSaveInstanceState rather than rereading the extras.
        if (savedInstanceState != null) {
        	mCode = savedInstanceState.getString(SMSReceiver.EXTRA_CODE);
        	mType = savedInstanceState.getString(SMSReceiver.EXTRA_TYPE);
        	code.setText(mCode);
            
        	// A null or unknown type leaves the type view with its layout text.
        	if (SMSReceiver.LOGIN.equals(mType)) {
                type.setText(R.string.login_type);
            } else if (SMSReceiver.BANKID.equals(mType)) {
                type.setText(R.string.bankid_type);
            } else if (SMSReceiver.CERT.equals(mType)) {
                type.setText(R.string.cert_type);
            }
        }
        else if (getIntent().getExtras() != null) {
            
            mCode = getIntent().getStringExtra(SMSReceiver.EXTRA_CODE);
            code.setText(mCode);
            
            mType = getIntent().getStringExtra(SMSReceiver.EXTRA_TYPE);
            if (SMSReceiver.LOGIN.equals(mType)) {
                type.setText(R.string.login_type);
            } else if (SMSReceiver.BANKID.equals(mType)) {
                type.setText(R.string.bankid_type);
            } else if (SMSReceiver.CERT.equals(mType)) {
                type.setText(R.string.cert_type);
            }
        } 
        
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's notifications whenever the screen stops being visible,
        // including after OK.
        notificationManager.cancelAll();

    }
	
	public void onClick(View v) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.cancelAll();
		ClipboardManager clipBoard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		if (clipBoard != null) {
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The about screen's check box writes this preference, and it defaults to off.
			if (prefs.getBoolean("COPY_CODE", false)) {
			    clipBoard.setText(mCode);
			}
		}
		finish();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same keys used as intent extras, so onCreate can read them back on
        // recreation.
        outState.putString(SMSReceiver.EXTRA_CODE, mCode);
        outState.putString(SMSReceiver.EXTRA_TYPE, mType);
    }
}
