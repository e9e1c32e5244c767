/*
 * Keeps a floating view laid out over a ListView found among the children when inflation finishes.
 * setFloatHeight adds a blank header of the float's height to that list. Each layout pass places
 * the float at the header's top, or pins it at 0 when the header is scrolled out or hidden.
 * Relayout is requested by ListScrollEvent from EventBus, received only while attached and only
 * when the event carries the same context. The list must be inflated before setFloatHeight, and
 * setFloatHeight must have run before the first layout after setFloatView.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.note.event.ListScrollEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** 
 * 
 * 列表中悬浮View
 * <p>适用于RelativeLayout中有一个列表，另外一个View悬浮在列表上。悬浮View要相对于列表有一些动画时可以使用此类。
 * <p>使用时如下：
 * <code>View floatView = findViewById(R.id.view);//获得列表header中悬浮view,悬浮view必须已设置上监听剧事件
 * flistRl.setFloatView(floatView);//设置给RelativeLayout(可以拖拽或者通过面板直接添加到xml中)
 * flistRl.setFloatHeight(height);//设置悬浮View的高度
 * </code>
 * <p>原理是：
 * <p>onLayout中根据列表或者View的滚动位置动态改变头View的layout。同时给列表添加一个和悬浮View一样高度的header操作滚动。最终ListView不会滚动到最顶上而是滚动到header下面
 */

public class FloatListRelativeLayout extends RelativeLayout {
	private View floatView;
	/** 悬浮View高度*/
	private int floatHeight = 0;
	/** 悬浮View和ListView直接的headerView*/
	private View headerView;
	/** 列表View*/
	private ListView listView;
	
	public FloatListRelativeLayout(Context context) {
		super(context);
	}
	
	public FloatListRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutFloatView();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If there are several ListView children, the last one found is used.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if(child instanceof ListView){
				listView = (ListView) child;
			}
		}
	}
	
	public void layoutFloatView(){
		if(floatView == null || listView == null) return;
		// Here floatView and listView are known to be set, but headerView is read without a check.
		int top = headerView.getTop();
		// Once the list has scrolled past its first two positions, the float stays at the top.
		if(listView.getFirstVisiblePosition()>1){
			top = 0;
		}else{
			int vs = headerView.getVisibility();
			// If the float is already at 0 when the header is scrolled up or hidden, the layout
			// call is skipped.
			if(top<=0 || vs != VISIBLE){
				if(floatView.getTop() == 0){
					return;
				}
				top = 0;
			}
		}
		// For example, a header top of 120 puts the float from 120 to 120 + floatHeight.
		floatView.layout(0, top, getWidth(), floatHeight+top);
	}
	
	public void setFloatView(View floatView){
		this.floatView=floatView;
		this.addView(floatView);
	}
	public void setFloatHeight(int height) {
		this.floatHeight = height;
		// Each call creates a new header, and it is added only if the list was already found.
		headerView = new View(getContext());
		headerView.setBackgroundColor(0xFFFFFFFF);
		headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,height));
		if(listView!=null)
			listView.addHeaderView(headerView);
	}
	
	
	/** 监听事件*/
	@Subscribe
	public void onScrollListView(ListScrollEvent event) {
		// Scroll events from other screens are ignored.
		if(event.getContext() != this.getContext()){
			return;
		}
		requestLayout();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	
}
