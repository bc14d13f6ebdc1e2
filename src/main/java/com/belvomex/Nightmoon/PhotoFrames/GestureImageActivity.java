/*
 * Lets the user pick a gallery photo, frame it, save the framed picture, share it, or hand it to a
 * live wallpaper. Creating the activity opens the image picker, and onActivityResult loads the
 * chosen photo, scaled down, into the gesture view. The same method then wires twelve buttons that
 * swap the frame drawable behind the picture, plus save and share buttons. Saving snapshots the
 * FrameLayout's drawing cache into a time-named JPEG on external storage and records the name in
 * savedImageName. Sharing and setwall both depend on that field, so a save has to happen before a
 * share.
 */
package com.belvomex.Nightmoon.PhotoFrames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GestureImageView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GestureImageActivity extends Activity {
	/**
	 * Shows the picked photo. It is looked up in onActivityResult, not onCreate, and is only
	 * filled when the picker returns a photo.
	 */
	private GestureImageView mImage;
	private String mPath;
	private float curScale = 1F;
	private float curRotate = 0F;
	private SparseArray<TextView> mTextViews;

	Bitmap bm = null;
	private Bitmap mBitmap = null;
	String[] strScale;
	float[] floatScale;
	int defaultSpinnerScaleSelection;
	private ArrayAdapter<String> adapterScale;

	Button facebookimg;

	private static final int SELECT_PICTURE = 1;
	Bitmap bitmap;
	ImageView img;
	Uri chosenImageUri;
	Uri contentUri;

	private static final String APP_ID = "33333333";

	private static final String[] PERMISSIONS = new String[] { "publish_stream" };

	FileOutputStream out;
	/**
	 * Layout captured as the saved snapshot. It is re-fetched before each capture, so the snapshot
	 * shows whatever frame and photo are on screen at that moment.
	 */
	FrameLayout L1;
	Bitmap myBitmap;
	File imgFile;

	/**
	 * Name of the last JPEG written, such as 1234567890123.jpg. It is null until the first save in
	 * this activity instance, and the share button and the wallpaper path both read it.
	 */
	String savedImageName;
	int i;

	protected View MyView;
	String name;
	Bitmap share;
	private int CAMERA_REQUEST1 = 1;

	/**
	 * Request code for the gallery picker and the only code onActivityResult checks. The wallpaper
	 * preview uses 0, so its result skips decoding.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_LOAD_IMAGE1 = 2;

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";

	private String messageToPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);

		facebookimg = (Button) findViewById(R.id.facebook);

		mTextViews = new SparseArray<TextView>();

		// Runs on every creation, including recreation after a configuration change that the
		// manifest does not hand to the activity (turning the device is handed to it), so the picker
		// opens again each time.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	/**
	 * Runs for every returned result, including a cancelled pick and the wallpaper preview. The
	 * photo is decoded only for request 1 with RESULT_OK and data. The view lookups and button
	 * listeners below run each time, and setOnClickListener replaces the earlier listener. The
	 * buttons stay inert until the first result comes back.
	 */
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {

			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Resolves the picked content Uri to a file path through the DATA column, because
			// decodeFile below needs a path, not a Uri. With no cursor, row or column the path
			// stays null.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0)
					picturePath = cursor.getString(columnIndex);
				cursor.close();
			}

			mImage = (GestureImageView) findViewById(R.id.iv_gesture);

			// Samples a large photo down to no less than the screen's longer side, so that a camera
			// photo does not run out of memory. decodeFile returns null for an unreadable path,
			// which leaves the view empty.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, options);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// The integer division gives the sample factor. A 4000x3000 photo on a 1920x1080
			// screen gives 4000/1920 = 2, so it decodes at 2000x1500. A photo smaller than the
			// screen gives 0, which BitmapFactory treats as 1, meaning full size.
			options.inSampleSize = Math.max(options.outWidth, options.outHeight)
					/ Math.max(dm.widthPixels, dm.heightPixels);
			options.inJustDecodeBounds = false;
			mImage.setImageBitmap(BitmapFactory.decodeFile(picturePath, options));

		}

		L1 = (FrameLayout) findViewById(R.id.iv_gesture1);
		img = (ImageView) findViewById(R.id.imageView1);

		ImageButton fm1 = (ImageButton) findViewById(R.id.fm1);
		ImageButton fm2 = (ImageButton) findViewById(R.id.fm2);
		ImageButton fm3 = (ImageButton) findViewById(R.id.fm3);
		ImageButton fm4 = (ImageButton) findViewById(R.id.fm4);

		ImageButton fm5 = (ImageButton) findViewById(R.id.fm5);
		ImageButton fm6 = (ImageButton) findViewById(R.id.fm6);
		ImageButton fm7 = (ImageButton) findViewById(R.id.fm7);
		ImageButton fm8 = (ImageButton) findViewById(R.id.fm8);

		ImageButton fm9 = (ImageButton) findViewById(R.id.fm9);
		ImageButton fm10 = (ImageButton) findViewById(R.id.fm10);
		ImageButton fm11 = (ImageButton) findViewById(R.id.fm11);
		ImageButton fm12 = (ImageButton) findViewById(R.id.fm12);

		// Each frame button replaces the background of img, so only one frame shows at a time. fm1
		// to fm7 map to bg2 to bg8, fm8 maps to bg1, and fm9 to fm12 map to bg9 to bg12.
		fm1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				img.setBackgroundResource(R.drawable.bg2);

			}
		});

		fm2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg3);
			}
		});

		fm3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg4);
			}
		});

		fm4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg5);
			}
		});

		fm5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg6);
			}
		});

		fm6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg7);
			}
		});

		fm7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg8);
			}
		});

		fm8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg1);
			}
		});

		fm9.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg9);
			}
		});

		fm10.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg10);
			}
		});

		fm11.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg11);
			}
		});

		fm12.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				img.setBackgroundResource(R.drawable.bg12);
			}
		});

		Button but = (Button) findViewById(R.id.button1);
		but.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")

			public void onClick(View v) {
				L1 = (FrameLayout) findViewById(R.id.iv_gesture1);
				img = (ImageView) findViewById(R.id.imageView1);
				// The cache must be enabled before getDrawingCache, which then returns the layout
				// as currently drawn, photo and frame together.
				L1.setDrawingCacheEnabled(true);

				Bitmap bm = L1.getDrawingCache();

				try {
					File storagePath = new File(
							Environment.getExternalStorageDirectory()
									+ "/NightmoonPhotoFramesBelvoMex/");
					storagePath.mkdirs();
					savedImageName = "no";
					// The name is the current time in milliseconds, e.g. 1234567890123.jpg. It is
					// kept in savedImageName so the share button and setwall refer to the most recent
					// save.
					savedImageName = Long.toString(System.currentTimeMillis()) + ".jpg";
					Log.d("image", "" + savedImageName);
					File myImage = new File(storagePath, savedImageName);

					FileOutputStream out = new FileOutputStream(myImage);
					// Quality 100 is the highest JPEG setting, so the saved file is as close to
					// the on-screen snapshot as JPEG allows.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

					out.flush();
					out.close();
					// Adds the saved file to the media store, using the file name as both title
					// and description, so it shows up in the gallery.
					MediaStore.Images.Media.insertImage(getContentResolver(),
							myImage.getAbsolutePath(), myImage.getName(),
							myImage.getName());

					Toast.makeText(getApplicationContext(),
							"File is Saved in  " + myImage, 1000).show();
					Log.d("post wall", "" + bm);
					// Turning the cache off drops the cached bitmap, so the next capture redraws
					// the layout with any later frame change.
					L1.setDrawingCacheEnabled(false);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("File is not Saved");
				}
			}
		});

		// Shares the file named by savedImageName, so it needs an earlier save in this activity
		// instance. Otherwise savedImageName is null, the File constructor throws
		// NullPointerException, and the catch asks for a save instead of opening a chooser.
		facebookimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					Intent email = new Intent(Intent.ACTION_SEND);

					email.setType("image/jpg");

					email.putExtra(Intent.EXTRA_EMAIL,
							"https://play.google.com/store/apps/details?id=com.belvomex.Nightmoon.PhotoFrames");
					email.putExtra(Intent.EXTRA_SUBJECT,
							"Night Moon Photo Frames camera & More apps by Apps Hunt");
					email.putExtra(Intent.EXTRA_TEXT, "Thanks");

					// Rebuilds the path from the same directory string the save uses, so it points
					// at the file from the most recent save.
					Uri uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/NightmoonPhotoFramesBelvoMex/", savedImageName));
					Log.d("imageopen", "" + savedImageName);

					email.putExtra(Intent.EXTRA_STREAM, uri);

					startActivity(Intent.createChooser(email, "Send Email"));
				} catch (Exception e) {
					showToast("Save the photo before sharing");
				}
			}
		});

	}

	/**
	 * Loads into bitmap in two steps. If mPath is set, it first decodes a fixed path with
	 * ARGB_8888. It then tries chosenImageUri through the media store, whose result replaces the
	 * first one when the call succeeds. When the second call fails, the error is only logged and
	 * bitmap keeps its earlier value.
	 */
	protected void onActivityResult1() {
		Log.e("image111111111111", "" + bitmap);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		if (mPath != null)
			bitmap = BitmapFactory.decodeFile("./mnt/sdcard/folder/subfolder/image.jpg",
					options);
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					chosenImageUri);

			Log.d("image", "" + bitmap);
		} catch (FileNotFoundException e1) {
			Log.d("Exception", "FileNotFoundException");
			e1.printStackTrace();
		} catch (IOException e1) {
			Log.d("Exception", "IOException");
			e1.printStackTrace();
		}

	}

	/**
	 * Queries the DATA column of the Uri held in the contentUri field and returns the first row's
	 * path. It returns null when the query gives no cursor. getColumnIndexOrThrow throws if the
	 * provider has no DATA column.
	 */
	private String getRealPathFromURI(Uri chosenImageUri) {
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		}

		return result;
	}

	ByteArrayOutputStream bos;

	/**
	 * Writes a fresh snapshot exactly as the save button does, then records its path and opens the
	 * live wallpaper screen. The preferences are written only after the file save succeeds.
	 */
	@SuppressWarnings("deprecation")
	public void setwall(View v) {

		L1 = (FrameLayout) findViewById(R.id.iv_gesture1);
		img = (ImageView) findViewById(R.id.imageView1);
		L1.setDrawingCacheEnabled(true);

		Bitmap bm = L1.getDrawingCache();

		try {
			File storagePath = new File(
					Environment.getExternalStorageDirectory()
							+ "/NightmoonPhotoFramesBelvoMex/");
			storagePath.mkdirs();
			savedImageName = "no";
			savedImageName = Long.toString(System.currentTimeMillis()) + ".jpg";
			Log.d("image", "" + savedImageName);
			File myImage = new File(storagePath, savedImageName);

			FileOutputStream out = new FileOutputStream(myImage);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();
			MediaStore.Images.Media.insertImage(getContentResolver(),
					myImage.getAbsolutePath(), myImage.getName(),
					myImage.getName());

			Toast.makeText(getApplicationContext(),
					"File is Saved in  " + myImage, 1000).show();
			Log.d("post wall", "" + bm);
			L1.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
			// Without a saved file there is nothing to store or to show as the wallpaper.
			showToast("File is not Saved");
			return;
		}

		// commit writes the preferences synchronously, so "is" and "ownkiss" are stored before the
		// wallpaper screen starts. The write goes to the private preferences file cube2settings.
		SharedPreferences sfa = getSharedPreferences("cube2settings", MODE_PRIVATE);
		SharedPreferences.Editor spe = sfa.edit();
		spe.putBoolean("is", false);
		// Stores the full path of the snapshot just saved. The file name comes from savedImageName
		// set above, so both point to the same file.
		spe.putString("ownkiss", Environment.getExternalStorageDirectory()
				+ "/NightmoonPhotoFramesBelvoMex/" + savedImageName);
		spe.commit();

		// API 16+ opens the live wallpaper preview directly, older versions the chooser
		Intent wallpaperIntent = new Intent();
		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				wallpaperIntent
						.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
				// Builds the component from the Java package of Backs and the full class name of
				// HuntFallWallpaper. ComponentName matches that package string against the
				// installed application id, not the Java package.
				wallpaperIntent.putExtra(
						"android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
						new ComponentName(Backs.class.getPackage().getName(),
								HuntFallWallpaper.class.getCanonicalName()));
				// Uses request code 0, so the result comes back to onActivityResult. That call
				// skips decoding but rebinds the views and listeners.
				startActivityForResult(wallpaperIntent, 0);
				wallpaperIntent
						.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			} else {
				try {
					Intent intent = new Intent();

					intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
					startActivity(intent);

					showToast("Set Night Moon Live Wallpaper");

				} catch (ActivityNotFoundException e) {
					showToast("Live Wallpaper is not available");
				}
			}

		} catch (Exception e) {
			showToast("Live Wallpaper is not available");
		}

	}

	/**
	 * Compresses the bitmap to PNG bytes and places them, with a fixed message string, into a
	 * Bundle under "message" and "picture". PNG is lossless, so the quality value 100 has no
	 * effect. A null bitmap throws NullPointerException at compress.
	 */
	public void postToWall(String message, Bitmap bitmap) {

		Log.e("image upload bitmap", "" + bitmap);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		Log.e("image upload bitmap", "" + bitmap);
		byte[] data = bos.toByteArray();

		Log.e("image upload11111111", "" + data);
		Bundle parameters = new Bundle();
		parameters.putString("message", "hi..");
		parameters.putByteArray("picture", data);
		Log.e("Test picture", "got response: picture " + data);

	}

	/**
	 * Uses the application context and the short duration, so click listeners and catch blocks can
	 * call it without holding a view reference.
	 */
	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}
}
