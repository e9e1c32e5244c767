/*
 * Builds list rows for pages with notes. Each row shows a page label, an optional thumbnail, an
 * optional summary of mark counts and up to four numbered text-note lines. getView reuses row
 * views through a NoteTextHolder tag and then reads each item map. "pageType" indexes the
 * page_type string array loaded in the constructor, "haszoomimg" decides whether the buildSummary
 * line appears, and collectTips turns the "t_HIGH" list into numbered strings that bindTextLines
 * spreads over the tip views. Day or night colours are applied last, from nightMode.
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
import com.elnoren.reader.document.HighLightInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteTextAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items;
	private LayoutInflater inflater;
	private int nightMode = 0;
	/**
	 * Page-kind labels, read once from the page_type array resource. getView uses the item's page
	 * type directly as an index into this array.
	 */
	String[] pageTypes;

	public NoteTextAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		pageTypes = this.context.getResources().getStringArray(
				ResourceUtil.getIdentifier(this.context, "array", "page_type"));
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
		NoteTextHolder holder;
		if (convertView == null) {
			holder = new NoteTextHolder();
			convertView = inflater.inflate(ResourceUtil.getIdentifier(context,
					"layout", "book_note_list_item_txt"), null);
			holder.tip0 = (TextView) convertView
					.findViewById(ResourceUtil.getIdentifier(context, "id",
							"note_iv_tip_txt0"));
			holder.tip1 = (TextView) convertView
					.findViewById(ResourceUtil.getIdentifier(context, "id",
							"note_iv_tip_txt1"));
			holder.tip2 = (TextView) convertView
					.findViewById(ResourceUtil.getIdentifier(context, "id",
							"note_iv_tip_txt2"));
			holder.tip3 = (TextView) convertView
					.findViewById(ResourceUtil.getIdentifier(context, "id",
							"note_iv_tip_txt3"));
			holder.pageInfo = (TextView) convertView
					.findViewById(ResourceUtil.getIdentifier(context, "id",
							"note_iv_pageinfo"));
			holder.noteTypes = (TextView) convertView
					.findViewById(ResourceUtil.getIdentifier(context, "id",
							"note_iv_noteTypes"));

			holder.thumbnail = (ImageView) convertView
					.findViewById(ResourceUtil.getIdentifier(context, "id",
							"note_tv_thumbnail"));
			convertView.setTag(holder);
		} else {
			holder = (NoteTextHolder) convertView.getTag();
		}

		// Parsing the string form accepts either an Integer or a numeric String under these keys.
		// pageType must be a valid index into pageTypes: for example, pageType 0 with pageNum 12
		// shows the first label followed by 第12页.
		int pageType = Integer.parseInt(items.get(position).get("pageType").toString());
		int pageNum = Integer.parseInt(items.get(position).get("pageNum").toString());
		String pageTypev = pageTypes[pageType];
		holder.pageInfo.setText(pageTypev + "第" + pageNum + "页");

		Map<String, Object> itemMap = items.get(position);

		Bitmap bitmap = (Bitmap) itemMap.get("bitmap");
		if (bitmap != null) {
			holder.thumbnail.setVisibility(android.view.View.VISIBLE);
			holder.thumbnail.setImageBitmap(bitmap);
		} else {
			holder.thumbnail.setVisibility(android.view.View.GONE);
		}

		// The item must hold a Boolean here, and also under "txtNote" when this one is true,
		// because unboxing a missing value throws.
		Boolean hasZoomImg = (Boolean) items.get(position).get("haszoomimg");
		// With the summary shown, at most three tip lines appear; without it, up to four. The
		// hasType flag passed to bindTextLines sets this limit.
		if (hasZoomImg) {
			holder.noteTypes.setVisibility(TextView.VISIBLE);
			String noteType = buildSummary(itemMap);
			holder.noteTypes.setText(noteType);
			// 文字批注
			if ((Boolean) items.get(position).get("txtNote")) {

				List<HighLightInfo> t_HIGH = (List<HighLightInfo>) items
						.get(position).get("t_HIGH");
				List<String> tips = new ArrayList<String>();
				tips.clear();
				tips = collectTips(t_HIGH);
				bindTextLines(holder, tips, true);
			} else {
				// With no text notes, all four tip views are hidden, so a recycled row shows none
				// of its earlier lines.
				holder.tip0.setVisibility(TextView.GONE);
				holder.tip1.setVisibility(TextView.GONE);
				holder.tip2.setVisibility(TextView.GONE);
				holder.tip3.setVisibility(TextView.GONE);
			}
		} else {
			// Without the summary, every item is handled as having text notes. "t_HIGH" must then
			// be non-null, because collectTips iterates over it.
			holder.noteTypes.setVisibility(TextView.GONE);
			List<HighLightInfo> t_HIGH = (List<HighLightInfo>) items.get(
					position).get("t_HIGH");
			List<String> tips = new ArrayList<String>();
			tips = collectTips(t_HIGH);
			bindTextLines(holder, tips, false);
		}

		// 夜间模式
		if (nightMode == 1) {// 夜晚
			// Colours come last so they cover whichever tip views the branches above made visible.
			// Only nightMode 1 picks night colours; any other value picks the day ones.
			int nightColor = context.getResources().getColor(
					ResourceUtil.getIdentifier(context, "color",
							"night_mode_text_color"));
			holder.tip0.setTextColor(nightColor);
			holder.pageInfo.setTextColor(nightColor);
			holder.noteTypes.setTextColor(nightColor);
			holder.tip1.setTextColor(nightColor);
			holder.tip2.setTextColor(nightColor);
			holder.tip3.setTextColor(nightColor);
			holder.thumbnail
					.setBackgroundResource(ResourceUtil.getIdentifier(context,
							"drawable", "book_widget_cover_bg_night"));
		} else {// 白天
			int dayColor = context.getResources().getColor(
					ResourceUtil.getIdentifier(context, "color",
							"read_set_text_color"));
			holder.tip0.setTextColor(dayColor);
			holder.pageInfo.setTextColor(dayColor);
			holder.noteTypes.setTextColor(dayColor);
			holder.tip1.setTextColor(dayColor);
			holder.tip2.setTextColor(dayColor);
			holder.tip3.setTextColor(dayColor);
			holder.thumbnail.setBackgroundResource(ResourceUtil.getIdentifier(
					context, "drawable", "book_widget_cover_bg"));
		}
		return convertView;
	}

	/**
	 * Takes effect only for rows bound after the call.
	 */
	public void setNightMode(int nightMode) {
		this.nightMode = nightMode;
	}

	/**
	 * Uses the same format as the page-list summary: counts for straight lines, free lines,
	 * highlights, links and notes in that order, skipping null or empty lists. For example, three
	 * highlights alone give 高亮线（3） plus two trailing spaces.
	 */
	private String buildSummary(Map<String, Object> itemMap) {
		String noteType = "";
		List<Map<String, Object>> lines = (List<Map<String, Object>>) (itemMap
				.get("lines"));
		List<Map<String, Object>> liberalLines = (List<Map<String, Object>>) (itemMap
				.get("liberalLs"));
		List<Map<String, Object>> highLights = (List<Map<String, Object>>) (itemMap
				.get("highLts"));
		List<Map<String, Object>> notes = (List<Map<String, Object>>) (itemMap
				.get("notes"));
		List<Map<String, Object>> links = (List<Map<String, Object>>) (itemMap
				.get("links"));
		if (lines != null && lines.size() > 0) {
			noteType += String.format("直线（%d）  ", lines.size());
		}
		if (liberalLines != null && liberalLines.size() > 0) {
			noteType += String.format("自由线（%d）  ", liberalLines.size());
		}
		if (highLights != null && highLights.size() > 0) {
			noteType += String.format("高亮线（%d）  ", highLights.size());
		}
		if (links != null && links.size() > 0) {
			noteType += String.format("超链接（%d）", links.size());
		}
		if (notes != null && notes.size() > 0) {
			noteType += String.format("批注（%d）", notes.size());
		}
		return noteType;
	}

	/**
	 * Views found once for each inflated row and kept as its tag. bindTextLines fills tip0 to tip3
	 * in order.
	 */
	public final class NoteTextHolder {
		public ImageView thumbnail;
		public TextView tip0;
		public TextView tip1;
		public TextView tip2;
		public TextView tip3;
		public TextView pageInfo;
		public TextView noteTypes;
	}

	/**
	 * 绑定内容到批注文字提示列表
	 * 
	 * @param hasType
	 *            是否有批注类型（有图）
	 */
	private void bindTextLines(NoteTextHolder holder, List<String> tips,
			boolean hasType) {
		// Both branches hide every tip view beyond the number of tips, so a recycled row drops
		// lines left over from an earlier bind. With hasType set, three or more tips show exactly
		// three lines; without it, four or more show exactly four. Any further tips are not
		// displayed.
		int len = tips.size();
		if (len < 0) {
			return;
		}
		if (hasType) {
			switch (len) {
			case 0:
				holder.tip0.setVisibility(TextView.GONE);
				holder.tip1.setVisibility(TextView.GONE);
				holder.tip2.setVisibility(TextView.GONE);
				holder.tip3.setVisibility(TextView.GONE);
				break;
			case 1:
				holder.tip0.setVisibility(TextView.VISIBLE);
				holder.tip0.setText(tips.get(0));
				holder.tip1.setVisibility(TextView.GONE);
				holder.tip2.setVisibility(TextView.GONE);
				holder.tip3.setVisibility(TextView.GONE);
				break;
			case 2:
				holder.tip0.setVisibility(TextView.VISIBLE);
				holder.tip0.setText(tips.get(0));
				holder.tip1.setVisibility(TextView.VISIBLE);
				holder.tip1.setText(tips.get(1));
				holder.tip2.setVisibility(TextView.GONE);
				holder.tip3.setVisibility(TextView.GONE);

				break;
			default:
				holder.tip0.setVisibility(TextView.VISIBLE);
				holder.tip0.setText(tips.get(0));
				holder.tip1.setVisibility(TextView.VISIBLE);
				holder.tip1.setText(tips.get(1));
				holder.tip2.setVisibility(TextView.VISIBLE);
				holder.tip2.setText(tips.get(2));
				holder.tip3.setVisibility(TextView.GONE);
				break;
			}
		} else {
			switch (len) {
			case 0:
				holder.tip0.setVisibility(TextView.GONE);
				holder.tip1.setVisibility(TextView.GONE);
				holder.tip2.setVisibility(TextView.GONE);
				holder.tip3.setVisibility(TextView.GONE);
				break;
			case 1:
				holder.tip0.setVisibility(TextView.VISIBLE);
				holder.tip0.setText(tips.get(0));
				holder.tip1.setVisibility(TextView.GONE);
				holder.tip2.setVisibility(TextView.GONE);
				holder.tip3.setVisibility(TextView.GONE);
				break;
			case 2:
				holder.tip0.setVisibility(TextView.VISIBLE);
				holder.tip0.setText(tips.get(0));
				holder.tip1.setVisibility(TextView.VISIBLE);
				holder.tip1.setText(tips.get(1));
				holder.tip2.setVisibility(TextView.GONE);
				holder.tip3.setVisibility(TextView.GONE);
				break;
			case 3:
				holder.tip0.setVisibility(TextView.VISIBLE);
				holder.tip0.setText(tips.get(0));
				holder.tip1.setVisibility(TextView.VISIBLE);
				holder.tip1.setText(tips.get(1));
				holder.tip2.setVisibility(TextView.VISIBLE);
				holder.tip2.setText(tips.get(2));
				holder.tip3.setVisibility(TextView.GONE);
				break;
			default:
				holder.tip0.setVisibility(TextView.VISIBLE);
				holder.tip0.setText(tips.get(0));
				holder.tip1.setVisibility(TextView.VISIBLE);
				holder.tip1.setText(tips.get(1));
				holder.tip2.setVisibility(TextView.VISIBLE);
				holder.tip2.setText(tips.get(2));
				holder.tip3.setVisibility(TextView.VISIBLE);
				holder.tip3.setText(tips.get(3));
				break;
			}
		}

	}

	/**
	 * 收集提示文本
	 */
	private List<String> collectTips(List<HighLightInfo> t_HIGH) {
		List<String> tips = new ArrayList<String>();
		tips.clear();
		// Only entries with noteType 1 or 2 become tips, but each number comes from the entry's
		// position in the whole list. So types 1, 3, 2 give tips numbered 1 and 3. The list must
		// not be null or hold null entries.
		for (int k = 0; k < t_HIGH.size(); k++) {
			HighLightInfo hInfo = t_HIGH.get(k);
			if (hInfo.noteType == 1 || hInfo.noteType == 2) {
				tips.add(k + 1 + "." + hInfo.tipText);
			}
		}
		return tips;
	}
}
