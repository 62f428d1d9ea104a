/*
 * Fills rows of the custom_selector layout from a list of CustomOption, setting icon, title, text
 * color and, when given, the typeface. Rows handed back for reuse are filled again rather than
 * inflated anew.
 */
package com.bradano.wallartphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomOptionAdapter extends ArrayAdapter<CustomOption> {

    private LayoutInflater mInflater;
    private ArrayList<CustomOption> mOptions ;

    public CustomOptionAdapter(Context context, ArrayList<CustomOption> options) {
        super(context, R.layout.custom_selector, options);
        // Keeps the same list given to the parent adapter, so getView reads the items the adapter
        // counts.
        mOptions = options;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate the row layout when there is no view to reuse.
        if(convertView == null) convertView = mInflater.inflate(R.layout.custom_selector, null);

        CustomOption opt = mOptions.get(position);
        if (opt != null) {
            ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(opt.icon);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(opt.title);
            ((TextView) convertView.findViewById(R.id.tv_name)).setTextColor(opt.colorText);
            // With a null font the typeface is left as the view already has it, which on a reused
            // row is whatever the row showed before.
            if(opt.font !=null) ((TextView) convertView.findViewById(R.id.tv_name)).setTypeface(opt.font);
            return convertView;
        }

        return null;
    }

}
