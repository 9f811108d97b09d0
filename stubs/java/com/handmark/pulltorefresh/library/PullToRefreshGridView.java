/* Stand-in for the pull-to-refresh library: a GridView that refreshes on a pull (see PullToRefreshBase). */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
	}

	@Override
	protected GridView createRefreshableView(Context p_context, AttributeSet p_attrs) {
		GridView w_grid = new GridView(p_context);
		w_grid.setNumColumns(2);
		return w_grid;
	}
}
