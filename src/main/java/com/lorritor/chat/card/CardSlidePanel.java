package com.lorritor.chat.card;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of blind-date cards. The top card is dragged; let go past a third of the width (or
 * flung) it flies out and the next one comes up, else it springs back. A tap opens the card.
 */
public class CardSlidePanel extends ViewGroup {

	private static final int VIEW_COUNT = 4;
	private static final float SCALE_STEP = 0.06f;
	private static final int VANISH_DELAY = 300;
	public static final int VANISH_TYPE_LEFT = 0;
	public static final int VANISH_TYPE_RIGHT = 1;

	private final ViewDragHelper m_DragHelper;
	private final int m_TouchSlop;
	private final int m_FlingVelocity;
	private List<CardDataItem> m_DataList = new ArrayList<CardDataItem>();
	private int m_MsgHeart;
	private int m_ShowIndex;
	private boolean m_Vanishing;
	private float m_DownX;
	private float m_DownY;
	private CardSwitchListener m_CardSwitchListener;

	public CardSlidePanel(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
		m_TouchSlop = ViewConfiguration.get(p_context).getScaledTouchSlop();
		m_FlingVelocity = ViewConfiguration.get(p_context).getScaledMinimumFlingVelocity() * 8;
		m_DragHelper = ViewDragHelper.create(this, 10f, new DragCallback());
	}

	public void setCardSwitchListener(CardSwitchListener p_Listener) {
		m_CardSwitchListener = p_Listener;
	}

	public void fragment(FragmentManager p_fm) {
		CardItemView.fragments(p_fm);
	}

	public void fillData(List<CardDataItem> p_data, int p_MsgHeart) {
		m_DataList = new ArrayList<CardDataItem>(p_data);
		m_MsgHeart = p_MsgHeart;
		m_ShowIndex = 0;
		while (getChildCount() < VIEW_COUNT) {
			CardItemView w_card = new CardItemView(getContext());
			w_card.setParentView(this);
			w_card.onAttach(getContext());
			addView(w_card, 0);
		}
		// The children are drawn bottom card first, top card last.
		for (int i = 0; i < VIEW_COUNT; i++) {
			fillCard((CardItemView) getChildAt(VIEW_COUNT - 1 - i), i);
		}
		layoutCards();
		if (m_CardSwitchListener != null && !m_DataList.isEmpty()) {
			m_CardSwitchListener.onShow(0);
		}
	}

	private void fillCard(CardItemView p_card, int p_index) {
		if (p_index < m_DataList.size()) {
			p_card.fillData(m_DataList.get(p_index), m_MsgHeart);
			p_card.setVisibility(VISIBLE);
		} else {
			p_card.setVisibility(INVISIBLE);
		}
	}

	private CardItemView getTopCard() {
		return getChildCount() == 0 ? null : (CardItemView) getChildAt(getChildCount() - 1);
	}

	/** Moves the cards beneath as the top card leaves its place. */
	public void onViewPosChanged(CardItemView p_card) {
		if (p_card != getTopCard()) {
			return;
		}
		scaleCardsBelow(Math.min(1f, (float) Math.abs(p_card.getLeft() - getPaddingLeft()) / Math.max(1, getWidth() / 3)));
	}

	/** Each card beneath the top one is a step smaller, less p_rate of a step. */
	private void scaleCardsBelow(float p_rate) {
		for (int w_depth = 1; w_depth < getChildCount(); w_depth++) {
			View w_below = getChildAt(getChildCount() - 1 - w_depth);
			w_below.setScaleX(1f - SCALE_STEP * (w_depth - p_rate));
			w_below.setScaleY(1f - SCALE_STEP * (w_depth - p_rate));
		}
	}

