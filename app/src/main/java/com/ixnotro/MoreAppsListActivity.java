/*
 * Lists the catalog apps that aren't installed on the device and opens a tapped app's store page.
 * Each onResume clears the list, shows the loading indicator and starts a LoadAppsTask. The task
 * checks apps off the main thread and publishes them one at a time. Its main-thread callbacks
 * append each app to the adapter and hide the indicator at the end. The adapter is backed by the
 * apps list, so adding or clearing through it changes apps, and click positions index apps
 * directly.
 */
package com.ixnotro;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.promokit.lib.data.AppInfo;
import com.promokit.lib.data.AppUtils;
import com.promokit.lib.data.MarketLinks;
import com.promokit.lib.data.SdkConfig;
import com.promokit.lib.image.ImageLoader;

import java.util.ArrayList;

public class MoreAppsListActivity extends ListActivity {

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static final class ViewHolder {

        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

         ViewHolder() {
        }
    }

    public final class AppListAdapter extends ArrayAdapter {

        public AppListAdapter(Activity context)
        {
            // Passes the apps list as the adapter's backing store, so onCreate must create apps
            // before building this adapter.
            super(context, R.layout.more_apps_row, MoreAppsListActivity.this.apps);
            inflater = (LayoutInflater)MoreAppsListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(MoreAppsListActivity.this.getApplicationContext());
        }

        public final View getView(int index, View view, ViewGroup parent)
        {
            AppInfo app = (AppInfo)MoreAppsListActivity.this.apps.get(index);
            ViewHolder holder = null;
            // A null view means there is no row to recycle. Otherwise the holder was stored in the
            // tag when that row was first inflated.
            if(view == null) {
            	holder = new ViewHolder();
            	view = inflater.inflate(R.layout.more_apps_row, null);
                holder.titleView = (TextView)view.findViewById(R.id.app_title);
                holder.subtitleView = (TextView)view.findViewById(R.id.app_description);
                holder.iconView = (ImageView)view.findViewById(R.id.app_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            holder.titleView.setText(app.getName());
            holder.subtitleView.setText(app.getDescription());
            imageLoader.displayImage(app.getIconUrl(), holder.iconView);
            return view;
        }

        private LayoutInflater inflater;
        public ImageLoader imageLoader;

    }

    final class LoadAppsTask extends AsyncTask {
	    protected final Object doInBackground(Object[] params) {
	    	// Runs off the main thread. Each uninstalled app is published alone, so rows appear as
	    	// they are found rather than after the whole scan.
	    	for (AppInfo app : (ArrayList<AppInfo>) MoreAppsListActivity.this.store.getApps()) {
				if (!AppUtils.isInstalled(MoreAppsListActivity.this.getApplicationContext(), app.getPackageName())) {
					publishProgress(new AppInfo[] { app });
				}
	    	}
	    	return null;
	    }

	    /**
	     * AsyncTask calls this only for a task that wasn't cancelled, so a task replaced in
	     * onResume never hides the indicator shown for its successor.
	     */
	    protected final void onPostExecute(Object result) {
	        MoreAppsListActivity.this.hideLoading();
	    }

		protected final void onProgressUpdate(Object[] params) {
			AppInfo values[] = (AppInfo[])params;
            // A task replaced by a later onResume adds nothing more to the cleared list.
            if (!isCancelled()) MoreAppsListActivity.this.adapter.add(values[0]);
		}
	}
    
    private void reload() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText("loading...");
    	LoadAppsTask task = new LoadAppsTask();
    	    task.execute();
    }

    private void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText("loading...");
    }

    private AppCatalog store;
    private ProgressBar progressBar;
    private TextView statusText;
    private AppListAdapter adapter;
    private ArrayList apps;
    private LoadAppsTask task;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_apps_list);
        this.progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        this.progressBar.setVisibility(View.GONE);
        this.statusText = (TextView)findViewById(R.id.status_text);
        this.statusText.setVisibility(View.GONE);
        this.apps = new ArrayList();
        this.adapter = new AppListAdapter(this);
        setListAdapter(this.adapter);
        SdkConfig.init();
        this.store = AppCatalog.getInstance(getApplicationContext());
    }

    public final void hideLoading() {
        // INVISIBLE keeps the space of the bar and the text in the layout, unlike the GONE set in
        // onCreate.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.statusText.setVisibility(View.INVISIBLE);
        this.statusText.setText("");
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // position matches apps because the adapter's rows are that same list.
        AppInfo app = (AppInfo)apps.get(position);
        store.trackClick(app.getId());
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((new StringBuilder()).append(MarketLinks.getDetailsUrlPrefix()).append(app.getPackageName()).toString())));
        }
        catch(Exception ex)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLinks.getFallbackUrl())));
        }
    }

    public void onResume() {
        super.onResume();
        // Clearing first and cancelling the old task keep a return to the activity from doubling
        // the rows. The first load also starts here, since onResume follows onCreate.
        this.adapter.clear();
        this.showLoading();
        if (task != null) task.cancel(false);
        task = new LoadAppsTask();
        task.execute();
    }

}
