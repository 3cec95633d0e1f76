/*
 * Shows a card with the name, description and icon of the first featured app when that app isn't
 * installed, and opens its store page on tap. The constructor inflates the layout hidden and
 * starts AppLoadTask. The task fetches the featured app off the main thread, then onPostExecute
 * fills the views, calls show and wires the click. If the fetch fails or the app is already
 * installed, the card stays hidden.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.promokit.lib.data.AppInfo;
import com.promokit.lib.data.AppUtils;
import com.promokit.lib.data.MarketLinks;
import com.promokit.lib.image.ImageLoader;

public class FeatureView extends RelativeLayout {
	Context context;
	AppInfo app;
	private View root;
	private RelativeLayout container = null;
	private ImageView iconView;
	private TextView titleView;
	private TextView descriptionView;
	AppCatalog store;
	private ImageLoader imageLoader;
	
	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		store = AppCatalog.getInstance(this.context);
		this.imageLoader = new ImageLoader(this.context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this view as root attaches the layout here and returns this view, so hiding root
		// hides the whole card.
		root = (RelativeLayout) inflater.inflate(R.layout.feature_view, this);
		container = (RelativeLayout) findViewById(R.id.feature_container);
		titleView = (TextView) root.findViewById(R.id.app_title);
		iconView = (ImageView) findViewById(R.id.feature_icon);
		titleView = (TextView) root.findViewById(R.id.feature_title);
		descriptionView = (TextView) root.findViewById(R.id.feature_description);
		
		root.setVisibility(View.GONE);

		AppLoadTask task = new AppLoadTask();
		task.execute();
	}
	
	final class AppLoadTask extends AsyncTask {
	    protected final Object doInBackground(Object[] params) {
	    	try {
	    		// An empty featured list or any exception leaves app null, which onPostExecute
	    		// treats as nothing to show.
	    		FeatureView.this.app = (AppInfo)FeatureView.this.store.getFeaturedApps().get(0);
	    	} catch (Exception ex) {
	    		
	    	}
	    	return null;
	    }

	    protected final void onPostExecute(Object result) {
	        if(app != null) {
	        	// An installed app is never promoted; the card simply stays GONE.
	        	if(!AppUtils.isInstalled(FeatureView.this.getContext(), app.getPackageName())) {
					FeatureView.this.titleView.setText(app.getName());
					FeatureView.this.descriptionView.setText(app.getDescription());
					FeatureView.this.imageLoader.displayImage(app.getIconUrl(), FeatureView.this.iconView);
					show();
					container.setOnClickListener(new OnClickListener(){

						public final void onClick(View v) {
							FeatureView.this.store.trackClick(app.getId());
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(MarketLinks.getDetailsUrlPrefix()+ app.getPackageName()));
							try {
								context.startActivity(intent);
							} catch (Exception ex) {
								// Used when no activity can open the details link and
								// startActivity throws.
								context.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(MarketLinks.getFallbackUrl())));
							}
						}
		        	       });	
	        	}
	        }
	    }

		protected final void onProgressUpdate(Object[] values) {
		}
	}
	
	public final void show() {
		root.setVisibility(View.VISIBLE);
	}
}
