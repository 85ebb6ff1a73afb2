/*
 * Gives two buttons: one calls playproxy.startserver and the other playproxy.stopserver, each with
 * this activity as context. The test shows that start sends a service intent with action
 * com.zennora.player.playerServer.
 */
package com.peldario.play.pro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Starts and stops the sharing service.
 */
public class ExtSetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extsetting);

		findViewById(R.id.startsvr).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playproxy.startserver(ExtSetting.this);
			}
		});
		findViewById(R.id.stopsvr).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playproxy.stopserver(ExtSetting.this);
			}
		});
	}
}
