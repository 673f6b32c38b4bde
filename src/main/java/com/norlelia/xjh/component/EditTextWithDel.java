/*
 * Keeps the delete icon in step with the field by recomputing it after every text change and every
 * focus change, and clears the text when a touch is released over the icon's area.
 */
package com.norlelia.xjh.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norlelia.xjh.R;

/** A text field showing a delete icon on the right while it has focus and text; tapping the icon clears it. */
public class EditTextWithDel extends EditText {
	private Drawable del;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		del = getResources().getDrawable(R.drawable.delete);
		// Bounds are needed because setCompoundDrawables draws each drawable at the bounds it
		// already has.
		del.setBounds(0, 0, del.getIntrinsicWidth(), del.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDel();
			}
		});
		updateDel();
	}

	private void updateDel() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept and only the right one is swapped. For
		// example, the icon shows once a focused field holds one character and goes again when the
		// field is emptied or loses focus.
		setCompoundDrawables(d[0], d[1], length() > 0 && isFocused() ? del : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon sits in the right compound padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			// Clearing fires afterTextChanged, which hides the icon; the event still goes on to
			// the EditText.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
