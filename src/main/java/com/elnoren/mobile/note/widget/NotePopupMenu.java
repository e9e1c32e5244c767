/*
 * Each create method builds a fresh Menu and adds one text entry per offered action, in the order
 * they are added. Each entry holds a Runnable that calls the matching Listener method. The method
 * returns the PopupWindow for the caller to show. The Runnables read the listener field when
 * tapped, not when the menu is built. A listener must therefore be set before any entry is tapped,
 * and a later setListener also changes what an open menu calls.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fanzhou.util.DisplayUtils;

/**
 * The create menu of a note list's title bar: at the root, new notebook and new note (a shared
 * root only offers the notebook); in a notebook, new note, new sub-notebook (while nesting
 * allows), edit, move notes here, and for a top-level notebook forward and collect.
 */
public class NotePopupMenu {

    /**
     * Receives the chosen entry. The root's new notebook, the shared root's entry and a notebook's
     * new sub-notebook all call the same onCreateNoteBook.
     */
    public interface Listener {
        void onCreateNoteBook();

        void onCreateNote();

        void onMoveNotes();

        void onForward();

        void onCollect();

        void onSelectFolder();

        void onEdit();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Two entries: new notebook, then write note.
     */
    public PopupWindow createRootMenu(Context context) {
        Menu menu = new Menu(context);
        menu.add("新建文件夹", new Runnable() {
            @Override
            public void run() {
                listener.onCreateNoteBook();
            }
        });
        menu.add("写笔记", new Runnable() {
            @Override
            public void run() {
                listener.onCreateNote();
            }
        });
        return menu.window;
    }

    /**
     * A single entry, which goes to the same onCreateNoteBook as an ordinary new notebook.
     */
    public PopupWindow createSharedRootMenu(Context context) {
        Menu menu = new Menu(context);
        menu.add("新建共享文件夹", new Runnable() {
            @Override
            public void run() {
                listener.onCreateNoteBook();
            }
        });
        return menu.window;
    }

    /**
     * Edit and move-here always appear. Write needs canWrite, new sub-notebook needs canCreateSub,
     * and forward and collect need isFirstLevel. For example, canCreateSub false, canWrite true
     * and isFirstLevel true give five entries: write, edit, move, forward and collect.
     */
    public PopupWindow createNoteBookMenu(Context context, boolean canCreateSub, boolean canWrite, boolean isFirstLevel) {
        Menu menu = new Menu(context);
        if (canWrite) {
            menu.add("写笔记", new Runnable() {
                @Override
                public void run() {
                    listener.onCreateNote();
                }
            });
        }
        if (canCreateSub) {
            menu.add("新建子文件夹", new Runnable() {
                @Override
                public void run() {
                    listener.onCreateNoteBook();
                }
            });
        }
        menu.add("编辑文件夹", new Runnable() {
            @Override
            public void run() {
                listener.onEdit();
            }
        });
        menu.add("移动笔记到此", new Runnable() {
            @Override
            public void run() {
                listener.onMoveNotes();
            }
        });
        if (isFirstLevel) {
            menu.add("转发", new Runnable() {
                @Override
                public void run() {
                    listener.onForward();
                }
            });
            menu.add("收藏", new Runnable() {
                @Override
                public void run() {
                    listener.onCollect();
                }
            });
        }
        return menu.window;
    }

    /** A column of texts in a popup; a tap closes it and runs the entry's action. */
    private static final class Menu {
        final LinearLayout column;
        final PopupWindow window;

        Menu(Context context) {
            column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setBackgroundColor(0xFF333333);
            // The last argument makes the popup focusable, so it takes key and touch input while
            // shown.
            window = new PopupWindow(column, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            // A transparent background is set together with outside-touchable, which the platform
            // uses to dismiss the popup on a touch outside it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setOutsideTouchable(true);
        }

        void add(String text, final Runnable action) {
            TextView item = new TextView(column.getContext());
            item.setText(text);
            item.setTextColor(0xFFFFFFFF);
            int padding = DisplayUtils.dpToPx(column.getContext(), 12);
            // The side padding is twice the vertical padding. With 12dp, that is 24dp left and
            // right and 12dp above and below.
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before running, so an action that opens another window or screen
                    // starts with the menu already closed.
                    window.dismiss();
                    action.run();
                }
            });
            column.addView(item);
        }
    }
}
