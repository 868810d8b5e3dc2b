/*
 * Shows the start screen, where the gallery and camera buttons each start their activity. It also
 * places banners, stickees and start interstitials when CMSMain reports them ready. The static
 * IN_MAIN_ACTIVITY flag is set on create and resume and cleared on a button press or stop, so the
 * start interstitial is shown only while this screen is in front. Back presses can go through an
 * exit interstitial before the activity finishes.
 */
package com.cyririx;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;

public class HomeActivity extends CMSActivity implements View.OnClickListener {

	boolean appStart=true;
	boolean cmsShouldExit=false;
	public static boolean IN_MAIN_ACTIVITY=false;
	public static Display display;
	private RelativeLayout BannerLayout;
	
	public void darkSoftKey(){
		if (Build.VERSION.SDK_INT > 13) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		IN_MAIN_ACTIVITY=true;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		if(getString(R.string.CMSfromServer).equalsIgnoreCase("YES")){
		CMSMain.startCMS(true);
		}
		else{
			CMSMain.startCMS(false);
		}
		darkSoftKey();
		findViewById(R.id.button_gallery).setOnClickListener(this);
		findViewById(R.id.button_camera).setOnClickListener(this);
		display = getWindowManager().getDefaultDisplay();
		BannerLayout =(RelativeLayout)findViewById(R.id.adsdkContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.button_gallery) :
			startActivity(GalleryActivity.class);
			IN_MAIN_ACTIVITY =false;
			break;
		case (R.id.button_camera) :
			startActivity(CameraActivity.class);
			IN_MAIN_ACTIVITY=false;
			break;
		default:
			break;
		}

	}
	

	/**
	 * MultiDex.install runs right after super.attachBaseContext, which supplies the context it
	 * needs.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	private void startActivity(Class<?> activityClass) {
		Intent i = new Intent(this, activityClass);
		startActivity(i);
	}

	@Override
	public void onResume(){
		IN_MAIN_ACTIVITY=true;
		super.onResume();


	}

	@Override
	public void stickeeAvaiableForActionID(String actionID) {
		CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
	}
	
	@Override
	public void bannerAvaiableForActionID(String actionID)
	{
		 ViewGroup adsdkContent=CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner));
		 if(adsdkContent!=null)
		 {
			 BannerLayout.removeAllViews();
			 BannerLayout.addView(adsdkContent);
			 BannerLayout.requestFocus();
		 }
		super.bannerAvaiableForActionID(actionID);
	}
	
	/**
	 * If CMSMain does not consume the press, cmsShouldExit is set and the exit interstitial is
	 * requested. When no interstitial is shown, the activity finishes at once; otherwise
	 * fullScreenADclosedForActionID finishes it when that interstitial closes. If CMSMain consumes
	 * the press, the activity finishes only when an exit was already requested.
	 */
	@Override
	public void onBackPressed()
	{
		if(CMSMain.onBackPressed())
		{
			if(cmsShouldExit)
				finish();
		}
		else{
			cmsShouldExit=true;
			if(CMSMain.showInterstitialForActionID(this, getString(R.string.cms_app_exit)))
			{
			}
			else finish();
		}
	}
	@Override
    public void fullScreenADclosedForActionID(String actionID)
    {
    	if(actionID.equalsIgnoreCase(getString(R.string.cms_app_exit)) && cmsShouldExit)
    		finish();
    }
	
	@Override
	public void onStop(){
		IN_MAIN_ACTIVITY=false;
		appStart=false;
		super.onStop();
	}
	
	/**
	 * Ignored unless this screen is currently in front.
	 */
	@Override
	public void startInterstitialAvaiableForActionID(String actionID)
	{
		if(IN_MAIN_ACTIVITY)
			CMSMain.showStartInterstitialForActionID(this, getString(R.string.cms_app_start));
	}

}
