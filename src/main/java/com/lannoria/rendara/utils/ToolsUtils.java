/*
 * Android helpers for an activity: window translucency flags, random six-digit codes, splitting a
 * "HH:mm" range into thirds, locale queries, reading fields from JSON replies, and mapping status
 * keys to string resources. putTxt appends command log lines to a file on external storage. The
 * methods keep no shared state and each can be called on its own.
 */
package com.lannoria.rendara.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lannoria.rendara.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsUtils {
	public static void setWindowDisplay(Activity context) {
		// Window translucency flags need API 19 or above, so older versions leave the window
		// unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = context.getWindow();
			setTranslucentStatus(window, true);

			setTranslucentNavigation(window);
		}
	}

	@TargetApi(19)
	// 设置顶部状态栏
	private static void setTranslucentStatus(Window window, boolean on) {
		WindowManager.LayoutParams winParams = window.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// Changing the flags on the attributes alone is not enough; setAttributes applies them to
		// the window.
		window.setAttributes(winParams);
	}

	public static void setTranslucentNavigation(Window window) {
		if (Build.VERSION.SDK_INT >= 19) {
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	public static int getRandom(int min, int max) {
		Random random = new Random();
		// nextInt(max) gives 0..max-1, then the modulo and offset move it into the range; for (1,
		// 999999) this yields 1..999999. Random.nextInt throws when max is not positive.
		int s = random.nextInt(max) % (max - min + 1) + min;
		return s;
	}

	public static String getRandomNum() {
		String item = String.valueOf(getRandom(1, 999999));
		// Left-pads with zeros to six digits, for example 42 becomes "000042".
		if (item.length() == 1) {
			item = "00000" + item;
		} else if (item.length() == 2) {
			item = "0000" + item;
		} else if (item.length() == 3) {
			item = "000" + item;
		} else if (item.length() == 4) {
			item = "00" + item;
		} else if (item.length() == 5) {
			item = "0" + item;
		}
		return item;
	}

	/**
	 * 将实时的起始时间分割成四个时间段
	 * 
	 * @param endTime
	 * @param startTime
	 * @return
	 */
	public static String[] getTime(String endTime, String startTime) {
		String[] time = new String[4];
		String[] endTimes = endTime.split(":");
		String[] startTimes = startTime.split(":");
		// Both times are "HH:mm" and are turned into minutes after midnight.
		int endMin = Integer.parseInt(endTimes[0]) * 60
				+ Integer.parseInt(endTimes[1]);
		int startMin = Integer.parseInt(startTimes[0]) * 60
				+ Integer.parseInt(startTimes[1]);
		time[0] = startTime;
		// The gap is split with integer division; for example "22:30" to "23:30" is 60 minutes,
		// giving "22:50" and "23:10".
		time[1] = getStringTime(startMin, (endMin - startMin) / 3);
		time[2] = getStringTime(startMin, (endMin - startMin) / 3 * 2);
		time[3] = endTime;
		return time;
	}

	private static String getStringTime(int startMin, int i) {
		int currTime = startMin + i;
		int hour = currTime / 60;
		int min = currTime % 60;
		// Pads hour and minute to two digits; the hour is not wrapped at 24.
		return ((hour < 10) ? ("0" + hour) : hour) + ":"
				+ ((min < 10) ? ("0" + min) : min);
	}

	/**
	 * @param mContext
	 * @return true中文
	 */

	public static boolean getLanguage(Context mContext) {
		Locale locale = mContext.getResources().getConfiguration().locale;
		// Language codes are compared by suffix, so "zh" returns true.
		return locale.getLanguage().endsWith("zh");
	}

	public static String getLanguages(Context mContext) {
		Locale locale = mContext.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	public static String getCountry(Context mContext) {
		Locale locale = mContext.getResources().getConfiguration().locale;
		return locale.getCountry();
	}

	public static String getHeaderCountry(Context mContext) {
		Locale locale = mContext.getResources().getConfiguration().locale;
		String country = locale.getCountry();

		// CN maps to "zh-CN", TW and HK to "zh-hans-cn", and every other country, JP included, to
		// "en-US".
		if (country.equals("CN")) {
			return "zh-CN";
		} else if (country.equals("TW") || country.equals("HK")) {
			return "zh-hans-cn";
		} else if (country.equals("JP")) {
			return "en-US";
		}
		return "en-US";
	}

	public static String getVersion(Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	public static String getReturnCode(String str) {
		String recode = "";
		try {
			JSONObject jsonObject = new JSONObject(str.toString());
			// Gives "" when the text is not a JSON object or has no "returnCode", because
			// JSONObject.getString throws JSONException for a missing key.
			recode = jsonObject.getString("returnCode");

		} catch (JSONException e) {

		}
		return recode;
	}

	public static String getMesssageBody(String str) {
		String messsageBody = "";
		try {
			JSONObject jsonObject = new JSONObject(str.toString());
			// The key is spelled "messsageBody" with three s characters, and the lookup must match
			// it exactly; any JSON error gives "".
			messsageBody = jsonObject.getString("messsageBody");

		} catch (JSONException e) {

		}
		return messsageBody;
	}

	public static String getStringDateShort() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static String getStringDateLong() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 返回对应的状态码
	 * 
	 * @param str
	 * @return
	 */
	public static int conversionStatus(String str) {
		int i = 0;
		// Switching on a String throws NullPointerException for null, so str must be non-null;
		// unknown keys return 0.
		switch (str) {
		case "off":
			i = R.string.off_line;
			break;
		case "noman":
			i = R.string.no_man;
			break;
		case "normal":
			i = R.string.on_bed;
			break;
		case "overHeart":
			i = R.string.heart_fast;
			break;
		case "slowHeart":
			i = R.string.heart_slow;
			break;
		case "overBreath":
			i = R.string.breathe_fast;
			break;
		case "slowBreath":
			i = R.string.breathe_slow;
			break;
		case "exception":
			i = R.string.all_alter;
			break;
		case "bluetoothOff":
			i = R.string.ble_off;
			break;
		case "slowSinusRhythm":
			i = R.string.slow_sinus;
			break;
		case "stopBreath":
			i = R.string.stop_breathe;
			break;
		default:
			break;

		}
		return i;
	}

	/**
	 * 保存命令日志
	 */

	public static void putTxt(String s) {
		// mkdir creates only the last folder level, and its result is not checked; a failure shows
		// up later as a write error.
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/FitsleepCach");
		if (!fileDir.exists())
			fileDir.mkdir();
		File fileName = new File(fileDir, "commandLog.txt");
		try {
			if (!fileName.exists()) {
				fileName.createNewFile();
			}
			// The second argument opens the file in append mode, so each call adds one "json:"
			// line after earlier entries.
			FileOutputStream outStream = new FileOutputStream(
					fileName.getAbsolutePath(), true);
			// Try-with-resources closes the writer, which also closes outStream.
			try (OutputStreamWriter writer = new OutputStreamWriter(outStream,
					"utf-8")) {
				writer.write("json:" + s);
				writer.write("\n");
				writer.flush();
			}
		} catch (Exception e) {
			Log.e("m", "file write error");
		}
	}
}
