package sk.dorvaro.ccalcpluss.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sk.dorvaro.ccalcpluss.R;
import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.ojects.Currency;

/**
 * Spinner adapter: the closed spinner shows only code and flag, the opened popup adds the
 * localized name.
 */
public class ListDropDownAdapter extends ArrayAdapter {
    List currencies;
    private int dropDownLayout, itemLayout;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Only points to the holder of the most recently bound view; it is reassigned on every getView.
     */
    private ViewHolder sharedHolder;
    
    public ListDropDownAdapter(Context context, List ci) {
    	super(context, R.layout.spinner_item, R.layout.spinner_dropdown_item, ci);
    	
    	this.context = context;
    	inflater = LayoutInflater.from(context);
        currencies = ci;
        itemLayout = R.layout.spinner_item;
        dropDownLayout = R.layout.spinner_dropdown_item;
    }

    static class ViewHolderPopup {
        TextView name;
        TextView code;
        ImageView flag;
    }
    
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        ViewHolderPopup holder;
        
        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it. We only
        // inflate a new View when the convertView supplied by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(dropDownLayout, null);

            // Creates a ViewHolder and store references to the children views
            holder = new ViewHolderPopup();
            holder.code = (TextView) convertView.findViewById(R.id.currency_code);
            holder.name = (TextView) convertView.findViewById(R.id.currency_name);
            holder.flag = (ImageView) convertView.findViewById(R.id.currency_flag);

            convertView.setTag(holder);
        } else holder = (ViewHolderPopup) convertView.getTag();

        holder.code.setText(((Currency) currencies.get(position)).getCode());
        // White code text in the popup, black in the closed item, set on each bind because views
        // are recycled.
        holder.code.setTextColor(0xffffffff);
        
        String flag_res_name = "c" + holder.code.getText().toString().toLowerCase();
        // A missing string resource gives id 0, getString throws, and the stored name is shown
        // instead.
        int res = context.getResources().getIdentifier(Constants.PACKAGE_NAME + ":string/" + flag_res_name, null, null);
        try {
        	holder.name.setText( context.getResources().getString(res) );
        	
        } catch (Exception e) {
        	holder.name.setText( ((Currency) currencies.get(position)).getName() );
        }
        
        // A missing flag drawable falls back to default_flag the same way.
        res = context.getResources().getIdentifier(Constants.PACKAGE_NAME + ":drawable/" + flag_res_name, null, null);
        try {
            Drawable flag = context.getResources().getDrawable(res);
            holder.flag.setImageDrawable(flag);
        } catch (Exception e) {
        	holder.flag.setImageDrawable(context.getResources().getDrawable(R.drawable.default_flag));
        }
        
        return convertView;
    }
    
    
    static class ViewHolder {
        TextView code;
        TextView value;
        ImageView flag;
    }
    
    public View getView(int position,  View convertView, ViewGroup parent) {
    	// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        ViewHolder holder;
        
        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it. We only
        // inflate a new View when the convertView supplied by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, null);

            // Creates a ViewHolder and store references to the children views
            sharedHolder = new ViewHolder();
            sharedHolder.code = (TextView) convertView.findViewById(R.id.currency_code);
            sharedHolder.value = (TextView) convertView.findViewById(R.id.currency_value);
            sharedHolder.flag = (ImageView) convertView.findViewById(R.id.currency_flag);

            convertView.setTag(sharedHolder);
        } else sharedHolder = (ViewHolder) convertView.getTag();

        sharedHolder.code.setText( ((Currency) currencies.get(position)).getCode());
        sharedHolder.code.setTextColor(0xff000000);
        
        String flag_res_name = "c" + sharedHolder.code.getText().toString().toLowerCase();
        
        // Only the flag is looked up here, since the closed item layout has no name field.
        int res = context.getResources().getIdentifier(Constants.PACKAGE_NAME + ":drawable/" + flag_res_name, null, null);
        try {
            Drawable flag = context.getResources().getDrawable(res);
            sharedHolder.flag.setImageDrawable(flag);
        } catch (Exception e) {
        	sharedHolder.flag.setImageDrawable(context.getResources().getDrawable(R.drawable.default_flag));
        }
    	 
        return convertView;
    }
    
}
