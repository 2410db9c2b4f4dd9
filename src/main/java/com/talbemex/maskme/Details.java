/*
 * Shows one saved image, with its path, name and date-time passed in as intent extras. From the
 * menu it sends that image through a chooser of send-multiple targets. The recipient comes from
 * private preferences and the body carries the name and date-time. emailStatus lets a send start
 * only once until onResume resets it.
 */
package com.talbemex.maskme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Details extends Activity 
{
	ImageView issueImage;
	String imagePath;
	/**
	 * Set to false when a send starts and back to true in onResume, so repeated taps before
	 * leaving start only one chooser.
	 */
	boolean emailStatus = true;
	String datetimeString;
	String nameString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		
		issueImage = (ImageView) findViewById(R.id.imagePath);
		
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imagePath");
		nameString = intent.getStringExtra("nameString");
		datetimeString = intent.getStringExtra("datetimeString");
		
		// imagePath is a plain file path here, which setImageURI accepts once parsed into a Uri.
		issueImage.setImageURI(Uri.parse(imagePath));
	}

	// ---inflating the menu bar---
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menubar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		switch (item.getItemId()) 
		{
			// Once emailStatus is false, a second tap falls through to break and does nothing.
			case R.id.email:
				if(emailStatus)
				{
					emailStatus = false;
					ArrayList<Uri> uris = new ArrayList<Uri>();
					final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					emailIntent.setType("image/png");
					// Each setType call replaces the previous one, so the intent goes out typed
					// image/png.
					emailIntent.setType("image/JPEG");
					emailIntent.setType("image/png");
	
					emailIntent.putExtra("data", imagePath);
					
					uris.add(Uri.parse("file://" + imagePath));
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SharedPreferences getPrefs = getSharedPreferences("emailedittext", Context.MODE_PRIVATE);
					// Falls back to an empty recipient when no address has been saved under that
					// key.
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getPrefs.getString("emailedittext_value", "")});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MaskMe Art");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "<Attached in the mail is the photo of MaskMe application with\n"
																		+"name "+nameString+"\ndate and time "+datetimeString+">");
	
					emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					// The activity closes right after the chooser is launched.
					finish(); 
					return false;
				}
				break;
		}
		return true;
	}

	public String currentDateAndTime() 
	{
		// Produces underscore-joined fields in year_month_day_hour_minute_second order, with a
		// 24-hour clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		return dateFormat.format(new Date(Calendar.getInstance() .getTimeInMillis()));
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		emailStatus = true;
	}
}
