/*
 * Supplies grid cells that each show a map type's image and title. The name and image lists are
 * set separately and paired by index, and the count comes from the name list alone, so
 * setMapTypesNames and setLayoutInflater must be called before the grid asks for a count or a
 * view.
 */
package com.quabevel.visual;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;

import java.util.ArrayList;

public class MapTypeSelectAdapter extends ArrayAdapter<String>{
	
	private ArrayList<String> mapTypesNames;
	private ArrayList<Integer> mapTypesImagesRes;
	private Context context;		
	private LayoutInflater layoutInflater;
	
	public MapTypeSelectAdapter(Context context, int textViewResourceId) {
    	super(context, textViewResourceId);
    	
    	this.context = context;
    }
	
	public void setMapTypesNames(ArrayList tN){
		mapTypesNames = tN;
	}
	
	public void setMapTypesImagesRes(ArrayList tM){
		mapTypesImagesRes = tM;	
	}
	
	public void setLayoutInflater(LayoutInflater inflater){
		 layoutInflater = inflater;
	}
	
 	@Override
	public int getCount() {
		return mapTypesNames.size();
	}

	@Override
	public String getItem(int position) {
		return mapTypesNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids do not tell cells apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MapTypeSelectAdapter.ViewHolder holder = null;
		
		// New cells store their ViewHolder in the view tag, and recycled cells reuse it instead of
		// calling findViewById again.
		if (convertView == null) {
			holder = new MapTypeSelectAdapter.ViewHolder();
            convertView = layoutInflater.inflate(R.layout.layout_map_grid_cell, null);
            
            holder.ivMapIcon = (ImageView) convertView.findViewById(R.id.ivMapIcon);
            holder.mapTypeTitle = (TextView) convertView.findViewById(R.id.mapTypeTitle);
           	
            convertView.setTag(holder);
            
        } else {
        	holder = (MapTypeSelectAdapter.ViewHolder) convertView.getTag();
        }
		
		// If the image list is shorter than the name list, get throws before the title is set; the
		// exception is only logged and the cell keeps its previous title.
		try {
			holder.ivMapIcon.setImageResource(mapTypesImagesRes.get(position));
			holder.mapTypeTitle.setText(mapTypesNames.get(position));
		} catch (Exception ex) {
			SDebug.Error("EXCEPTION Ex"+ex.toString());
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView ivMapIcon;
		public TextView mapTypeTitle;
	}	
	
}
