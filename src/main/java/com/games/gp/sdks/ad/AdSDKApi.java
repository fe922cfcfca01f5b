/*
 * Static ad entry points that do no ad work. Each call only writes an info line under the "Unity"
 * tag. hasAdType always returns false, getAdPrice always returns "1" and getVideoPosInfo an empty
 * string, so callers see every ad type as unavailable.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.util.Log;

public class AdSDKApi {
  public static void initAd(Activity activeActivity) {
	  Log.i("Unity","initAd No adcode");
  }

  public static boolean hasAdType(int adType) {
	 Log.i("Unity", "hasAdType  No adcode");
	 return false;
  }

  public static void ShowWithCallbackName(int adType, String callbackName) {
	 Log.i("Unity", "ShowWithCallbackName  No adcode");
  }

  public static void ShowNative(int x, int y, int height, int bgColor, int adfontId, String fpId) {
	 Log.i("Unity", "ShowNative  :x=" + x + ",y=" + y + ",height=" + height + ",bgColor=" + bgColor + ",position=" + adfontId);
  }

  public static void HideNative(boolean destroy) {
	 Log.i("Unity", "HideNative  :bigMode" + destroy);
  }
  public static String getAdPrice(){
	  return "1";
  }
  
  public static String getVideoPosInfo(){
	  return "";
  }
}
