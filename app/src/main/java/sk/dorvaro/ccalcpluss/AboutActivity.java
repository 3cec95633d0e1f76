/*
 * Shows an about screen with resource text, the app's version, two resource arrays joined into
 * text, and buttons for more apps, a feedback email and a tutorial. onCreate sets the static text.
 * onStart fills the version and lists, wires the buttons, and opens an analytics session that
 * onStop ends. sendEmail and getVersionName are static, so any Context can use them without this
 * activity running.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixnotro.MoreApps;
import com.flurry.android.FlurryAgent;

import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.helper.Intents;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a);
		CharSequence converterChangelog = getResources().getText(R.string.c);
		((TextView)findViewById(R.id.aJ)).setText(converterChangelog);
	}
	
	/**
	 * Static helper, so a caller starts this screen without building the Intent itself.
	 */
	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, AboutActivity.class));
	}

	/**
	 * Opens a chooser of mail apps. The recipient comes from a string resource, and the subject is
	 * a resource title, a space and the version name, so it reads like "Title 1.2". The body is
	 * empty.
	 */
	public static void sendEmail(Context context) {
		String[] TO = {context.getString(R.string.aR)};

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.f) + " " + getVersionName(context));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

		// The message/rfc822 type limits the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");

		context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.aS)));
	}
	
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			// The package name is taken from a ComponentName built on the context's own class. If
			// the lookup throws NameNotFoundException, the method returns null.
			ComponentName comp = new ComponentName(context, context.getClass());
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// version stays null
		}
		return versionName;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so it spans the time the screen is visible.
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
		String versionName = getResources().getString(R.string.f) + " " + getVersionName(this);
		((TextView)findViewById(R.id.aL)).setText(versionName);
		((TextView)findViewById(R.id.aN)).setText(joinTextArray(R.array.a));
		((TextView)findViewById(R.id.aA)).setText(joinTextArray(R.array.d));

		// setOnClickListener replaces any earlier listener, so running onStart again does not
		// stack handlers.
		findViewById(R.id.H).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreApps.show(AboutActivity.this);
			}
		});

		findViewById(R.id.F).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail(AboutActivity.this);
			}
		});
		
		findViewById(R.id.W).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started by an implicit action, so any activity that declares
				// Intents.ACTION_TUTORIAL handles it.
				Intent tutorial = new Intent(Intents.ACTION_TUTORIAL);
				startActivity(tutorial);
			}
		});	
	}

	/**
	 * Each entry is followed by a blank line, the last one included, so {"a","b"} gives
	 * "a\n\nb\n\n". An empty array gives "".
	 */
	private String joinTextArray(int resId) {
		String string = "";
		CharSequence[] stringArray = getResources().getTextArray(resId);
		for (int i = 0; i < stringArray.length; i++) {
			string += stringArray[i].toString() + "\n\n";
		}
		
		return string;
	}	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);	
	}
	
}
