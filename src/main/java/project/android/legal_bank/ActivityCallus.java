/*
 * Contact form that posts name, email, subject and content to a web service and reports the
 * outcome in a modal dialog. One shared TextWatcher keeps the send button enabled only while name
 * and email are both non-empty, by calling enableButton, which needs btnSend to be looked up
 * first. On send, the dialog shows a spinning loader and a worker thread performs the request. The
 * reply is posted back through G.handler, so every view change happens in the posted Runnable.
 * Every outcome ends with a single button that closes the whole screen.
 */
package project.android.legal_bank;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityCallus extends Activity
{
	private String[] categoryNames;
	/**
	 * Kept as a field because enableButton restyles it both from onCreate and from the watcher.
	 */
	private Button btnSend;
	
	/**
	 * Text colours parsed by Color.parseColor in enableButton; the enabled and disabled looks
	 * differ only in these and the background drawables below.
	 */
	private static final String ENABLED_TEXT_BUTTON = "#535206";
	private static final String DISABLED_TEXT_BUTTON = "#717170";

	private static final int ENABLED_BACKGROUND_BUTTON = R.drawable.custom_button_submit_selector;
	private static final int DISABLED_BACKGROUND_BUTTON = R.drawable.button_submit_disable;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_callus);

		final EditText edtName = (EditText) findViewById(R.id.edtName);
		final EditText edtEmail = (EditText) findViewById(R.id.edtEmail);
		final EditText edtTitle = (EditText) findViewById(R.id.edtTitle);
		final EditText edtDetails = (EditText) findViewById(R.id.edtDetails);
		
		
		btnSend = (Button) findViewById(R.id.btnSend);

		// Start disabled because the fields are empty on first show and the watcher only fires
		// once text changes.
		enableButton(false);

		// One watcher serves all four fields, and any edit re-checks only name and email, so title
		// and details may stay blank and sending is still allowed. Example: name "A" with email ""
		// keeps the button disabled, and typing "x" into email enables it.
		TextWatcher controlAllInputs = new TextWatcher() {
	        public void afterTextChanged(Editable editable) {
	            String name = edtName.getText().toString();
	            String email = edtEmail.getText().toString();
	            

	            if (!name.equals("") && !email.equals("")) {
	                enableButton(true);
	            } else {
	                enableButton(false);
	            }
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }

	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        }
	    };
	    
	 // Set the TextWatcher for all input fields
	    edtName.addTextChangedListener(controlAllInputs);
	    edtEmail.addTextChangedListener(controlAllInputs);
	    edtTitle.addTextChangedListener(controlAllInputs);
	    edtDetails.addTextChangedListener(controlAllInputs);
		
		btnSend.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v)
			{
				
				
				
				// A new dialog is built on every click from the shared notification layout;
				// touches outside are ignored so it stays up while the request runs.
				final Dialog dialog = new Dialog(ActivityCallus.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_notification);
				dialog.setCanceledOnTouchOutside(false);
				
				final TextView txtDesc = (TextView) dialog.findViewById(R.id.txtDesc);
				final TextView txtProgress = (TextView) dialog.findViewById(R.id.txtProgress);
				final Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				final ImageView imgLoading = (ImageView) dialog.findViewById(R.id.imgLoading);
				final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
				
				btnSubmit.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v)
					{
						// Closes the activity, not just the dialog, so every outcome returns to
						// the previous screen.
						finish();
					}
				});
				
				imgLoading.setVisibility(View.VISIBLE);
				imgLoading.startAnimation(AnimationUtils.loadAnimation(G.context, R.anim.loading_indicator));
				
				progress.setVisibility(View.GONE);
				txtProgress.setVisibility(View.GONE);
				txtDesc.setText(G.resources.getString(R.string.dialog_desc_please_wait));
				btnSubmit.setText(G.resources.getString(R.string.dialog_button_submit));
				
				// Both buttons are hidden while waiting, leaving only the loader; btnSubmit
				// reappears once a reply arrives, and btnCancel stays hidden throughout.
				btnSubmit.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);

				dialog.show();
				
				
				// The field values are read on the UI thread before the worker starts, so the
				// thread sends fixed strings rather than reading the EditTexts itself.
				final ArrayList<NameValuePair> message = new ArrayList<NameValuePair>();

				message.add(new BasicNameValuePair("name", edtName.getText().toString()));
				message.add(new BasicNameValuePair("email", edtEmail.getText().toString()));
				message.add(new BasicNameValuePair("subject", edtTitle.getText().toString()));
				message.add(new BasicNameValuePair("content", edtDetails.getText().toString()));
				
				Thread sendThread = new Thread(new Runnable() {
					
					public void run()
					{
						// Blocking network call, hence the separate thread; a null result is
						// reported below as a connection failure.
						final String result = WebService.readURL("http://appserver.example/android/legal_bank/send_email.php", 
							message);
						
						// Results are applied inside a posted Runnable, so the worker thread
						// itself never touches the dialog's views.
						G.handler.post(new Runnable() {
							
							public void run()
							{
								if(result == null)
								{
									imgLoading.setVisibility(View.GONE);
									imgLoading.clearAnimation();
									btnSubmit.setVisibility(View.VISIBLE);
									
									txtDesc.setText(G.resources.getString(R.string.dialog_desc_internet_failed));
								}
								else if(result != null)
								{
									// Reply "1" shows the success text and "0" the server-failure
									// text; any other reply is handled like a null one, with the
									// connection-failure text.
									if(result.equals("1")){
										
										imgLoading.setVisibility(View.GONE);
										imgLoading.clearAnimation();
										btnSubmit.setVisibility(View.VISIBLE);
	
										txtDesc.setText(G.resources.getString(R.string.dialog_desc_success));
									}
									else if(result.equals("0")){
										
										imgLoading.setVisibility(View.GONE);
										imgLoading.clearAnimation();
										btnSubmit.setVisibility(View.VISIBLE);
										
										txtDesc.setText(G.resources.getString(R.string.dialog_desc_failed));
									}
									else{
										imgLoading.setVisibility(View.GONE);
										imgLoading.clearAnimation();
										btnSubmit.setVisibility(View.VISIBLE);
										
										txtDesc.setText(G.resources.getString(R.string.dialog_desc_internet_failed));
									}
								}
							}
						});
					}
				});
				sendThread.start();
			}
		});

	}
	

	/**
	 * Sets background, text colour and enabled state together, so the button's look always matches
	 * whether it can be clicked.
	 */
	private void enableButton(boolean isEnable)
    {
        if (isEnable) {
        	btnSend.setBackgroundResource(ENABLED_BACKGROUND_BUTTON);
        	btnSend.setTextColor(Color.parseColor(ENABLED_TEXT_BUTTON));
        	btnSend.setEnabled(true);
        } else {
        	btnSend.setBackgroundResource(DISABLED_BACKGROUND_BUTTON);
        	btnSend.setTextColor(Color.parseColor(DISABLED_TEXT_BUTTON));
        	btnSend.setEnabled(false);
        }
    }

	
}
