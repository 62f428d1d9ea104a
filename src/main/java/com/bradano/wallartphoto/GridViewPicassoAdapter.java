/*
 * Shows a list of image names in a grid, loading each cell with Picasso either from the bundled
 * assets or from the save folder on external storage. The caller's list is held as given, so
 * callers change that list and then call notifyDataSetChanged. The public selected index gives one
 * cell a fixed orange background.
 */
package com.bradano.wallartphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GridViewPicassoAdapter extends ArrayAdapter {

    private Context context;

    private int layoutResourceId;
    private ArrayList data = new ArrayList();
    /**
     * Set once in the constructor: true loads names as asset paths, false as files in the save
     * folder.
     */
    private boolean isAsset = false;

    /**
     * Position of the highlighted cell; -1 matches no position, so nothing is highlighted.
     */
    public int selected = -1;

    public GridViewPicassoAdapter(Context context, int layoutResourceId, ArrayList data, boolean isAsset) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context  = context;
        this.data = data;
        this.isAsset = isAsset;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ImageView iv;

        if(row == null){
            //new
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            // The image view id depends on the layout: grid_item_layout uses gridImageView, any
            // other layout gridBigImageView.
            if (layoutResourceId == R.layout.grid_item_layout) iv = row.findViewById(R.id.gridImageView);
            else iv = row.findViewById(R.id.gridBigImageView);

            // Storing the image view as the row's tag lets reused rows skip the lookup.
            row.setTag(iv);

        }else {
            // re-use
            iv = (ImageView)row.getTag();
        }

        // The background is set on every call because a reused row may still carry another
        // position's highlight.
        if (position == selected) {
            iv.setBackgroundColor(Color.parseColor("#c05c04"));
        }else iv.setBackgroundColor(Color.TRANSPARENT);

        String item = (String)data.get(position);

        // Asset names are loaded through the android_asset file scheme, so they must be paths
        // inside the assets, as listAssetFiles returns them.
        if (isAsset) Picasso.with(context).load("file:///android_asset/"+item).into(iv);
        else {
            //from file
            File f = new File(Environment.getExternalStorageDirectory(), HelperUI.folder_save +"/"+ item);
            Picasso.with(context).load(f).into(iv);
        }

        return row;
    }

}
