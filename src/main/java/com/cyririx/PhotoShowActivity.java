/*
 * Shows one photo, either a camera shot read from the "photoPath" file or a gallery pick decoded
 * from the "photoUri" content URI, as chosen by the "activity" extra. The mode is set up once, on
 * the first window focus change. In gallery mode the photo is shrunk to fit the screen and centred
 * through the static matrix. A numbered "skin" drawable is drawn over it and cycled with the next
 * and previous buttons. Save and share either use the camera file as it is or render the photo and
 * overlay layout into a JPEG under Pictures. The static photoSaved flag decides whether that work
 * is redone and whether onStop deletes an unsaved camera photo.
 */
package com.cyririx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.cyririx.adapters.OnImageTouchListener;
import com.cyririx.customComponents.DrawOnTopPhotoView;
import com.cyririx.helpers.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One onClick handles the skin arrows and all save and share buttons, by view id.
 */
public class PhotoShowActivity extends CMSActivity implements View.OnClickListener {

	public ImageView photographyImageView, twitterImageView, instagramImageView, facebookImageView,
			saveGalleryImageView, shareImageView;
	/**
	 * Set only in gallery mode, parsed from the "photoUri" extra.
	 */
	public Uri photoUri;
	public Activity activity;
	public RelativeLayout imageSkinRelLayout, skinSelectorRelativeLayout;
	public ArrayList<Integer> resources;
	public ArrayList<String> names;
	public String activityName;
	public Display display;
	Intent intent;
	/**
	 * Holds the decoded gallery photo at first, then the overlay bitmap once addOverlaySkin runs,
	 * so onStop recycles the overlay and not the photo.
	 */
	public Bitmap photoSkin = null;
	/**
	 * Static, and set to 3 just before the targeted share chooser starts.
	 */
	public static int requestCode = 0;
	/**
	 * photoSaved is static, so its value carries over to the next instance until onStop or
	 * onBackPressed clears it.
	 */
	public static boolean photoSaved = false, discarded = false;
	/**
	 * Skins are numbered 1 to NumOfSkins. currentIdSkin is static, so a new instance opens on the
	 * last skin shown.
	 */
	static int NumOfSkins, currentIdSkin = 1;
	private ImageView nextImageView;
	private ImageView prevImageView;
	/**
	 * Read and cleared in onResume, which rebuilds the overlay while it is set.
	 */
	public static boolean skinSelectedFromGallery = false;
	/**
	 * True once a camera photo has been kept, which stops onStop and onBackPressed from deleting
	 * its file.
	 */
	boolean saveFromCamera = false;
	public static Matrix matrix;
	

    private RelativeLayout BannerLayout;

	/**
	 * The last file written or chosen for sharing. A skin change nulls it so the next share
	 * renders the new overlay.
	 */
	File savedFile;
	DrawOnTopPhotoView skinDrawOnTopView;
	/**
	 * Makes the mode setup in onWindowFocusChanged run only on the first focus change.
	 */
	boolean firstIN = true;
	/**
	 * The camera photo's path, or after a gallery save the path of the JPEG just written.
	 */
	String filePath;

