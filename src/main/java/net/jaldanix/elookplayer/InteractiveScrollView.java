/*
 * ScrollView that calls its listener whenever a scroll leaves the bottom edge of its last child at
 * or above the bottom of the visible area. The listener fires on every scroll change while the
 * view is at the bottom, not once, so a listener that loads more items has to ignore repeated
 * calls.
 */
package net.jaldanix.elookplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView
{
	private OnBottomReachedListener m_listener = null;

	public interface OnBottomReachedListener
	{
		void onBottomReached();
	}

	public InteractiveScrollView(Context context)
	{
		super(context);
	}

	public InteractiveScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnBottomReachedListener(OnBottomReachedListener listener)
	{
		m_listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		View last = getChildAt(getChildCount() - 1);
		// For example, child bottom 2000, height 800 and scrollY 1200 give 0, which counts as
		// reached. With no child, getChildAt(-1) returns null and nothing fires.
		if (last != null && m_listener != null && last.getBottom() - (getHeight() + getScrollY()) <= 0)
		{
			m_listener.onBottomReached();
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
