/*
 * Robolectric tests that drive GestureImageActivity from its picker through framing, saving,
 * sharing and setting the wallpaper. Each test starts a fresh activity, and pick() answers the
 * picker with a photo from the media store. The assertions then read back the external save
 * folder, the toasts, the started intents, the stored preference and what HuntFallWallpaper draws.
 * blockSaves and saved share the folder path, and saved() expects exactly one file.
 */
package com.belvomex.Nightmoon.PhotoFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GestureImageView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureImageActivityTest {
	/**
	 * Kept so a test can push a configuration change to the running activity.
	 */
	private ActivityController<GestureImageActivity> controller;
	private GestureImageActivity activity;
	private ShadowActivity shadow;
	/**
	 * receiveResult needs this intent to route a result back to the activity as the answer to this
	 * request.
	 */
	private IntentForResult picker;

	@Before
	public void start() {
		// setup() runs the activity to resumed, and the activity launches the picker on start, so
		// the next started-for-result activity is the picker.
		controller = Robolectric.buildActivity(GestureImageActivity.class).setup();
		activity = controller.get();
		shadow = shadowOf(activity);
		picker = shadow.getNextStartedActivityForResult();
	}

	/**
	 * Adds a blue photo, larger than the screen, to the media store as a camera would and hands it
	 * back as the pick.
	 */
	private void pick() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Being 1000x750, larger than the screen, forces the activity to sample it down; the 4:3
		// shape also makes the fit width-limited.
		Bitmap photo = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Puts a file where the save folder goes, so that no save can be written. */
	private static File blockSaves() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(),
				"NightmoonPhotoFramesBelvoMex");
		// createNewFile returns false if anything already exists there, so the test also proves it
		// starts without the folder.
		assertTrue(folder.createNewFile());
		return folder;
	}

	/** The saved JPEG: a blue photo in the middle under the red frame bg1 that fm8 sets. */
	private File saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(),
				"NightmoonPhotoFramesBelvoMex").listFiles();
		// Exactly one file shows that a failed attempt left nothing behind and no save was written
		// twice.
		assertEquals(1, files.length);
		return files[0];
	}

	private static void assertPhotoInFrame(Bitmap bm) {
		// The centre must be photo and the pixel near the corner must be frame.
		assertColor(Color.BLUE, bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2));
		assertColor(0xffe51616, bm.getPixel(1, 1));
	}

	private static void assertColor(int expected, int actual) {
		// Shifts 0, 8 and 16 compare blue, green and red and ignore alpha, each within 39 to allow
		// for JPEG loss: blue 0xff0000ff against 0xff0a05f0 passes, since 10, 5 and 15 are all
		// under 40.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Integer.toHexString(actual),
					Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 40);
	}

	@Test
	public void startOpensThePicker() {
		assertNotNull(activity.findViewById(R.id.iv_gesture));
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
		assertEquals(1, picker.requestCode);
	}

	@Test
	public void pickedPhotoShowsFittedAndMovesAndZooms() throws Exception {
		pick();
		GestureImageView view = activity.findViewById(R.id.iv_gesture);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Sampled down to no less than the screen's longer side, 470.
		assertEquals(500, shown.getWidth());
		assertColor(Color.BLUE, shown.getPixel(250, 180));
		// Mapping the bitmap's own bounds through the image matrix gives where it lands on screen;
		// the wide photo fills the view's width and stays within its height.
		RectF photo = new RectF(0, 0, 500, 375);
		view.getImageMatrix().mapRect(photo);
		assertEquals(view.getWidth(), photo.width(), 1);
		assertTrue(photo.top >= 0 && photo.bottom <= view.getHeight());

		// Through the frame layout, so the overlay must let the touches through.
		ViewGroup frame = activity.findViewById(R.id.iv_gesture1);
		float[] before = values(view);
		// The finger goes from x 100 to 130 at a fixed y, so only the x translation grows, by 30.
		frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130));
		frame.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130));
		assertEquals(before[Matrix.MTRANS_X] + 30, values(view)[Matrix.MTRANS_X], 0.5);

		// This new DOWN resets the last point to 100 after the previous UP at 130.
		frame.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// The second finger is at pointer index 1; the spread between the fingers grows from 120
		// to 200 to 280, far past the 1.2 times the assertion needs.
		frame.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN
				| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 220));
		frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 260));
		frame.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 300));
		assertTrue(values(view)[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.2);

		// Turning the device keeps this screen and its photo.
		Configuration turned = new Configuration(activity.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = 470;
		turned.screenHeightDp = 320;
		controller.configurationChange(turned);
		// The same instance means the activity was not recreated.
		assertSame(activity, controller.get());
		assertNotNull(view.getDrawable());
	}

	private static float[] values(GestureImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	/** One finger, or two, at the given x and y 100. */
	private static MotionEvent touch(int action, float... xs) {
		// Pointer ids run 0 to n-1 in argument order, and all events carry time 0.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void cancelledPickLeavesTheViewEmptyAndFramesAndSaveWork() {
		// A cancelled pick carries no data.
		shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		GestureImageView view = activity.findViewById(R.id.iv_gesture);
		assertNull(view.getDrawable());
		// A pick whose Uri no provider answers finds no path, so no photo shows either.
		shadow.receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://none/1")));
		// A drawable is still set but holds no bitmap, and framing and saving still run below.
		assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
		click(R.id.fm1);
		// getCreatedFromResId tells which drawable resource the background came from.
		assertEquals(R.drawable.bg2, shadowOf(activity.findViewById(R.id.imageView1)
				.getBackground()).getCreatedFromResId());
		click(R.id.fm8);
		assertEquals(R.drawable.bg1, shadowOf(activity.findViewById(R.id.imageView1)
				.getBackground()).getCreatedFromResId());
		click(R.id.button1);
		// Saving works even with no photo and writes a .jpg.
		assertTrue(saved().getName().endsWith(".jpg"));
	}

	@Test
	public void saveWritesPhotoAndFrameAndRegistersACopy() throws Exception {
		pick();
		click(R.id.fm8);
		// The first save fails with a toast, and the save after deleting the blocker succeeds.
		File blocked = blockSaves();
		click(R.id.button1);
		assertEquals("File is not Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(blocked.delete());
		click(R.id.button1);
		File file = saved();
		assertPhotoInFrame(BitmapFactory.decodeFile(file.getPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(file.getPath()));
		// Querying by the file's name finds exactly one media store row, the registered copy.
		try (Cursor copies = activity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DISPLAY_NAME + "=?",
				new String[] { file.getName() }, null)) {
			assertEquals(1, copies.getCount());
		}
	}

	@Test
	public void shareSendsTheLastSaveInOneChooser() throws Exception {
		pick();
		// Cleared so that only activities started by the share click are observed.
		shadow.clearNextStartedActivities();
		click(R.id.facebook);
		// Before any save, the share starts nothing and only shows a toast.
		assertNull(shadow.getNextStartedActivity());
		assertEquals("Save the photo before sharing", ShadowToast.getTextOfLatestToast());

		click(R.id.button1);
		click(R.id.facebook);
		// The started activity is a chooser that wraps the SEND intent.
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(saved()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// A second started activity would mean more than one chooser.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void setwallStoresTheSnapshotForTheWallpaperThatDrawsIt() throws Exception {
		pick();
		click(R.id.fm8);
		View button1 = activity.findViewById(R.id.button1);
		// The setwall button is found by position, as the third child of button1's parent.
		View setwall = ((ViewGroup) button1.getParent()).getChildAt(2);
		// Platforms from N on refuse world-readable preferences.
		activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		File blocked = blockSaves();
		setwall.performClick();
		assertEquals("File is not Saved", ShadowToast.getTextOfLatestToast());
		// A failed save also starts no wallpaper preview.
		assertNull(shadow.getNextStartedActivityForResult());
		assertTrue(blocked.delete());
		setwall.performClick();

		String path = activity.getSharedPreferences("cube2settings", Context.MODE_PRIVATE)
				.getString("ownkiss", null);
		assertEquals(saved().getPath(), path);
		// The preview is started with request code 0 and names HuntFallWallpaper as the live
		// wallpaper component.
		IntentForResult preview = shadow.getNextStartedActivityForResult();
		assertEquals(0, preview.requestCode);
		assertEquals(new ComponentName(activity, HuntFallWallpaper.class), preview.intent
				.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

		// The engine reads the path stored just above and stretches the framed snapshot over its
		// surface.
		assertPhotoInFrame(drawWallpaper());
	}

	@Test
	public void wallpaperIsBlackWithoutAPicture() {
		Bitmap surface = drawWallpaper();
		// No path is stored in this test, so the centre of the 60x80 surface is black, not the
		// white it started as.
		assertEquals(Color.BLACK, surface.getPixel(30, 40));
	}

	/** Has the wallpaper's engine draw onto a white 60 by 80 surface. */
	private Bitmap drawWallpaper() {
		Bitmap surface = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		surface.eraseColor(Color.WHITE);
		// The proxy hands back a canvas over the bitmap for lockCanvas and null for every other
		// call, so the engine paints straight into surface.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas")
						? new Canvas(surface) : null);
		// Calling onSurfaceChanged directly runs the engine's draw without a real wallpaper
		// surface.
		Robolectric.setupService(HuntFallWallpaper.class).onCreateEngine()
				.onSurfaceChanged(holder, 0, 60, 80);
		return surface;
	}
}
