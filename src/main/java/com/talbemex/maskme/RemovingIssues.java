/*
 * Lists the stored issues with checkboxes so the user can pick some and delete them from the
 * database. onCreate opens DBAdapter, wires the delete and cancel buttons and starts
 * RemoveAsyncTask. That task empties the list and the row container, reloads the issues off the UI
 * thread and calls display to rebuild the rows. Checking a row adds its row id to deleteList, and
 * the delete button passes that list to DBAdapter.delete before reloading. issuesList, linear and
 * deleteList are shared by the handlers, the task and display.
 */
package com.talbemex.maskme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class RemovingIssues extends Activity {

	List<Issue> issuesList = new ArrayList<Issue>();
	LinearLayout linear;
	BufferedInputStream buf;
	LinearLayout historyLayout;
	FileInputStream in;
	LayoutInflater mInflater;
	Button deleteButton, cancelButton ;
	String datetimeString;
	LinearLayout deleteLayout;
	String nameString;
	String imagePath;
	File directory;
	Bitmap bMap;
	DBAdapter dbAdapter;
	/**
	 * Row ids of the checked rows, in checking order; it is cleared only after a delete that does
	 * not return -1.
	 */
	ArrayList<String> deleteList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.removehistory);
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		issuesList = dbAdapter.getAllIssuesInDB();
		linear = (LinearLayout)findViewById(R.id.linearLayoutb);
		historyLayout = (LinearLayout)findViewById(R.id.historyLayout);
		deleteLayout = (LinearLayout)findViewById(R.id.deleteLayout);
		deleteButton = (Button)findViewById(R.id.deletebtn);
		cancelButton = (Button)findViewById(R.id.cancelbtn);
	
		deleteLayout.setVisibility(View.VISIBLE);
		if(issuesList.size()==0) {
			deleteButton.setText(R.string.del_text_changed);
		}
		else {
			deleteButton.setText(R.string.del_text);
		}
			deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Compared with the literal "Done" set below; HomeScreen is started with
					// CLEAR_TOP, but the delete call below still runs afterwards.
					if(deleteButton.getText().equals("Done")) {
						Intent i = new Intent(getApplicationContext(), HomeScreen.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
					}
					dbAdapter.open();
					long result = dbAdapter.delete(deleteList);
					// On -1 the checked ids stay in deleteList and the rows are not reloaded.
					if(result!=-1) {
						dbAdapter.close();
						new RemoveAsyncTask().execute();
						deleteList.clear();
					}
					// execute has already run onPreExecute, which clears issuesList, so the size
					// here can be 0 until the background load replaces the list; onPostExecute
					// then sets the label again from the reloaded size.
					if(issuesList.size() ==0) {
						deleteButton.setText("Done");
					}
					
				}
			});
			
			cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent returnIntent = new Intent(getApplicationContext(),History.class);
					startActivity(returnIntent);
				}
			});
			// The issues fetched above are cleared and fetched again by this task, which also
			// builds the rows.
			new RemoveAsyncTask().execute();
	
	}
	

	/* Displays the values from database */
	private void display() {

		/* Iterating through the loaded issues */
		for (int i = 0; i < issuesList.size(); i++) {
			final Issue issueObj = issuesList.get(i);
			String rowid = issueObj.getRowId();
			// Each listed issue is fetched again by row id, and that copy fills the row's image,
			// time and name.
			Issue issue = dbAdapter.getIssueByRowId(rowid);
			/* Getting the LayoutInflater instance */
			mInflater = (LayoutInflater) getBaseContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View v = mInflater.inflate(R.layout.remove, null);
			// The position in issuesList, read back by the checkbox listener to find the row id.
			v.setTag(i);
			final CheckBox selectCheckBox = (CheckBox) v.findViewById(R.id.selectCheckBox);
			selectCheckBox.setVisibility(View.VISIBLE);

			/* Getting the reference to elements in a view */
			ImageView issueThumbnail = (ImageView) v.findViewById(R.id.issueThumbnail);
			
			
			Bitmap bitmapOrg = BitmapFactory.decodeFile(issue.getImagePath());
			// Issues whose image file can't be decoded get no row, so they can't be selected.
			if(bitmapOrg!=null) {
				
				  	int width = bitmapOrg.getWidth();
			        int height = bitmapOrg.getHeight();
			        int newWidth = 100;
			        int newHeight = 100;

			        // calculate the scale
			        float scaleWidth = ((float) newWidth) / width;
			        // Each axis is scaled on its own to 100 pixels, so the aspect ratio is not
			        // kept: a 400x200 image gets scales 0.25 and 0.5 and becomes 100x100.
			        float scaleHeight = ((float) newHeight) / height;

			        // create a matrix for the manipulation
			        Matrix matrix = new Matrix();
			        // resize the bit map
			        matrix.postScale(scaleWidth, scaleHeight);

			        // recreate the new Bitmap
			        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
			                        width, height, matrix, true);

			        BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
			        issueThumbnail.setImageDrawable(bmd);
				
				TextView dateTime = (TextView) v.findViewById(R.id.issueTime);
				TextView name = (TextView) v.findViewById(R.id.issueLocation);
				

					dateTime.setText(issue.getDateTime());
				

					name.setText(issue.getName());
				

				selectCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						 int tag = ((Integer) v.getTag()).intValue();
						 // Reads issuesList at click time, so the tag must still match the current
						 // list order.
						 Issue issue = issuesList.get(tag);
						 String id =  issue.rowId;
						 if(isChecked) {
							 deleteList.add(id);
						 }
						 else {
							 // Removes only the first matching id; an id not in the list is
							 // ignored.
							 int indx = deleteList.indexOf(id);
							 if(indx!=-1) {
								 deleteList.remove(indx);	 
							 }
						 }
						
					}
				});

				linear.addView(v);
			
			}


		}
	}

	/**
	 * Returns the file-path column of the first row the resolver gives for the URI.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String [] proj={MediaStore.Images.Media.DATA};
	    ContentResolver cr = getContentResolver();
	    Cursor cursor = cr.query(contentUri,
	            proj, // Which columns to return
	            null,       // WHERE clause; which rows to return (all rows)
	            null,       // WHERE clause selection arguments (none)
	            null); // Order-by clause
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    String val = cursor.getString(column_index);
	    cursor.close();
	    return val;  
	}
	
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread; only the database read runs in the
	 * background.
	 */
	public class RemoveAsyncTask extends AsyncTask<Void, Void, Void>{

		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(RemovingIssues.this, "Please Wait ...", "Loading data from database");
		    progressDialog.setCancelable(true);
		    
			issuesList.clear();
			// Old rows are removed first because display only appends views.
			linear.removeAllViews();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
					
			// Assigns a new list instead of filling the old one; the listeners read it through the
			// field.
			issuesList = dbAdapter.getAllIssuesInDB();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			 	if(progressDialog!=null) {
	        		progressDialog.dismiss();
	        	}
			
			if(issuesList.size()==0) {
				deleteButton.setText(R.string.del_text_changed);
			}
			else {
				deleteButton.setText(R.string.del_text);
			}
			
			if(issuesList.size()!=0) {
				display();
			}
			
		}
		
	}

}
