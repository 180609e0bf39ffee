/*
 * Shows the about screen: the installed version name, a link to this app's store page, and a check
 * box kept in step with the "COPY_CODE" preference in the default shared preferences, which the
 * code screen reads before copying a code to the clipboard.
 */
package se.fenvevo.skandiabankensms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class About extends Activity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mCopyCode;
    private SharedPreferences mPrefs;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Find version and set that in textView
        PackageInfo packageInfo;
        // If the package lookup fails, the version view keeps whatever text the layout gives it.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionText = (TextView) findViewById(R.id.version);
            versionText.setText(getString(R.string.version) + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        mCopyCode = (CheckBox) findViewById(R.id.copycode);
        mCopyCode.setOnCheckedChangeListener(this);

        // mPrefs must be set before the setChecked call below, because setChecked calls
        // onCheckedChanged when the state changes and that handler writes through mPrefs.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mCopyCode.setChecked(mPrefs.getBoolean("COPY_CODE", false));

    }

    public void launchMarket(View v) { 
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=se.fenvevo.skandiabankensms"));
        startActivity(intent);
    }

    /**
     * Saves every toggle at once with commit, so the stored value is current as soon as the box
     * changes.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean("COPY_CODE", checked);
        edit.commit();
    }
}
