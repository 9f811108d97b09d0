/* Stand-in for the pull-to-refresh library: a ListView that refreshes on a pull (see PullToRefreshBase). */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
	}

	@Override
	protected ListView createRefreshableView(Context p_context, AttributeSet p_attrs) {
		return new ListView(p_context);
	}
}
