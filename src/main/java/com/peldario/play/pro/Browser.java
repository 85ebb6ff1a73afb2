/*
 * Shows an address box and an open button; a tap trims the typed text and passes it to
 * playproxy.playVideo. The text is not checked, so an empty box sends an empty string.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Plays an http or rtsp address typed by the user.
 */
public class Browser extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView adds content, then filled in
		// afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.browser);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		final EditText urlEditor = (EditText) findViewById(R.id.UrlEditor);
		findViewById(R.id.OpenUrlBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strUrl = urlEditor.getText().toString().trim();
				playproxy.getInstance().playVideo(Browser.this, false, strUrl, null, 0);
			}
		});
	}
}
