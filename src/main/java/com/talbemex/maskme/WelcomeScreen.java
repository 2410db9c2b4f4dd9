/*
 * Shows the welcome layout, then a separate thread waits the number of milliseconds in the
 * time_interval string resource before starting HomeScreen and finishing this screen.
 */
package com.talbemex.maskme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WelcomeScreen extends Activity {

	
	private Runnable runnable;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		runnable = new Runnable() {

			@Override
			public void run() {
				// Any exception, such as a non-numeric interval, is swallowed, so the welcome
				// screen stays open.
				try {
					String value = getString(R.string.time_interval);
					long millis = Long.parseLong(value);
					Thread.sleep(millis);
					Intent in = new Intent(getApplicationContext(), HomeScreen.class);
					startActivity(in);
					finish();
				} catch (Exception e) {
				}
				
			}
		};
		
		try {
			Thread t = new Thread(null, runnable);
			t.start();
		} catch (Exception e) {
		}
		
	}

}
