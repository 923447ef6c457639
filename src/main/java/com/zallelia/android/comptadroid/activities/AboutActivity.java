/*
 * Fills the about screen with a version line built from constants in the code, plus creator, icon
 * credit and host texts from string resources, and makes the host line open a web page in
 * whichever app handles a view intent. Everything is set once in onCreate, and no state is kept
 * after it.
 */
package com.zallelia.android.comptadroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);

		TextView mybudget_version = (TextView) findViewById(R.id.about_mybudget_version);
		TextView mybudget_creator = (TextView) findViewById(R.id.about_mybudget_creator);
		TextView mybudget_credit_icons = (TextView) findViewById(R.id.about_mybudget_icon_credit);
		TextView mybudget_host = (TextView) findViewById(R.id.about_mybudget_host);

		// Name Version and Build
		String version = "4.2.8";
		String codeName = "";
		int build = 429;

		// With version "4.2.8" and build 429 this yields "Version 4.2.8 build 429"; the " -
		// codeName" suffix is appended only when codeName is non-empty.
		String fullVersionString = "Version " + version + " build " + build;
		if (!codeName.isEmpty()) {
			fullVersionString = fullVersionString + " - " + codeName;
		}
		mybudget_version.setText(fullVersionString);

		mybudget_creator.setText(getString(R.string.about_mybudget_creator));

		mybudget_credit_icons.setText(getString(R.string.about_mybudget_credit_icons));

		// getText rather than getString keeps any styling markup in the host resource.
		mybudget_host.setText(getText(R.string.about_mybudget_hoster));
		mybudget_host.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://www.sitehost.example";
				// A bare ACTION_VIEW intent lets the system choose the handling app; startActivity
				// throws ActivityNotFoundException if none is installed.
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				i.setData(uri);
				startActivity(i);
			}
		});

		setTitle(R.string.settings_about);
	}
}
