/*
 * Lists saved entries as rows with a 100 by 100 thumbnail, a date-time and a name, loaded through
 * DBAdapter. It falls back to an "Empty List" text when there are none. An entry whose image file
 * cannot be decoded is deleted from the database instead of shown. Tapping a row opens Details
 * with that entry's path, name and date-time. The menu leads to RemovingIssues, and Back returns
 * to HomeScreen.
 */
package com.talbemex.maskme;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class History extends Activity 
{
	List<Issue> issuesList = new ArrayList<Issue>();
	BufferedInputStream buf;
	File directory;
	FileInputStream in;
	DBAdapter dbAdapter;
	Bitmap bMap;
	LinearLayout linear;
	LayoutInflater mInflater;
	
	String nameString, datetimeString, imagePath;
	ArrayList<String> deleteList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
		dbAdapter = new DBAdapter(this);
		// getAllIssuesInDB opens and closes the database itself, so this open mainly precedes it.
		dbAdapter.open();
		issuesList = dbAdapter.getAllIssuesInDB();

		linear = (LinearLayout) findViewById(R.id.linearLayoutb);
		
		// With no rows the menu below is also left empty, because onCreateOptionsMenu checks the
		// same list.
		if(issuesList.size() == 0)
		{
			TextView tv = new TextView(this);
			tv.setTextColor(Color.BLACK);
			tv.setText("Empty List");
			tv.setTextSize(20);
			linear.addView(tv);
		}
		else
			display();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reloads issuesList but never calls display(), so the rows shown stay as built in
		// onCreate.
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		issuesList = dbAdapter.getAllIssuesInDB();
	}

	private void display() 
	{
		for (int i = 0; i < issuesList.size(); i++) 
		{
			Issue issueObj = issuesList.get(i);
			String rowid = issueObj.getRowId();
			
			// Fetches the row again by id, so issue can be null if the row vanished since the list
			// was read.
			Issue issue = dbAdapter.getIssueByRowId(rowid);
			mInflater = (LayoutInflater) getBaseContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.review, null);
			// The tag is this entry itself, which the click handler reads back, as onResume
			// reloads issuesList.
			v.setTag(issueObj);
		
			ImageView issueThumbnail = (ImageView) v.findViewById(R.id.issueThumbnail);
			
			// decodeFile gives null when the file is missing or not a decodable image, which picks
			// the delete branch below.
			Bitmap bitmapOrg = BitmapFactory.decodeFile(issue.getImagePath());
			
			if(bitmapOrg != null)
			{
				int width  = bitmapOrg.getWidth();
				int height = bitmapOrg.getHeight();
				
				int newWidth  = 100;
				int newHeight = 100;
				
				// Width and height scale separately, so a 400 by 200 image gets factors 0.25 and
				// 0.5 and ends up 100 by 100, stretched.
				float scaleWidth = ((float)newWidth)  / width;
				float scaleHeight= ((float)newHeight) / height;
				
				Matrix matrix = new Matrix();
				
			    matrix.postScale(scaleWidth, scaleHeight);
			    
			    Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,width, height, matrix, true);
			    
			    BitmapDrawable bmd = new BitmapDrawable(resizedBitmap); 
			    
				issueThumbnail.setImageDrawable(bmd);
			
				TextView dateTime = (TextView) v.findViewById(R.id.issueTime);
				TextView name = (TextView) v.findViewById(R.id.issueLocation);
				dateTime.setText(issue.getDateTime());
				name.setText(issue.getName());
		
				v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getApplicationContext(), Details.class);
			
					Issue issue = (Issue) v.getTag();
				
					// These fields are shared by every row's listener and are overwritten on each
					// tap.
					imagePath = issue.getImagePath();
					nameString = issue.getName();	
					datetimeString = issue.getDateTime();
					
					intent.putExtra("imagePath", imagePath);
					intent.putExtra("nameString", nameString);
					intent.putExtra("datetimeString", datetimeString);
					startActivity(intent);
				}
			});
		
			linear.addView(v);
			}
			else
			{
				// image file is gone, drop its entry
				ArrayList<String> deleteList = new ArrayList<String>();
				deleteList.add(rowid);
				// Deleting here also tries to remove the image file, and the row is simply not
				// added to the layout.
				dbAdapter.delete(deleteList);
			}
		}// end of for
	}
	/**
	 * Looks up the MediaStore data column for a content Uri and returns null when the query gives
	 * no cursor or no row.
	 */
	public String getRealPathFromURI(Uri contentUri) 
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(contentUri, proj, null, null, null);
		String val = null;
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				val = cursor.getString(column_index);
			}
			cursor.close();
		}
		return val;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		// Menu item 0 of the shared menubar is relabelled "Select" for this screen.
		if(issuesList.size() != 0)
		{
			inflater.inflate(R.menu.menubar, menu);
			menu.getItem(0).setTitle("Select");
			menu.getItem(0).setIcon(R.drawable.select);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent removeIssues;
		switch (item.getItemId()) 
		{
			// The shared email item id is reused here to open the removal screen.
			case R.id.email:
				removeIssues = new Intent(getApplicationContext(), RemovingIssues.class);
				startActivity(removeIssues);
				break;
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// CLEAR_TOP drops activities above an existing HomeScreen in the task, and super still
			// handles the Back key afterwards.
			Intent backIntent = new Intent (this,HomeScreen.class);
			backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backIntent);
		} 
		 return super.onKeyDown(keyCode, event);    
	}
}
