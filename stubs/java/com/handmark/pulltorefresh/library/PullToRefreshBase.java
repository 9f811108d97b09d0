/*
 * Stand-in for the pull-to-refresh library, which no registry serves: a small working version.
 * A drag down while the list shows its top calls onPullDownToRefresh, a drag up while it shows its
 * end calls onPullUpToRefresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends AbsListView> extends FrameLayout {

	private final T m_RefreshableView;
	private OnRefreshListener2<T> m_Listener;
	private final int m_TouchSlop;
	private float m_DownY;
	private int m_PullDirection;
	private boolean m_Refreshing;

	public PullToRefreshBase(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
		m_RefreshableView = createRefreshableView(p_context, p_attrs);
		addView(m_RefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		m_TouchSlop = ViewConfiguration.get(p_context).getScaledTouchSlop();
	}

	protected abstract T createRefreshableView(Context p_context, AttributeSet p_attrs);

	public T getRefreshableView() {
		return m_RefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> p_Listener) {
		m_Listener = p_Listener;
	}

	/**
	 * This stub only clears the flag that blocks a second refresh. The library's version also
	 * resets its loading header, which this stub never draws.
	 */
	public void onRefreshComplete() {
		m_Refreshing = false;
	}

	public void setEmptyView(View p_view) {
		if (p_view.getParent() instanceof ViewGroup) {
			((ViewGroup) p_view.getParent()).removeView(p_view);
		}
		addView(p_view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((AdapterView<?>) m_RefreshableView).setEmptyView(p_view);
	}

	boolean isReadyForPullStart() {
		T w_view = m_RefreshableView;
		return w_view.getChildCount() == 0
				|| (w_view.getFirstVisiblePosition() == 0 && w_view.getChildAt(0).getTop() >= w_view.getPaddingTop());
	}

	boolean isReadyForPullEnd() {
		T w_view = m_RefreshableView;
		int w_count = w_view.getChildCount();
		if (w_count == 0) {
			return true;
		}
		View w_last = w_view.getChildAt(w_count - 1);
		return w_view.getLastVisiblePosition() >= w_view.getCount() - 1
				&& w_last.getBottom() <= w_view.getHeight() - w_view.getPaddingBottom();
	}

	/** Follows a drag from its start: 1 once it pulls down at the top, -1 up at the end. */
	private void trackPull(MotionEvent p_event) {
		if (p_event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			m_DownY = p_event.getY();
			m_PullDirection = 0;
		} else if (p_event.getActionMasked() == MotionEvent.ACTION_MOVE && m_PullDirection == 0) {
			float w_dy = p_event.getY() - m_DownY;
			if (w_dy > m_TouchSlop && isReadyForPullStart()) {
				m_PullDirection = 1;
			} else if (w_dy < -m_TouchSlop && isReadyForPullEnd()) {
				m_PullDirection = -1;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent p_event) {
		trackPull(p_event);
		return m_PullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent p_event) {
		trackPull(p_event);
		int w_action = p_event.getActionMasked();
		// The library's default mode allows only a pull from the start, but this stub takes both
		// directions. It fires the listener once a pull is released beyond three touch slops.
		if (w_action == MotionEvent.ACTION_UP && m_PullDirection != 0) {
			// A pull shorter than three touch slops is let go.
			if (!m_Refreshing && m_Listener != null && Math.abs(p_event.getY() - m_DownY) > 3 * m_TouchSlop) {
				m_Refreshing = true;
				if (m_PullDirection > 0) {
					m_Listener.onPullDownToRefresh(this);
				} else {
					m_Listener.onPullUpToRefresh(this);
				}
			}
			m_PullDirection = 0;
		} else if (w_action == MotionEvent.ACTION_CANCEL) {
			m_PullDirection = 0;
		}
		return m_PullDirection != 0 || w_action == MotionEvent.ACTION_DOWN;
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
