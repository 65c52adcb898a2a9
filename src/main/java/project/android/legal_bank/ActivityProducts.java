/*
 * Lists other apps, each with its own download button. A single listener maps the pressed button's
 * id to a package id and hands it to showDownloadIntent. That method first opens the package's
 * page through the market URI scheme and falls back to the web store page when no activity handles
 * it.
 */
package project.android.legal_bank;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class ActivityProducts extends Activity
{
	/**
	 * Package ids that showDownloadIntent appends to both store URIs.
	 */
	private static final String SMSPANELPACKAGE = "smspanel.project";
	private static final String IRANKARPACKAGE = "biz.irankar.android_project";
	private static final String SMSBANKPACKAGE = "ir.iransmspanel.android.sms_bank";
	private static final String IPLOCATIONPACKAGE = "project.android.IPToLocation";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);

		Button btnSMSPanelDownload = (Button) findViewById(R.id.btnSMSPanelDownload);
		Button btnIranKarDownload = (Button) findViewById(R.id.btnIranKarDownload);
		Button btnSMSBankDownload = (Button) findViewById(R.id.btnSMSBankDownload);
		Button btnIPLocationDownload = (Button) findViewById(R.id.btnIPLocationDownload);
		
		// One listener serves all four buttons and tells them apart by view id.
		OnClickListener downloadClickListener = new OnClickListener() {

			public void onClick(View v)
			{
			Button btn = (Button) v;

				String appPackage = "";
				
				switch (btn.getId())
				{
					case R.id.btnSMSPanelDownload:
						appPackage = SMSPANELPACKAGE;
						break;
					case R.id.btnIranKarDownload:
						appPackage = IRANKARPACKAGE;
						break;
					case R.id.btnSMSBankDownload:
						appPackage = SMSBANKPACKAGE;
						break;
					case R.id.btnIPLocationDownload:
						appPackage = IPLOCATIONPACKAGE;
						break;
				}
				
				showDownloadIntent(appPackage);
			}
		};

		btnSMSPanelDownload.setOnClickListener(downloadClickListener);
		btnIranKarDownload.setOnClickListener(downloadClickListener);
		btnSMSBankDownload.setOnClickListener(downloadClickListener);
		btnIPLocationDownload.setOnClickListener(downloadClickListener);
	}

	public void showDownloadIntent(String appPackage) {
		
		String availableIn = "http://play.google.com/store/apps/details?id=";
		String marketPlace = "market://details?id=";

		// The market scheme opens an installed store app. ActivityNotFoundException means no app
		// handles it, so the same id is opened as an http page instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(marketPlace + appPackage)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(availableIn + appPackage)));
		}
	}
}
