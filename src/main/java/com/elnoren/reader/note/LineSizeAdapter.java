/*
 * Lists the line widths a note can use, with one row for each map in the given list. getView
 * inflates a row layout that ResourceUtil finds by name. It keeps the row's image and text views
 * in a LineSizeHolder stored as the view's tag. On every bind it paints the image one fixed
 * colour, sets its minimum height to the map's "lineSize" and shows that value as text.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.List;
import java.util.Map;

public class LineSizeAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String,Object>> items;
	private LayoutInflater inflater;
	
	public LineSizeAdapter(Context context, List<Map<String,Object>> items){
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LineSizeHolder holder;
		
		if (convertView == null) {
			holder = new LineSizeHolder();
			
			// Inflating with a null parent means the root layout params written in the XML are not
			// applied to the row.
			convertView = inflater.inflate(ResourceUtil.getIdentifier(context, "layout", "book_note_line_size_list_item"), null);
				
			holder.lineSizeView = (ImageView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id", "note_iv_line_size"));
			holder.lineSizeText = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id", "note_tv_line_size"));
			
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set above, so the id lookups run once for
			// each row view, not once for each bind.
			holder = (LineSizeHolder) convertView.getTag();
		}
		
		
		// Each item must hold an Integer under "lineSize". For 4, the swatch is at least 4 pixels
		// tall and the label reads "4 px".
		int lineSize = (Integer)items.get(position).get("lineSize");
		holder.lineSizeView.setBackgroundColor(context.getResources().getColor(ResourceUtil.getIdentifier(context, "color", "saddle_brown")));
		holder.lineSizeView.setMinimumHeight(lineSize);
		holder.lineSizeText.setText(lineSize + " px");
		
		return convertView;
	}

	public final class LineSizeHolder {
		public ImageView lineSizeView;
		public TextView lineSizeText;
	}
	
}
