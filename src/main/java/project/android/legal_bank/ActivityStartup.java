/*
 * Shows a splash screen whose circular indicator fills from 0 to 100 on a background thread, then
 * opens ActivityMain and finishes itself.
 */
package project.android.legal_bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class ActivityStartup extends Activity {

	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);

		TextView txtTop = (TextView) findViewById(R.id.txtTop);
		TextView txtBottom = (TextView) findViewById(R.id.txtBottom);
		final CustomCircularPaint circularPaint = (CustomCircularPaint) findViewById(R.id.circularPaint);
		
		txtTop.setTypeface(G.yekan_font);
		txtBottom.setTypeface(G.calibri_font);
		
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				circularPaint.setProgress(0);
				
				try {
					Thread.sleep(1000);
							
					// One second of delay plus 100 steps of 30 ms gives about four seconds;
					// setProgress uses postInvalidate, so it can be called off the UI thread.
					for (int i = 1; i <= 100; i++) {
						Thread.sleep(30);
						circularPaint.setProgress(i);
					}
						
					// The switch is posted to G.handler so that it runs on the main thread.
					G.handler.post(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(ActivityStartup.this, ActivityMain.class);
							startActivity(intent);
							finish();
						}
					});
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting makes the pending sleep throw, which skips the post, so ActivityMain is not
		// opened after the splash is destroyed.
		thread.interrupt();
	}

	

}