	private void layoutCards() {
		for (int i = 0; i < getChildCount(); i++) {
			View w_card = getChildAt(i);
			w_card.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w_card.getMeasuredWidth(),
					getPaddingTop() + w_card.getMeasuredHeight());
		}
		CardItemView w_top = getTopCard();
		if (w_top != null) {
			w_top.setScaleX(1f);
			w_top.setScaleY(1f);
		}
		scaleCardsBelow(0f);
	}

	/** The top card flew out: it goes to the bottom with the next unseen item. */
	private void onCardGone(final int p_type) {
		CardItemView w_card = getTopCard();
		final int w_index = m_ShowIndex;
		m_ShowIndex++;
		w_card.onStartDragging();
		removeView(w_card);
		addView(w_card, 0);
		fillCard(w_card, m_ShowIndex + VIEW_COUNT - 1);
		layoutCards();
		m_Vanishing = false;
		if (m_CardSwitchListener != null) {
			m_CardSwitchListener.onCardVanish(w_index, p_type);
			if (m_ShowIndex < m_DataList.size()) {
				m_CardSwitchListener.onShow(m_ShowIndex);
			}
		}
	}

	@Override
	protected void onMeasure(int p_widthSpec, int p_heightSpec) {
		super.onMeasure(p_widthSpec, p_heightSpec);
		int w_width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int w_height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		measureChildren(MeasureSpec.makeMeasureSpec(w_width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(w_height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean p_changed, int p_l, int p_t, int p_r, int p_b) {
		layoutCards();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent p_event) {
		return !m_Vanishing && m_DragHelper.shouldInterceptTouchEvent(p_event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent p_event) {
		if (m_Vanishing) {
			return false;
		}
		if (p_event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			m_DownX = p_event.getX();
			m_DownY = p_event.getY();
		}
		m_DragHelper.processTouchEvent(p_event);
		CardItemView w_top = getTopCard();
		if (p_event.getActionMasked() == MotionEvent.ACTION_UP && w_top != null && m_ShowIndex < m_DataList.size()
				&& Math.abs(p_event.getX() - m_DownX) < m_TouchSlop && Math.abs(p_event.getY() - m_DownY) < m_TouchSlop
				&& m_CardSwitchListener != null) {
			m_CardSwitchListener.onItemClick(w_top, m_ShowIndex);
		}
		return true;
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View p_child, int p_pointerId) {
			return !m_Vanishing && p_child == getTopCard() && m_ShowIndex < m_DataList.size();
		}

		@Override
		public void onViewCaptured(View p_child, int p_pointerId) {
			((CardItemView) p_child).onStartDragging();
		}

		@Override
		public void onViewPositionChanged(View p_child, int p_left, int p_top, int p_dx, int p_dy) {
			onViewPosChanged((CardItemView) p_child);
		}

		@Override
		public int clampViewPositionHorizontal(View p_child, int p_left, int p_dx) {
			return p_left;
		}

		@Override
		public int clampViewPositionVertical(View p_child, int p_top, int p_dy) {
			return p_top;
		}

		@Override
		public int getViewHorizontalDragRange(View p_child) {
			return getWidth();
		}

		@Override
		public void onViewReleased(View p_child, float p_xvel, float p_yvel) {
			CardItemView w_card = (CardItemView) p_child;
			int w_dx = w_card.getLeft() - getPaddingLeft();
			if (Math.abs(w_dx) > getWidth() / 3 || Math.abs(p_xvel) > m_FlingVelocity) {
				final int w_type = (w_dx != 0 ? w_dx : (int) p_xvel) < 0 ? VANISH_TYPE_LEFT : VANISH_TYPE_RIGHT;
				m_Vanishing = true;
				w_card.animTo(w_type == VANISH_TYPE_LEFT ? -getWidth() * 2 : getWidth() * 2, w_card.getTop());
				postDelayed(new Runnable() {
					@Override
					public void run() {
						onCardGone(w_type);
					}
				}, VANISH_DELAY);
			} else {
				w_card.animTo(getPaddingLeft(), getPaddingTop());
			}
		}
	}

	public interface CardSwitchListener {
		void onShow(int index);

		void onCardVanish(int index, int type);

		void onItemClick(View cardView, int index);
	}
}
