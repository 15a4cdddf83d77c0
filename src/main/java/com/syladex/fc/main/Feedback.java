/*
 * Feedback screen with three actions: a link that opens a web page, an animated rate-us image and
 * text that open the app-store listing, and a send action. Send returns to the caller asking for
 * an import dialog when the text is a special keyword. Otherwise it opens an email chooser
 * prefilled with the message. Any return from that chooser closes the screen.
 */
package com.syladex.fc.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syladex.fc.R;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.util.Localizer;
import android.util.Log;
import com.syladex.fc.util.NiceToast;

public class Feedback extends AbstractThemeActivity {
	/**
	 * Boolean extra set in the result Intent when the send text is the import keyword.
	 */
	public static enum ACTIVITY_PARAM_OUT {
		RUN_IMPORT_DIALOG
	}

	private Localizer localizer = new Localizer(this);
	private EditText text = null;
	private TextView tvLink = null;
	private TextView tvRateUs = null;
	private ImageView ivRateUs = null;

	private Animation animZoomInOut = null;

	public Feedback() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resource = R.layout.activity_feedback;

		setContentView(resource);

		text = (EditText) findViewById(R.id.edit_feedback);

		tvLink = (TextView) findViewById(R.id.tv_feedback_link);
		ivRateUs = (ImageView) findViewById(R.id.buttonRateUs);
		tvRateUs = (TextView) findViewById(R.id.textRateUs);

		tvLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent uriIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.flashcards.example"));
				startActivity(uriIntent);
			}
		});

		// The zoom animation is started once on the rate-us image when the screen is created.
		this.animZoomInOut = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoomin);

		ivRateUs.startAnimation(animZoomInOut);

		// Shared by the rate-us text and image so both behave the same.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=APP_PACKAGE_ID")));

					// Recorded only after startActivity did not throw, so a missing store app
					// leaves the flag unset.
					PreferenceParams.getInstance().setRateUsWasRun();
				} catch (ActivityNotFoundException anfe) {
					// Thrown when no installed app can handle the store URI; the user gets a toast
					// instead.
					NiceToast.makeText(Feedback.this, localizer.getString(R.string.feedback_unable_to_open_market), Toast.LENGTH_SHORT).show();
				}
			}
		};

		tvRateUs.setOnClickListener(listener);
		ivRateUs.setOnClickListener(listener);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.syladex.fc.R.menu.activity_feedback, menu);
		// Returns true directly, so the inflated menu is shown without calling super.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case com.syladex.fc.R.id.action_send:
				onSendMessageNew();
				break;
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				Log.d(getClass().getSimpleName(), "Navigate Up");

				Intent upIntent = NavUtils.getParentActivityIntent(this);

				NavUtils.navigateUpTo(this, upIntent);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * The keyword check is exact and case-sensitive after trimming surrounding whitespace.
	 */
	private void onSendMessageNew() {
		String feedbackText = text.getText().toString();

		if (feedbackText.trim().compareTo("ImporT") == 0) {
			Intent extraIntent = new Intent();
			extraIntent.putExtra(ACTIVITY_PARAM_OUT.RUN_IMPORT_DIALOG.name(), true);

			setResult(RESULT_OK, extraIntent);
			finish();
		} else {
			// The emptiness check uses the untrimmed text, so a message of only spaces still goes
			// on to the email chooser.
			if (text.getText().toString().isEmpty()) {
				NiceToast.makeText(this, localizer.getString(R.string.feedback_enter_message), Toast.LENGTH_LONG).show();
				return;
			}

			// ACTION_SENDTO with a mailto URI restricts the chooser to email apps; the address is
			// also supplied as EXTRA_EMAIL.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:feedback@flashcards.example")); // only email apps should handle this
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@flashcards.example"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Flashcards feedback");
			emailIntent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());

			// Request code 100 is the one onActivityResult matches.
			startActivityForResult(Intent.createChooser(emailIntent, localizer.getString(R.string.feedback_send_feedback)), 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so the screen closes whether the email was sent or
		// cancelled.
		switch (requestCode) {
			case 100:
				finish();
				break;
		}
	}
}
