/*
 * Shows a note as a vertical list of child views, with one text or image view for each entry in a
 * ContentItems list, where type 1 is text and type 2 is an image. setContentItems stores the list
 * and rebuildViews recreates the children, reusing the previous text views in order and image
 * views whose image matches. In edit mode getContentItems first copies the typed text back into
 * the items. Editing actions change the items, rebuild the views, tell the ContentItemListener and
 * then move focus or the cursor after a 100 ms delay on the view's Handler.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ImageLoader2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContentView extends LinearLayout {

	private ContentItems contentItems;
	private boolean editMode = false;
	/**
	 * Zero means no colour was set: new child views get the colour only when it is non-zero, while
	 * existing children always get whatever setBackgroundColor passes.
	 */
	private int backgroundColor = 0;

	private ContentItemListener contentItemListener;
	private Handler handler = new Handler();
	/**
	 * One-shot flag read by the delayed focus in insertImages, which clears it after use.
	 */
	private boolean addRecentImage = false;
	/**
	 * Pools filled by collectViews just before the children are removed, so rebuildViews can reuse
	 * views instead of creating new ones.
	 */
	private List<NoteImageView> imageViews = new ArrayList<NoteImageView>();
	private List<NoteTextView> textViews = new LinkedList<NoteTextView>();

	public ContentView(Context context) {
		super(context);
		initListeners();
	}

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	private void initListeners() {
		setOrientation(LinearLayout.VERTICAL);
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (contentItemListener != null) {
					return contentItemListener.onContentLongClick();
				}
				return false;
			}
		});
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (contentItemListener != null) {
					contentItemListener.onContentClick();
				}
			}
		});
	}
	
	
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(backgroundColor);
		}
	}

	public void setAddRecentImage(boolean addRecentImage) {
		this.addRecentImage = addRecentImage;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Does nothing unless the mode actually changes. On entering edit mode it focuses the last
	 * child, and that focus only happens if the last child is a text view.
	 */
	public void setIsEdit(boolean editMode) {
		if (this.editMode != editMode) {
			this.editMode = editMode;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
	            if (child instanceof NoteTextView) {
					((NoteTextView) child).setEditMode(editMode);
				}
				if (child instanceof NoteImageView) {
					((NoteImageView) child).setEditMode(editMode);
				}
			}
			if (this.editMode) {
				focusChild(getChildCount()-1, true);
			}
		}
	}
	
	/**
	 * Same as setIsEdit, except the last text view is focused through requestEditFocusWithText
	 * with the given content.
	 */
	public void setEditModeWithFocus(boolean isEditMode, String editingContent) {
		if (this.editMode != isEditMode) {
			this.editMode = isEditMode;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
	            if (child instanceof NoteTextView) {
					((NoteTextView) child).setEditMode(this.editMode);
				}
				if (child instanceof NoteImageView) {
					((NoteImageView) child).setEditMode(this.editMode);
				}
			}
			if (this.editMode) {
				focusChildWithText(getChildCount()-1, true, editingContent);
			}
		}
	
	}
	/**
	 * Copying text back assumes item i is shown by child i, so the items and the children must
	 * come from the same rebuildViews pass.
	 */
	public ContentItems getContentItems() {
		if (editMode) {
			NoteTextView prevTextView = null;
			for (int i = 0; i < contentItems.size(); i++) {
				NoteText item = null;
				NoteTextView textView = prevTextView;
				// 文字内容项
				if (contentItems.getContentType(i) == 1) {
					item = (NoteText) contentItems.get(i);
					textView = (NoteTextView) getChildAt(i);
					// Stops when the child found for a text item is the same reference as the last
					// text view; before any text view is seen this means the lookup returned null.
					if (prevTextView == textView) {
						break;
					}
					item.setText(textView.getText());
				}
				prevTextView = textView;
			}
		}
		return contentItems;
	}

	public void setContentItems(ContentItems items) {
		contentItems = items;
		rebuildViews();
	}

	/**
	 * 重新布局内容视图
	 */
	public void rebuildViews() {
		// Skips the rebuild while the hosting context is finishing, so the current children are
		// kept.
		if (ImageLoader2.isContextFinishing(getContext())) {
			return;
		}
		// Pools are filled before removeAllViews, because afterwards the children can no longer be
		// enumerated.
		collectViews();
		removeAllViews();
		if (contentItems == null) {
			return;
		}
		int contentSize = contentItems.size();
		for (int i = 0; i < contentSize; i++) {
			int type = contentItems.getContentType(i);
			if (type == 1) {
				// 文字内容项
				NoteText noteText = (NoteText) contentItems.get(i);
				// A lone text item gets a minimum height of 100 dp so the empty note still has
				// room to tap; with two or more items the minimum is 0.
				addTextView(noteText, contentItems.size() == 1 ? DisplayUtils.dpToPx(getContext(), 100.0F) : 0);
			} else if (type == 2) {
				// 图片内容项
				NoteImage noteImage = (NoteImage) contentItems.get(i);
				addImageView(noteImage);
			}
		}
		// Listeners are attached after all children are added, so reused and new views both get
		// the current contentItemListener.
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			if (childView instanceof NoteTextView) {
				((NoteTextView) childView).setContentItemListener(contentItemListener);
			}
			if (childView instanceof NoteImageView) {
				((NoteImageView) childView).setContentItemListener(contentItemListener);
			}
		}

	}

	private void addTextView(NoteText noteText, int minHeight) {
		if (noteText == null)
			return;
		NoteTextView editorItem = null;
		// Text views are reused in their old order and rebound to the new NoteText; only new views
		// need the edit mode and colour set.
		if (!textViews.isEmpty()) {
			editorItem = textViews.remove(0);
		} else {
			editorItem = new NoteTextView(getContext());
			editorItem.setEditMode(editMode);
			if (backgroundColor != 0) {
				editorItem.setBackgroundColor(backgroundColor);
			}
		}
		editorItem.setNoteText(noteText);
		editorItem.setPosition(getChildCount());
		editorItem.setMinHeight(minHeight);
		addView(editorItem, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void addImageView(NoteImage noteImage) {
		if (noteImage == null)
			return;
		// An image view is reused only if it shows an equal NoteImage and has no parent. A reused
		// view keeps its own edit mode and colour.
		NoteImageView imageView = findDetachedImageView(noteImage);
		if (imageView == null) {
			imageView = new NoteImageView(getContext());
			imageView.setNoteImage(noteImage);
			imageView.setEditMode(editMode);
			if (backgroundColor != 0) {
				imageView.setBackgroundColor(backgroundColor);
			}
		}
		imageView.setPosition(getChildCount());
		addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 插入图片
	 */
	public void insertImages(NoteImage... noteImages) {
		// Target is the focused text view if there is one, otherwise the last text view. If there
		// is no text view at all, nothing is inserted.
		NoteTextView focusedTextView = null;
		int insertImageIndex = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			if (childView instanceof NoteTextView) {
				focusedTextView = (NoteTextView) childView;
				// 没有获得焦点的文本时使用最后一个文本的位置
				insertImageIndex = i;
				if (focusedTextView.isFocused()) {
					break;
				}
			}
		}
		if (focusedTextView == null) {
			return;
		}
		EditText focusedEdittext = focusedTextView.getEditText();
		String textContent = focusedEdittext.getText().toString();
		// If the edit text has focus, the markers go in at the cursor; otherwise they go at the
		// end of the text.
		int start = textContent.length();
		if (focusedEdittext.isFocused()) {
			start = focusedEdittext.getSelectionStart();
		}
		Editable edit = focusedEdittext.getText();
		StringBuilder sb = new StringBuilder();
		for (NoteImage noteImage : noteImages) {
			sb.append(noteImage.getString());
			// Each image moves the expected next text child two places. For example, with one
			// image inserted into the text at child 0, the delayed focus targets child 2.
			insertImageIndex += 2;
		}
		// A newline just before the insert point is removed first and the insert point moves back
		// one place.
		if (start > 0 && textContent.charAt(start-1) == '\n'){
			edit.delete(start-1, start);
			start = start - 1;
		}
        edit.insert(start, sb.toString());
		// The text now holds the image markers, and refreshItems rebuilds the items and views from
		// it.
		refreshItems();
		if (contentItemListener != null) {
			contentItemListener.onContentChanged();
		}
        final int position = insertImageIndex;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With addRecentImage set, focus goes back two places to the original text view
				// and the flag is cleared; otherwise it goes to the text after the new images.
				if (addRecentImage) {
					 focusChild(position-2, true);
					 addRecentImage = false;
				} else {
					 focusChild(position, false);
				}
			}
		}, 100);
	}

	/**
	 * 同步图片
	 * 
	 * @param imageItems
	 *            当前业务层面选择的图片集合
	 */
	public void syncImages(List<ImageItem> imageItems) {
		// getContentItems is called first so that typed text is saved before the views are
		// rebuilt.
		ContentItems contentItems = getContentItems();
		List<NoteImage> noteImages = contentItems.getNoteImages();
		boolean isExist = false;
		// Walks backwards so that removing an image does not shift the indexes still to be
		// visited.
		for (int i = noteImages.size() - 1; i >= 0; i--) {
			NoteImage nimg = noteImages.get(i);
			isExist = false;
			for (ImageItem img : imageItems) {
				// An image is kept if any selected item has a non-empty local path equal to its
				// local path, or a non-empty URL equal to its URL.
				if (!TextUtils.isEmpty(img.getImagePath())
						&& TextUtils.equals(img.getImagePath(), nimg.getLocalPath())) {
					isExist = true;
					break;
				}

				if (!TextUtils.isEmpty(img.getImgUrl())
						&& TextUtils.equals(img.getImgUrl(), nimg.getImgUrl())) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				contentItems.remove(noteImages.get(i));
			}
		}
		contentItems.updateItems();
		setContentItems(contentItems);
		if (contentItemListener != null) {
			contentItemListener.onContentChanged();
		}
	}

	public void refreshItems() {
		ContentItems contentItems = getContentItems();
		contentItems.updateItems();
		setContentItems(contentItems);
	}

	/**
	 * 删除指定位置的内容。
	 */
	public void removeItem(final int position) {
		ContentItems contentItems = getContentItems();
		int lastTextLength = 0;
		// The item just before the one removed is cast to NoteText, and its text length becomes
		// the cursor position after the rebuild. For example, removing item 3 when item 2 holds
		// "abc" puts the cursor at 3 in child 2.
		if (0 < position) {
			NoteText textItem = (NoteText) contentItems.get(position - 1);
			if (textItem != null && !TextUtils.isEmpty(textItem.getText())) {
				lastTextLength = textItem.getText().length();
			}
		}
		contentItems.remove(position);
		contentItems.updateItems();
		setContentItems(contentItems);
		if (contentItemListener != null) {
			contentItemListener.onContentChanged();
		}
        final int previousLength = lastTextLength;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When position is 0, position-1 is -1 and setChildSelection turns it into the
				// last child.
				setChildSelection(position-1, previousLength);
			}
		}, 100);
	}

	/**
	 * Sets every note image's position to its index and builds the list of paths shown by the
	 * viewer.
	 */
	public void openImageViewer(int position, NoteImage image) {
		List<NoteImage> contentImages = getContentItems().getNoteImages();
		int currPos = 0;
		ArrayList<String> imageUrlList = new ArrayList<String>();
		for (int i = 0; i < contentImages.size(); i++) {
			NoteImage img = contentImages.get(i);
			img.setPosition(i);
			String localPath = image.getLocalPath();
			String localPath2 = img.getLocalPath();
			// The clicked image decides which key is used. If it has a local path, only images
			// with local paths are listed; otherwise only images with URLs are listed.
			if (!TextUtils.isEmpty(localPath)) {
				if (!TextUtils.isEmpty(localPath2)) {
					if (localPath.equals(localPath2)) {
						// Records the clicked image's index in the filtered list; if several
						// images match, the last one wins.
						currPos = imageUrlList.size();
					}
					imageUrlList.add(localPath2);
				}
			} else {
				String imgUrl = image.getImgUrl();
				String imgUrl2 = img.getImgUrl();
				if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(imgUrl2)) {
					if (imgUrl.equals(imgUrl2)) {
						currPos = imageUrlList.size();
					}
					imageUrlList.add(imgUrl2);
				}
			}
		}
		// A non-negative position from the caller is used as given; a negative one falls back to
		// the index matched above.
		position = position >= 0 ? position : currPos;
		TopicImageViewerActivity.start(getContext(), imageUrlList, position, true);
	}

	private void collectViews() {
		imageViews.clear();
		textViews.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View childAt = getChildAt(i);
			if (childAt instanceof NoteImageView) {
				NoteImageView imageView = ((NoteImageView) childAt);
				imageViews.add(imageView);
			} else if (childAt instanceof NoteTextView) {
				NoteTextView textView = ((NoteTextView) childAt);
				textViews.add(textView);
			}
		}
	}

	private NoteImageView findDetachedImageView(NoteImage noteImage) {
		NoteImageView result = null;
		for (NoteImageView imageView : imageViews) {
			// The parent check ensures a view that is already attached is never added a second
			// time.
			if (noteImage.equals(imageView.getNoteImage()) && imageView.getParent() == null) {
				result = imageView;
				break;
			}
		}
		return result;
	}

	public void setFocusPos(int pos) {
		focusChild(pos, false);
	}

	public void focusChild(int position, boolean addRecentImage) {
		focusChildWithFlags(position, addRecentImage, false);
	}
	
	public void focusChildWithText(int position, boolean addRecentImage, String editingContent) {
		focusChildWithFlagsAndText(position, addRecentImage, false, editingContent);
	}

	public void focusChildWithFlags(int position, boolean addRecentImage, boolean selectAll) {
		if (ImageLoader2.isContextFinishing(getContext())) {
			return;
		}
		// A negative position means the last child. Only text views can take focus, so an image at
		// that index is ignored.
		if (position < 0) {
			position = getChildCount()-1;
		}
		if (position >= 0) {
			View childView = getChildAt(position);
			if (childView != null && childView instanceof NoteTextView) {
				((NoteTextView) childView).requestEditFocus(addRecentImage, selectAll);
			}
		}
	}
	
	/**
	 * Moves the cursor of the text view at that index; a negative index means the last child.
	 */
	public void setChildSelection(int position, int selection) {
		if (ImageLoader2.isContextFinishing(getContext())) {
			return;
		}
		if (position < 0) {
			position = getChildCount()-1;
		}
		if (position >= 0) {
			View childView = getChildAt(position);
			if (childView != null && childView instanceof NoteTextView) {
				((NoteTextView) childView).setCursorPosition(selection);
			}
		}
	}
	
	public void focusChildWithFlagsAndText(int position, boolean addRecentImage, boolean selectAll, String editingContent) {
		if (ImageLoader2.isContextFinishing(getContext())) {
			return;
		}
		if (position < 0) {
			position = getChildCount()-1;
		}
		if (position >= 0) {
			View childView = getChildAt(position);
			if (childView != null && childView instanceof NoteTextView) {
				((NoteTextView) childView).requestEditFocusWithText(addRecentImage, selectAll, editingContent);
			}
		}
	}
	public void setContentItemListener(ContentItemListener contentItemListener) {
		this.contentItemListener = contentItemListener;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getChildCount(); i++) {
			sb.append(getChildAt(i).toString() + ";");
		}
		return sb.toString();
	}

}
