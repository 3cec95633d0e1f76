/*
 * Shows modal dialogs that can only be closed through their buttons. It keeps two kinds of state
 * in the default shared preferences: a call counter with a flag for the rating prompt, and one
 * flag per app version code for the changelog dialog. The context's own package name and version
 * code come from the package manager. They build the market link and the changelog key.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import sk.dorvaro.ccalcpluss.R;

public class Alerts {

	/**
	 * Non-cancelable, so back does not close it. The single button only dismisses it.
	 */
	private static void showAlert(Context context, int title, int msg, int button) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dlg, int sumthin) {
				dlg.dismiss();
			}
		});
		alert.create().show();
	}

	private static void showAlertWithText(Context context, int title, String msg, int button) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dlg, int sumthin) {
				dlg.dismiss();
			}
		});
		alert.create().show();
	}

	
	@SuppressWarnings("unused")
	private static void showAlertStrings(Context context, String title, String msg, int button) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dlg, int sumthin) {
				dlg.dismiss();
			}
		});
		alert.create().show();
	}
	
	
	@SuppressWarnings("unused")
	private static void showAlertThenStart(final Context context, int title, String msg, int button, final String destination) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dlg, int sumthin) {
				dlg.dismiss();
				
				context.startActivity(new Intent(destination));
				((Activity)context).finish();	
			}
		});
		alert.create().show();
	}
	
	/**
	 * Every path ends the activity, either immediately when no prompt is due or from either
	 * button. The prompt is due while mustRate is still true and the count before this call is
	 * above 10 and a multiple of 3, e.g. 12, 15 or 18; 10, 11 and 13 are skipped.
	 */
	@SuppressWarnings("unused")
	private static void askToRate(final Activity activity) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int askedTimes = prefs.getInt("askedTimes", 0);

		if (prefs.getBoolean("mustRate", true)) {
			
			if (askedTimes != 0 && askedTimes%3 == 0 && askedTimes > 10) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setTitle(R.string.rate_title);
				alert.setMessage(R.string.rate_message);
				alert.setCancelable(false);
				// Rating clears mustRate permanently, so the prompt never appears again.
				alert.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dlg, int sumthin) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("mustRate", false);
						editor.commit();
						
						openMarketPage(activity);
						dlg.dismiss();
						activity.finish();
					}
				});

				alert.setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dlg, int sumthin) {
						dlg.dismiss();
						activity.finish();
					}
				});

				alert.create().show();
			} else activity.finish();
		} else activity.finish();

		// Runs right after the dialog is shown, before any button is pressed, so the counter grows
		// on every call whatever the user chooses.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("askedTimes", ++askedTimes);
		editor.commit();
	}
	
	/**
	 * Returns null when the package manager does not know the context's package.
	 */
	private static String findPackageName(Context context) {
		String pkg = null;
		try {
			ComponentName cname = new ComponentName(context, context.getClass());
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(cname.getPackageName(), 0);
			pkg = pinfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return pkg;
	}

	public static void openMarketPage(Context context) {
		// Any failure to start the view intent, such as no app to handle it, is ignored.
		try {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://market.android.com/details?id=" + findPackageName(context))));
		} catch (Exception e) {
		}
	}


	/**
	 * The flag key includes the version code, e.g. version 12 reads whats.new.12, so each new
	 * version shows the dialog once. Only the OK button clears the flag, so the dialog reappears
	 * on later calls until it is pressed.
	 */
	public static void showWhatsNew(final Context context) {
		final int versionCode = findVersionCode(context);
		final String key = "whats.new." + versionCode;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean showWhatsNew = prefs.getBoolean(key, true);

		if (showWhatsNew) {

			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setTitle(R.string.whats_new_title);
			alert.setMessage(buildChangelog(context));
			alert.setCancelable(false);
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dlg, int sumthin) {
					dlg.dismiss();

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(key, false);
					editor.commit();
				}
			});

			alert.create().show();
		}
	}

	/**
	 * Returns -1 if the package lookup fails, which makes the changelog key whats.new.-1.
	 */
	private static int findVersionCode(Context context) {
		int vCode = -1;
		try {
			final ComponentName cname = new ComponentName(context, context.getClass());
			final PackageInfo pinfo = context.getPackageManager().getPackageInfo(cname.getPackageName(), 0);
			vCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return vCode;
	}

	/**
	 * Each entry is followed by a blank line, e.g. entries A and B give A, blank, B, blank.
	 */
	private static String buildChangelog(Context context) {
		String content = "";
		CharSequence[] changlog = context.getResources().getTextArray(R.array.changelog);
		for (int i = 0; i < changlog.length; i++) {
			content += changlog[i].toString() + "\n";
			content += "\n"; // Space between bullets
		}

		return content;
	}	
}