	public void darkSoftKey()
	{
        // On API levels above 13, dims the status and navigation bars with the low-profile flag.
        if (Build.VERSION.SDK_INT > 13) {
           
            View decorView = getWindow().getDecorView();
            // Dim the system bars.
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which runs a few lines
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		darkSoftKey();
		// The if covers only the next statement. The layout and every line after it run on all API
		// levels.
		if (Build.VERSION.SDK_INT >= 16)
			getWindow().getDecorView().setSystemUiVisibility(	
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			setContentView(R.layout.photo_show_activity);
			Log.d("ON CREATE", "On creating....");
			activity = this;
			CameraActivity.lockedClick = false;
			display = getWindowManager().getDefaultDisplay();
			// The count of drawables starting with "skin" is used as the highest skin number. They
			// must therefore be named skin1 to skinN, with no other drawable sharing the prefix.
			listRaw("skin");
			NumOfSkins = resources.size();
			intent = getIntent();
			// The launching intent must carry the "activity" extra, or the equals call below
			// throws on null.
			activityName = intent.getStringExtra("activity");
			if (activityName.equals("camera")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			photographyImageView = (ImageView) this
					.findViewById(R.id.photographyImageView);

			twitterImageView = (ImageView) this
					.findViewById(R.id.twitterImageView);
			instagramImageView = (ImageView) this
					.findViewById(R.id.instagramImageView);
			facebookImageView = (ImageView) this
					.findViewById(R.id.facebookImageView);

			saveGalleryImageView = (ImageView) this
					.findViewById(R.id.saveGalleryImageView);

			shareImageView = (ImageView) this.findViewById(R.id.shareImageView);

			imageSkinRelLayout = (RelativeLayout) this
					.findViewById(R.id.imageContentRelativeLayout);
			nextImageView = (ImageView) this.findViewById(R.id.NextImageView);
			nextImageView.setOnClickListener(this);

			prevImageView = (ImageView) this.findViewById(R.id.PrevImageView);
			prevImageView.setOnClickListener(this);

			skinSelectorRelativeLayout = (RelativeLayout) this
					.findViewById(R.id.skinSelectorRelativeLayout);
			// Hidden until the mode is known, then shown only for gallery photos.
			skinSelectorRelativeLayout.setVisibility(View.GONE);

			twitterImageView.setOnClickListener(this);
			instagramImageView.setOnClickListener(this);
			facebookImageView.setOnClickListener(this);
			saveGalleryImageView.setOnClickListener(this);
			shareImageView.setOnClickListener(this);
			photographyImageView.setImageBitmap(null);
		
		BannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
		}

	@SuppressLint("NewApi")
	private int getSoftbuttonsbarHeight() {
	    DisplayMetrics metrics = new DisplayMetrics();	    
	    int usableHeight = 0;
	    int realHeight=0;
	    if (Build.VERSION.SDK_INT >= 17)
	    {
	    
	    // Real metrics include the soft buttons bar, usable metrics don't
	    DisplayMetrics realMetrics = new DisplayMetrics();	    
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    usableHeight = metrics.heightPixels;
	    getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

	    realHeight = realMetrics.heightPixels;
	    if (realHeight > usableHeight)
	        return realHeight - usableHeight;
	    else
	        return 0;
	    }
	    return 0;
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Each focus change re-pins the share bar to the bottom, with a bottom margin equal to the
		// soft-button bar. The layout may extend under that bar because of the hide-navigation
		// flag.
		if (Build.VERSION.SDK_INT >= 16) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			LinearLayout shareLayout = (LinearLayout) this
					.findViewById(R.id.shareLayout);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins( 0, 0, 0, getSoftbuttonsbarHeight() );
					params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
					shareLayout.setOrientation(LinearLayout.HORIZONTAL);
					shareLayout.setWeightSum(5);
					shareLayout.setLayoutParams(params);
					shareLayout.requestFocus();

		}
		if (firstIN)
		{
			
			// A camera photo is shown as it is, without the skin selector. A gallery photo is
			// decoded, centred and overlaid.
			if (activityName.equals("camera")) {
				filePath = intent.getStringExtra("photoPath");
				setActivityForCameraMode();
				skinSelectorRelativeLayout.setVisibility(View.GONE);

			} else {
				// Gallery mode needs both the intent extras and the "photoUri" string.
				photoUri = Uri.parse(intent.getExtras().getString("photoUri"));
				setActivityForGalleryMode();
				skinSelectorRelativeLayout.setVisibility(View.VISIBLE);
			}
			
			firstIN = false;
		}

		super.onWindowFocusChanged(hasFocus);
	}

	private void setActivityForCameraMode() {

		Bitmap photo;

		Log.v("Putanja", filePath);
		// Decodes the file at full size in ARGB_8888. CENTER shows it at native pixel size,
		// centred and cropped to the view.
		photo = loadPhotoFromFile(filePath);

		photographyImageView.setScaleType(ScaleType.CENTER);
		photographyImageView.setImageBitmap(photo);
		photographyImageView.requestFocus();
	}

	private void setActivityForGalleryMode() {
		photoSkin = loadPhotoFromUri(photoUri);
		// An item that can no longer be read, such as one deleted since the pick, is refused as
		// the gallery pick refuses it.
		if (photoSkin == null) {
			Toast.makeText(this, getString(R.string.getImageFromGalleryError), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// MATRIX scaling lets the image matrix alone place the bitmap, so it can be moved by
		// touch.
		photographyImageView.setScaleType(ScaleType.MATRIX);
		photographyImageView.setImageBitmap(photoSkin);
		
		matrix = new Matrix();		
		// Centres the bitmap with integer division. For example, a 1080 by 810 bitmap on a 1080 by
		// 1920 display is moved by (0, 555).
		matrix.postTranslate((display.getWidth() - photoSkin.getWidth()) / 2,(display.getHeight() - photoSkin.getHeight()) / 2);
		
		photographyImageView.setImageMatrix(matrix);
		photographyImageView.setOnTouchListener(new OnImageTouchListener());
		
		// This replaces photoSkin with the overlay bitmap. The photo then stays referenced only by
		// the ImageView.
		addOverlaySkin(currentIdSkin);
	}

	private void addOverlaySkin(int skinId) {

		imageSkinRelLayout.removeView(skinDrawOnTopView);
		if (photoSkin != null) {
			if (photoSkin.isRecycled()) {
				photoSkin = null;
			}
		}

		// The drawable is looked up by the name "skin" followed by the number, for example skin3.
		photoSkin = BitmapFactory.decodeResource(getResources(), getResources()
				.getIdentifier("skin" + String.valueOf(skinId), "drawable",
						getPackageName()));

		skinDrawOnTopView = new DrawOnTopPhotoView(getApplicationContext(),
				photoSkin);
		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		skinDrawOnTopView.setLayoutParams(rr);

		// Added after the photo, so it draws above it in the relative layout.
		imageSkinRelLayout.addView(skinDrawOnTopView);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Changing the skin clears the saved state and savedFile, so the next save or share
		// renders the new overlay.
		case R.id.PrevImageView:
			if (photoSaved)
				photoSaved = false;
			savedFile = null;
			displayPrevSkin();

			break;

		case R.id.NextImageView:
			if (photoSaved)
				photoSaved = false;
			savedFile = null;
			displayNextSkin();
			

			break;

		case R.id.facebookImageView:

			if (Helper.facebookInstalledOrNot(getApplicationContext())) {
				// In gallery mode the temporary share file is written only if nothing was saved
				// since the last skin change. If that write fails, filePath stays null and
				// shareVia does nothing.
				if (!activityName.equals("camera"))
					if (!photoSaved)
						if (savedFile == null)
							savePhotoFromGallery(true);
				shareVia("facebook", filePath, " ");
			} else {
				showAppNotInstalled(5);
			}
            // After each save or share action, an interstitial is shown if one is ready for the
            // save-or-share action id.
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_save_or_share)))
            {
            	CMSMain.showInterstitialForActionID(this, getString(R.string.cms_save_or_share));
            }

			break;

		case R.id.twitterImageView:
			if (Helper.IsTwitterInstalled(getApplicationContext())) {
				if (!activityName.equals("camera"))
					if (!photoSaved)
						if (savedFile == null)
							savePhotoFromGallery(true);
				shareVia("twi", filePath, " ");
			} else
				showAppNotInstalled(2);
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_save_or_share)))
            {
            	CMSMain.showInterstitialForActionID(this, getString(R.string.cms_save_or_share));
            }

			
			break;

		case R.id.instagramImageView:
			if (Helper.instagramInstalledOrNot(getApplicationContext())) {
				if (!activityName.equals("camera"))
					if (!photoSaved)
						if (savedFile == null)
							savePhotoFromGallery(true);
				shareVia("insta", filePath, " ");
			} else
				showAppNotInstalled(1);
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_save_or_share)))
            {
            	CMSMain.showInterstitialForActionID(this, getString(R.string.cms_save_or_share));
            }

			
			break;

		case R.id.saveGalleryImageView:
			
			// An unsaved camera photo is already on disk, so it is only indexed by the media
			// scanner.
			if (activityName.equals("camera") && !photoSaved) {
				savePhotoFromCamera();
				Toast.makeText(getApplicationContext(),
						getString(R.string.ImageSavedToGalleryMessage),
						Toast.LENGTH_SHORT).show();
			} else {
				// A prior write of the temporary share file does not count as saved, because its
				// path contains "share". A timestamped copy is then written.
				if (photoSaved && !filePath.contains("share")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.imageAlreadySaved),
							Toast.LENGTH_SHORT).show();
				} else {
					if (savePhotoFromGallery(false) != null)
						Toast.makeText(getApplicationContext(),
							getString(R.string.ImageSavedToGalleryMessage),
							Toast.LENGTH_SHORT).show();
				}
			}
			
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_save_or_share)))
            {
            	CMSMain.showInterstitialForActionID(this, getString(R.string.cms_save_or_share));
            }
			break;

		case R.id.shareImageView:
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/jpeg");

			// A camera photo is shared from its file. A gallery photo writes the temp share file
			// when nothing has been saved since the last skin change, which clears savedFile.
			if (activityName.equals("camera"))
				savedFile = new File(filePath);
			else if (filePath == null || savedFile == null)

				savedFile = savePhotoFromGallery(true);
			// Nothing is shared when that file could not be written.
			if (savedFile != null) {
				share.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(savedFile));
			 
				startActivity(Intent.createChooser(share, "Share Image"));
			}
			
	        if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_save_or_share)))
	        {
	        	CMSMain.showInterstitialForActionID(this, getString(R.string.cms_save_or_share));
	        }
			
			break;
		}
	}

	private void displayPrevSkin() {

		// Wraps from skin 1 to the last. With 5 skins, 1 becomes 5 and 3 becomes 2.
		if (currentIdSkin >= 1) {

			if (currentIdSkin == 1) {
				currentIdSkin = NumOfSkins;
			} else {
				currentIdSkin--;
			}
			addOverlaySkin(currentIdSkin);
			if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click)))
			{
				CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
			}
		}
	}

	private void displayNextSkin() {

		// Wraps from the last skin to the first. With 5 skins, 5 becomes 1.
		if (currentIdSkin <= NumOfSkins) {

			if (currentIdSkin == NumOfSkins) {
				currentIdSkin = 1;
			} else {
				currentIdSkin++;
			}
			addOverlaySkin(currentIdSkin);
			if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click)))
			{
				CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {

		super.setContentView(layoutResID);

	}

	/**
	 * Writes nothing. It marks the existing camera file as kept and asks the media scanner to
	 * index it so it appears in the gallery. The callback only logs.
	 */
	private void savePhotoFromCamera() {
		photoSaved = true;
		saveFromCamera = true;
		File pictureFile = new File(filePath);

		MediaScannerConnection.scanFile(this,
				new String[] { pictureFile.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.v("PhotoHandler", "MergeDone PictureSaved");
					}
				});
	}

	private File savePhotoFromGallery(boolean save) {

		// The drawing cache is the layout as rendered on screen: the photo at its displayed
		// position with the overlay on top. The output has the view's size, not the original
		// photo's resolution.
		imageSkinRelLayout.setDrawingCacheEnabled(true);
		Bitmap bitmapMerged = imageSkinRelLayout.getDrawingCache();

		// Getting the root directory of the SD card and settings the name of
		// the directory to save the file to.
		File sdDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				getString(R.string.app_name));

		// Checking if directory exists. If not, it trys to create the
		// directory.
		File file = null;
		// Returns null with a message when the Pictures subfolder named after the app is missing
		// and cannot be made.
		if (!sdDir.exists() && !sdDir.mkdirs()) {
			Log.d("PhotoHandler", "Can't create directory to save image.");
			Toast.makeText(this, getString(R.string.cantCreateDirectory),
					Toast.LENGTH_LONG).show();
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = dateFormat.format(new Date());
			try {

				// A save for sharing always overwrites the same hidden ".share.jpg". A gallery
				// save gets a new "Picture_" file named with the current time to the second.
				if (save)
					savedFile = new File(sdDir.getPath() + File.separator + ".share.jpg");
				else savedFile = new File(sdDir.getPath() + File.separator
						+ "Picture_" + date + ".jpg");

				FileOutputStream ostream = new FileOutputStream(savedFile);
				// JPEG at quality 80. Only after a successful write are photoSaved, filePath and
				// the returned file set.
				bitmapMerged.compress(CompressFormat.JPEG, 80, ostream);
				ostream.close();
				photoSaved = true;
				filePath = savedFile.getPath();
				MediaScannerConnection.scanFile(this,
						new String[] { savedFile.toString() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								Log.v("SavePhotoFromGallery", "PictureSaved");
							}
						});
				imageSkinRelLayout.destroyDrawingCache();
				file = savedFile;

			} catch (Exception e) {

				e.printStackTrace();

			}
			
		}
		return file;
	}

	/**
	 * Returns null when decoding fails, since decodeFile gives null for an unreadable file.
	 */
	public Bitmap loadPhotoFromFile(String path) {
		Bitmap bitmap = null;
		try {
			File pictureFile = new File(path);
			BitmapFactory.Options opt = new android.graphics.BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(),
					opt);
		} catch (Exception e) {
			Log.e("loadPhotoFromFile",
					"Error while loading photo..." + e.toString());
		}
		return bitmap;
	}

	/**
	 * Decodes in two passes: bounds only, then the real decode with a sample size, so a large
	 * photo is never loaded in full. It then rotates and scales the result to fit the screen. It
	 * returns null when the stream cannot be opened.
	 */
	private Bitmap loadPhotoFromUri(Uri photoUri) {

		InputStream inputStream = null;
		Bitmap bmp = null;
		Bitmap newBmp = null;
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		// The media store orientation in degrees, used both to swap the ratio axes and to rotate
		// the decoded bitmap.
		int rotation = getOrientation(photoUri); // Called to calculates if
													// photo is horizontal or
													// vertical
		Log.v("ROTATION ", String.valueOf(rotation));
		try {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			inputStream = getContentResolver().openInputStream(photoUri);
			BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions);
			inputStream.close();
			int heightRatio, widthRatio;
			// For a 90 or 270 degree photo the stored width becomes the shown height, so each side
			// is compared with the other screen axis.
			if (rotation == 90 || rotation == 270) {
				heightRatio = (int) Math
						.ceil(bmpFactoryOptions.outWidth / (float) dh);
				widthRatio = (int) Math
						.ceil(bmpFactoryOptions.outHeight / (float) dw);
			} else {
				heightRatio = (int) Math
						.ceil(bmpFactoryOptions.outHeight / (float) dh);
				widthRatio = (int) Math
						.ceil(bmpFactoryOptions.outWidth / (float) dw);
			}
			// A failed bounds decode reports sizes of -1, the ratios come out 0, and the sample
			// size stays at its default.
			if (heightRatio >= 1 && widthRatio >= 1) {
				// The larger ratio wins so both sides fit. For example, 4000 by 3000 at rotation 0
				// on a 1080 by 1920 screen gives ratios 2 and 4. It decodes at 1000 by 750, then
				// scales by 1.08 to 1080 by 810.
				if (heightRatio > widthRatio) {
					bmpFactoryOptions.inSampleSize = heightRatio;
				} else {
					bmpFactoryOptions.inSampleSize = widthRatio;
				}
			}
			bmpFactoryOptions.inJustDecodeBounds = false;
			inputStream = getContentResolver().openInputStream(photoUri);
			bmp = BitmapFactory.decodeStream(inputStream, null,
					bmpFactoryOptions);
			inputStream.close();
			bmp = rotateImage(bmp, rotation);
			float scaleFactW = (float) dw / (float) bmp.getWidth();
			float scaleFactH = (float) dh / (float) bmp.getHeight();
			// The smaller factor keeps the whole image on screen. It can also enlarge a photo
			// smaller than the display.
			newBmp = scaleImage(bmp, Math.min(scaleFactW, scaleFactH));

		} catch (IOException e) {
			Log.v("ERROR", e.toString());
		}

		return newBmp;
	}

	/**
	 * Returns the same bitmap for rotation 0. Otherwise it builds a rotated copy and recycles the
	 * original, so callers must use only the returned bitmap.
	 */
	private Bitmap rotateImage(Bitmap origBmp, int rotation) {
		if (origBmp == null)
			return null;
		Bitmap workBitmap = origBmp;
		if (rotation != 0) {
			Matrix rotateMatrix = new Matrix();
			rotateMatrix.postRotate(rotation);
			workBitmap = Bitmap.createBitmap(origBmp, 0, 0,
					origBmp.getWidth(), origBmp.getHeight(), rotateMatrix, true);
			origBmp.recycle();
		}
		return workBitmap;
	}

	/**
	 * Builds a filtered, uniformly scaled copy. For example, a factor of 1.08 turns 1000 by 750
	 * into 1080 by 810.
	 */
	private Bitmap scaleImage(Bitmap src, float factor) {
		Matrix mx = new Matrix();
		mx.postScale(factor, factor);
		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				mx, true);
		System.gc();
		return bmp;
	}

	// Calculate if the image is taken in portrait or landscape mode
	public int getOrientation(Uri selectedImage) {
		int orientation = 0;
		Cursor cursor = getContentResolver().query(selectedImage,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
				null, null, null);
		// Returns 0, so the photo is not turned, when the URI gives no cursor, as a plain file
		// does, or not exactly one row.
		if (cursor == null)
			return orientation;
		if (cursor.getCount() != 1) {
			cursor.close();
			return orientation;
		}
		cursor.moveToFirst();
		// Reads the single row's orientation column, in degrees.
		orientation = cursor.getInt(0);
		cursor.close();
		return orientation;
	}

	public void discardPhoto() {
		// Only camera photos are removed. Gallery originals are never touched.
		if (activityName.equals("camera"))
			if (filePath != null) {
				File fdelete = new File(filePath);
				if (fdelete.exists()) {
					// The media store row is removed before the file itself, so the gallery does
					// not keep an entry for a missing file.
					deleteFileFromMediaStore(fdelete);
					fdelete.delete();
				}
			}
	}

	public void deleteFileFromMediaStore(File file) {

		String canonicalPath;
		try {
			// The media store row is matched by path. The canonical path is tried first, and the
			// absolute path is used when resolving fails.
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}

		Uri uri;
		// Above API 10 the generic files table is used; older levels use the images table.
		if (Build.VERSION.SDK_INT > 10) {
			uri = MediaStore.Files.getContentUri("external");
		} else
			uri = MediaStore.Images.Media.getContentUri("external");

		int result = this.getContentResolver().delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		if (result == 0) {
			Toast.makeText(this, "Photo deleted!", Toast.LENGTH_SHORT).show();
			final String absolutePath = file.getAbsolutePath();
			// When the canonical path matched no row and differs from the absolute one, the delete
			// is retried with the absolute path.
			if (!absolutePath.equals(canonicalPath)) {
				this.getContentResolver().delete(uri,
						MediaStore.Files.FileColumns.DATA + "=?",
						new String[] { absolutePath });
			}
		}
	}

	public void sharePhotoSocial() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share");

		// The list order fixes the meaning of which: 0 is Facebook, 1 is Twitter, 2 is Instagram.
		CharSequence socialNetworks[] = new CharSequence[] { "Facebook",
				"Twitter", "Instagram" };

		builder.setSingleChoiceItems(socialNetworks, -1,
				new DialogInterface.OnClickListener() {

					File path;

					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (Build.VERSION.SDK_INT >= 8)
							path = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						else
							path = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

						if (which == 1) {
							if (Helper.IsTwitterInstalled(getApplicationContext())) {
								// Unlike the share buttons, this checks only photoSaved, not
								// savedFile, before writing the share file.
								if (!activityName.equals("camera"))
									if (!photoSaved)
										savePhotoFromGallery(true);

								shareVia("twi", filePath, " ");
							} else {
								showAppNotInstalled(2);
							}
						} else if (which == 0) {
							if (Helper
									.facebookInstalledOrNot(getApplicationContext())) {
								if (!activityName.equals("camera"))
									if (!photoSaved)
										savePhotoFromGallery(true);

								shareVia("facebook", filePath, " ");
							} else {
								showAppNotInstalled(5);
							}
						} else if (which == 2) {
							if (Helper
									.instagramInstalledOrNot(getApplicationContext())) {
								if (!activityName.equals("camera"))
									if (!photoSaved)
										savePhotoFromGallery(true);

								// Instagram is sent through Helper with a file URI and is skipped
								// when no file path exists yet.
								if (filePath != null)
									Helper.shareInstagram(
											Uri.fromFile(new File(filePath)),
											getApplicationContext());
							} else {
								showAppNotInstalled(1);
							}

						}
						// The dialog closes after any choice, whether or not anything was shared.
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	public void shareVia(String nameApp, String imagePath, String text) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		// Lists every activity that accepts a JPEG send, then keeps those whose package or
		// activity name contains nameApp. For example, "twi" matches any lowercase name holding
		// that substring.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		// Nothing happens without an image path, so a failed save shares nothing.
		if (!resInfo.isEmpty() && imagePath != null) {
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
				targetedShare.setType("image/jpeg");
				if (info.activityInfo.packageName.toLowerCase().contains(
						nameApp)
						|| info.activityInfo.name.toLowerCase().contains(
								nameApp)) {
					targetedShare.putExtra(Intent.EXTRA_TEXT, text);
					targetedShare.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(imagePath)));

					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			// The first match becomes the chooser's main intent and the rest are added as initial
			// intents.
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents
							.toArray(new Parcelable[] {}));
			requestCode = 3;
			PhotoShowActivity.this.startActivityForResult(chooserIntent,
					requestCode);
			

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			 Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 1 is Instagram, 2 is Twitter and 5 is Facebook. Any other number shows nothing.
	 */
	void showAppNotInstalled(int num) {
		if (num == 1)

			Toast.makeText(getApplicationContext(),
					getString(R.string.instagram_not_installed),
					Toast.LENGTH_LONG).show();
		else if (num == 2)
			Toast.makeText(getApplicationContext(),
					getString(R.string.twitter_not_installed),
					Toast.LENGTH_LONG).show();
		else if (num == 5)
			Toast.makeText(getApplicationContext(),
					getString(R.string.fb_not_installed), Toast.LENGTH_LONG)
					.show();
	}

	public void exitWithoutSaving() {
		discardPhoto();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Cleanup runs only when the activity is finishing with nothing saved. The camera file is
		// deleted unless it was kept, and the overlay bitmap is recycled.
		if (this.isFinishing() && !photoSaved) {
			if (!saveFromCamera)
				discardPhoto();
			if (photoSkin != null) {
				photoSkin.recycle();
				photoSkin = null;
			}
			System.gc();
			Log.d("ON STOP", "Cleaning...");
		}
		// Cleared on every stop, including a stop for a share app. After returning, a save or
		// share renders the image again.
		photoSaved = false;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Rebuilds the overlay for currentIdSkin when the static flag was set while this screen
        // was away, then clears the flag.
        if (activityName.equals("gallery")) {
        	if (skinSelectedFromGallery)
        	{
        		addOverlaySkin(currentIdSkin);
        		skinSelectedFromGallery = false;
        		}
        	}
	
	}

	@Override
	public void onBackPressed() {

		// Clears the flags first, so the onStop that follows finish also treats the photo as
		// unsaved.
		discarded = false;
		photoSaved = false;
		if (!saveFromCamera)
			exitWithoutSaving();
		finish();

	}

	public void listRaw(String prefix) {
		// Scans the generated drawable fields by reflection. Each match adds its name and resource
		// id, but only the list's size is used elsewhere.
		Field[] fields = R.drawable.class.getFields();
		resources = new ArrayList<Integer>();
		names = new ArrayList<String>();
		for (Field field : fields) {
			if (field.getName().startsWith(prefix)) {
				int resImg = getResources().getIdentifier(field.getName(),
						"drawable", getPackageName());
				names.add(field.getName());
				resources.add(resImg);
			}
		}
	}
}
