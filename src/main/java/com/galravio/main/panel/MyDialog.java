/*
 * Builds a dialog from one layout with an optional title, message, custom content view, a single-
 * or multi-choice list and up to three buttons. Builder setters only record values, so their order
 * does not matter, but all must come before create. create inflates my_dialog and hides every part
 * left unset. List and button clicks go to the caller's listeners with the dialog passed in; the
 * dialog is not dismissed for the caller.
 */
package com.galravio.main.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.ca50.R;

/**
 * 自定义对话框: 标题, 内容, 自定义view, 单选/多选列表, 三个按钮
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		// Must run before any content is set, and create sets the content only later, so the order
		// holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public interface setMyOnItemClickListener {
		void onItemClick(Dialog dialog, AdapterView<?> myAdapter, View view, int position, long id);
	}

	/**
	 * bool is the builder's whole checked array after the change, so the listener can read every
	 * item's state.
	 */
	public interface setMyMultiOnItemClickListener {
		void onMultiItemClick(Dialog dialog, AdapterView<?> myAdapter, View view, int position, long id,
				boolean isCheck, Boolean[] bool);
	}

	public static class Builder {
		Context context;
		String title, message;
		View contentView;
		// 按钮: 0 确定, 1 中间, 2 取消
		int[] bgs = new int[3];
		String[] texts = new String[3];
		DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
		String[] items;
		/**
		 * Check-mark drawable resource for list rows; 0 keeps the platform default.
		 */
		int itemTheme;
		Boolean[] checked;
		setMyOnItemClickListener single;
		setMyMultiOnItemClickListener multi;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		/**
		 * Index 0, 1 or 2 selects the positive, neutral or negative slot; calling it again for a
		 * slot replaces that slot's values.
		 */
		Builder button(int i, int bg, String text, DialogInterface.OnClickListener l) {
			bgs[i] = bg;
			texts[i] = text;
			listeners[i] = l;
			return this;
		}

		public Builder setPositiveButton(int bg, int text, DialogInterface.OnClickListener l) {
			return button(0, bg, context.getString(text), l);
		}

		public Builder setPositiveButton(int bg, String text, DialogInterface.OnClickListener l) {
			return button(0, bg, text, l);
		}

		public Builder setNeutralButton(int bg, int text, DialogInterface.OnClickListener l) {
			return button(1, bg, context.getString(text), l);
		}

		public Builder setNegativeButton(int bg, int text, DialogInterface.OnClickListener l) {
			return button(2, bg, context.getString(text), l);
		}

		public Builder setSingleChoiceItems(int radioTheme, String[] items, setMyOnItemClickListener l) {
			this.items = items;
			itemTheme = radioTheme;
			single = l;
			return this;
		}

		public Builder setMultiChoiceItems(int checkBoxTheme, String[] items, Boolean[] checked,
				setMyMultiOnItemClickListener l) {
			this.items = items;
			itemTheme = checkBoxTheme;
			// Cloned so the ListView's toggles change this copy and never the caller's array; the
			// copy is what listeners receive.
			this.checked = checked.clone();
			multi = l;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
			setText((TextView) layout.findViewById(R.id.my_dialog_title), title);
			setText((TextView) layout.findViewById(R.id.my_dialog_message), message);
			FrameLayout content = (FrameLayout) layout.findViewById(R.id.my_dialog_content);
			if (contentView != null) {
				content.addView(contentView);
			} else {
				content.setVisibility(View.GONE);
			}
			final ListView lv = (ListView) layout.findViewById(R.id.my_dialog_list);
			if (items != null) {
				// The row layout follows multi: multiple-choice rows when a multi listener is set,
				// single-choice rows otherwise.
				lv.setAdapter(new ArrayAdapter<String>(context, multi != null
						? android.R.layout.simple_list_item_multiple_choice
						: android.R.layout.simple_list_item_single_choice, items) {
					public View getView(int p, View v, ViewGroup g) {
						CheckedTextView c = (CheckedTextView) super.getView(p, v, g);
						if (itemTheme != 0)
							c.setCheckMarkDrawable(itemTheme);
						return c;
					}
				});
				if (multi != null) {
					lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					// A null entry counts as unchecked, so a Boolean array left partly unset still
					// works.
					for (int i = 0; i < checked.length; i++)
						lv.setItemChecked(i, checked[i] != null && checked[i]);
				} else {
					lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (multi != null) {
							// The ListView has already toggled the item by the time this runs, so
							// its state is copied back into checked before the listener sees it.
							checked[position] = lv.isItemChecked(position);
							multi.onMultiItemClick(dialog, parent, view, position, id, checked[position], checked);
						} else if (single != null) {
							single.onItemClick(dialog, parent, view, position, id);
						}
					}
				});
			} else {
				lv.setVisibility(View.GONE);
			}
			int[] ids = { R.id.my_dialog_positive, R.id.my_dialog_neutral, R.id.my_dialog_negative };
			// Maps slot i to the DialogInterface constant, so listeners get the usual BUTTON_*
			// values.
			final int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
					DialogInterface.BUTTON_NEGATIVE };
			for (int i = 0; i < 3; i++) {
				Button b = (Button) layout.findViewById(ids[i]);
				// A slot with no text is hidden, and its listener and background are never used.
				if (texts[i] == null) {
					b.setVisibility(View.GONE);
					continue;
				}
				b.setText(texts[i]);
				if (bgs[i] != 0)
					b.setBackgroundResource(bgs[i]);
				// Copied to a final local so each click listener keeps its own slot index.
				final int k = i;
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listeners[k].onClick(dialog, which[k]);
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A null string hides the view, so an unset title or message takes no space.
		 */
		static void setText(TextView tv, String s) {
			if (s == null)
				tv.setVisibility(View.GONE);
			else
				tv.setText(s);
		}
	}
}
