/*
 * Lets the user load a photo from the camera or gallery, lay up to three mask pictures over it,
 * move, resize, rotate or delete them, then save the combined picture as a PNG, record it through
 * DBAdapter, and either open History or send it by email. All state lives in maskHashtable and
 * maskType: slot 0 holds the background photo set in onActivityResult, and slots 1 to 3 each hold
 * one mask picked in the dialog for that type. DrawView paints these slots and, on touch, selects
 * a slot and wires the zoom bar buttons to it. Saving and emailing both render DrawView into
 * finalImageBitmap, write it with storingImagesToFile and pass the returned path to
 * dbAdapter.insertIssue.
 */
package com.talbemex.maskme;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class MaskMe extends  Activity 
{
	/**
	 * sourceImageBitmap holds the latest decoded photo before it is put into slot 0;
	 * finalImageBitmap holds the picture rendered from DrawView for saving or emailing.
	 */
	Bitmap imageBitmap,finalImageBitmap,sourceImageBitmap;
	ImageView imageOne,imageTwo,imageThree;
	LinearLayout maskLayout,zoomLayout;
	LinearLayout takeButton,chooseButton,maskButton,saveButton;
	LinearLayout zoomInButton,zoomOutButton,deleteButton;
	LinearLayout rotateLeftButton,rotateRightButton;
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the three mask dialogs go
	 * with maskType 1, 2 and 3.
	 */
	private static final int MASKME_DIALOG1=1;
	private static final int MASKME_DIALOG2=3;
	private static final int MASKME_DIALOG3=4;
	private static final int SAVE_DIALOG=2;
	
	/**
	 * Request codes matched in onActivityResult to tell a camera capture from a gallery pick.
	 */
	private static final int CAMERA_REQUEST = 1888; 
	private static final int SELECT_PICTURE = 11; 

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	
	
	
	/**
	 * Key 0 holds the background (only its image is used) and keys 1 to 3 hold one mask each.
	 * onDraw paints key 0 first and then keys 1 to 3 in order, so a higher key covers a lower one;
	 * the back key checks whether the table is empty.
	 */
	Hashtable<Integer,Mask> maskHashtable =new Hashtable<Integer,Mask>();
	/**
	 * -1 means no mask is selected. A thumbnail click sets it to 1, 2 or 3 before its dialog
	 * opens, and touch_start overwrites it with the slot under the finger or -1.
	 */
	int maskType=-1;
	/**
	 * Distance from the selected mask's top-left corner to the finger at touch-down, so dragging
	 * keeps the grab point under the finger; both are reset to 0 in touch_up.
	 */
	float touchOffsetY = 0;
	float touchOffsetX = 0;
	Dialog save_dialog, custom_dialog;
	SQLiteDatabase database;
	DBAdapter dbAdapter;
	/**
	 * createdDate_Time is set once in onCreate, so every record inserted by this activity instance
	 * gets the same time; nameString stays empty until the save dialog sets it, and the email path
	 * uses whatever it holds.
	 */
	String issueImagePath ="";
	String createdDate_Time="";
	String nameString = "";
	FileOutputStream out;
	FileInputStream in;
	BufferedInputStream buf;
	String filePath,fileName;
	/**
	 * Becomes true once an image has loaded and is never set back to false here.
	 */
	boolean buttonBarState=false;
	DrawView drawView = null;
	LinearLayout drawViewLinearLayout;
	/**
	 * Allows one email send per resume; onResume sets it back to true.
	 */
	boolean emailStatus = true;
	/**
	 * Screen size in pixels from onCreate; wt sizes the thumbnails and the first x position of
	 * each new mask.
	 */
	int ht,wt;


	/**
	 * getCount replaces this array according to maskType, and grid clicks index it by position, so
	 * it always holds the list most recently counted.
	 */
	private Integer[] mThumbIds = 
		{
			R.drawable.icon,
	};

	/**
	 * Path of the file the camera is asked to write. It is set by setUpPhotoFile, set to null if
	 * that fails, and cleared after handleBigCameraPhoto uses it.
	 */
	private String mCurrentPhotoPath; 

	private static final int CUSTOM_ALERT_DIALOG = 5;

	/**
	 * Picked in onCreate by SDK level and used by getAlbumDir.
	 */
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	File directory;
	/**
	 * Set to false when Build.MODEL contains the upper-case text SAMSUNG; the check is
	 * case-sensitive.
	 */
	Boolean drawViewLayoutCheck = true;
	
	// ======================================== OnCreate Method starts here ===========================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// setContentView must come before every findViewById below, or they return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maskme);

		// Creation of folder in SDcard...
		directory = new File(Environment.getExternalStorageDirectory()+ "/MaskMe Images");
		// storingImagesToFile builds this same path, so saved PNGs land here; mkdir creates only
		// this last level.
		if (!directory.exists())
		{
			directory.mkdir();
		}
		dbAdapter = new DBAdapter(this);
		
		if (Build.VERSION.SDK_INT >= 8) 
		{
		    mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} 
		else 
		{
		    mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}
		
		
		// Formatted as month-day-year and 24-hour time to the second, and then reused for every
		// insert and the email text.
		long currentTimeinMs = System.currentTimeMillis();
		Timestamp startingTimeStamp = new Timestamp(currentTimeinMs);
		DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		createdDate_Time = dateFormat.format(startingTimeStamp);
		
		
        //getting the user interface of the activity
        
		if (Build.MODEL.contains("SAMSUNG")) 
		{
            drawViewLayoutCheck = false;
		}
		
		drawViewLinearLayout = (LinearLayout)findViewById(R.id.drawViewLayout);
		maskLayout = (LinearLayout)findViewById(R.id.maskLayout);
		zoomLayout= (LinearLayout)findViewById(R.id.zoomLayout);
		takeButton = (LinearLayout)findViewById(R.id.camerabtn); 
		chooseButton = (LinearLayout)findViewById(R.id.gallerybtn); 
		maskButton = (LinearLayout)findViewById(R.id.maskbtn); 
		saveButton = (LinearLayout)findViewById(R.id.savebtn); 

		zoomInButton = (LinearLayout)findViewById(R.id.inButton);
		zoomOutButton = (LinearLayout)findViewById(R.id.outButton); 
		deleteButton = (LinearLayout)findViewById(R.id.deleteButton); 
		rotateLeftButton = (LinearLayout)findViewById(R.id.rotateLeftButton); 
		rotateRightButton = (LinearLayout)findViewById(R.id.rotateRightButton); 

		imageOne = (ImageView) findViewById(R.id.maskmeImageOne);
		imageTwo = (ImageView) findViewById(R.id.maskmeImageTwo);
		imageThree = (ImageView) findViewById(R.id.maskmeImageThree);
		
		// to handle buttons on basis of button bar state ...
		if(!buttonBarState)
		{
			// On a fresh create buttonBarState is false, so only capture and pick work until
			// onActivityResult loads an image.
			takeButton.setEnabled(true);
			chooseButton.setEnabled(true);
			maskButton.setEnabled(false);
			saveButton.setEnabled(false);
		}
		// wt must be known before any ImageAdapter view or grid click uses it.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ht = displaymetrics.heightPixels;
		wt = displaymetrics.widthPixels;
		// now assigning click listners to all the buttons 
		takeButton.setOnClickListener(btnClickListener);
		chooseButton.setOnClickListener(btnClickListener);
		maskButton.setOnClickListener(btnClickListener); 
		saveButton.setOnClickListener(btnClickListener);
		
		// DrawView is built with the application context and is added to the layout so it paints
		// maskHashtable.
		drawView = new DrawView(getApplicationContext());
		drawViewLinearLayout.addView(drawView);
		
		
	}
	// ================================================ OnCreate Method ends here ==================================================================================

	
	// ============================================= onActivityResult Method starts here ======================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		{
		// A cancelled capture or pick returns no data and leaves every button as it was. A capture
		// that wrote the prepared file may return no data or no extras.
		if (data != null || requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
		{
			// The extras "data" bitmap, when present, is a thumbnail. handleBigCameraPhoto
			// replaces it with a decode of the full file when mCurrentPhotoPath is set.
			if (requestCode == CAMERA_REQUEST)
			{ 
				{ 
					if (data != null && data.getExtras() != null)
						sourceImageBitmap = (Bitmap) data.getExtras().get("data");    
					buttonBarState = true;
					
					// This must run before the Mask is built, so that slot 0 gets the full-file
					// decode rather than the thumbnail.
					handleBigCameraPhoto(); 
					Mask mask = new Mask();	
					mask.image = sourceImageBitmap;	
					// Replaces any earlier background; masks already in slots 1 to 3 stay.
					maskHashtable.put(0, mask);
				}
			}  
			else if(requestCode == SELECT_PICTURE)
			{ 
				{
					// Re-enables the choose button, which was disabled when the picker was
					// launched.
					chooseButton.setEnabled(true);  
					// For this request code the outer condition can only hold through data !=
					// null, so data is not null here; resultCode is not checked.
					Uri imageUri = Uri.parse(data.getDataString());
					ContentResolver cr = getContentResolver();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// The file path is looked up only to measure the file size; the bitmap itself
					// is decoded from the content stream.
					Cursor cursor = getContentResolver().query(imageUri, filePathColumn,null, null, null); 
					String filePath = null;
					if (cursor != null && cursor.moveToFirst()) 
					{
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (columnIndex >= 0) filePath = cursor.getString(columnIndex);  
					}
					// This converts bytes to megabytes, so 1048576 bytes gives 1.0. Without a path
					// the size counts as 0.
					float fileSizeMb = filePath == null ? 0 : (float) (new File(filePath).length() /(1024*1024.0));  
					if (cursor != null) cursor.close();
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					InputStream in = null;
					try 
					{
						in = cr.openInputStream(imageUri);
					} 
					catch (FileNotFoundException e) 
					{ 

					}
					// Pick the sample size from the file size
					BitmapFactory.Options options = new BitmapFactory.Options();   
					// Under 0.5 MB decodes at full size. Otherwise, 0.5 MB gives (0.5+4)*2 = 9 and
					// 1.0 MB gives 10, so each side is cut about ten times; the decoder may round
					// this to a power of two.
					if (fileSizeMb < 0.5)
					{
						options.inSampleSize = 1;	   
					}
					else 
					{
						options.inSampleSize = (int) ((fileSizeMb+4) * 2);
					} 
					options.inJustDecodeBounds = false;
					// Purgeable lets the system reclaim the pixel memory when the bitmap is not
					// drawn.
					options.inPurgeable = true;
					sourceImageBitmap = BitmapFactory.decodeStream(in, null, options);
					try 
					{
						if (in != null) in.close();
					} 
					catch (IOException e) 
					{ 

					}
					// decodeStream returns null for content that is not an image, which leads to
					// the toast and leaves buttonBarState as it was.
					if(sourceImageBitmap!= null) 
					{
						buttonBarState = true;
						RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
						relativeLayout.setBackgroundColor(Color.BLACK); 
						Mask mask = new Mask();	
						mask.image = sourceImageBitmap;	
						maskHashtable.put(0, mask);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please select image only",Toast.LENGTH_LONG).show();
					}
				}
			}  

			// Enable clickability of buttons once an image has been loaded
			if(buttonBarState)
			{
				// Since buttonBarState never goes back to false, a later failed pick still enables
				// all four buttons.
				takeButton.setEnabled(true);
				chooseButton.setEnabled(true);
				maskButton.setEnabled(true);
				saveButton.setEnabled(true);
			} 
		}
	}
	}
	// ========================================== onActivityResult Method ends here ==========================================================================================


	// ========================================= OnClick Method for buttons starts here ===================================================================================
	View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{ 

			case R.id.camerabtn: 
			{
				// EXTRA_OUTPUT asks the camera to write the full-size photo to the prepared file.
				// If the file cannot be made, the intent starts without it, and only the thumbnail
				// in the extras comes back.
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
					// Create the File where the photo should go
					File photoFile = null;
					try {
						photoFile = setUpPhotoFile();
						mCurrentPhotoPath = photoFile.getAbsolutePath();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					} catch (IOException ex) {
						// Error occurred while creating the File
						ex.printStackTrace();
						mCurrentPhotoPath = null;
					}
	
				startActivityForResult(takePictureIntent, CAMERA_REQUEST);
			}
			break;


			case R.id.gallerybtn:
			{
				// Disabled so the picker cannot be launched twice; onActivityResult or onResume
				// enables it again, and onResume covers a cancelled pick, which returns no data.
				chooseButton.setEnabled(false); 
				
				Intent intent = new Intent();
				intent.setType("image/*"); 
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE); 
			}
			break ;


			case R.id.maskbtn:
			{ 
				// Shows the thumbnail bar and hides the zoom bar; the three thumbnail listeners
				// are set again on each click.
				maskLayout.setVisibility(View.VISIBLE);
				zoomLayout.setVisibility(View.GONE); 

				imageOne.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// maskType must be set before showDialog, because the dialog's adapter
						// reads it in getCount and the grid click uses it as the table key.
						maskType =1;
						showDialog(MASKME_DIALOG1);
						maskLayout.setVisibility(View.GONE);
					}
				});

				imageTwo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						maskType =2;
						showDialog(MASKME_DIALOG2); 
						maskLayout.setVisibility(View.GONE);
					}
				});

				imageThree.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						maskType =3;
						showDialog(MASKME_DIALOG3); 
						maskLayout.setVisibility(View.GONE);
					}
				});
			}
			break;

			case R.id.savebtn:
			{
				// Both bars are hidden so they are not left open while the save dialog is shown.
				maskLayout.setVisibility(View.GONE);
				zoomLayout.setVisibility(View.GONE);

				showDialog(SAVE_DIALOG);
			}
			break;

			default:
				break;
			}
		}
	};
	// ============================================ OnClick Method for buttons ends here =====================================================================================

	
	// =========================================== Binding the Data to the Dialog(ImageAdapter) starts here =============================================
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;  

		public ImageAdapter(Context c) {
	    	mContext = c;
		}

		@Override
		public int getCount() {
			// The grid counts its items each time its dialog is shown, before it gets any view.
			if(maskType==1)
			{
				mThumbIds = new Integer[]{R.drawable.masktype11,R.drawable.masktype12,R.drawable.masktype13,R.drawable.masktype14,R.drawable.masktype15,R.drawable.masktype16};

			}
			else if(maskType==2)
			{

				mThumbIds = new Integer[]{R.drawable.masktype21,R.drawable.masktype22,R.drawable.masktype23,R.drawable.masktype24,R.drawable.masktype25,R.drawable.masktype26};


			}
			else if(maskType==3)
			{

				mThumbIds = new Integer[]{R.drawable.masktype31,R.drawable.masktype32,R.drawable.masktype33,R.drawable.masktype34,R.drawable.masktype35,R.drawable.masktype36};


			}
			// Any other maskType keeps the previous array, which at first has the single icon
			// entry.
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Grid clicks read mThumbIds by position, so getItem and getItemId are not needed for
			// selection.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		//Returns the thumbnail view of a mask for the current mask type.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled views are reused. A new view is wt/4 square, but below 320 px it is 40
			// wider; for example, wt 240 gives 100 by 60.
			if (convertView == null) 
			{
				imageView = new ImageView(mContext);
				imageView.setPadding(8,8,8,8);
				if(wt<320)
				{
					imageView.setLayoutParams(new GridView.LayoutParams(wt/4+40,wt/4));

				}
				else if(wt==320)
				{ 
					imageView.setLayoutParams(new GridView.LayoutParams(wt/4,wt/4));
				}
				else
				{
					imageView.setLayoutParams(new GridView.LayoutParams(wt/4,wt/4));
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} 
			else
			{
				imageView = (ImageView) convertView;
			}

			// position indexes the array as refreshed by the latest getCount.
			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}
	} 
	// ============================================ Binding the Data to the Dialog(ImageAdapter) ends here =========================================

	@Override
	public Dialog onCreateDialog(int id) 
	{
		// showDialog calls this once per id and then reuses the dialog. The adapter therefore
		// reads maskType in getCount rather than in its constructor.
		switch(id)
		{
		case MASKME_DIALOG1:
		{
			// Dialog for mask slot 1; the slot 2 and slot 3 dialogs below are built the same way.
			// Their click listeners read the maskType field at click time, not a fixed number.
			final Dialog maskme_dialog= new Dialog(this);
			maskme_dialog.setContentView(R.layout.maskme_dialog);
			maskme_dialog.setTitle("Select Mask");
			GridView gridView = (GridView) maskme_dialog.findViewById(R.id.gridView);
			gridView.setAdapter(new ImageAdapter(this));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View view,int position, long itemId) 
				{
					Mask mask = null;
					// An existing slot keeps its position, size and rotation; only its picture
					// changes.
					if(maskHashtable.containsKey(maskType))
					{
						mask = maskHashtable.get(maskType);
						mask.imageId = mThumbIds[position];
						maskHashtable.put(maskType, mask);
					}
					else
					{
						// A new mask starts at y 25, with x staggered by slot: for wt over 320,
						// slot 3 starts at x 400, and for wt 320, slot 2 starts at x 100.
						mask = new Mask();
						mask.imageId = mThumbIds[position];
						if (wt < 320) 
						{
							mask.positionX = 0 + (maskType-1)*60;
						}
						else if (wt == 320) 
						{
							mask.positionX = 0 + (maskType-1)*100;
						} 
						else if (wt > 320)
						{
							mask.positionX = 0 + (maskType-1)*200;
						}
						mask.positionY = 25;
						mask.max = 400;
						mask.min = 50;
						maskHashtable.put(maskType, mask);
					}
					// Redraws so the chosen mask appears before the dialog closes.
					drawView.invalidate(); 
					maskme_dialog.dismiss();
				}
			});
			return maskme_dialog;
		}
		case SAVE_DIALOG:
			// Built once and reused by showDialog, so the name field keeps its earlier text.
			save_dialog= new Dialog(this);
			save_dialog.setContentView(R.layout.save_dialog);
			save_dialog.setTitle("Enter Name");
			
			final EditText nameEditText = (EditText)save_dialog.findViewById(R.id.nameEditText);
			Button dismissButton = (Button)save_dialog.findViewById(R.id.dismissButton);
			Button okButton = (Button)save_dialog.findViewById(R.id.okButton); 
			dismissButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {

					save_dialog.dismiss();

				}
			});

			okButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// The bitmap is as wide as DrawView and as tall as the bottom bar plus
					// DrawView plus 22 rows; DrawView draws from the top.
					int width = drawView.getWidth();
					int height = drawView.getHeight();

								finalImageBitmap = 
										Bitmap.createBitmap(
												width, 
												findViewById(R.id.linearLayoutBottom).getHeight()+height+22, 
												Bitmap.Config.ARGB_8888); 

				    	Canvas referenceCanvas = new Canvas(finalImageBitmap);
				    	drawView.draw(referenceCanvas);

				    	// Trimmed input; an empty name is passed on as it is.
				    	nameString = nameEditText.getEditableText().toString().trim();
						// The PNG is written first because its returned path is the value stored
						// in the record.
						issueImagePath = storingImagesToFile(finalImageBitmap);

						// The adapter is opened just for this one insert and then closed again.
						dbAdapter.open();
						
						dbAdapter.insertIssue(
								createdDate_Time,
								nameString,
								issueImagePath);
						dbAdapter.close();

						save_dialog.dismiss();
						// History is opened after every save; this activity stays below it.
						Intent historyIntent = new Intent(MaskMe.this, History.class);
						startActivity(historyIntent);

					}
			});

			return save_dialog;
			
			
		case MASKME_DIALOG2:
		{
			final Dialog maskme_dialog= new Dialog(this);
			maskme_dialog.setContentView(R.layout.maskme_dialog);
			maskme_dialog.setTitle("Select Mask");
			GridView gridView = (GridView) maskme_dialog.findViewById(R.id.gridView);
			gridView.setAdapter(new ImageAdapter(this));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View view,int position, long itemId) 
				{
					Mask mask = null;
					if(maskHashtable.containsKey(maskType))
					{
						mask = maskHashtable.get(maskType);
						mask.imageId = mThumbIds[position];
						// Same update as in the slot 1 dialog: only the picture of an existing
						// mask changes.
						maskHashtable.put(maskType, mask);
					}
					else
					{
						mask = new Mask();
						mask.imageId = mThumbIds[position];
						if (wt < 320) 
						{
							mask.positionX = 0 + (maskType-1)*60;
						}
						else if (wt == 320)
						{
							mask.positionX = 0 + (maskType-1)*100;
						}
						else if (wt > 320) 
						{
							mask.positionX = 0 + (maskType-1)*200;
						}
						mask.positionY = 25;
						mask.max = 400;
						mask.min = 50;
						maskHashtable.put(maskType, mask);
					}
					drawView.invalidate();
					maskme_dialog.dismiss();
				}
			});
			return maskme_dialog;
		}
		case MASKME_DIALOG3:
		{
			final Dialog maskme_dialog= new Dialog(this);
			maskme_dialog.setContentView(R.layout.maskme_dialog);
			maskme_dialog.setTitle("Select Mask");
			GridView gridView = (GridView) maskme_dialog.findViewById(R.id.gridView);
			gridView.setAdapter(new ImageAdapter(this));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View view,int position, long itemId)
				{
					Mask mask = null;
					if(maskHashtable.containsKey(maskType))
					{
						mask = maskHashtable.get(maskType);
						mask.imageId = mThumbIds[position];
						// Same update as in the slot 1 dialog: only the picture of an existing
						// mask changes.
						maskHashtable.put(maskType, mask);
					}
					else
					{
						mask = new Mask();
						mask.imageId = mThumbIds[position];
						if(wt<320)
						{
							mask.positionX = 0 + (maskType-1)*60; 
						}
						else if(wt==320)
						{
							mask.positionX = 0 + (maskType-1)*100; 
						}
						else if(wt>320)
						{
							mask.positionX = 0 + (maskType-1)*200; 
						}
						mask.positionY = 25;
						mask.max = 400;
						mask.min = 50;
						maskHashtable.put(maskType, mask);
					}
					drawView.invalidate();					
					maskme_dialog.dismiss();
				}
			});
			return maskme_dialog;
		}
		case CUSTOM_ALERT_DIALOG:
		{
			// Shown by the back key when the table is not empty: yes opens the save dialog, and no
			// finishes without saving.
			custom_dialog = new Dialog(this);
			custom_dialog.setContentView(R.layout.customalert); 
			custom_dialog.setTitle(R.string.custom_dialog);
			Button yesButton =(Button) custom_dialog.findViewById(R.id.yesButton);
			Button NoButton =(Button) custom_dialog.findViewById(R.id.NoButton);

			yesButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					custom_dialog.dismiss();
					showDialog(SAVE_DIALOG);
				}
			});
			NoButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)  
				{
					custom_dialog.dismiss(); 
					finish();
				} 
			}); 
			return custom_dialog;
		}
		default:
			// Unknown ids produce no dialog.
			return null;
		}
	}

	// ============================================ Email Option Setup Starts Here ================================================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu that holds the email item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menubar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.email:
		{
			if (emailStatus) {
				// Blocks a second send until onResume sets the flag again.
				emailStatus = false;
				ArrayList<Uri> uris = new ArrayList<Uri>();
				Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
							
				// Each setType replaces the previous one, so the intent ends up with image/png.
				i.setType("image/png");
				i.setType("image/JPEG");
				i.setType("image/png");



				int width = drawView.getWidth();
				int height = drawView.getHeight();

				// Same render as in the save dialog, but with 18 extra rows instead of 22.
				finalImageBitmap = Bitmap
						.createBitmap(
								width,
								findViewById(R.id.linearLayoutBottom)
										.getHeight() + height + 18,
								Bitmap.Config.ARGB_8888);

				Canvas referenceCanvas = new Canvas(finalImageBitmap);
				drawView.draw(referenceCanvas);


				// The attachment path below is built from the path this call returns, so it must
				// run first.
				issueImagePath = storingImagesToFile(finalImageBitmap);

				// The record uses nameString from the last save in this instance, or an empty
				// string if there was none.
				dbAdapter.open();

				dbAdapter.insertIssue(createdDate_Time, nameString,
						issueImagePath);

				dbAdapter.close();

				// The attachment names the file that storingImagesToFile wrote.
				String attachmentUri = "file://" + issueImagePath;
				// The raw path also goes in a "data" extra, besides the file URI in the stream
				// list.
				i.putExtra("data", issueImagePath);
				uris.add(Uri.parse(attachmentUri));


				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The recipient is read from the "emailedittext" preferences, with an empty string
				// when it is unset.
				i.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] {
				getSharedPreferences("emailedittext", 0).getString(
						"emailedittext_value", "")
				});
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "MaskMe Art");
				i.putExtra(android.content.Intent.EXTRA_TEXT,
						"<Attached in the mail is the photo of MaskMe application  \n"
								+ "date and time " + createdDate_Time
								+ ">");
				// The stream list holds the single file URI built above.
				i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				startActivity(Intent.createChooser(i, "Send mail..."));

				// The activity finishes right after the chooser starts; onResume will not run
				// again for this instance.
				finish();
				// This break leaves the switch and returns false.
				break;
			}
		}
		// Reached for other items and, because the email case has no break outside its if, for a
		// repeat email tap while emailStatus is false; both return true.
		default:
			return true;
		}
		return false;
	}

	// ================================================= E-amil Option Setup Ends Here ============================================================================================

	public class DrawView extends View 
	{	
		public static final float TOUCH_TOLERANCE = 4;
		public static final String TAG = "DrawView";
		public float mX,mY;
		public Path mPath = new Path();
		/**
		 * Dithering paint used for the background and every mask.
		 */
		private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
		public DrawView(Context c) {
			super(c);
		}

		// on draw
		@Override
		public void onDraw(Canvas canvas) {
			Mask mask;
			if(maskHashtable.size() > 0){
				// The background is stretched to the whole canvas, so its aspect ratio is not
				// kept.
				Mask maskbg = maskHashtable.get(0);
				// draw the background bitmap via canvas
				Bitmap bitmap = maskbg.image;
				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0,0,canvas.getWidth(),canvas.getHeight()), bitmapPaint);
				// Slots 1 to 3 are drawn in order, so slot 3 lies on top.
				for(int i=1;i<4;i++){
				if(maskHashtable.containsKey(i)){
					mask = maskHashtable.get(i);
					// The resource is decoded and rotated on every draw. A rotated bitmap has a
					// larger bounding box but is squeezed into the same width by height rectangle;
					// a 100 by 100 mask at 45 degrees becomes about 142 by 142 pixels and then
					// appears smaller.
					Bitmap bMap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), mask.imageId));
					Matrix mat = new Matrix();
					mat.postRotate(mask.rotation);
					Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);
					// draw the rotated mask via canvas
					canvas.drawBitmap(bMapRotate, new Rect(0,0,bMapRotate.getWidth(),bMapRotate.getHeight()),
							new Rect((int)mask.positionX,(int)mask.positionY,(int)mask.positionX + mask.width,(int)mask.positionY + mask.height), bitmapPaint);
					}
				}
			}
		}

		// called when the user touches the canvas; selects the mask under the finger
		  private void touch_start(float x, float y) {
			  // Resetting to -1 means a tap outside every mask clears the selection. Slots are
			  // tested in ascending order against their unrotated boxes, with strict bounds, and
			  // the first hit wins, so where masks overlap the lower slot is chosen even though
			  // the higher one is drawn on top.
			  maskType = -1;
			  for(int i=1;i<4;i++){
		     if(maskHashtable.containsKey(i)){
		    	 Mask mask = maskHashtable.get(i);
			      if ((mask.positionX < x && x <(mask.positionX + mask.width)) && (mask.positionY < y && y < (mask.positionY + mask.height)))
		 	      {
		 	    	    maskType =i;
		 	    	    // A mask at (200,25) touched at (230,60) gives offsets (30,35).
		 	    	    touchOffsetX = x - mask.positionX;
		 	    		touchOffsetY = y - mask.positionY;
		 	    	    break;
		 	      }}
		      }
		  }

		  // moves the selected mask along with the finger
		  private void touch_move(float x, float y) {
				// With those offsets, moving to (300,100) puts the mask at (270,65).
				if(maskType!=-1){
				Mask mask = maskHashtable.get(maskType);
				 
			      mask.positionX = x-touchOffsetX;
			      mask.positionY = y-touchOffsetY;
			     	
			     maskHashtable.put(maskType, mask);
			      drawView.invalidate();
				}
		  }

		  
		  // called when the user lifts the finger
		  private void touch_up() {
			  touchOffsetY = 0;
			  touchOffsetX = 0;
		      // Both zoom buttons are enabled again, even if a zoom limit had disabled one.
		      zoomOutButton.setEnabled(true);
		      zoomInButton.setEnabled(true);
		  }

		  @Override
		  public boolean onTouchEvent(MotionEvent event) 
		  {
		    float x = event.getX();
		    float y = event.getY();

		    // getAction is compared whole, so other actions, including extra pointers, fall
		    // through and only redraw.
		    switch (event.getAction()) 
		    {
		    case MotionEvent.ACTION_DOWN:
		      touch_start(x, y);
		      invalidate();
		      break;
		    case MotionEvent.ACTION_MOVE:
		      touch_move(x, y);
		      invalidate(); 
		      break;
		    case MotionEvent.ACTION_UP:
		      touch_up();
		      invalidate();
		      break;
		    }
		    
		    // After every touch event the bar is shown or hidden, and the listeners are set again;
		    // they read maskType when clicked, not when set.
		    if(maskType!=-1)
		    {
		    	zoomLayout.setVisibility(View.VISIBLE);
		    	
		    	zoomInButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Grows by 20 while the width is under 300; for example, 280 grows to 300,
						// which disables zoom-in.
						if(maskHashtable.get(maskType).width<300){
							zoomOutButton.setEnabled(true);
						maskHashtable.get(maskType).width += 20;
						maskHashtable.get(maskType).height += 20;
						if(maskHashtable.get(maskType).width >= 300){
							zoomInButton.setEnabled(false);
						}
						drawView.invalidate();
					}
						
					}
				});
		    	
		    	zoomOutButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Shrinks by 20 while the width is over 40; for example, 60 shrinks to 40,
						// which disables zoom-out.
						if(maskHashtable.get(maskType).width > 40){
							zoomInButton.setEnabled(true);
							maskHashtable.get(maskType).width -= 20;
							maskHashtable.get(maskType).height -= 20;
							if(maskHashtable.get(maskType).width <= 40){
								zoomOutButton.setEnabled(false);
							}
							drawView.invalidate();
						}
					}
				});
		    	
		    	deleteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes the selected slot and hides the bar; maskType keeps the removed
						// key.
						maskHashtable.remove(maskType);
						drawView.invalidate();
						zoomLayout.setVisibility(View.GONE);
					}
				});
		    	rotateLeftButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						Mask mask = maskHashtable.get(maskType);
						// Steps by 45 degrees within 0 to 315; for example, 315 wraps to 0.
						mask.rotation  = (mask.rotation + 45) % 360;
						drawView.invalidate();
					}
				});
		    	
				rotateRightButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						Mask mask = maskHashtable.get(maskType);
						// Java's remainder keeps the sign, so values run 0, -45 and down to -315,
						// then back to 0; postRotate takes negative angles.
						mask.rotation  = (mask.rotation - 45) % 360;
						drawView.invalidate();
					}
				});
				
		    }
		    else
		    {
		    	zoomLayout.setVisibility(View.GONE);
		    }
		    return true;
		  }
	}

	private void handleBigCameraPhoto() 
	{

		// The path is null when the photo file could not be made, and then the thumbnail from the
		// extras stays as the background.
		if (mCurrentPhotoPath != null) 
		{
			setPic();
			galleryAddPic();
			// Cleared so that a later capture without a file does not decode this one again.
			mCurrentPhotoPath = null;
		}

	}

	private void setPic() 
	{
		/* Get the size of the display */ 
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);  int targetW = displaymetrics.widthPixels;
		int targetH = displaymetrics.heightPixels;
		/* Get the size of the image */
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth; 
		int photoH = bmOptions.outHeight;

		/* Figure out which way needs to be reduced less */
		int scaleFactor = 1;
		if ((targetW > 0) || (targetH > 0)) 
		{
			// The smaller of the two integer ratios is used. A 3264 by 2448 photo on a 720 by 1280
			// screen gives min(4,1) = 1.
			scaleFactor = Math.min(photoW/targetW, photoH/targetH);
		}

		/* Set bitmap options to scale the image decode target */ 
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		/* Decode the JPEG file into a Bitmap */
		sourceImageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);	 
		// A landscape or square result is turned 90 degrees clockwise, so 1600 by 1200 becomes
		// 1200 by 1600; portrait images are left as they are.
		if ((sourceImageBitmap != null)
				&& (sourceImageBitmap.getHeight() <= sourceImageBitmap
				.getWidth())) {
			Matrix amat = new Matrix();
			amat.setRotate(90);
			sourceImageBitmap =Bitmap.createBitmap(sourceImageBitmap, 0,
							0, sourceImageBitmap.getWidth(),
							sourceImageBitmap.getHeight(), amat, false);
		}

	}

		
	private void galleryAddPic() {
		// Asks the media scanner to index the new file so it shows up in the gallery.
		Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	private String getAlbumName() {
		return getString(R.string.album_name);
	}

	
	private File getAlbumDir() {
		File storageDir = null;

		// Returns null when external storage is not mounted. mkdirs returns false for an existing
		// folder, so the exists check decides whether that is a failure.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) {
				if (! storageDir.mkdirs()) {
					if (! storageDir.exists()){
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}	
			}

		}

		return storageDir;
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}

	private File setUpPhotoFile() throws IOException {

		File f = createImageFile();
		// Sets the path the camera result handler will read.
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}
		
	// ========================================= Creating File Name for storing ======================================================================
	public String currentDateAndTime()
	{
		// The name has one-second resolution with underscores, so two saves in the same second
		// share a name and the second one overwrites the first PNG.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		return dateFormat.format(new Date(Calendar.getInstance().getTimeInMillis()));
	}
	// ======================================================================================================================================

	// ================================================ To Store the Images as Pngs to the File =================================================================
	private String storingImagesToFile(Bitmap imageBitmap) 
	{ 
		fileName = currentDateAndTime();
		// This is the same folder that onCreate creates.
		filePath = Environment.getExternalStorageDirectory()+"/MaskMe Images/"+fileName+".png";
		try 
		{ 
			File outputFile = new File(filePath);

			if(!outputFile.exists()){
				outputFile.createNewFile();
			}
			out = new FileOutputStream(outputFile);
			// PNG is lossless, so the quality value has no effect here.
			imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		// The path is returned whether or not the write succeeded; exceptions are only printed.
		return filePath;
	}
	// =================================================================================================================================================

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// super runs first for every key; other keys call it a second time and return that result.
		super.onKeyDown(keyCode, event);

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
		{
			// Any background or mask in the table asks for confirmation before leaving; an empty
			// table finishes at once.
			if(maskHashtable.size() > 0)
			{
				showDialog(CUSTOM_ALERT_DIALOG);

			}
			else
			{
				finish();
			}
		}
		break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}


	@Override
	protected void onResume() 
	{
		super.onResume();

		// Restores the choose button disabled at launch, for example after a cancelled pick, and
		// allows email again.
		chooseButton.setEnabled(true);
		emailStatus = true;

	}

}
