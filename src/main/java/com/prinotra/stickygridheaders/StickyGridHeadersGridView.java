/*
 * Sits between GridView and the app's listeners. It keeps the real listeners, registers itself
 * with GridView instead, and maps each tapped cell through the adapter to a list row or a header
 * id. It keeps the adapter's column count in step with its own, so headers and blank cells fill
 * whole grid rows. After every draw it paints the top group's header over the grid and records its
 * id and bottom edge, and touch dispatch uses that record to send taps on it to the header
 * listener.
 */
package com.prinotra.stickygridheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose rows sit in groups under headers, laid out by a StickyGridHeadersSimpleArrayAdapter.
 * Item clicks and long clicks report the row's index in the adapter's list; a tap on a header
 * reports the header id. The header of the group at the top stays pinned while its rows scroll.
 */
public class StickyGridHeadersGridView extends GridView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Receives taps on header rows in the grid and on the pinned copy alike. The id is the
	 * adapter's header id, the group's index counted from 0.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(AdapterView<?> parent, View view, long id);
	}

	private StickyGridHeadersSimpleArrayAdapter<?> mAdapter;
	/** Set by GridView's constructor through setNumColumns, so it has no initialiser. */
	private int mNumColumns;
	private OnHeaderClickListener mOnHeaderClickListener;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	/**
	 * Passed back to getHeaderView as convertView, so the pinned header is inflated once and
	 * rebound on each draw.
	 */
	private View mPinnedHeader;
	/**
	 * -1 means nothing is pinned. It is set on every draw and read on ACTION_DOWN.
	 */
	private long mPinnedHeaderId = -1;
	/**
	 * The pinned header's bottom edge in this view's coordinates. A touch that goes down above it
	 * belongs to the header.
	 */
	private int mPinnedHeaderBottom;
	/**
	 * Decided on ACTION_DOWN and kept for the rest of the gesture.
	 */
	private boolean mTouchOnPinnedHeader;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		// GridView gets this view as its listener, so the position can be translated before the
		// app's listener sees it.
		super.setOnItemClickListener(this);
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
		// Registered the same way as the click listener, so long presses are translated too.
		super.setOnItemLongClickListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other ListAdapter type makes this cast throw ClassCastException.
		mAdapter = (StickyGridHeadersSimpleArrayAdapter<?>) adapter;
		// The adapter needs the column count before GridView first asks for cells, because the
		// padding with blank cells depends on it.
		mAdapter.setNumColumns(mNumColumns);
		super.setAdapter(adapter);
	}

	@Override
	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
		// mAdapter is null while GridView's constructor runs and until setAdapter is called.
		if (mAdapter != null) {
			mAdapter.setNumColumns(numColumns);
		}
		super.setNumColumns(numColumns);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// GridView's position counts header and blank cells, and getRow turns it into the list
		// index. In two columns, cell 0 is the header, cell 1 is blank and cell 2 is row 0.
		int row = mAdapter.getRow(position);
		if (row >= 0) {
			mOnItemClickListener.onItemClick(parent, view, row, id);
		} else if (mAdapter.isHeader(position) && mOnHeaderClickListener != null) {
			mOnHeaderClickListener.onHeaderClick(parent, view, mAdapter.getHeaderId(position));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int row = mAdapter.getRow(position);
		// Headers and blank cells return false, so GridView does not treat the press as handled.
		return row >= 0 && mOnItemLongClickListener.onItemLongClick(parent, view, row, id);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The pinned header is drawn after the children, so it covers the rows scrolled under it.
		super.dispatchDraw(canvas);
		// Reset first, so an early return leaves nothing pinned and touches pass through to the
		// grid.
		mPinnedHeaderId = -1;
		int first = getFirstVisiblePosition();
		// Nothing is pinned when the grid is empty, when the first visible position falls outside
		// the cell list, or when the first visible cell is a header fully in view, since that
		// header already shows itself.
		if (mAdapter == null || getChildCount() == 0 || first >= mAdapter.getCount()
				|| (mAdapter.isHeader(first) && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		// This is the group of the first visible cell, which may be a row or a blank cell.
		mPinnedHeaderId = mAdapter.getHeaderId(first);
		mPinnedHeader = mAdapter.getHeaderView(mPinnedHeaderId, mPinnedHeader, this);
		// Given the exact width of the grid's content area, with the height left to the header.
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), height);
		// The next group's header pushes the pinned one up.
		mPinnedHeaderBottom = getPaddingTop() + height;
		// Only the first header below the top cell matters. If it is 30 px down and the pinned
		// header is 48 px tall with no padding, the bottom becomes min(48, 30) = 30 and the header
		// is drawn at 30 - 48 = -18.
		for (int i = 1; i < getChildCount(); i++) {
			if (mAdapter.isHeader(first + i)) {
				mPinnedHeaderBottom = Math.min(mPinnedHeaderBottom, getChildAt(i).getTop());
				break;
			}
		}
		// Saved and restored, so the translation does not affect later drawing on this canvas.
		canvas.save();
		// x follows the first child's left edge, so the header lines up with the cells.
		canvas.translate(getChildAt(0).getLeft(), mPinnedHeaderBottom - height);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch that starts on the pinned header belongs to it until it ends.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Compares the raw y with the bottom recorded by the last draw, so it relies on that
			// draw matching what is on screen.
			mTouchOnPinnedHeader = mPinnedHeaderId >= 0 && event.getY() < mPinnedHeaderBottom;
		}
		if (!mTouchOnPinnedHeader) {
			return super.dispatchTouchEvent(event);
		}
		// The header click fires on lift, wherever the finger is then.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnHeaderClickListener != null) {
			mOnHeaderClickListener.onHeaderClick(this, mPinnedHeader, mPinnedHeaderId);
		}
		// Moves and cancels of a header gesture are consumed, so the grid under the header neither
		// scrolls nor gets the tap.
		return true;
	}
}
