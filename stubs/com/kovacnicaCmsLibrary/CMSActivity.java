// Stand-in for the ad SDK's activity base class: no ad service is reached here, so no ad ever
// becomes available and none of these callbacks is called.
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

	public void bannerAvaiableForActionID(String actionID) {
	}

	public void stickeeAvaiableForActionID(String actionID) {
	}

	public void fullScreenADclosedForActionID(String actionID) {
	}

	public void startInterstitialAvaiableForActionID(String actionID) {
	}
}
