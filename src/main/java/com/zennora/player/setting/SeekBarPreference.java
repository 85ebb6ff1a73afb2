package com.zennora.player.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldario.play.pro.R;
import com.peldario.play.pro.SharedPreferencesActivity;

public class SeekBarPreference extends DialogPreference {

	private static final String TAG = "SeekBarPreference";
	private SeekBar m_SeekBar;
	private TextView m_TextView;
	private Drawable mMyIcon;
	/**
	 * The interval in seconds, 0 to 1000. It is loaded at construction and again when the dialog is
	 * cancelled, and written back only when OK closes the dialog.
	 */
	private int nSeekInterval;
	SharedPreferencesActivity settingPref;

	SeekBar.OnSeekBarChangeListener SeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The value is taken when the drag ends, and on each change by keys or touch.
			nSeekInterval = seekBar.getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				nSeekInterval = progress;
				m_TextView.setText(progress + "seconds");
			}
		}
	};

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.seekbar_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		// The icon given in XML is kept in mMyIcon and removed from the dialog itself.
		mMyIcon = getDialogIcon();
		setDialogIcon(null);

		settingPref = new SharedPreferencesActivity(context);
		nSeekInterval = settingPref.getSeekInterval();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		m_TextView = (TextView) view.findViewById(R.id.seekbartext);
		m_SeekBar = (SeekBar) view.findViewById(R.id.seekbar);

		m_SeekBar.setMax(1000);
		m_SeekBar.setProgress(nSeekInterval);
		m_SeekBar.setOnSeekBarChangeListener(SeekBarChangeListener);

		m_TextView.setText(m_SeekBar.getProgress() + "seconds");
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		if (positiveResult) {

			settingPref.setSeekInterval(nSeekInterval);
		} else {
			// Cancelling or dismissing the dialog leaves the stored interval untouched, and the
			// dialog opens on it again.
			nSeekInterval = settingPref.getSeekInterval();
		}
	}

}
