/*
 * Shows a single animated icon for a promoted app that isn't installed on the device, and opens
 * that app's store page on tap. The constructor inflates the layout hidden and starts
 * IconLoadTask. The task fetches the featured list and the full catalog off the main thread. Its
 * completion picks an app and calls bindIcon, which loads the icon, reveals the view, plays the
 * appear animation and wires the click.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.promokit.lib.data.AppInfo;
import com.promokit.lib.data.AppUtils;
import com.promokit.lib.data.MarketLinks;
import com.promokit.lib.image.ImageLoader;

import java.util.Iterator;
import java.util.List;

public class FeatureIconView extends RelativeLayout {
	Context context;
	AppInfo app;
	private List apps;
	
	private View root;
	private RelativeLayout container = null;
	private ImageView icon;

	Animation appearAnimation;
	AppCatalog store;
	private ImageLoader imageLoader;
	
	public FeatureIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		store = AppCatalog.getInstance(this.context);
		this.imageLoader = new ImageLoader(this.context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this view as root attaches the layout here and returns this view, so
		// hiding root hides the whole widget until an app is chosen.
		root = (RelativeLayout) inflater.inflate(R.layout.feature_icon, this);
		container = (RelativeLayout) findViewById(R.id.feature_icon_container);
		icon = (ImageView) findViewById(R.id.feature_icon_image);
		
		root.setVisibility(View.GONE);
		
		appearAnimation = AnimationUtils.loadAnimation(context, R.anim.feature_icon_appear);
		
		IconLoadTask task = new IconLoadTask();
		task.execute();
	}
	
	private void show() {
		root.setVisibility(View.VISIBLE);
	}
	
	private void bindIcon() {
		this.imageLoader.displayImage(this.app.getIconUrl(),this.icon);
		root.setVisibility(View.VISIBLE);
		appearAnimation.reset();
		// fillAfter keeps the icon at the animation's final frame instead of snapping back when
		// the animation ends.
		appearAnimation.setFillAfter(true);
		this.icon.startAnimation(appearAnimation);
		
        container.setOnClickListener(new OnClickListener(){

			public final void onClick(View v) {
				store.trackClick(app.getId());
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(MarketLinks.getDetailsUrlPrefix()+ app.getPackageName()));
				try {
					context.startActivity(intent);
				} catch (Exception ex) {
					// startActivity throws when no activity can handle the details link, and the
					// generic fallback link is opened instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(MarketLinks.getFallbackUrl())));
				}
			}
        });
	}
	
	final class IconLoadTask extends AsyncTask {
	    protected final Object doInBackground(Object[] params) {
	    	try {
	    		// If the featured list is empty or the call throws, the next line is skipped. Both
	    		// app and apps then stay null, and onPostExecute shows nothing.
	    		FeatureIconView.this.app = (AppInfo)FeatureIconView.this.store.getFeaturedApps().get(0);
	    		FeatureIconView.this.apps = FeatureIconView.this.store.getApps();
	    	} catch (Exception ex) {
	    		
	    	}
	    	return null;
	    }

	    protected final void onPostExecute(Object result) {
	        // Runs on the main thread after doInBackground, so it can touch views. It reads the
	        // fields that doInBackground set.
	        if(app != null) {
	        	if(!AppUtils.isInstalled(FeatureIconView.this.getContext(), app.getPackageName())) {
					bindIcon();
	        	} else if (apps != null) {
	        		// The featured app is already installed: show the first app that isn't
	        		Iterator iterator = apps.iterator();
	        		AppInfo app;
	        		while(iterator.hasNext()) { 
	        			app = (AppInfo)iterator.next(); 
	        			if(!AppUtils.isInstalled(FeatureIconView.this.getContext(), app.getPackageName())) {
	        				// bindIcon and the click listener read the field, not this local, so
	        				// the field must be replaced before the call. The break keeps the
	        				// first uninstalled app in catalog order.
	        				FeatureIconView.this.app = app;
	        				bindIcon();
	        				break;
						}
	        		}
	        	}        	
	        }
	    }

		protected final void onProgressUpdate(Object[] values) {
		}
	}
}
