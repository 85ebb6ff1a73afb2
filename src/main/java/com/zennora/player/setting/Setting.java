/*
 * Settings screen built from the setting XML, with its clicks dispatched in onPreferenceTreeClick.
 * Three preferences are cached in onCreate and matched by reference. The rest are matched by the
 * ending of their key and open the server search, clear the default shared preferences, show the
 * decoder update, or ask for a share password. onResume re-reads the root folder from
 * SharedPreferencesActivity into the root preference's summary.
 */
package com.zennora.player.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.peldario.play.pro.R;
import com.peldario.play.pro.SharedPreferencesActivity;
import com.peldario.play.pro.playproxy;
import com.zennora.player.playerServer;

public class Setting extends PreferenceActivity {
	String TAG = "Setting";
	private Preference m_KeyAbout;
	private Preference m_ClearHistory;
	private Preference m_Root;
	public String strRoot = "";

	protected void onCreate(Bundle savedInstanceState) {
		// A long toast is shown each time the screen is created, before the preferences are
		// loaded.
		Toast.makeText(Setting.this, "   user_one Presents\n-downloads.example -", Toast.LENGTH_LONG).show();
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// These three are kept so that clicks on them can be matched by reference in
		// onPreferenceTreeClick.
		m_KeyAbout = findPreference("setting_key_about");
		m_ClearHistory = findPreference("setting_key_clear_history");
		m_Root = findPreference("setting_key_root");
	}

	protected void onResume() {
		super.onResume();
		// The summary is rebuilt on every resume, so a root stored while another screen was in
		// front shows when this one returns.
		SharedPreferencesActivity settingPref = new SharedPreferencesActivity(this);
		m_Root.setSummary(getText(R.string.setting_summary_root) + settingPref.getRoot());
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference == m_KeyAbout) {
			Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.about_title).setMessage(R.string.dialog_instructions)
					.setPositiveButton(R.string.sure, null).create();
			dialog.show();
		} else if (preference == m_ClearHistory) {
			// Clearing history deletes all data in playproxy's database, then confirms with a
			// short toast.
			playproxy proxy = playproxy.getInstance();
			proxy.deleteAllDBData();
			Toast.makeText(Setting.this, R.string.setting_toast_string, Toast.LENGTH_SHORT).show();
		} else if (preference == m_Root) {
			startActivity(new Intent(this, GetRoot.class));
		}

		else if (preference.getKey().endsWith("search_server")) {
			startActivity(new Intent(Setting.this, SearchSvr.class));

		} else if (preference.getKey().endsWith("setting_clean")) {
			// Clears every entry in the default shared preferences, commits at once, then finishes
			// the activity.
			SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(Setting.this);
			SharedPreferences.Editor editor = mSp.edit();
			editor.clear();
			editor.commit();
			this.finish();

		} else if (preference.getKey().endsWith("update_decoder_lib")) {

			playproxy.getInstance().showUpdate(Setting.this, true);
		} else if (preference.getKey().endsWith("sharefile_password")) {
			setPassword();

		}

		// The superclass is always called, also after a branch above has handled the click.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	void setPassword() {
		playerServer.Log("", "InputPassword");
		ViewGroup inputLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.inputpsw, null);

		final EditText text = (EditText) inputLayout.findViewById(R.id.EditText01);
		new AlertDialog.Builder(Setting.this).setTitle("Input new Password").setView(inputLayout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The entered text, even if empty, is saved under psw:local only when OK
						// is pressed; cancelling leaves the stored value unchanged.
						playproxy.getInstance().SaveStringPreference(Setting.this, "psw:local", text.getText().toString());
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {

					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back only finishes the activity; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
