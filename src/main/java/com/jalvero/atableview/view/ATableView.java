package com.jalvero.atableview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvero.atableview.R;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A list in sections, each with an optional header, filled by an ATableViewDataSource. Taps go to
 * the ATableViewDelegate; with multiple selection on, each tap also toggles the row's selection.
 */
public class ATableView extends ListView {
    public enum ATableViewStyle {
        Plain
    }

    private ATableViewDataSource mDataSource;
    private ATableViewDelegate mDelegate = new ATableViewDelegate() {};
    private boolean mAllowsSelection = true;
    private boolean mAllowsMultipleSelection = false;
    private final TreeSet<NSIndexPath> mSelectedRows = new TreeSet<NSIndexPath>();
    /** One entry per list position: the row's index path, or null for a section header. */
    private final ArrayList<NSIndexPath> mPositions = new ArrayList<NSIndexPath>();
    private final ArrayList<String> mHeaders = new ArrayList<String>();

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPositions.size();
        }

        @Override
        public Object getItem(int position) {
            return mPositions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return mPositions.get(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NSIndexPath indexPath = mPositions.get(position);
            if (indexPath == null) {
                TextView header = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.atv_plain_header_footer, parent, false);
                header.setText(mHeaders.get(position));
                return header;
            }
            ATableViewCell cell = mDataSource.cellForRowAtIndexPath(ATableView.this, indexPath);
            int height = mDelegate.heightForRowAtIndexPath(ATableView.this, indexPath);
            float density = getResources().getDisplayMetrics().density;
            cell.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    height > 0 ? (int) (height * density) : LayoutParams.WRAP_CONTENT));
            boolean selected = mSelectedRows.contains(indexPath) && cell.getSelectionStyle() != ATableViewCell.ATableViewCellSelectionStyle.None;
            cell.setBackgroundColor(!selected ? 0 : getResources().getColor(
                    cell.getSelectionStyle() == ATableViewCell.ATableViewCellSelectionStyle.Gray
                            ? R.color.atv_cell_selection_style_gray_start : R.color.atv_cell_selection_style_blue_start));
            return cell;
        }
    };

    public ATableView(ATableViewStyle style, Context context) {
        super(context);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NSIndexPath indexPath = mPositions.get(position);
                if (!mAllowsSelection || indexPath == null) return;
                if (mAllowsMultipleSelection) {
                    if (!mSelectedRows.remove(indexPath)) mSelectedRows.add(indexPath);
                    mAdapter.notifyDataSetChanged();
                }
                mDelegate.didSelectRowAtIndexPath(ATableView.this, indexPath);
            }
        });
    }

    public void setDataSource(ATableViewDataSource dataSource) {
        mDataSource = dataSource;
        reloadData();
    }

    public void setDelegate(ATableViewDelegate delegate) {
        mDelegate = delegate;
        mAdapter.notifyDataSetChanged();
    }

    /** Reads the sections and rows again from the data source; the selection is cleared. */
    public void reloadData() {
        mPositions.clear();
        mHeaders.clear();
        mSelectedRows.clear();
        int sections = mDataSource.numberOfSectionsInTableView(this);
        for (int s = 0; s < sections; s++) {
            String title = mDataSource.titleForHeaderInSection(this, s);
            if (title != null) {
                mPositions.add(null);
                mHeaders.add(title);
            }
            for (int r = 0; r < mDataSource.numberOfRowsInSection(this, s); r++) {
                mPositions.add(NSIndexPath.indexPathForRowInSection(r, s));
                mHeaders.add(null);
            }
        }
        if (getAdapter() == null) setAdapter(mAdapter);
        else mAdapter.notifyDataSetChanged();
    }

    public void setAllowsSelection(boolean allowsSelection) {
        mAllowsSelection = allowsSelection;
    }

    /** Turning multiple selection on or off starts from no selected row. */
    public void setAllowsMultipleSelection(boolean allowsMultipleSelection) {
        mAllowsMultipleSelection = allowsMultipleSelection;
        mSelectedRows.clear();
        mAdapter.notifyDataSetChanged();
    }

    /** The selected rows in row order. */
    public NSIndexPath[] getIndexPathsForSelectedRows() {
        return mSelectedRows.toArray(new NSIndexPath[0]);
    }
}
