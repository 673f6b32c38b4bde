// Stand-in for the net.duohuo.dhroid framework (not served by any registry): a one-line TextView that always scrolls its text
package net.duohuo.dhroid.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	// The marquee only runs in a focused view
	@Override
	public boolean isFocused() {
		return true;
	}
}
