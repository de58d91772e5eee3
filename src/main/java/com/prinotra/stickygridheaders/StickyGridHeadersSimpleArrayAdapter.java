/*
 * Flattens a list of grouped rows into a sequence of cells that GridView can show. Each new group
 * gets a header cell padded with blank cells to fill a grid row, and each group's last row is
 * padded the same way so the next header starts a new row. Two parallel lists record, for every
 * cell, what it holds and which group it belongs to. Both are rebuilt from scratch whenever the
 * column count or the data changes. StickyGridHeadersGridView reads them through the
 * package-private getters to translate positions and to draw the pinned header.
 */
package com.prinotra.stickygridheaders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinotra.smart.ProjectRowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a list of rows out in the cells of a StickyGridHeadersGridView: each run of rows of one
 * group starts a grid row of its own under a header row that names the group. Header ids count
 * the groups in order from 0. Call notifyDataSetChanged after the list changes.
 */
public class StickyGridHeadersSimpleArrayAdapter<T extends ProjectRowModel> extends BaseAdapter {
	/**
	 * Negative codes leave every value from 0 up free to be a list index.
	 */
	private static final int HEADER = -1;
	private static final int FILLER = -2;

	private final LayoutInflater mInflater;
	private final List<T> mItems;
	private final int mHeaderLayout;
	private final int mItemLayout;
	/**
	 * Starts at 1, so the first layout in the constructor works before the grid sets the real
	 * count.
	 */
	private int mNumColumns = 1;
	/** Per cell: the row's index in the list, HEADER or FILLER. */
	private final List<Integer> mCells = new ArrayList<Integer>();
	/** Per cell: the header id of its group. */
	private final List<Integer> mGroups = new ArrayList<Integer>();
	/**
	 * Group names in order of first appearance, where a header id is the index here. A group whose
	 * rows are not next to each other gets two headers with different ids.
	 */
	private final List<String> mGroupNames = new ArrayList<String>();

	public StickyGridHeadersSimpleArrayAdapter(Context context, List<T> items, int headerLayout, int itemLayout) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mHeaderLayout = headerLayout;
		mItemLayout = itemLayout;
		// The first layout uses one column. setAdapter lays the cells out again with the grid's
		// real count.
		layOutCells();
	}

	void setNumColumns(int numColumns) {
		// Values below 1, such as GridView's AUTO_FIT of -1, count as 1, so endGridRow never takes
		// a modulus by zero. An unchanged value does not trigger another layout.
		if (Math.max(numColumns, 1) != mNumColumns) {
			mNumColumns = Math.max(numColumns, 1);
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The cells are rebuilt before observers are told, so the grid never reads old counts.
		layOutCells();
		super.notifyDataSetChanged();
	}

	private void layOutCells() {
		mCells.clear();
		mGroups.clear();
		mGroupNames.clear();
		for (int i = 0; i < mItems.size(); i++) {
			String group = mItems.get(i).groupName;
			// A header starts wherever groupName differs from the row before, so rows must arrive
			// already grouped.
			if (i == 0 || !group.equals(mItems.get(i - 1).groupName)) {
				// Pads the previous group's last grid row. At i == 0 the list is still empty and
				// nothing is added.
				endGridRow();
				mGroupNames.add(group);
				addCell(HEADER);
				// Pads the header's own row. With 3 columns, a header at cell 0 is followed by
				// blank cells at 1 and 2.
				endGridRow();
			}
			addCell(i);
		}
	}

	private void addCell(int cell) {
		mCells.add(cell);
		// The newest header's id is size - 1, and every later cell belongs to that group.
		mGroups.add(mGroupNames.size() - 1);
	}

	private void endGridRow() {
		// Adds blank cells until the cell count is a multiple of the column count.
		while (mCells.size() % mNumColumns != 0) {
			addCell(FILLER);
		}
	}

	/** The index in the list of the row in the cell, or -1 for a header or a blank cell. */
	int getRow(int position) {
		// HEADER (-1) and FILLER (-2) both become -1.
		return Math.max(mCells.get(position), -1);
	}

	boolean isHeader(int position) {
		return mCells.get(position) == HEADER;
	}

	long getHeaderId(int position) {
		return mGroups.get(position);
	}

	/**
	 * Shared by the in-grid header cells and the pinned header, so both look the same. The header
	 * layout's root must be a TextView.
	 */
	View getHeaderView(long headerId, View convertView, ViewGroup parent) {
		TextView header = (TextView) (convertView != null ? convertView : mInflater.inflate(mHeaderLayout, parent,
				false));
		header.setText(mGroupNames.get((int) headerId));
		return header;
	}

	@Override
	public int getCount() {
		return mCells.size();
	}

	@Override
	public Object getItem(int position) {
		int row = getRow(position);
		return row < 0 ? null : mItems.get(row);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the cells are laid out again.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Item, header and blank cells each recycle only into their own type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Negating the code gives the type. A row index becomes 0 or less and clamps to 0, HEADER
		// gives 1 and FILLER gives 2, all within getViewTypeCount.
		return Math.max(-mCells.get(position), 0);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Blank cells and placeholder tiles take no taps, so not every cell is enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int row = getRow(position);
		// Headers are enabled so GridView reports their taps, blank cells never are, and rows
		// follow their model.
		return row < 0 ? isHeader(position) : mItems.get(row).enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mCells.get(position) == FILLER) {
			// Reused unchanged, because a blank cell carries no data.
			return convertView != null ? convertView : new Filler(parent.getContext());
		}
		if (isHeader(position)) {
			// Views are recycled only within their view type, so a convertView here is always a
			// HeaderCell.
			HeaderCell cell = convertView != null ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
			// The cell's current header is passed as convertView, so a recycled cell is rebound in
			// place. On a fresh cell getChildAt(0) is null and a new header is inflated.
			View header = getHeaderView(getHeaderId(position), cell.getChildAt(0), cell);
			// Only a fresh cell needs the header added, because a recycled one already holds it.
			if (cell.getChildCount() == 0) {
				cell.addView(header);
			}
			return cell;
		}
		TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(mItemLayout, parent, false));
		T item = mItems.get(getRow(position));
		view.setText(item.projectName);
		// Negative image ids clamp to 0, which setCompoundDrawablesWithIntrinsicBounds treats as
		// no drawable.
		view.setCompoundDrawablesWithIntrinsicBounds(0, Math.max(item.image, 0), 0, 0);
		// INVISIBLE rather than GONE, so a placeholder keeps its space in the grid.
		view.setVisibility(item.enabled ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	/** The first cell of a header row: it is as wide as the grid, over the row's blank cells. */
	private static class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View grid = (View) getParent();
			// Once the grid has a width, the header spans the whole content area and covers the
			// blank cells to its right. Before that, it takes the width it was given.
			int width = grid != null && grid.getWidth() > 0 ? grid.getWidth() - grid.getPaddingLeft()
					- grid.getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * A blank cell at the end of a grid row. It takes the height of the cell before it, since
	 * GridView starts the next row below a row's last cell. Invisible, so that a tap on it reaches
	 * the header laid out over it.
	 */
	private static class Filler extends View {

		Filler(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup grid = (ViewGroup) getParent();
			// When detached, or when this is the first child on screen, there is no cell before it
			// and the height is 0.
			int index = grid != null ? grid.indexOfChild(this) : -1;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					index > 0 ? grid.getChildAt(index - 1).getMeasuredHeight() : 0);
		}
	}
}
