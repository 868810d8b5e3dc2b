/*
 * Opens the system image picker as soon as it is created. If the chosen item decodes as a bitmap,
 * it starts PhotoShowActivity with that URI and then finishes. A cancelled pick finishes quietly,
 * and an item that does not decode shows an error toast before finishing. getBitmap performs the
 * decode test, reading the stream once for the bounds and again for a downsampled image.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

import java.io.IOException;
import java.io.InputStream;

public class GalleryActivity extends CMSActivity {

	private static final int REQUEST_PICK_IMAGE = 1;
	String action;
	Uri photoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// starting intent with choose foto
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				photoUri = data.getData();
				if (checkIfUriIsImage(photoUri)) {
					startActivity(PhotoShowActivity.class);
					finish();
				}
				else {
					Toast.makeText(this, getString(R.string.getImageFromGalleryError),Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * Decodes the URI to roughly 1.2 million pixels at most and returns null on IOException. A
	 * first pass reads only the size. scale then grows until width*height/scale² drops to the
	 * limit, and is stepped back by one before subsampling. For a 4000x3000 image (12e6 pixels),
	 * scale 3 gives 1.33e6 and scale 4 gives 0.75e6, so inSampleSize becomes 3 and the result is
	 * then resized.
	 */
	private Bitmap getBitmap(Uri photoUri) {
		// maximum number of pixels of the decoded image
    		final double maxPixels=1.2E6;

        	Bitmap scaledBitmap=null;
        	 
       
        try {
                InputStream in = getContentResolver().openInputStream(photoUri);
                // Decode image size(we didn't want to load the bitmap in memory)
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, o);
                in.close();
                
                 int scale = 1;
                 while (o.outWidth * o.outHeight * (1 / Math.pow(scale, 2)) > maxPixels) {
                   scale++;
                 }
                 
                in = getContentResolver().openInputStream(photoUri);
                if (scale > 1) {
                scale--;
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize=scale ;
                Bitmap b = BitmapFactory.decodeStream(in, null, o2);
              
                int imgHeigth=b.getHeight();
                int imgWidth=b.getWidth();
                double IRatio=(double)imgWidth/(double)imgHeigth;

               
                // Chooses height and width so that their product equals maxPixels at the same
                // aspect ratio: h = sqrt(maxPixels/ratio) and w = h*ratio. For 4:3 this gives
                // about 1264x948.
                double newh = Math.sqrt(maxPixels/IRatio);
                double neww = (newh / imgHeigth) * imgWidth;

              
                scaledBitmap = Bitmap.createScaledBitmap(b, (int)neww, (int)newh, true);
                b.recycle();
                System.gc();   
                } else scaledBitmap = BitmapFactory.decodeStream(in);
                in.close();
        } catch (IOException e) {
            scaledBitmap = null;
        }
      
        return scaledBitmap;
	}

	/**
	 * Decodes only to test the URI and recycles the bitmap straight away.
	 */
	protected boolean checkIfUriIsImage(Uri photoUri) {
		
		Bitmap bmp = getBitmap(photoUri);
		if (bmp != null){
			bmp.recycle();
			return true;
		}
		else return false;
	}
	
	/**
	 * Sends the picked URI as a string, plus an activity=gallery marker, to the target activity.
	 */
	private void startActivity(Class<?> activityClass) {
		Intent i = new Intent(this, activityClass);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("activity", "gallery");
		i.putExtra("photoUri", photoUri.toString());
		startActivity(i);

	}
	@Override
	public void stickeeAvaiableForActionID(String actionID) {
		CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
	}
}
