/*
 * Reuses the local file layout for choosing a folder. One FileListAdapter acts as the list's
 * adapter and its click, long-click and key listener. The button writes the adapter's static
 * m_CurrentPath to the root setting, shows a toast with that path and closes the screen.
 */
package com.zennora.player.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.peldario.play.pro.FileListAdapter;
import com.peldario.play.pro.R;
import com.peldario.play.pro.SharedPreferencesActivity;

/**
 * Picks the root folder of the file list: taps open folders, a long tap picks one, and the
 * button stores it.
 */
public class GetRoot extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.localfile);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		FileListAdapter adapter = new FileListAdapter(this, null, true);
		ListView list = (ListView) findViewById(R.id.ListView01);
		list.setAdapter(adapter);
		// The adapter handles item clicks, long clicks and keys itself, so navigation state stays
		// inside it and in its static m_CurrentPath.
		list.setOnItemClickListener(adapter);
		list.setOnItemLongClickListener(adapter);
		list.setOnKeyListener(adapter);

		findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// m_CurrentPath is static and is read at the moment of the tap. Whatever folder
				// the adapter last set is the one stored, even one set by another list.
				new SharedPreferencesActivity(GetRoot.this).setRoot(FileListAdapter.m_CurrentPath);
				Toast.makeText(GetRoot.this, getText(R.string.setting_toast_root) + FileListAdapter.m_CurrentPath,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
