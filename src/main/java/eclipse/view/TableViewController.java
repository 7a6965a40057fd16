/*
 * Adapts in-memory lists to an ATableView. The public fields set style, text sizes and selection
 * before getTableView builds the view. Its data source reads Sections and titles on every
 * callback, so a later setData or setTitle changes what the view shows the next time it asks. A
 * long-pressed cell is kept in SelectedCell. savePostion and restorePostion carry the first
 * visible row across reloads.
 */
package eclipse.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds an ATableView from lists. setData takes either a list of sections (each a list of rows)
 * or one list of rows; a row is a Hashtable with "text" and "detail", or any object shown as text.
 * setTitle gives the section headers.
 */
public class TableViewController {
	public ATableView.ATableViewStyle TableViewStyle = ATableView.ATableViewStyle.Plain;
	public ATableViewCell.ATableViewCellStyle TableViewCellStyle = ATableViewCell.ATableViewCellStyle.Default;
	public ATableViewCellAccessoryView.ATableViewCellAccessoryType AccessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.None;
	public ATableViewCell.ATableViewCellSelectionStyle SelectionStyle = ATableViewCell.ATableViewCellSelectionStyle.Blue;
	public int TextLabelWidth = 0;			//Value2的textLabel寬度(px), 0為預設
	public int TextLabelTextSize = 0;		//textLabel字級(sp), 0為預設
	public int DetailLabelTextSize = 0;		//detailLabel字級(sp), 0為預設
	public boolean AllowsSelection = true;
	public boolean AllowsMultipleSelection = false;
	public boolean isEditing = false;
	public ArrayList Sections = new ArrayList();	//每個section的rows
	public ATableViewCell SelectedCell;			//最近一次長按的cell

	Context context;
	ArrayList titles = new ArrayList();
	ATableView tableView;
	/**
	 * The first visible row saved by savePostion; it is 0 until then.
	 */
	int position = 0;

	public TableViewController(Context context) {
		this.context = context;
	}

	public void setTitle(ArrayList titles) {
		this.titles = titles;
	}

	public void setData(ArrayList data) {
		// A new list replaces Sections, so a list handed over earlier is not changed. Only the
		// first element decides the shape. If it is an ArrayList, every element is taken as a
		// section; otherwise the whole list is one section. An empty list becomes one section with
		// 0 rows.
		Sections = new ArrayList();
		if (data.size() > 0 && data.get(0) instanceof ArrayList) Sections.addAll(data);
		else Sections.add(data);
	}

	public ATableView getTableView() {
		// Each call builds a new view and replaces tableView, the view that save and restore work
		// on. TableViewStyle and the two selection flags are read here once. The cell fields are
		// read each time a cell is made.
		tableView = new ATableView(TableViewStyle, context);
		tableView.setAllowsSelection(AllowsSelection);
		tableView.setDataSource(new ATableViewDataSource() {
			@Override
			public int numberOfSectionsInTableView(ATableView tableView) {
				return Sections.size();
			}

			@Override
			public int numberOfRowsInSection(ATableView tableView, int section) {
				return ((ArrayList) Sections.get(section)).size();
			}

			@Override
			public String titleForHeaderInSection(ATableView tableView, int section) {
				// A section past the end of titles gets null. With 3 sections and one title, only
				// section 0 has a header text.
				return section < titles.size() ? titles.get(section).toString() : null;
			}

			@Override
			public ATableViewCell cellForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
				Object row = ((ArrayList) Sections.get(indexPath.getSection())).get(indexPath.getRow());
				// A new cell is made for every row requested; none is reused.
				ATableViewCell cell = new ATableViewCell(TableViewCellStyle, "cell", context);
				cell.setSelectionStyle(SelectionStyle);
				TextView text = cell.getTextLabel();
				TextView detail = cell.getDetailTextLabel();
				if (row instanceof Hashtable) {
					Hashtable h = (Hashtable) row;
					// A Hashtable can't hold null values, so null here means the key is missing
					// and the label gets an empty string.
					text.setText(h.get("text") == null ? "" : h.get("text").toString());
					// Cell styles without a detail label return null, so the detail text is set
					// only when the label exists.
					if (detail != null) detail.setText(h.get("detail") == null ? "" : h.get("detail").toString());
				} else {
					// A null row is shown as the text "null".
					text.setText(String.valueOf(row));
				}
				// The width is applied only for the Value2 style; other styles keep their own
				// layout.
				if (TextLabelWidth > 0 && TableViewCellStyle == ATableViewCell.ATableViewCellStyle.Value2) text.getLayoutParams().width = TextLabelWidth;
				if (TextLabelTextSize > 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextLabelTextSize);
				if (DetailLabelTextSize > 0 && detail != null) detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, DetailLabelTextSize);
				return cell;
			}
		});
		tableView.setAllowsMultipleSelection(AllowsMultipleSelection);
		// 長按時記住該cell, 供context menu使用; 傳回false讓context menu照常顯示
		tableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The type check keeps the cast from failing when the long-pressed view is not a
				// cell.
				if (view instanceof ATableViewCell) SelectedCell = (ATableViewCell) view;
				return false;
			}
		});
		return tableView;
	}

	public void savePostion() {
		// savePostion and restorePostion do nothing until getTableView has built a view.
		if (tableView != null) position = tableView.getFirstVisiblePosition();
	}

	public void restorePostion() {
		if (tableView != null) tableView.setSelection(position);
	}

	/**
	 * One row {text: key, detail: value} for each of the comma-separated keys, in their order; a
	 * key missing from ht gets an empty value.
	 */
	public static ArrayList getArrayListFromHashtable(Hashtable ht, String keys) {
		ArrayList rows = new ArrayList();
		// Keys are not trimmed, so "a, b" looks up " b" with its leading space.
		for (String key : keys.split(",")) {
			Hashtable h = new Hashtable();
			h.put("text", key);
			// A Hashtable refuses null values, so a missing key gets "". Keys "a,b" with only a in
			// ht give {text:a, detail:ht's value} and {text:b, detail:""}.
			h.put("detail", ht.get(key) == null ? "" : ht.get(key));
			rows.add(h);
		}
		return rows;
	}
}
