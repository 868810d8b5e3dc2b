package com.cyririx.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Checks for the social apps the photo screen shares to, and hands an image to Instagram.
 */
public class Helper {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	public static boolean facebookInstalledOrNot(Context context) {
		return isInstalled(context, FACEBOOK_PACKAGE);
	}

	public static boolean IsTwitterInstalled(Context context) {
		return isInstalled(context, TWITTER_PACKAGE);
	}

	public static boolean instagramInstalledOrNot(Context context) {
		return isInstalled(context, INSTAGRAM_PACKAGE);
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			// Flags 0 ask for no details, since only whether the package exists matters. An absent
			// package throws NameNotFoundException.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void shareInstagram(Uri uri, Context context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		// Tied to Instagram, so no chooser appears. startActivity throws ActivityNotFoundException
		// when it is absent, so check instagramInstalledOrNot first.
		share.setPackage(INSTAGRAM_PACKAGE);
		// The caller passes the application context, which has no task of its own.
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(share);
	}
}
