/*
 * Feeds a list of CountryBean objects to a list view, turning each entry into an item_country row
 * that shows the bean's nicename and phonecode. SmsCountry builds a new one from its parsed list
 * after each successful response.
 */
package com.lannevia.chat.smscountry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevia.chat.R;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private Context mContext;
    private List<CountryBean> countryBeanList;

    public CountryAdapter(Context context, List<CountryBean> countryBeanList){
        this.mContext = context;
        this.countryBeanList = countryBeanList;
    }

    @Override
    public int getCount() {
        return countryBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row with no parent and fills it from the bean at the same
        // index, so row content always matches countryBeanList at that position.
        View view = LinearLayout.inflate(mContext, R.layout.item_country, null);
        TextView country_name = view.findViewById(R.id.country_name);
        TextView country_code = view.findViewById(R.id.country_code);
        CountryBean countryBean = countryBeanList.get(position);
        country_name.setText(countryBean.getNicename());
        country_code.setText(countryBean.getPhonecode());
        return view;
    }
}
