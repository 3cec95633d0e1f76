/*
 * Binds currencies to rows that show the code, a localized name, a value relative to a stored base
 * currency and a flag, and narrows the rows by text search. The constructor reads the base
 * currency code and rate once, and getView applies them to every row. The filter reloads all
 * currencies from the database on a worker thread and matches them. publishResults then swaps the
 * currencies field on the UI thread. getCount, getItem and getView read that field, so after a
 * search the adapter reports the filtered list rather than the list given to the constructor. Row
 * text colors mark inactive and crypto currencies.
 */
package sk.dorvaro.ccalcpluss.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.ccalcpluss.ListCurrenciesActivity;
import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalcpluss.R;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;
import sk.dorvaro.ccalcpluss.ojects.Currency;

public class ListCurrenciesAdapter extends ArrayAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * Rows shown by the adapter. It starts as the constructor's list and is replaced by each
     * filter result.
     */
    List currencies;
    private Context context;
    /**
     * Multiplier applied to every non-base currency value. It is 1 when the stored base cannot be
     * parsed.
     */
    private BigDecimal baseRate;
    private String baseCurrency = "EUR";

    private ItemsFilter filter;
    /**
     * Guards the database read and the result assignment inside performFiltering.
     */
    private final Object lock = new Object();
    
    
    /**
     * Reads the current, possibly filtered, list, so positions follow the last search result.
     */
    @Override
    public Object getItem(int position) {
        return (Currency) currencies.get(position);
    }

    /**
     * Finds the item by equals in the current list. It returns -1 when the currency is not in the
     * filtered list.
     */
    @Override
    public int getPosition(Object item) {
        Currency cur = (Currency) item;
        return currencies.indexOf(cur);
    }

    public ListCurrenciesAdapter(Context context, List ci) {
        super(context, R.layout.currency_row, ci);

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.currencies = ci;

        // The stored base is read as code;rate, e.g. USD;1.25 gives code USD and rate 1.25. If the
        // rate part is missing or is not a number, the rate falls back to 1 while a code already
        // split off is kept. The code stays EUR only if an exception occurs before it is assigned.
        try {
            String storedBase = ListCurrenciesActivity.baseCurrencyOf(this.context, false);
            this.baseCurrency = storedBase.split(";")[0];
            this.baseRate = new BigDecimal(storedBase.split(";")[1]);
        } catch (Exception e) {
            this.baseRate = new BigDecimal(1);
            Log.e("sk.dorvaro.ccalcpluss", "couldn't parse irate of base currency!", e);
            Toast.makeText(this.context, "couldn't parse irate of base currency!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts the current list, not the one ArrayAdapter holds, so the list view sizes itself to
     * the filter result.
     */
    public int getCount() {
        return currencies.size();
    }

    @SuppressWarnings("unused")
	private Currency getCurrency(int position) {
        return (Currency) currencies.get(position);
    }

    @SuppressWarnings("unused")
    private int indexOfCurrency(Currency cur) {
        return currencies.indexOf(cur);
    }

    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView name;
        TextView code;
        TextView value;
        ImageView flag;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it. We only
        // inflate a new View when the convertView supplied by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.currency_row, null);

            // Creates a ViewHolder and store references to the children views
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.currency_name);
            holder.code = (TextView) convertView.findViewById(R.id.currency_code);
            holder.value = (TextView) convertView.findViewById(R.id.currency_value);
            holder.flag = (ImageView) convertView.findViewById(R.id.currency_flag);

            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // Guards against a position past the end when the list has just been replaced by a shorter
        // filter result. Such a row is returned without being bound.
        if( position < currencies.size() ) {
        	boolean crpto = ((Currency) currencies.get(position)).getIsCrypto();
        	boolean active = ((Currency) currencies.get(position)).isActive();
        	
	        holder.code.setText( ((Currency) currencies.get(position) ).getCode() );
	        // Resource names are derived from the code: USD gives cusd. It is looked up as a
	        // string for the name here and as a drawable for the flag below.
	        String flag_res_name = "c" + holder.code.getText().toString().toLowerCase();
	        int res = context.getResources().getIdentifier( Constants.PACKAGE_NAME + ":string/" + flag_res_name, null, null);
	        // getIdentifier returns 0 when no such string exists. getString then throws, and the
	        // currency's own name is used.
	        try { holder.name.setText( context.getResources().getString(res) ); }
	            catch (Exception e) { holder.name.setText( ((Currency) currencies.get(position)).getName() ); }
	        
	        String tmpString = "";
	        // The base currency always shows 1. Every other currency shows its stored value times
	        // the base rate, e.g. 2 times 1.25 gives 2.5.
	        if(this.baseCurrency.equals(((Currency) currencies.get(position)).getCode())) {
	            tmpString = BigDecimal.valueOf(1.0).toString();
	        } else {
	            tmpString = ((Currency) currencies.get(position)).getValue().multiply(baseRate).toString();
	        }
	
	        SingletonFunctionality singleton = SingletonFunctionality.getInstance(context);
	        // The BigDecimal result passes through a double here, so digits beyond double
	        // precision are dropped before formatting.
	        tmpString = singleton.multiplyToString(Double.parseDouble(tmpString), 1.0, 1.0);
	
	        holder.value.setText( MainActivity.formatNumber(context, tmpString) );
	        
	        // Every branch sets all three colors because rows are recycled. A branch that skipped
	        // one would leave the color of whatever row the view showed before. Inactive takes
	        // precedence over crypto.
	        if(!active){
        		holder.value.setTextColor(context.getResources().getColor(R.color.inactive_currency));
        		holder.name.setTextColor(context.getResources().getColor(R.color.inactive_currency));
        		holder.code.setTextColor(context.getResources().getColor(R.color.inactive_currency));
	        } else if(crpto) {
	        	holder.value.setTextColor(context.getResources().getColor(R.color.active_currency));
	        	holder.name.setTextColor(context.getResources().getColor(R.color.crypto_name));
	        	holder.code.setTextColor(context.getResources().getColor(R.color.active_currency));
	        } else {
	        	holder.value.setTextColor(context.getResources().getColor(R.color.active_currency));
	        	holder.name.setTextColor(context.getResources().getColor(R.color.currency_name));
	        	holder.code.setTextColor(context.getResources().getColor(R.color.active_currency));
	        }
	
	        // Same derived name, now looked up as a drawable. A missing flag falls back to
	        // default_flag.
	        res = context.getResources().getIdentifier(Constants.PACKAGE_NAME + ":drawable/" + flag_res_name, null, null);
	        try {
	            Drawable flag = context.getResources().getDrawable(res);
	            holder.flag.setImageDrawable(flag);
	        } catch (Exception e) {
	            holder.flag.setImageDrawable(context.getResources().getDrawable(R.drawable.default_flag));
	        }
        }
        return convertView;
    }

    private String formatRate(String origRate) {
        SingletonFunctionality singleton = SingletonFunctionality.getInstance(context);
        return singleton.multiplyToString(Double.parseDouble(origRate), 1.0, 1.0);
    }

    /**
     * Created on first use and reused for every later search.
     */
    public Filter getFilter() {
        if (filter == null) filter = new ItemsFilter();

        return filter;
    }

    private class ItemsFilter extends Filter {


        /**
         * Runs off the UI thread. Each call reloads the full list from the database, so a new
         * search never starts from the previous result. Null or empty text returns the whole list.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // Loaded into a local list: only publishResults, on the UI thread, replaces the field.
            List loaded;
            synchronized ( lock ) {
            	loaded = DB.getCurrencies(context, false, true);
			}

            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = loaded;
                    results.count = loaded.size();
                }
            } else {
                // Matching is a case-insensitive substring test on the stored name or the code,
                // e.g. us matches USD. The localized resource name shown in the row is not
                // searched.
                String prefixString = prefix.toString().toLowerCase();
                List list = loaded;

                int count = list.size();
                ArrayList newValues = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    Currency value = (Currency) list.get(i);
                    String valueText = value.getName().toLowerCase();
                    String code = value.getCode().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    } else if (code.contains(prefixString)) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        /**
         * Runs on the UI thread after performFiltering. An empty result invalidates the data set
         * instead of reporting a change.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            currencies = (List<Currency>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
