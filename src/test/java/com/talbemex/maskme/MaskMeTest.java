/*
 * Robolectric tests of the MaskMe editor, driven through its buttons, touch events, menus and
 * dialogs. Media is registered under the MediaStore authority and plays the gallery's provider.
 * takePhoto plays the camera app by writing a JPEG at the URI the editor prepared and feeding back
 * a result. Tests then read the editor's maskHashtable, where key 0 holds the background bitmap
 * and keys 1 to 3 hold the mask of each type, and check the database rows and the intents the
 * editor starts. idle() runs the work the editor posts to the main looper, and it must be called
 * before asserting on that work.
 */
package com.talbemex.maskme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskMeTest {

	MaskMe activity;

	@Before
	public void setUp() {
		// Reports external storage as mounted, since the camera and save paths write files under
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Media under the MediaStore authority, so content URIs under the media
		// authority resolve to it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// paths is static and shared across tests; one test clears it, so each setUp restores it.
		Media.paths = true;
		// setupActivity runs create, start and resume, so the editor's views exist before each
		// test.
		activity = Robolectric.setupActivity(MaskMe.class);
	}

	/**
	 * Plays the media provider: serves the picked picture's file path and content, and answers a
	 * scan of the camera's file with that file's Uri.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static and shared; a test must set it before a gallery pick, or query dereferences null.
		 */
		static File picture;
		/** False plays a provider that gives no file path column. */
		static boolean paths = true;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One column and one row holding the picture's path; when paths is false the column is
			// named _display_name, so a lookup of the DATA column finds nothing.
			MatrixCursor cursor = new MatrixCursor(new String[] { paths ? MediaStore.Images.Media.DATA : "_display_name" });
			cursor.addRow(new Object[] { picture.getAbsolutePath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// Read-only descriptor over the picture; any failure to open it is rethrown
				// unchecked.
				return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports the JPEG type, matching what writePicture produces.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are accepted and ignored: insert gives null, and delete and update report
			// zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void writePicture(File file, int width, int height) throws Exception {
		// A new BufferedImage starts all black; only its width and height matter to the tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	static void idle() {
		// Runs every task queued on the main looper, so results the editor posts back are applied
		// before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the camera app: writes a picture at EXTRA_OUTPUT (when given a size) and answers with a thumbnail. */
	static IntentForResult takePhoto(MaskMe activity, int width, int height) throws Exception {
		// The default answer carries a 40 by 30 thumbnail under data; the camera test shows the
		// background takes the written file's size instead.
		return takePhoto(activity, width, height,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	static IntentForResult takePhoto(MaskMe activity, int width, int height, Intent answer) throws Exception {
		// The click makes the editor start its capture intent for a result, which is read back
		// here with the output URI it prepared.
		activity.findViewById(R.id.camerabtn).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A width of 0 skips writing the file; tests that do not inspect the background pass 0.
		if (width > 0) {
			writePicture(new File(output.getPath()), width, height);
		}
		// Delivers RESULT_OK with the answer as if it came from the camera, then drains the main
		// looper for the editor's follow-up work.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
		idle();
		// Clears the started-activity queue, so later checks see only what the test itself
		// triggers.
		shadowOf(activity).clearNextStartedActivities();
		return request;
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are 0 and meta state is 0; x and y are in the view's own
		// coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void assertEditingEnabled(boolean enabled) {
		// The mask and save buttons are checked together; they start disabled and are enabled once
		// a background is loaded.
		assertEquals(enabled, activity.findViewById(R.id.maskbtn).isEnabled());
		assertEquals(enabled, activity.findViewById(R.id.savebtn).isEnabled());
	}

	/**
	 * Opens the mask bar, the dialog of the given type image, and chooses the mask at position;
	 * gives the masks that the dialog offered.
	 */
	List<Integer> chooseMask(int typeImage, int position) {
		activity.findViewById(R.id.maskbtn).performClick();
		// The mask button shows the type bar; picking a type must hide it again and open the
		// chooser dialog.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.maskLayout).getVisibility());
		activity.findViewById(typeImage).performClick();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.maskLayout).getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		GridView grid = (GridView) dialog.findViewById(R.id.gridView);
		List<Integer> shown = new ArrayList<Integer>();
		// Collects the resource id that each grid cell's drawable was created from, in grid order.
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView view = (ImageView) grid.getChildAt(i);
			shown.add(shadowOf(view.getDrawable()).getCreatedFromResId());
		}
		// Picks the cell at position as if tapped; the dialog must close on the choice.
		grid.performItemClick(null, position, 0);
		assertFalse(dialog.isShowing());
		return shown;
	}

	@Test
	public void cameraPhotoBecomesPortraitBackground() throws Exception {
		assertEditingEnabled(false);

		// The camera file is 200 wide and 100 high, but the background asserted below is 100 by
		// 200: it comes from the file, not the 40 by 30 thumbnail, and is turned to portrait.
		IntentForResult request = takePhoto(activity, 200, 100);

		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Camera files are named IMG_ with a .jpg ending inside the album folder under public
		// Pictures, the same path FroyoAlbumDirFactory builds.
		assertTrue(photo.getName().startsWith("IMG_") && photo.getName().endsWith(".jpg"));
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				activity.getString(R.string.album_name)), photo.getParentFile());
		Bitmap background = activity.maskHashtable.get(0).image;
		assertEquals(100, background.getWidth());
		assertEquals(200, background.getHeight());
		// The first broadcast must be a media scan request whose data is the new photo's file Uri.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(Uri.fromFile(photo), scan.getData());
		assertEditingEnabled(true);

		// A camera app that wrote the prepared file may answer with no intent, or one without extras.
		for (Intent answer : new Intent[] { null, new Intent() }) {
			// A null answer uses a 300 by 120 file and an empty intent uses 300 by 140; a
			// resulting width of 120 or 140 shows the file was read and turned to portrait even
			// without a data extra.
			takePhoto(activity, 300, answer == null ? 120 : 140, answer);
			assertEquals(answer == null ? 120 : 140, activity.maskHashtable.get(0).image.getWidth());
		}
	}

	@Test
	public void galleryPhotoBecomesBackground() throws Exception {
		// The gallery pick is served by Media, so its file must be set before the result arrives.
		Media.picture = File.createTempFile("picked", ".jpg", activity.getCacheDir());
		writePicture(Media.picture, 60, 80);

		activity.findViewById(R.id.gallerybtn).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
		Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked URI is under the media authority, so the editor's query and stream read reach
		// Media.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();

		Bitmap background = activity.maskHashtable.get(0).image;
		assertEquals(60, background.getWidth());
		assertEquals(80, background.getHeight());
		// Loading a gallery picture also paints the canvas layout opaque black.
		assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.relativeLayout1).getBackground()).getColor());
		assertEditingEnabled(true);

		// A provider may give no file path: the picture is still read from its stream.
		Media.paths = false;
		// A new 90 by 50 image in the same file; a width of 90 shows it was read again, and that
		// gallery pictures are not turned to portrait.
		writePicture(Media.picture, 90, 50);
		activity.findViewById(R.id.gallerybtn).performClick();
		request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertEquals(90, activity.maskHashtable.get(0).image.getWidth());
	}

	@Test
	public void masksArePlacedByTypeAndSwapped() throws Exception {
		// Loads a background without writing a file, which is enough to enable the mask button.
		takePhoto(activity, 0, 0);
		int[] typeImages = { R.id.maskmeImageOne, R.id.maskmeImageTwo, R.id.maskmeImageThree };
		// Each type's dialog must list its six drawables in exactly this order.
		int[][] masks = {
				{ R.drawable.masktype11, R.drawable.masktype12, R.drawable.masktype13,
						R.drawable.masktype14, R.drawable.masktype15, R.drawable.masktype16 },
				{ R.drawable.masktype21, R.drawable.masktype22, R.drawable.masktype23,
						R.drawable.masktype24, R.drawable.masktype25, R.drawable.masktype26 },
				{ R.drawable.masktype31, R.drawable.masktype32, R.drawable.masktype33,
						R.drawable.masktype34, R.drawable.masktype35, R.drawable.masktype36 } };
		for (int type = 1; type <= 3; type++) {
			// Chooses position 2, the third mask, for each type in turn.
			List<Integer> shown = chooseMask(typeImages[type - 1], 2);
			assertEquals(masks[type - 1].length, shown.size());
			for (int i = 0; i < shown.size(); i++) {
				assertEquals(masks[type - 1][i], (int) shown.get(i));
			}
			// Each type's mask is stored under its own key, 1 to 3, holding the chosen drawable
			// id.
			Mask mask = activity.maskHashtable.get(type);
			assertEquals(masks[type - 1][2], mask.imageId);
			// Robolectric's default screen is 320 pixels wide: types stand 100 apart.
			assertEquals((type - 1) * 100, (int) mask.positionX);
			// Every new mask starts 25 pixels from the top.
			assertEquals(25, (int) mask.positionY);
		}

		Mask first = activity.maskHashtable.get(1);
		// Moves the type 1 mask, so the next check can show that a swap keeps its position.
		first.positionX = 50;
		chooseMask(R.id.maskmeImageOne, 5);
		// Choosing again for type 1 updates the same Mask object in place, changing only its image
		// and leaving type 2 alone.
		assertEquals(first, activity.maskHashtable.get(1));
		assertEquals(R.drawable.masktype16, first.imageId);
		assertEquals(50, (int) first.positionX);
		assertEquals(R.drawable.masktype23, activity.maskHashtable.get(2).imageId);
	}

	@Test
	public void touchSelectsDragsZoomsRotatesAndDeletesMask() throws Exception {
		takePhoto(activity, 0, 0);
		// Mask 1 starts at x 0 and y 25, by the placement shown in the previous test.
		chooseMask(R.id.maskmeImageOne, 0);
		Mask mask = activity.maskHashtable.get(1);
		View canvas = activity.drawView;
		View zoomBar = activity.findViewById(R.id.zoomLayout);
		View in = activity.findViewById(R.id.inButton);
		View out = activity.findViewById(R.id.outButton);

		// A down at 30,55 falls inside mask 1 at 0,25, which selects it and shows the zoom bar.
		touch(canvas, MotionEvent.ACTION_DOWN, 30, 55);
		assertEquals(View.VISIBLE, zoomBar.getVisibility());
		// Moving the touch by 100,100 drags the mask from 0,25 to 100,125.
		touch(canvas, MotionEvent.ACTION_MOVE, 130, 155);
		touch(canvas, MotionEvent.ACTION_UP, 130, 155);
		assertEquals(100, (int) mask.positionX);
		assertEquals(125, (int) mask.positionY);

		in.performClick();
		// One zoom in gives 120 on both sides, and ten give 300, so the size starts at 100 and
		// each step adds 20.
		assertEquals(120, mask.width);
		assertEquals(120, mask.height);
		for (int i = 0; i < 9; i++) {
			assertTrue(in.isEnabled());
			in.performClick();
		}
		assertEquals(300, mask.width);
		// At 300 zoom in turns itself off.
		assertFalse(in.isEnabled());
		// From 300, thirteen steps of 20 reach 40, where zoom out turns itself off and zoom in is
		// enabled again.
		for (int i = 0; i < 13; i++) {
			assertTrue(out.isEnabled());
			out.performClick();
		}
		assertEquals(40, mask.width);
		assertFalse(out.isEnabled());
		assertEquals(40, mask.height);
		assertTrue(in.isEnabled());

		activity.findViewById(R.id.rotateLeftButton).performClick();
		// Rotate left adds 45 degrees; two rotate rights from 45 give -45, so each right subtracts
		// 45.
		assertEquals(45, mask.rotation);
		activity.findViewById(R.id.rotateRightButton).performClick();
		activity.findViewById(R.id.rotateRightButton).performClick();
		assertEquals(-45, mask.rotation);

		// A touch at 300,400 misses the 40-wide mask at 100,125, which deselects it and hides the
		// zoom bar.
		touch(canvas, MotionEvent.ACTION_DOWN, 300, 400);
		assertEquals(View.GONE, zoomBar.getVisibility());
		touch(canvas, MotionEvent.ACTION_UP, 300, 400);

		// 110,135 lies inside the mask again and reselects it, so delete acts on it.
		touch(canvas, MotionEvent.ACTION_DOWN, 110, 135);
		touch(canvas, MotionEvent.ACTION_UP, 110, 135);
		activity.findViewById(R.id.deleteButton).performClick();
		// Delete removes key 1 from the table and hides the zoom bar.
		assertFalse(activity.maskHashtable.containsKey(1));
		assertEquals(View.GONE, zoomBar.getVisibility());
	}

	Dialog openSaveDialog() {
		activity.findViewById(R.id.savebtn).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void saveWritesPictureAndRowThenOpensHistory() throws Exception {
		takePhoto(activity, 0, 0);
		Dialog dialog = openSaveDialog();
		// Dismissing the save dialog writes no row and starts nothing.
		dialog.findViewById(R.id.dismissButton).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(new DBAdapter(activity).getAllIssuesInDB().isEmpty());

		dialog = openSaveDialog();
		((EditText) dialog.findViewById(R.id.nameEditText)).setText(" party ");
		dialog.findViewById(R.id.okButton).performClick();

		assertFalse(dialog.isShowing());
		List<Issue> saved = new DBAdapter(activity).getAllIssuesInDB();
		assertEquals(1, saved.size());
		assertEquals("party", saved.get(0).getName());
		// The row keeps the editor's createdDate_Time, and the picture is a non-empty PNG in a
		// MaskMe Images folder at the storage root, not in the camera album.
		assertEquals(activity.createdDate_Time, saved.get(0).getDateTime());
		File picture = new File(saved.get(0).getImagePath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MaskMe Images"), picture.getParentFile());
		assertTrue(picture.getName().endsWith(".png"));
		assertTrue(picture.length() > 0);
		assertEquals(History.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emailStoresPictureAndSendsIt() throws Exception {
		// A 960 by 1280 photo makes a large bitmap, so the size check below shows the mail carries
		// a file Uri rather than pixels.
		takePhoto(activity, 960, 1280);
		shadowOf(activity).clickMenuItem(R.id.email);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The whole intent must fit in the 1 MB binder buffer to start the mail app.
		Parcel parcel = Parcel.obtain();
		chooser.writeToParcel(parcel, 0);
		assertTrue(parcel.dataSize() < 1024 * 1024);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("MaskMe Art", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(activity.createdDate_Time));
		// With no address preference set, the first recipient is an empty string.
		assertEquals("", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		List<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		File attached = new File(streams.get(0).getPath());
		assertTrue(attached.exists());
		// Emailing also saves a row whose image path is the attached file, and then the editor
		// finishes.
		List<Issue> saved = new DBAdapter(activity).getAllIssuesInDB();
		assertEquals(attached.getPath(), saved.get(0).getImagePath());
		assertTrue(activity.isFinishing());
	}

	void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void backKeyAsksToSaveLoadedPicture() throws Exception {
		takePhoto(activity, 0, 0);
		// Back with a picture loaded raises a save prompt instead of leaving.
		pressBack();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.custom_dialog), shadowOf(prompt).getTitle());
		// Yes replaces the prompt with the save dialog's name field and keeps the editor open.
		prompt.findViewById(R.id.yesButton).performClick();
		idle();
		assertFalse(prompt.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.nameEditText).isShown());
		assertFalse(activity.isFinishing());

		ShadowDialog.getLatestDialog().dismiss();
		pressBack();
		// No leaves without saving.
		ShadowDialog.getLatestDialog().findViewById(R.id.NoButton).performClick();
		assertTrue(activity.isFinishing());

		// A new editor with no picture finishes on back without a prompt to answer.
		MaskMe empty = Robolectric.setupActivity(MaskMe.class);
		empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(empty.isFinishing());
	}
}
