/*
 * Inflates SkipButton from test layouts looked up by name and clicks its inner view with id
 * bottom. Each click first calls the listener set on the button, then flips the boolean preference
 * named by the layout and sets the label and image to match the new value. The landscape layout
 * shows the opposite label for the same stored value.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.play.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkipButtonTest {

	@Test
	public void eachClickCallsTheListenerThenFlipsThePreferenceImageAndLabel() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// getIdentifier returns 0 when no layout has this name, and inflating id 0 then throws.
		int layout = activity.getResources().getIdentifier("skipbutton_test", "layout", activity.getPackageName());
		SkipButton button = (SkipButton) LayoutInflater.from(activity).inflate(layout, null);
		TextView text = (TextView) button.findViewById(R.id.btText);
		ImageView image = (ImageView) button.findViewById(R.id.btImage);
		assertEquals("OK", text.getText().toString());

		// A one-element array lets the lambda record the value it saw.
		final Boolean[] seen = new Boolean[1];
		button.setOnClickListener(v -> seen[0] = PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean("skip_test", false));
		button.findViewById(R.id.bottom).performClick();
		// The listener saw false, so it ran before the preference was flipped to true.
		assertEquals(Boolean.FALSE, seen[0]);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("skip_test", false));
		assertEquals("Exit", text.getText().toString());
		// getCreatedFromResId tells which drawable resource the image view was given.
		assertEquals(R.drawable.video_player_control_pause_h, shadowOf(image.getDrawable()).getCreatedFromResId());

		button.findViewById(R.id.bottom).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("skip_test", true));
		assertEquals("OK", text.getText().toString());
	}

	@Test
	public void theLandscapeKeyIsStoredInvertedAsItIsRead() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int layout = activity.getResources().getIdentifier("skipbutton_landscape_test", "layout", activity.getPackageName());
		SkipButton button = (SkipButton) LayoutInflater.from(activity).inflate(layout, null);
		TextView text = (TextView) button.findViewById(R.id.btText);
		// The stored value is still false here, yet the label reads Exit, the opposite of
		// skip_test's label for false.
		assertEquals("Exit", text.getText().toString());
		button.findViewById(R.id.bottom).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("landscape_only", false));
		assertEquals("OK", text.getText().toString());
		button.findViewById(R.id.bottom).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("landscape_only", true));
		assertEquals("Exit", text.getText().toString());
	}
}
