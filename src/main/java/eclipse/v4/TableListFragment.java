/*
 * Shows the rows of one database table, optionally joined with others, in a SwipeMenuListView,
 * either embedded as a fragment view or inside an AlertDialog. Callers set the public fields and
 * register swipe entries, buttons and joins before the view is built. initControl then inflates
 * LAYOUT_RES_ID, wires swipe, click, long-click and button events to the caller's Handlers, and
 * calls refresh. refresh builds the SELECT, loads Rows through DB.getAll, runs the process hook
 * and binds the rows with ITEM_RES_ID.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import eclipse.DB;
import eclipse.Util;
import eclipse.adapter.CustomArrayAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class TableListFragment extends BaseFragment {
	/**
	 * WHERE_COND and SORT are pasted verbatim into the SQL, so they must be valid SQL fragments.
	 * The defaults select every row ordered by id.
	 */
	public String TITLE = "", TABLE = "", SORT = "id ASC", WHERE_COND = "1=1";
	public boolean FULLSCREEN = false, CLOSE_BUTTON = true;
	public int BUTTON_SIZE = 0;
	public String BUTTON_TEXT_COLOR = "#0000EE";
	/**
	 * LAYOUT_RES_ID needs a view tagged listView and buttons tagged btn1 to btn5. ITEM_RES_ID is
	 * the row layout given to the adapter.
	 */
	public int LAYOUT_RES_ID = 0, ITEM_RES_ID = 0;

	ViewGroup layout;
	SwipeMenuListView listView = null;
	public ArrayList Rows = new ArrayList();
	public Hashtable Row = new Hashtable();
	public ArrayList Fields;

	public ArrayList SwipeMenu = new ArrayList(); //滑动菜单的元素
	public ArrayList SwipeHandler = new ArrayList(); //滑动菜单的动作

	Button btn1, btn2, btn3, btn4, btn5;
	public ArrayList Buttons = new ArrayList(); //按钮的元素
	/**
	 * Captions for btn1 onward, in order. ButtonHandler holds the matching Handler at the same
	 * index.
	 */
	public ArrayList ButtonItem = new ArrayList();
	public ArrayList ButtonHandler = new ArrayList(); //按钮的动作

	Handler handler = new Handler() { @Override public void handleMessage(Message msg) { super.handleMessage(msg); }};
	public Handler OnItemClickHandler = null, OnItemLongClickHandler = null;

	/**
	 * Both tables are keyed by join table name, so a second addJoin for the same table replaces
	 * its type and condition.
	 */
	public Hashtable JoinType = new Hashtable(), JoinCond = new Hashtable();

	@Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initControl returns false when given an inflater while the fragment shows as a dialog.
		// In that case the view is built in onCreateDialog, and the superclass view is returned
		// here.
		if (initControl(inflater, container, savedInstanceState) == false) return super.onCreateView(inflater, container, savedInstanceState); // 非 Fragment
		else return layout;
	}

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null inflater makes initControl use the activity's inflater and inflate without a
		// parent, giving a detached view for setView.
		initControl(null, null, savedInstanceState);
		if (TITLE.isEmpty() == false) builder.setTitle(TITLE);
		builder.setView(layout).setNegativeButton(Util.DIALOG_CLOSE, null);
		Dialog dialog = builder.create();
		if (TITLE.isEmpty()) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (FULLSCREEN) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		return dialog;
	}

	@Override public void onStart() {
		// After super.onStart the dialog is showing, so the full-screen size is applied again. The
		// negative button can only be looked up from this point.
		super.onStart();
		if (FULLSCREEN) {
			Dialog dialog = getDialog();
			if (dialog != null) dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		if (CLOSE_BUTTON == false && getDialog() != null) {	//Set the negative button invisible.
			Button button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
			button.setVisibility(View.GONE);
		}
	}

	public void addSwipeMenu(String swipeMenu, Handler action) { //滑动菜单的成员过程
		SwipeMenu.add(swipeMenu);
		SwipeHandler.add(action);
	}

	public void addButton(String caption, Handler handler) {
		ButtonItem.add(caption);
		ButtonHandler.add(handler);
	}

	public void addJoin(String joinType, String joinTable, String joinCond) {
		JoinType.put(joinTable, joinType);
		JoinCond.put(joinTable, joinCond);
	}

	private boolean initControl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (inflater == null) inflater = getActivity().getLayoutInflater();
		else if (getShowsDialog()) return false;

		if (container == null) layout = (ViewGroup) inflater.inflate(LAYOUT_RES_ID, null);
		else layout = (ViewGroup) inflater.inflate(LAYOUT_RES_ID, container, false);

		Fields = DB.getAllField(TABLE);

//using SwipeMenuListView Library
		int ButtonTextColor = Color.parseColor(BUTTON_TEXT_COLOR);
		// One size per swipe entry, all zero, passed with the captions and text color to
		// Util.createSwipeMenuItem.
		int iButtonSize[] = new int[SwipeMenu.size()];
		for (int i = 0; i < iButtonSize.length; i++) iButtonSize[i] = 0;

		listView = (SwipeMenuListView) layout.findViewWithTag("listView");
		if (SwipeMenu.size() > 0) { // 需要设置滑动菜单
			ArrayList menuItems = Util.createSwipeMenuItem(Util.toArray(SwipeMenu), iButtonSize, ButtonTextColor); // 创建菜单
			Util.setSwipeMenu(listView, menuItems);
			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() { //设置事件的回调
				@Override public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					// Row is replaced with the swiped row before the Handler at the menu entry's
					// index is sent a message with what = position and obj = Row. An entry added
					// with a null Handler sends nothing.
					Row = (Hashtable) Rows.get(position);
					String id = (String) Row.get("id");
					Handler clickHandler = (Handler) SwipeHandler.get(index); //触发消息
					if (clickHandler != null) {
						Message msg = new Message();
						msg.what = position;
						msg.obj = Row;
						clickHandler.sendMessage(msg);
					}
					return false;
				}
			});
		}

		if (OnItemClickHandler != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
					Util.log("onItemClick");
					// Each row event sends what = list position and obj = the row Hashtable, which
					// is also kept in Row.
					Row = (Hashtable) Rows.get(position);
					String RowId = (String) Row.get("id");
					Message msg = new Message();
					msg.what = position;
					msg.obj = Row;
					OnItemClickHandler.sendMessage(msg);
				}
			});
		}

		if (OnItemLongClickHandler != null) {
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override public boolean onItemLongClick(AdapterView <?> parent, View view, int position, long id) {
					Util.log("onItemLongClick");
					Row = (Hashtable) Rows.get(position);
					String RowId = (String) Row.get("id");
					Message msg = new Message();
					msg.what = position;
					msg.obj = Row;
					OnItemLongClickHandler.sendMessage(msg);
					return true;
				}
			});
		}

		btn1 = (Button) layout.findViewWithTag("btn1");
		btn2 = (Button) layout.findViewWithTag("btn2");
		btn3 = (Button) layout.findViewWithTag("btn3");
		btn4 = (Button) layout.findViewWithTag("btn4");
		btn5 = (Button) layout.findViewWithTag("btn5");

		// Buttons is rebuilt on every inflate so it refers to the current views. All five start
		// hidden, and only the first ButtonItem.size() are shown, so at most five captions fit.
		Buttons.clear();
		Buttons.add(btn1);
		Buttons.add(btn2);
		Buttons.add(btn3);
		Buttons.add(btn4);
		Buttons.add(btn5);

		btn1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		btn3.setVisibility(View.GONE);
		btn4.setVisibility(View.GONE);
		btn5.setVisibility(View.GONE);

		for (int i = 0; i < ButtonItem.size(); i++) {
			Button btn = (Button) Buttons.get(i);
			btn.setVisibility(View.VISIBLE);
			btn.setText((String) ButtonItem.get(i));
			if (BUTTON_SIZE != 0) {
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Util.dp2px(BUTTON_SIZE), LinearLayout.LayoutParams.WRAP_CONTENT);
				p.weight = 0;
				btn.setLayoutParams(p);
			}
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				Handler btnHandler = null;
				// The button's place among btn1 to btn5 picks the Handler at the same index in
				// ButtonHandler. The message carries only what = 0.
				if (v == btn1) btnHandler = (Handler) ButtonHandler.get(0);
				else btnHandler = null;
				if (v == btn2) btnHandler = (Handler) ButtonHandler.get(1);
				if (v == btn3) btnHandler = (Handler) ButtonHandler.get(2);
				if (v == btn4) btnHandler = (Handler) ButtonHandler.get(3);
				if (v == btn5) btnHandler = (Handler) ButtonHandler.get(4);
				if (btnHandler != null) btnHandler.sendEmptyMessage(0); //触发
			}
		};
		btn1.setOnClickListener(onClickListener);
		btn2.setOnClickListener(onClickListener);
		btn3.setOnClickListener(onClickListener);
		btn4.setOnClickListener(onClickListener);
		btn5.setOnClickListener(onClickListener);

		refresh();		return true;	}

	/**
	 * process is an empty hook, run after Rows is loaded and before the adapter is built, so a
	 * subclass can adjust Rows before display.
	 */
	public void process(){}	public void refresh() {
		String sql;
		// Example with no joins: TABLE orders and the defaults give SELECT * FROM [orders] WHERE
		// 1=1 ORDER BY id ASC.
		if (JoinType.size() == 0) sql = String.format("SELECT * FROM [%s] WHERE %s ORDER BY %s", TABLE, WHERE_COND, SORT); //无连接
		else {
			ArrayList JoinTableKeys = Util.getHashtableKeys(JoinType);
//取得表TABLE所有字段
			ArrayList mainTableFields = new ArrayList(DB.getAllField(TABLE));
			ArrayList arryMainFieldName = new ArrayList();
			for (int i = 0; i < mainTableFields.size(); i++){
				String fieldName = (String) mainTableFields.get(i);
				arryMainFieldName.add(String.format("[%s].[%s]", TABLE, fieldName));
			}
//取得表TABLE的连接表的连接方式和连接条件
			ArrayList sqls = new ArrayList();
			for (int i = 0; i < JoinTableKeys.size(); i++) {
				String joinTable = (String) JoinTableKeys.get(i);
				String joinType = (String) JoinType.get(joinTable);
				String joinCond = (String) JoinCond.get(joinTable);

//取得表所有字段
				ArrayList ljJoinTableFields = DB.getAllField(joinTable);
				for (int j = 0; j < ljJoinTableFields.size(); j++){
					String fieldName = (String) ljJoinTableFields.get(j);
					if (mainTableFields.indexOf(fieldName) == -1) {	//表连接字段不存在表字段中，直接保存
						String txt = String.format("[%s].[%s]", joinTable, fieldName);
						mainTableFields.add(fieldName);
						arryMainFieldName.add(txt);
					}
					else {	//表连接字段存在中，使用别名
						// Example: joining users(id, age) onto orders(id, name) yields
						// [users].[id] AS users_id and a plain [users].[age].
						String joinFieldName = (joinTable + "_" + fieldName);
						String txt = String.format("[%s].[%s] AS %s", joinTable, fieldName, joinFieldName);
						mainTableFields.add(joinFieldName);
						arryMainFieldName.add(txt);
					}
				}
				// Join clauses are emitted in the order Util.getHashtableKeys returns the keys of
				// JoinType.
				sqls.add(String.format("%s [%s] ON %s", joinType, joinTable, joinCond));
			}
			String tableFields = Util.join(arryMainFieldName);
			String joinSqls = Util.join(sqls, " ");
			sql = String.format("SELECT %s FROM [%s] %s WHERE %s ORDER BY %s", tableFields, TABLE, joinSqls, WHERE_COND, SORT);
		}
		Rows = DB.getAll(sql);
		Util.log(Rows);
		process();

		try{
			Util.log(Fields);
			String from[];
			// Adapter keys come from the first row's columns, including join aliases. With no
			// rows, the main table's Fields are used so the adapter still gets a key list.
			if (Rows.size() > 0) from = Util.toArray(Util.getHashtableKeys((Hashtable) Rows.get(0)));
			else from = Util.toArray(Fields);
			CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(), Rows, ITEM_RES_ID, from, from);
			listView.setAdapter(adapter);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
