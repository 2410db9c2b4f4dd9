/*
 * Shows the home layout and wires its two buttons. One button starts the MaskMe editor activity
 * and the other starts the History list. Both are started on top of this screen, which is never
 * finished here and so stays in the back stack.
 */
package com.talbemex.maskme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class HomeScreen extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		findViewById(R.id.maskMeButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeScreen.this, MaskMe.class));
			}
		});

		findViewById(R.id.historyButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeScreen.this, History.class));
			}
		});
	}
}
