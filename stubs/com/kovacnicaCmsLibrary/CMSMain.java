// Stand-in for the ad SDK's entry point: there is no ad service here, so no ad is ever ready or
// shown, there is no banner, and Back is never consumed.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

public class CMSMain {

	public static void startCMS(boolean fromServer) {
	}

	public static boolean isADreadyForActionID(Activity activity, String actionID) {
		return false;
	}

	public static boolean showInterstitialForActionID(Activity activity, String actionID) {
		return false;
	}

	public static boolean showStartInterstitialForActionID(Activity activity, String actionID) {
		return false;
	}

	public static boolean showStickeeForActionID(Activity activity, String actionID) {
		return false;
	}

	public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
		return null;
	}

	public static boolean onBackPressed() {
		return false;
	}
}
