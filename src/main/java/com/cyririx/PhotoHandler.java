/*
 * Receives JPEG bytes from the camera and writes them to a timestamped file in an app-named folder
 * under the public pictures directory. A background task then decodes that file, rotates it and,
 * for the front camera, mirrors it, then scales it to the preview size and draws the selected skin
 * drawable centred on it. The result is written back to the same path and a preview activity is
 * opened. Much of this work reads static state held by CameraActivity: the progress dialog, the
 * camera id, the preview view, the skin index and its scale factors. A separate static helper
 * saves a layout's drawing cache as a PNG, tags its EXIF orientation and hands the file to the
 * media scanner.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback {
	
	/**
	 * SavePic writes this value into the EXIF orientation tag as a decimal string.
	 */
	private static int orientation;
	private static ExifInterface exif;
	
	public interface PhotoSavedListener {
		public void onPhotoSaved();
	}

	private final Context context;
	public PhotoSavedListener photoSavedListener;
	/**
	 * Holds the working bitmap of the latest merge; it survives between calls so the previous one
	 * can be recycled before the next decode.
	 */
	Bitmap bottomImage;

	/**
	 * The activity is cast to PhotoSavedListener here, so an activity that does not implement it
	 * throws ClassCastException at construction.
	 */
	public PhotoHandler(Context context, Activity a) {
		this.context = context;
		photoSavedListener = (PhotoSavedListener) a;
	}

	@Override
	public void onPictureTaken(final byte[] data, final Camera camera) {
		
		onPictureTakenMerge(data, camera);
	}
	
	/**
	 * If the directory cannot be created, this shows a toast and returns before the preview
	 * restart at the end.
	 */
	public void onPictureTakenMerge(final byte[] data, final Camera camera) {
		
		final File sdDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
		if (!sdDir.exists()) {
			if (!sdDir.mkdirs()) {
				Log.d("PhotoHandler", "Can't create directory to save image.");
				Toast.makeText(context, "Can't create directory to save image.",
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		// This pattern yields 14 digits, so two captures within the same second get the same name
		// and the second overwrites the first file.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		final String date = dateFormat.format(new Date());
		final String photoFile = "Picture_" + date + ".jpg";

		final String filename = sdDir.getPath() + File.separator + photoFile;

		final File pictureFile = new File(filename);
		
		try {
			final FileOutputStream fos = new FileOutputStream(pictureFile);
			fos.write(data);
			fos.close();
			// From API 11, plain execute() runs tasks one at a time, so the thread-pool executor
			// is named explicitly; older versions fall back to execute().
			if(Build.VERSION.SDK_INT >=11)
				new PhotoProccess().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filename});			
			else
				new PhotoProccess().execute(new String[]{filename});			
		} catch (Exception error) {
			Log.e("merge photo", error.toString());
		}		
		// After a picture is taken the camera preview stops, so it is restarted here to bring the
		// viewfinder back.
		camera.startPreview();
	}

	
	/**
	 * Runs mergePhoto off the UI thread, showing the shared progress dialog before the work and
	 * dismissing it after.
	 */
	class PhotoProccess extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			mergePhoto(params[0]);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void params) {			
			if(CameraActivity.pDialog != null){
				if(CameraActivity.pDialog.isShowing())
					CameraActivity.pDialog.dismiss();
				
				CameraActivity.pDialog = null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			// onPostExecute sets pDialog to null, so CameraActivity must create a fresh dialog
			// before each capture or this line throws NullPointerException.
			CameraActivity.pDialog.setMessage(PhotoHandler.this.context.getString(R.string.processingDialogMessage));
			CameraActivity.pDialog.setCancelable(false);
			CameraActivity.pDialog.setIndeterminate(true);
			CameraActivity.pDialog.show();
		}
	}
	
	/**
	 * Any exception in the first block, such as a file that does not decode, is only logged; the
	 * save step still runs on whatever bottomImage then holds.
	 */
	public void mergePhoto(final String filename) {

		final File pictureFile = new File(filename);
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			// The previous merge's bitmap is released before decoding so two full-size photos are
			// not held at once.
			if(bottomImage != null)
				bottomImage.recycle();
			
			// dohvati sliku sa kamere
			bottomImage = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
			
			if(!bottomImage.isMutable())
				bottomImage = convertToMutable(bottomImage);

			// kreiraj rotacije
			Matrix m = new Matrix();
			// Only landscape decodes are rotated: 270 degrees for the front camera and 90 for the
			// back camera. Portrait decodes keep their orientation.
			if(bottomImage.getWidth() > bottomImage.getHeight()) {
				if(CameraActivity.currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
					m.setRotate(270);
				else
					m.setRotate(90);
			}
			
			if(CameraActivity.currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
			{
				// mirror slike front kamere, uradi ovo samo ako se fotka slika sa prednje kamere :)																	
				final float mirrorY[] = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
				// The matrix negates x and keeps y, so postConcat applies a horizontal flip after
				// the rotation; createBitmap shifts the transformed bounds back to the origin.
				Matrix matrixMirrorY = new Matrix();
				matrixMirrorY.setValues(mirrorY);

				m.postConcat(matrixMirrorY);
			}
			
			int width = CameraActivity.cameraPreview.getWidth();
			int height = CameraActivity.cameraPreview.getHeight();

			// The swap makes width the shorter side so the target is portrait; a 1280x720 preview
			// gives width 720 and height 1280.
			if (width > height) {
				int tmp = width;
				width = height;
				height = tmp;
			}

			// rotiraj sliku spremnu za spremiti
			bottomImage = Bitmap.createBitmap(bottomImage, 0, 0, bottomImage.getWidth(), bottomImage.getHeight(), m, true);

			
			// Scales to exactly width by height without keeping the aspect ratio.
			bottomImage = Bitmap.createScaledBitmap(bottomImage, width, height, true);
			
			// The skin is looked up by name, so index 3 resolves the drawable "skin3". An index
			// with no matching drawable ends in an exception that the catch below logs.
			Bitmap topImage = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("skin"+String.valueOf(CameraActivity.currentIdSkin), "drawable", context.getPackageName()));
			
			Canvas c = new Canvas(bottomImage);
			Matrix m1 = new Matrix();			
			// The scale pivots on the top centre of the skin; for example, a 400x300 skin with
			// both factors at 1.5 comes out about 600x450.
			m1.postScale(CameraActivity.scaleFactorX, CameraActivity.scaleFactorY, topImage.getWidth() / 2, 0);
			topImage = Bitmap.createBitmap(topImage, 0, 0, topImage.getWidth(), topImage.getHeight(), m1, true);
			Drawable topDrawable = new BitmapDrawable(topImage);
			topDrawable.setBounds(0, 0, topImage.getWidth(), topImage.getHeight());
			
			Log.v("OnPictureTaken", "width stickera je: "+String.valueOf(topImage.getWidth()));
			Log.v("OnPictureTaken", "height stickera je: "+String.valueOf(topImage.getHeight()));
			Log.v("OnPictureTaken", "width slike je: "+String.valueOf(bottomImage.getWidth()));
			Log.v("OnPictureTaken", "height slike je: "+String.valueOf(bottomImage.getHeight()));			
			Log.v("OnPictureTaken", "width canvasa je: "+String.valueOf(c.getWidth()));
			Log.v("OnPictureTaken", "height canvasa je: "+String.valueOf(c.getHeight()));			
			
			// This centres the skin on the photo. With a 720x1280 photo and a 600x450 skin, it
			// translates to (60, 415); height equals the scaled bitmap's height after
			// createScaledBitmap.
			c.translate(bottomImage.getWidth() / 2 - topImage.getWidth() / 2, height / 2 - topImage.getHeight() / 2);
			topDrawable.draw(c);
			
		} catch (Exception error) {
			Log.e("merge photo", error.toString());
		}

		OutputStream os;
		try {
			Log.d("PhotoHandler", "spremam se da sacuvam fotku");
			// The PNG output replaces the JPEG bytes at the same path and keeps the .jpg name.
			os = new FileOutputStream(filename);
			bottomImage.compress(Bitmap.CompressFormat.PNG, 100, os);
			
			// izbacivanje ekrana za prikaz slike
			if (filename != null) { 
				CameraActivity.photoPath = filename;
			} 
			// This runs from doInBackground, so the preview activity starts before onPostExecute
			// dismisses the dialog.
			openPicturePreview();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; the extras tell
	 * PhotoShowActivity which screen it came from and which file to show.
	 */
	protected void openPicturePreview() {
		Intent i = new Intent(context, PhotoShowActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("activity", "camera");
		i.putExtra("photoPath", CameraActivity.photoPath);
		context.startActivity(i);
	}

	/**
	 * mkdir creates only the last segment of cFilePath. The empty string is returned if anything
	 * throws before the path is assigned.
	 */
	public static  String SavePic(String cFilePath, RelativeLayout v,
			Context c) {
		
		v.setDrawingCacheEnabled(true);
		Bitmap bitmap = v.getDrawingCache();
		String imgName = createFileName();
		File f = new File(cFilePath); 
		f.mkdir();
		File imageFile = new File(f, imgName);
		String selectedImagePath = "";
		try {
			FileOutputStream out = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			try {
				// An IOException while writing EXIF is printed, and the save then carries on to
				// the media scan.
				exif = new ExifInterface(imageFile.toString());
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, ""+orientation);
				exif.saveAttributes();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Asks the media scanner to index the new file so gallery apps can list it; the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(c, new String[] { imageFile
					.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
			selectedImagePath = imageFile.getAbsolutePath();
			bitmap = null;			
			v.setDrawingCacheEnabled(false);
			bitmap.recycle();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectedImagePath;
	}

	/**
	 * Produces "IMG_", eight date digits, an underscore, six time digits and ".jpg"; captures
	 * within one second get the same name.
	 */
	public static  String createFileName() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "IMG_" + timeStamp + ".jpg";
		return imageFileName;
	}

	/**
	 * Forwards to the listener cast from the activity in the constructor.
	 */
	public void onPhotoSaved() {
		this.photoSavedListener.onPhotoSaved();
	}

		
	/**
	 * Copies the pixels into a memory-mapped temp file, recycles the source, then allocates a new
	 * ARGB_8888 bitmap and reads the pixels back. This way only one full pixel copy sits in heap
	 * memory at a time. The map size of width*height*4 assumes four bytes per pixel, matching the
	 * ARGB_8888 option set in mergePhoto; 1000x750 maps 3,000,000 bytes. If an IOException occurs
	 * before the recycle, the original bitmap is returned unchanged.
	 */
	private Bitmap convertToMutable(Bitmap imgIn) {

	    Bitmap mBit = imgIn;
	    try {
	        //this is the file going to use temporally to save the bytes. 
	        // This file will not be a image, it will store the raw image data.
	        File file = new File("/mnt/sdcard/sample/temp.txt");
	        file.getParentFile().mkdirs();

	        //Open an RandomAccessFile 
	        //Make sure you have added uses-permission 
	        //android:name="android.permission.WRITE_EXTERNAL_STORAGE" 
	        //into AndroidManifest.xml file
	        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

	        // get the width and height of the source bitmap.
	        int width = imgIn.getWidth();
	        int height = imgIn.getHeight();        

	        FileChannel channel = randomAccessFile.getChannel();
	        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height* 4);

	        //copy the bitmap to the file
	        imgIn.copyPixelsToBuffer(map);
	        //recycle the source bitmap, this will be no longer used.
	        imgIn.recycle();		        

	        // create a new bitmap to load the bitmap again. Probably the memory will be available. 
	        mBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
	        // copyPixelsToBuffer left the position at the end, so rewinding is needed; otherwise
	        // copyPixelsFromBuffer would find no bytes left to read.
	        map.position(0);
	        //load it back from temporary 
	        mBit.copyPixelsFromBuffer(map);		       
	        //close the temporary file and channel
	        channel.close();
	        randomAccessFile.close();
	    } catch (FileNotFoundException e) {
	        Log.i("convertToMutable","::onActivityResult:"+Log.getStackTraceString(e));            
	    } catch (IOException e) {
	        Log.i("convertToMutable","::onActivityResult:"+Log.getStackTraceString(e));
	    }
	    return mBit;
	}
}
