/*
 * Builds one list row for each page that has notes, from maps the caller supplies. getView reuses
 * row views through a NoteHolder tag and colours them for day or night from nightMode. It writes a
 * page label from "pageType" and "pageNum", and shows the "bitmap" thumbnail or hides it. It then
 * writes a summary with a count for each mark list that is not empty. The five list fields are
 * scratch space that each getView call overwrites with the current row's lists.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.List;
import java.util.Map;

public class NoteListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String,Object>> items;
	private LayoutInflater inflater;
	/**
	 * Layout resource chosen by the caller. It must contain the three ids that getView looks up.
	 */
	private int layoutRes;
	
	private List<Map<String,Object>> lines;
	private List<Map<String,Object>> liberalLines;
	private List<Map<String,Object>> highLights;
	private List<Map<String,Object>> notes;
	private List<Map<String,Object>> links;
	
	private int nightMode = 0;//0为白天，1为夜晚
	
	public NoteListAdapter(Context context, List<Map<String,Object>> items,int layoutRes){
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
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
		NoteHolder holder;
		
		if (convertView == null) {
			holder = new NoteHolder();
			
			convertView = inflater.inflate(layoutRes, null);
			
			holder.thumbnail = (ImageView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id", "note_iv_thumbnail"));
			holder.pageNum = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id", "note_tv_pageNum"));				
			
			holder.noteTypes = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id", "note_tv_noteTypes"));
			
			convertView.setTag(holder);
		} else {
			holder = (NoteHolder)convertView.getTag();
		}
		
		// Only the value 1 selects night colours; any other value falls to the day branch. Both
		// branches set the colour of every view, so a recycled row never keeps the look of the
		// other mode.
		if(nightMode == 1){//夜晚
			int nightColor = context.getResources().getColor(ResourceUtil.getIdentifier(context, "color", "night_mode_text_color"));
			holder.pageNum.setTextColor(nightColor);
			holder.noteTypes.setTextColor(nightColor);
			holder.thumbnail.setBackgroundResource(ResourceUtil.getIdentifier(context, "drawable", "book_widget_cover_bg_night"));
		} else {//白天
			int dayColor = context.getResources().getColor(ResourceUtil.getIdentifier(context, "color", "read_set_text_color"));
			holder.pageNum.setTextColor(dayColor);
			holder.noteTypes.setTextColor(dayColor);
			holder.thumbnail.setBackgroundResource(ResourceUtil.getIdentifier(context, "drawable", "book_widget_cover_bg"));
		}
		
		String pageNum = (String)items.get(position).get("pageNum");
		String pageTypev = "";
		// "pageType" must be a non-null Integer. Values 1 to 9 each pick a page-kind label; any
		// other value leaves the label empty, so only the number shows.
		int pageTv = (Integer)items.get(position).get("pageType");
		switch(pageTv){
			case 1:
				pageTypev = "封面页";
				break;
			case 2:
				pageTypev = "书名页";
				break;
			case 3:
				pageTypev = "版权页";
				break;
			case 4:
				pageTypev = "前言页";
				break;
			case 5:
				pageTypev = "目录页";
				break;
			case 6:
				pageTypev = "正文页";
				break;
			case 7:
				pageTypev = "插页";
				break;
			case 8:
				pageTypev = "附录页";
				break;
			case 9:
				pageTypev = "封底页";
				break;
			default:
				break;
		}
		// With no page number the label is cleared, so a recycled row does not keep the previous
		// page's label.
		if(pageNum != null){
			// The label is the page-kind text, then 第, the page number and 页：. With an unknown
			// type it starts straight at 第.
			holder.pageNum.setText(pageTypev + "第" + pageNum + "页：");
		} else {
			holder.pageNum.setText("");
		}
		
		Map<String,Object> itemMap = items.get(position);
		lines = (List<Map<String,Object>>)(itemMap.get("lines"));
		liberalLines = (List<Map<String,Object>>)(itemMap.get("liberalLs"));
		highLights = (List<Map<String,Object>>)(itemMap.get("highLts"));
		notes = (List<Map<String,Object>>)(itemMap.get("notes"));
		links = (List<Map<String,Object>>)(itemMap.get("links"));
		Bitmap bitmap = (Bitmap)itemMap.get("bitmap");
		// Without a bitmap the thumbnail is set to GONE. A recycled row then shows no image from
		// another page, and the text takes its space.
		if(bitmap != null) {
			holder.thumbnail.setVisibility(android.view.View.VISIBLE);
			holder.thumbnail.setImageBitmap(bitmap);
		} else {
			holder.thumbnail.setVisibility(android.view.View.GONE);
		}
		
		// A null or empty list adds nothing. For example, two straight lines and one note give
		// 直线（2） with two spaces, then 批注（1）. The link entry has no trailing spaces, so a note
		// count that follows it is joined on directly.
		String noteType = "";
		if (lines != null && lines.size() > 0) {
			noteType += String.format("直线（%d）  ",lines.size());
		}
		if (liberalLines != null && liberalLines.size() > 0) {
			noteType += String.format("自由线（%d）  ",liberalLines.size());
		}
		if (highLights != null && highLights.size() > 0) {
			noteType += String.format("高亮线（%d）  ",highLights.size());
		}
		if (links != null && links.size() > 0) {
			noteType += String.format("超链接（%d）",links.size());
		}
		if (notes != null && notes.size() > 0) {
			noteType += String.format("批注（%d）",notes.size());
		}
		
		holder.noteTypes.setText(noteType);
		
		return convertView;
	}

	public final class NoteHolder {
		public TextView pageNum;
		public ImageView thumbnail;
		public TextView noteTypes;
	}
	
	/**
	 * Applies only to rows bound after the call. Rows already on screen keep their colours until
	 * they are bound again.
	 */
	public void setNightMode(int nightMode) {
		this.nightMode = nightMode;
	}
}
