/*
 * Home screen: shows one random idiom from the local database and routes buttons to the reading,
 * products and contact screens. On launch it also starts background work against a web service.
 * The device id is reported until the server acknowledges it, and the acknowledgement is recorded
 * in G.preferences. Version and advert settings are fetched into G fields, and a version mismatch
 * opens installNewVersion through G.handler. getAdvertiseImages keeps the advert folder in step
 * with the server's list, and showExitDialog, opened by the back key, shows one of those images at
 * random.
 */
package project.android.legal_bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityMain extends Activity
{
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);        
	        
		setContentView(R.layout.activity_main);
				
		ImageButton btnRead = (ImageButton) findViewById(R.id.btnRead);
		ImageButton btnProducts = (ImageButton) findViewById(R.id.btnProducts);
		ImageButton btnCallus = (ImageButton) findViewById(R.id.btnCallus);
		TextView txtPhrase = (TextView) findViewById(R.id.txtPhrase);
		TextView txtDetail = (TextView) findViewById(R.id.txtDetail);

		// Only idioms with a non-empty detail are kept, so the random pick below always has text
		// for both views.
		ArrayList<StructIdiom> idioms = new ArrayList<StructIdiom>();
		
		DataAdapter dbHelper = new DataAdapter(G.context);
		dbHelper.createDatabase();
		dbHelper.open();
		Cursor cursor = dbHelper.getIdioms();
		
		while(cursor.moveToNext())
		{
			StructIdiom idiom = new StructIdiom();
			
			idiom.id = cursor.getInt(cursor.getColumnIndex("id"));
			idiom.phrase = cursor.getString(cursor.getColumnIndex("phrase"));
			idiom.detail = cursor.getString(cursor.getColumnIndex("detail"));
			
			if(!idiom.detail.equals(""))
				idioms.add(idiom);
			
			
		}
		dbHelper.close();
		cursor.close();
		
		// Picks an index in [min, max]: nextInt(max - min + 1) returns 0..max, so with 5 kept
		// idioms max is 4 and the index is one of 0 to 4. nextInt needs a positive bound, so at
		// least one idiom must pass the filter.
		int min = 0;
		int max = idioms.size() - 1;
		
		Random r = new Random();
		int randomNumber = r.nextInt(max - min + 1) + min;
		
		txtPhrase.setText(idioms.get(randomNumber).phrase);
		txtDetail.setText(idioms.get(randomNumber).detail);
		
		btnRead.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityMain.this, ActivityRead.class);
				// The KEYWORD extra carries "ALLWORDS" here, while alphabetButtonListener passes
				// the tapped button's text under the same key.
				intent.putExtra("KEYWORD", "ALLWORDS");
				startActivity(intent);
			}
		});
		
		btnProducts.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityMain.this, ActivityProducts.class);
				startActivity(intent);
			}
		});
		
		btnCallus.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityMain.this, ActivityCallus.class);
				startActivity(intent);
			}
		});
		
		// The flag becomes 1 only after the server answers "1", so the report is attempted again
		// on every launch until it succeeds.
		if(G.preferences.getInt("INSTALL_SENT", 0) == 0)
			sendPhoneSerial();
		
		Thread modThread = new Thread(new Runnable() {
			
			public void run()
			{
				// When offline or on a null reply the thread just returns, and the G fields keep
				// whatever values they held before.
				if(!G.isConnected())
					return;
				String result = WebService.readURL("http://appserver.example/android/legal_bank/get_modifiers.php", 
						null);
				
				try
				{
					if(result == null)
						return;
					
					JSONArray jsonResult = new JSONArray(result);
					
					// Each array entry overwrites the same G fields, so only the last entry
					// counts. Example: entries with versions "1.0" and "1.1" leave G.version as
					// "1.1".
					for (int i = 0; i < jsonResult.length(); i++)
					{
						G.version = jsonResult.getJSONObject(i).getString("version");
						G.versionLink = jsonResult.getJSONObject(i).getString("version_link");
						G.showAdvertise = jsonResult.getJSONObject(i).getInt("show_advertise");
					}
					
					// Saved so the advert setting remains in preferences after this thread ends.
					SharedPreferences.Editor advertiseEditor = G.preferences.edit();
					advertiseEditor.putInt("ADVERTISE_SHOW", G.showAdvertise);
		    		advertiseEditor.commit();
				
					G.handler.post(new Runnable() {
						
						public void run()
						{
							// An update is offered when the server string differs from the version
							// code and version name joined by a dot. With code 3 and name "1.2"
							// the local value is "3.1.2", so a server value of "3.1.2" shows
							// nothing and "4.1.3" opens the dialog.
							if(!G.version.equals("") && 
									G.version != null && 
									!G.version.equals(String.valueOf(G.appVersionCode) + "." + G.appVersionName))
								installNewVersion();
							
							
						}
					});
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
		});
		modThread.start();
		
		getAdvertiseImages();
		
    
    }
	
	
	/**
	 * Opens ActivityRead with the clicked button's label as KEYWORD.
	 */
	public void alphabetButtonListener(View v) {
		
		Button btn = (Button) v;
		Intent intent = new Intent(ActivityMain.this, ActivityRead.class);
		intent.putExtra("KEYWORD", btn.getText().toString());
		startActivity(intent);
		
		Log.i("LOG","" + btn.getText().toString());

	}  

	private void sendPhoneSerial()
	{
		String ph_serial = "";
		TelephonyManager tManager;
		// Any exception while reading the id returns without sending, leaving INSTALL_SENT at 0 so
		// a later launch tries again.
		try {
			tManager = (TelephonyManager)G.context.getSystemService(Context.TELEPHONY_SERVICE); 
			ph_serial = tManager.getDeviceId(); 
		} catch (Exception e) {
			return;
		}
		
		final String phoneSerial = ph_serial;

		Log.i("serial", phoneSerial+"");

		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// A null id is still sent, as an empty value, rather than being left out.
				if(phoneSerial == null) {
					params.add(new BasicNameValuePair("phone_serial", ""));
				} else {
					params.add(new BasicNameValuePair("phone_serial", phoneSerial));
				}
				
				// Connectivity is checked inside the thread; an offline run simply skips the
				// request and leaves the flag unset.
				if(!G.isConnected())
					return;
				
				String result = WebService.readURL("http://appserver.example/android/legal_bank/set_phone_serial.php",
						params);
				
				if(result != null)
				{
					if (result.equals("1"))
					{
						// remember that the install has been reported
						SharedPreferences.Editor editor = G.preferences.edit();
						editor.putInt("INSTALL_SENT", 1);
						editor.commit();

					}
				}
			}
		});
		thread.start();

	}
	
	/**
	 * Offers the update in a dialog. On confirm it installs an APK already stored under
	 * G.DIR_VERSION, or first downloads one from G.versionLink. The file name is built from
	 * G.version with dots replaced, so "2.1" gives LegalBank2-1.apk.
	 */
	private void installNewVersion() {
		
		final Dialog dialog = new Dialog(ActivityMain.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_notification);
		dialog.setCanceledOnTouchOutside(false);
		
		final TextView txtDesc = (TextView) dialog.findViewById(R.id.txtDesc);
		final TextView txtProgress = (TextView) dialog.findViewById(R.id.txtProgress);
		final Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
		final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		final ImageView imgLoading = (ImageView) dialog.findViewById(R.id.imgLoading);
		final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
		
		imgLoading.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		txtProgress.setVisibility(View.GONE);
		txtDesc.setText(G.resources.getString(R.string.dialog_desc_new_version));
		btnSubmit.setText(G.resources.getString(R.string.dialog_button_submit));
		
		btnSubmit.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v)
			{
				progress.setVisibility(View.VISIBLE);
				txtProgress.setVisibility(View.VISIBLE);
				txtDesc.setText(G.resources.getString(R.string.dialog_desc_please_wait));
				
				// Both buttons are hidden during the download, and btnCancel comes back only on
				// failure.
				btnSubmit.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				
				File apkFile = new File(G.DIR_VERSION + "/LegalBank" + G.version.replace(".", "-") + ".apk");

				// An APK kept from an earlier download is installed again without being fetched.
				if(apkFile.exists())
				{
					dialog.dismiss();
					File fileToInstall = new File(G.DIR_VERSION, "LegalBank" + G.version.replace(".", "-") + ".apk");
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        intent.setDataAndType(Uri.fromFile(fileToInstall), "application/vnd.android.package-archive");
			        startActivity(intent);
			        finish();
				}
				else
				{
					// The listeners are assigned before the link is queued, so they are already in
					// place when the download reports back.
					DownloadManager.downloadCompleteListener = new OnDownloadCompleteListener() {
						
						public void onDownloadComplete(String downloadLink, String filePath)
						{
							// The finished file is copied from the temp path to the matching path
							// under version, and then the temp copy is deleted.
							DownloadManager.copyFile(filePath, filePath.replace("/temp/", "/version/"));
							(new File(filePath)).delete();
							
							File dirVersion = new File(G.DIR_VERSION);
							if (dirVersion.isDirectory())
							{
								String[] children = dirVersion.list();
								// Every other file in the version folder is deleted, so only the
								// APK for the current G.version is kept.
								for (int i = 0; i < children.length; i++)
								{
									if(!children[i].equals("LegalBank" + G.version.replace(".", "-") + ".apk"))
										new File(dirVersion, children[i]).delete();
								}
							}
							
							dialog.dismiss();
							File fileToInstall = new File(G.DIR_VERSION, "LegalBank" + G.version.replace(".", "-") + ".apk");
					        Intent intent = new Intent(Intent.ACTION_VIEW);
					        intent.setDataAndType(Uri.fromFile(fileToInstall), "application/vnd.android.package-archive");
					        startActivity(intent);
					        finish();
						}
						
						// Brings back the cancel button so the dialog can still be closed after a
						// failed download.
						public void onDownloadFailed(String downloadLink, String filePath)
						{
							progress.setVisibility(View.GONE);
							txtProgress.setVisibility(View.GONE);
							txtDesc.setText(G.resources.getString(R.string.dialog_desc_internet_failed));
							btnCancel.setVisibility(View.VISIBLE);
						}
					};
					
					DownloadManager.onDownloadProgress = new OnDownloadProgress() {
						
						// The percentage drives both the label and the bar; for example, 42 shows
						// "42 %" and sets the progress to 42.
						public void onDownLoad(int progressInPercentage)
						{
							txtProgress.setText(progressInPercentage + " %");
							progress.setProgress(progressInPercentage);
						}
					};
					
					DownloadManager.addToDownloadList(G.versionLink);
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
	
	
	/**
	 * The exit dialog cannot be cancelled, so only its submit button finishes the activity and its
	 * cancel button dismisses it.
	 */
	public void showExitDialog()
	{
		final Dialog dialog = new Dialog(ActivityMain.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		TextView txtDesc = (TextView) dialog.findViewById(R.id.txtDesc);
		ImageView imgAdvertise = (ImageView) dialog.findViewById(R.id.imgAdvertise);
		
		File dirImages = new File(G.DIR_IMAGES);
		ArrayList<String> images = new ArrayList<String>();
		if (dirImages.isDirectory())
		{
			String[] children = dirImages.list();
			for (int i = 0; i < children.length; i++)
				images.add(children[i]);
		}
		// With no stored advert the dialog falls back to the text description. Otherwise one file
		// is picked with the same random-index scheme as the idiom, so three files give an index
		// from 0 to 2.
		if(images.size() == 0)
		{
			imgAdvertise.setVisibility(View.GONE);
			txtDesc.setVisibility(View.VISIBLE);
		}
		else
		{
			int min = 0;
			int max = images.size() - 1;
			Random r = new Random();
			int randomNumber = r.nextInt(max - min + 1) + min;
			imgAdvertise.setImageURI(Uri.parse(G.DIR_IMAGES + "/" + images.get(randomNumber)));
			imgAdvertise.setVisibility(View.VISIBLE);
			txtDesc.setVisibility(View.GONE);
		}
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v)
			{
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	
	public void getAdvertiseImages()
	{
		final ArrayList<String> imageLinks = new ArrayList<String>();
		
		Thread advertiseThread = new Thread(new Runnable() {
			
			public void run()
			{
				if(!G.isConnected())
					return;
				
				String result = WebService.readURL("http://appserver.example/android/legal_bank/get_advertises.php",
						null);
				
				try
				{
					if(result == null)
						return;
					
					ImageDownloadManager.initialize();
					JSONArray jsonResult = new JSONArray(result);
					
					for (int i = 0; i < jsonResult.length(); i++)
					{
						String link = jsonResult.getJSONObject(i).getString("image_link");

						imageLinks.add(link);

						// The local name is the part of the link after the last slash, and only
						// links whose file is missing are queued for download.
						File imageFile = new File(G.DIR_IMAGES + "/" + linkToFileName(link));
						
						if(!imageFile.exists())
							ImageDownloadManager.addToDownloadList(link);
							
					}
					
					// A list holding only "0" empties the whole image folder, so the exit dialog
					// then shows its text instead of an image.
					if(imageLinks.size() == 1 && imageLinks.get(0).equals("0"))
					{
						File dirImages = new File(G.DIR_IMAGES);
						if (dirImages.isDirectory())
						{
							String[] children = dirImages.list();
							for (int i = 0; i < children.length; i++)
							{
								new File(dirImages, children[i]).delete();
							}
						}
					}
					else
					{					
						// Otherwise, local files whose names are not in the server list are
						// deleted. Example: a list of .../a.jpg and .../b.jpg against a folder
						// holding a.jpg and c.jpg removes c.jpg.
						File dirImages = new File(G.DIR_IMAGES);
						ArrayList<String> temp = new ArrayList<String>();
						
						for (String l : imageLinks)
							temp.add(linkToFileName(l));
	
						
						if (dirImages.isDirectory())
						{
							String[] children = dirImages.list();
							for (int i = 0; i < children.length; i++)
							{
								if(!temp.contains(children[i]))
									new File(dirImages, children[i]).delete();
							}
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		advertiseThread.start();
	}
	
	
	/**
	 * Returns the text after the last "/", so "x/y/ad.png" gives "ad.png"; with no slash,
	 * lastIndexOf gives -1 and the whole link comes back.
	 */
	public String linkToFileName(String link)
	{
		int index = link.lastIndexOf("/");
		return link.substring((index + 1), link.length());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens the exit dialog instead of leaving at once; leaving happens only through that
		// dialog's submit button.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			showExitDialog();
		}
		return false;
	}
}
