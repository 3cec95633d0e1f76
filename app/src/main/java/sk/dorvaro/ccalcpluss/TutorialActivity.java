/*
 * Shows the tutorial layout and opens the tutorial address from string resources in whatever app
 * handles a view intent when the link view is tapped. Each visible period of the screen is
 * bracketed by one analytics session.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.ccalcpluss.helper.Constants;

public class TutorialActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		
		View yt = findViewById(R.id.tutorial_link);
		yt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.tutorial_url)));
				startActivity(intent);
			}	
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Closes the session opened in onStart, so every start is paired with one end.
		FlurryAgent.onEndSession(this);//flurry
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);//flurry
	}
}
