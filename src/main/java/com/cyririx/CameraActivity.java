/*
 * Runs a full-screen portrait camera screen that lays a selectable skin image over the live
 * preview and passes saved photos on to PhotoShowActivity. onCreate calls init first to list the
 * skin drawables, decode the current skin and build CameraPreview and the inflated button overlay,
 * then stacks preview and skin view in MainRelLay with the buttons above. The next and previous
 * buttons replace the DrawOnTopView with a newly decoded skin, the swap button reopens the camera
 * as front or back, and capture asks CameraPreview to take a picture. Camera id, skin index and
 * several views are static and persist between instances until a finishing pause resets them.
 */
package com.cyririx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.cyririx.customComponents.CameraPreview;
import com.cyririx.customComponents.DrawOnTopView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CameraActivity extends CMSActivity implements View.OnClickListener,PhotoHandler.PhotoSavedListener{

	public CameraActivity activity;
	LinearLayout buttonsLayer;
	/**
	 * Id passed to Camera.open; 0 is treated as the back camera and any other value as the front
	 * camera found by findFrontFacingCamera. It is reset to 0 only when the activity finishes.
	 */
	public static int currentCameraId;
	public static RelativeLayout MainRelLay;
	public static CameraPreview cameraPreview;
	public static RelativeLayout cameraPreviewLayout;
	ImageView captureImageView;
	LayoutInflater inflater = null;
	static DrawOnTopView skinDrawOnTopView;
	public static ProgressDialog pDialog;
	public static boolean inPreview;
	public ArrayList<Integer> resources;
	public ArrayList<String > names;
	static Bitmap bitmap;
	/**
	 * Count of drawables whose names start with "skin". Skins are loaded by building "skin" plus
	 * an index from 1 to NumOfSkins, so the drawables must be numbered consecutively from skin1.
	 */
	public static int NumOfSkins;
	/**
	 * 1-based index of the skin on screen. It is static, so a new instance starts from the last
	 * value unless onPause saw the activity finishing.
	 */
	static int currentIdSkin=1;
	public static Display display;
	static int width;
	static int height;
	/**
	 * Display density, multiplied by 2 on screens over 9 inches diagonal and by 1.5 on screens
	 * over 6 inches in onCreate.
	 */
	public static float Scale;
	public static float scaleFactorX = 1f;
	public static float scaleFactorY = 1f;
	public static String photoPath = null;
	/**
	 * Set true by every pause that is not finishing. cameraResume rebuilds the camera and skin
	 * overlay only while it is true.
	 */
	public static boolean skinSelectedFromGallery = false;

	/**
	 * Blocks further capture taps after takePicture until onResume clears it.
	 */
	public static boolean lockedClick = false;
	/**
	 * Lets onWindowFocusChanged position the capture button once. It is cleared after that and on
	 * capture, and set again when the photo preview opens.
	 */
	boolean enterSoftkeyConfiguration = true;
	RelativeLayout adView;

	private ImageView nextImageView;
	private ImageView prevImageView;
	private ImageView swapCameraImageView;

	/**
	 * Height of adView at the moment a banner is placed in it.
	 */
	public static int bannerHeight = 0;


	/**
	 * On API 14 and later, dims the navigation buttons with the low-profile flag.
	 */
	public void darkSoftKey(){
		if (Build.VERSION.SDK_INT > 13) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		darkSoftKey();
		if(Build.VERSION.SDK_INT>=16){
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}

		// The CMSfromServer string resource is compared case-insensitively with YES to choose the
		// flag passed to CMSMain.startCMS.
		if(getString(R.string.CMSfromServer).equalsIgnoreCase("YES")){
			CMSMain.startCMS(true);
		}
		else{
			CMSMain.startCMS(false);
		}

		activity=this;

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		lockedClick = false;

		Scale = getResources().getDisplayMetrics().density;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		
		// init must run before the layout below is built, because it creates cameraPreview, the
		// skin bitmap and buttonsLayer, which are used from here on.
		init();
		
		// Diagonal in inches from physical pixels and dpi. For example, 1600x2560 at 320 dpi gives
		// about 3019/320 ≈ 9.4, so Scale is doubled. 1080x1920 at 480 dpi gives about 4.6, so
		// Scale stays at the plain density.
		double screenInches = Math.sqrt(dm.widthPixels*dm.widthPixels + dm.heightPixels*dm.heightPixels) / dm.densityDpi;
        if(screenInches > 9.0)
        	Scale *= 2;
        else if(screenInches > 6.0)
    		Scale *= 1.5;
        
		MainRelLay = new RelativeLayout(this);
		MainRelLay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		MainRelLay.setOnClickListener(this);
		skinDrawOnTopView = new DrawOnTopView(this,bitmap);
		cameraPreviewLayout = new RelativeLayout(this);
		cameraPreviewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The preview is added first so that the skin view added later draws on top of it.
		cameraPreviewLayout.addView(cameraPreview);

		
		RelativeLayout prewCamWithSwitchLayout = new RelativeLayout (this);
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);     
		prewCamWithSwitchLayout.setLayoutParams(r);
		cameraPreviewLayout.addView(prewCamWithSwitchLayout);

		
		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		skinDrawOnTopView.setLayoutParams(rr);

		cameraPreviewLayout.addView(skinDrawOnTopView);
		MainRelLay.addView(cameraPreviewLayout);
		skinDrawOnTopView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(MainRelLay);
		// The button overlay is added as a second content view over MainRelLay, so the controls
		// sit above both the preview and the skin.
		addContentView(buttonsLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns the pixels taken by the navigation bar as real height minus usable height, for
	 * example 1920 − 1794 = 126. It returns 0 below API 17 or when the two heights match.
	 */
	@SuppressLint("NewApi")
	private int getSoftbuttonsbarHeight() {
		// getRealMetrics is only available with API 17 and +
		if (Build.VERSION.SDK_INT >= 17) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int usableHeight = metrics.heightPixels;
			getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			int realHeight = metrics.heightPixels;
			if (realHeight > usableHeight)
				return realHeight - usableHeight;
			else
				return 0;
		}
		return 0;
	}

	/**
	 * Resets the skin view's layout on every focus change. The capture button is placed only while
	 * enterSoftkeyConfiguration is set and only on API 16 or later.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// here we will specify size and position of skinDrawOnTopView
		RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		skinDrawOnTopView.setLayoutParams(rr);


		if(enterSoftkeyConfiguration){
			if (Build.VERSION.SDK_INT >= 16) {
				
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				

				RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams
						(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

				// A bottom margin equal to the soft-key bar height keeps the centred capture
				// button above the navigation bar.
				params.setMargins(0, 0, 0, getSoftbuttonsbarHeight());
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				captureImageView.setLayoutParams(params);
				captureImageView.requestFocus();

				enterSoftkeyConfiguration = false;
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}


	/**
	 * Uses reflection over the R.drawable fields to collect the name and resource id of each field
	 * whose name starts with the prefix. Both lists are replaced on every call, and they keep the
	 * order returned by getFields.
	 */
	public void listRaw(String startWith) {
		Field[] fields = R.drawable.class.getFields();
		resources = new ArrayList<Integer>();
		names = new ArrayList<String>();
		for (Field field : fields) {
			if (field.getName().startsWith(startWith)) {
				int resImg = getResources().getIdentifier(field.getName(), "drawable", getPackageName());
				names.add(field.getName());
				resources.add(resImg);
			}
		}

	}
	
	private void init() {
		listRaw("skin");

		NumOfSkins = resources.size();
		// Decodes the skin for currentIdSkin, which can be above 1 when an earlier instance left
		// the static index changed.
		bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("skin"+String.valueOf(currentIdSkin), "drawable", getPackageName()));

		// create the Preview view and set it as the content of our activity.
		cameraPreview = new CameraPreview(this,activity);
		buttonsLayer=new LinearLayout(this);
		inflater=LayoutInflater.from(getBaseContext());
		View s = inflater.inflate(R.layout.overlay_skin, null);
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonsLayer.addView(s,layoutParamsControl);
		nextImageView=(ImageView)s.findViewById(R.id.NextImageView);
		nextImageView.setOnClickListener(this);
		prevImageView=(ImageView)s.findViewById(R.id.PrevImageView);
		prevImageView.setOnClickListener(this);
		swapCameraImageView=(ImageView)s.findViewById(R.id.swapCameraImageView);
		swapCameraImageView.setOnClickListener(this);

		// With one camera the swap button is hidden. With none, the activity finishes, though the
		// rest of init still runs.
		if(Camera.getNumberOfCameras()==1)//if device has only 1 camera,front camera for example, we should hide swap button
			swapCameraImageView.setVisibility(View.INVISIBLE);
		else if (Camera.getNumberOfCameras()==0)
			this.finish();
		
		adView = (RelativeLayout) s.findViewById(R.id.adView);
		captureImageView = (ImageView)s.findViewById(R.id.captureButton);
		captureImageView.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.captureButton) {
			// lockedClick stays true until onResume clears it, so further taps do nothing after a
			// capture starts.
			if (!lockedClick) {
				Log.v("prevCam width", String.valueOf(cameraPreview.getWidth()));
				Log.v("prevCam height", String.valueOf(cameraPreview.getHeight()));
				cameraPreview.takePicture();
				lockedClick = true;
				enterSoftkeyConfiguration = false;
				pDialog = new ProgressDialog(this);
			}
		}else if (view.getId() == swapCameraImageView.getId()){
			swapCamera();
		}
		else if (view.getId() == nextImageView.getId()){
			displayNext();
		}
		else if (view.getId() == prevImageView.getId()){
			displayPrev(); 
		}

	}

	/**
	 * Advances the skin index with wrap-around (with 5 skins, 5 becomes 1) and decodes that skin
	 * into a new DrawOnTopView, which replaces the removed one. It then moves the swap button
	 * under the ad area and shows the click interstitial if CMSMain reports one ready.
	 */
	private void displayNext() {
		// remove draw on top view from relative layout
		cameraPreviewLayout.removeView(skinDrawOnTopView);
		// check if id of current skin is lower or equal of number of skins 
		if(currentIdSkin<=NumOfSkins) {
			
			//check if current skin is last one
			if((currentIdSkin==NumOfSkins))
				currentIdSkin= 1 ;
			else currentIdSkin++ ;

			//create new skin drawOnTopView
			bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("skin"+String.valueOf(currentIdSkin), "drawable", getPackageName()));
			skinDrawOnTopView = new DrawOnTopView(this,bitmap);

			RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rr.addRule(RelativeLayout.CENTER_HORIZONTAL);
			skinDrawOnTopView.setLayoutParams(rr);

			//add drawOnTopView to cameraPreView Layout
			cameraPreviewLayout.addView(skinDrawOnTopView);


			RelativeLayout.LayoutParams rr1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Keeps the swap button at the right edge, directly below adView.
			rr1.addRule(RelativeLayout.BELOW,adView.getId());
			rr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			swapCameraImageView.setLayoutParams(rr1);
			if(CMSMain.isADreadyForActionID(this, getString(R.string.cms_click)))
			{
				CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
			}
		}
		
	}
	/**
	 * Steps the skin index back with wrap-around (1 becomes NumOfSkins) and rebuilds the overlay
	 * the same way displayNext does, but does not move the swap button.
	 */
	private void displayPrev() {


		//remove draw on top view from relative layout
		cameraPreviewLayout.removeView(skinDrawOnTopView);

		//check if id of current skin is greater or equal than 1 (number of first skin is >0)
		if(currentIdSkin>=1) {
			//check if current skin is first one
			if(currentIdSkin==1)
				currentIdSkin= NumOfSkins ;
			else currentIdSkin-- ;

			//create new skin drawOnTopView
			bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("skin"+String.valueOf(currentIdSkin), "drawable", getPackageName()));
			skinDrawOnTopView = new DrawOnTopView(this,bitmap);
			RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			skinDrawOnTopView.setLayoutParams(rr);
			//add drawOnTopView to cameraPreView Layout
			cameraPreviewLayout.addView(skinDrawOnTopView);
			if(CMSMain.isADreadyForActionID(this, getString(R.string.cms_click)))
			{
				CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
			}
		}
		
	}
	// open new activity with photo preview
	void openPicturePreview()
	{
		// Passes the static photoPath to PhotoShowActivity. Setting enterSoftkeyConfiguration
		// again makes the next focus change re-place the capture button.
		Intent i =new Intent(this,PhotoShowActivity.class);
		i.putExtra("photoPath", CameraActivity.photoPath);
		startActivity(i);
		enterSoftkeyConfiguration = true;
	}

	/**
	 * Stops and releases the open camera, then opens the other one: from id 0 to the front-facing
	 * id, otherwise back to 0. It applies the matching CameraPreview parameters before restarting
	 * the preview.
	 */
	private void swapCamera() {

		if (cameraPreview.camera != null) {
			System.out.println("flipcamera");

			cameraPreview.camera.stopPreview();
			cameraPreview.camera.release();
		}

		if (currentCameraId == 0) {
			currentCameraId = findFrontFacingCamera();
			cameraPreview.camera = Camera.open(currentCameraId);
			cameraPreview.camera.stopPreview();
			cameraPreview.setFrontCameraParams();
			cameraPreview.camera.startPreview();

		} else {
			currentCameraId = 0;
			cameraPreview.camera = Camera.open(0);
			cameraPreview.camera.stopPreview();
			cameraPreview.setBackCameraParams();
			cameraPreview.camera.startPreview();
		}

		inPreview = true; 
	}

	/**
	 * Returns the id of the first camera reporting CAMERA_FACING_FRONT, or -1 when no camera does.
	 */
	private int findFrontFacingCamera() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				Log.d("findFrontCamera", "Camera found");
				break;
			}
		}
		return cameraId;
	}

	/**
	 * A finishing pause resets the static camera id, skin index and flag to their defaults. Any
	 * other pause sets skinSelectedFromGallery so that cameraResume rebuilds the state. The camera
	 * is released in both cases.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(this.isFinishing()) {
			skinSelectedFromGallery = false;
			currentCameraId = 0;
			currentIdSkin = 1;
		} else 
			skinSelectedFromGallery = true;
		releaseCamera();
	}
	/**
	 * Reopens the camera by currentCameraId before the superclass resume. If opening fails, only a
	 * toast is shown and the preview is not started.
	 */
	@Override
	public void onResume() {
		if(safeCameraOpen(currentCameraId)){
			cameraPreview.startPreview();
			lockedClick = false;
			cameraResume();
		} else{
			Toast.makeText(this, getString(R.string.failedToOpenCamera), Toast.LENGTH_SHORT).show();
		}
		super.onResume();
	}
	/**
	 * Releases any held camera, then opens the requested id. Exceptions from Camera.open are
	 * logged and reported as false.
	 */
	private boolean safeCameraOpen(int id) {
		boolean qOpened = false;
		try {
			releaseCamera();
			cameraPreview.camera = Camera.open(id);
			qOpened = (cameraPreview.camera != null);
		} catch (Exception e) {
			Log.e(getString(R.string.app_name), getString(R.string.failedToOpenCamera));
			e.printStackTrace();
		}
		return qOpened;
	}
	/**
	 * Nulls the reference after release so that later null checks see no open camera.
	 */
	private void releaseCamera() {
		if(cameraPreview.camera != null) {
			cameraPreview.camera.release(); 
			cameraPreview.camera = null;
		}
	}
	/**
	 * After a non-finishing pause, this replaces the camera opened in onResume with one set up by
	 * the back or front parameter method. It then decodes the current skin again into a new
	 * overlay view.
	 */
	private void cameraResume() {
		if(skinSelectedFromGallery){
			if (cameraPreview.camera != null) {
				cameraPreview.camera.stopPreview();
				cameraPreview.camera.release();
			}

			if(currentCameraId == 0){
				currentCameraId = 0;
				cameraPreview.camera = Camera.open(0);
				cameraPreview.camera.stopPreview();
				cameraPreview.setBackCameraParams();
				cameraPreview.camera.startPreview();
			} else {
				currentCameraId = findFrontFacingCamera();
				cameraPreview.camera = Camera.open(currentCameraId);
				cameraPreview.camera.stopPreview();
				cameraPreview.setFrontCameraParams();
				cameraPreview.camera.startPreview();
			}

			// Remove current skin view
			cameraPreviewLayout.removeView(skinDrawOnTopView);
			bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("skin"+String.valueOf(currentIdSkin), "drawable", getPackageName()));
			skinDrawOnTopView = new DrawOnTopView(this,bitmap);
			RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			skinDrawOnTopView.setLayoutParams(rr);
			cameraPreviewLayout.addView(skinDrawOnTopView);

		}
	}
	/**
	 * Callback from PhotoHandler after the captured photo is saved; it opens the preview screen.
	 */
	@Override
	public void onPhotoSaved() {
		openPicturePreview();
	}
	
	
	/**
	 * Puts the cms_banner view into adView, records its height and moves the swap button below it.
	 * If CMSMain returns no view, only the superclass is called.
	 */
	@Override
	public void bannerAvaiableForActionID(String actionID)
	{
		ViewGroup adsdkContent=CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner));

        if(adsdkContent!=null)
        {
        	adView.removeAllViews();
        	adView.addView(adsdkContent);
            adView.requestFocus();
        	bannerHeight=adView.getHeight();
        	RelativeLayout.LayoutParams rr1 = new RelativeLayout.LayoutParams(
    				ViewGroup.LayoutParams.WRAP_CONTENT,
    				ViewGroup.LayoutParams.WRAP_CONTENT);
    		rr1.addRule(RelativeLayout.BELOW,adView.getId());
    		rr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		
    		swapCameraImageView.setLayoutParams(rr1);
    		swapCameraImageView.requestFocus();
        }
		super.bannerAvaiableForActionID(actionID);
	}
	
	/**
	 * Only when finishing, this detaches the skin view and recycles the static bitmap; init in a
	 * later instance decodes a new one.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onStop() {
		super.onStop();
		if(isFinishing())
		{
			cameraPreviewLayout.removeView(skinDrawOnTopView);
			bitmap.recycle();
			bitmap=null;
			System.gc();
		}		
	}

}
