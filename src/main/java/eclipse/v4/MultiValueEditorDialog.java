/*
 * Builds a form dialog from parallel lists: for each index FIELDS gives the column name and view
 * tag, HINTS the caption and TYPES the widget kind, and a record is loaded from TABLE when ID is
 * set. Two optional rows of extra buttons send their own caption to a per-button Handler. The OK
 * button copies every field back into Row by tag, runs checkData, saves through DB unless
 * everything is read-only, notifies CloseHandler and dismisses. All settings and addButton calls
 * must be made before onCreateDialog, which reads them when the dialog is built.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import eclipse.DB;
import eclipse.R;
import eclipse.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class MultiValueEditorDialog extends BaseDialogFragment {
	ViewGroup layout;

	String TITLE = "";
	String TABLE = "";
	String ID = "";
	/**
	 * FIELDS, HINTS and TYPES are indexed together, so HINTS and TYPES need at least as many
	 * entries as FIELDS; TYPES is not read in VIEW_MODE.
	 */
	ArrayList FIELDS = new ArrayList();
	ArrayList HINTS = new ArrayList();
	ArrayList TYPES = new ArrayList();
	/**
	 * Field names whose widgets are disabled; READ_ONLY_ALL disables every field and also skips
	 * saveData.
	 */
	ArrayList READ_ONLY = new ArrayList();
	boolean READ_ONLY_ALL = false;
	boolean VIEW_MODE = false;
	boolean CLOSE_BUTTON = true;

	/**
	 * Maps a field name to its item string for spinner, multi-choice and item-list fields;
	 * Hashtable rejects null keys and values, so a present key always yields a string.
	 */
	Hashtable FIELD_ITEMS = new Hashtable();
	/**
	 * Maps a field name to a Handler that takes over taps on it; the message carries what 0 and no
	 * field name, so each field needs its own Handler to be told apart.
	 */
	Hashtable HANDLER = new Hashtable();
	/**
	 * Holds the loaded record and, after OK, every field's text; saveData passes the whole map, so
	 * loaded columns not listed in FIELDS go to DB along with the edited ones.
	 */
	Hashtable Row = new Hashtable();
	Handler CloseHandler = null;

	LinearLayout vLinear;
	LinearLayout btnLinear;

	ArrayList ButtonText1 = new ArrayList();
	ArrayList ButtonHandler1 = new ArrayList();
	ArrayList ButtonText2 = new ArrayList();
	ArrayList ButtonHandler2 = new ArrayList();
	/**
	 * Keyed by caption, so buttons with the same text share one colour.
	 */
	Hashtable ButtonColor = new Hashtable();

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		layout = (ViewGroup) inflater.inflate(R.layout.fragment_multivalue_editor, null);

		vLinear = (LinearLayout) layout.findViewById(R.id.vLinear);
		if(!ID.isEmpty()){
			// A missing record yields an empty map, so every field starts blank, yet saveData
			// still takes the update path because ID is set.
			Row = DB.getRecord(TABLE, "id", ID);
			if(Row==null){Row = new Hashtable();}
			Util.log(Row);
		}

		for(int i=0;i<FIELDS.size();i++){
			String fieldName = (String) FIELDS.get(i);
			String fieldCaption = (String) HINTS.get(i);
			String value = "";
			// Row is never null here, but a column missing from it gives null, which
			// _createLinearLayout turns into "".
			if(Row!=null){value = (String) Row.get(fieldName);}
			// In VIEW_MODE every field is built as type "edit", which matches no special branch,
			// so spinners, switches and pickers become plain text boxes.
			String type = this.VIEW_MODE ? "edit" : (String) TYPES.get(i);
			LinearLayout ilayoutEdit = _createLinearLayout(fieldName, fieldCaption, type, value);
			vLinear.addView(ilayoutEdit);
		}

    btnLinear = new LinearLayout(this.getActivity());
    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    btnLinear.setLayoutParams(layoutParams1);
		// The row is added before its buttons, so an empty ButtonText1 still leaves an empty row
		// in the layout.
		vLinear.addView(btnLinear);
		for(int i=0;i<ButtonText1.size();i++){
			final String btnText = (String) ButtonText1.get(i);
			final Handler handler = (Handler) ButtonHandler1.get(i);

	    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    btnParams.weight = 1;
	    btnParams.setMargins(10, 5, 10, 5);
	    Button btn = new Button(this.getActivity());
	    btn.setLayoutParams(btnParams);
	    btn.setText(btnText);
	    String color = (String) this.ButtonColor.get(btnText);
	    if(color!=null){btn.setBackgroundColor(Color.parseColor(color));}
	    btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(handler!=null){
						Message message = new Message();
						// The caption travels as obj, so one Handler can serve several buttons and
						// tell them apart; a null handler makes the button do nothing.
						message.obj = btnText;
			    	handler.sendMessage(message);
					}
				}
	    });
	    btnLinear.addView(btn);
		}

    // btnLinear is reassigned for the second row. The first row is already in vLinear.
    btnLinear = new LinearLayout(this.getActivity());
    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    btnLinear.setLayoutParams(layoutParams2);
		vLinear.addView(btnLinear);
		for(int i=0;i<ButtonText2.size();i++){
			final String btnText = (String) ButtonText2.get(i);
			final Handler handler = (Handler) ButtonHandler2.get(i);

	    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    btnParams.weight = 1;
	    btnParams.setMargins(10, 5, 10, 5);
	    Button btn = new Button(this.getActivity());
	    btn.setLayoutParams(btnParams);
	    btn.setText(btnText);
	    String color = (String) this.ButtonColor.get(btnText);
	    if(color!=null){btn.setBackgroundColor(Color.parseColor(color));}
	    btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(handler!=null){
						Message message = new Message();
						message.obj = btnText;
			    	handler.sendMessage(message);
					}
				}
	    });
	    btnLinear.addView(btn);
		}

		builder.setTitle(this.TITLE)
			.setView(layout)
			.setPositiveButton(Util.DIALOG_OK, new Dialog.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			})
			.setNegativeButton(Util.DIALOG_CANCEL, new Dialog.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});

		final AlertDialog dialog = builder.create();
		// Replace the positive button's handler so the dialog stays open when checkData() fails
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Values are read back by the tag _createLinearLayout sets to the field
						// name, and stored in Row before checkData so an override can inspect
						// them.
						for(int i=0;i<FIELDS.size();i++){
							String fieldName = (String) FIELDS.get(i);
							String value = Util.getViewData(layout, fieldName);
							Row.put(fieldName, value);
						}
						if(!checkData()){return;}

						// READ_ONLY_ALL skips saving but still notifies CloseHandler and closes; a
						// failed checkData returns before this, so nothing is saved or sent and
						// the dialog stays open.
						if(!READ_ONLY_ALL){saveData();}
						if(CloseHandler!=null){CloseHandler.sendEmptyMessage(0);}
						dialog.dismiss();
					}
				});
			}
		});

		return dialog;
	}
	@Override
	public void onStart() {
	    super.onStart();

	    // The dialog buttons exist only after super.onStart has shown the dialog, so they are
	    // looked up here rather than in onCreateDialog.
	    final AlertDialog d = (AlertDialog) getDialog();
	    if(this.VIEW_MODE){
	    	d.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
	    	d.getButton(Dialog.BUTTON_NEGATIVE).setText(Util.DIALOG_CLOSE);
	    }
	    // Hiding both standard buttons also removes OK, so nothing is saved through this dialog.
	    if(!this.CLOSE_BUTTON){
	    	d.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
	    	d.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
	    }
	}

	LinearLayout _createLinearLayout(final String fieldName, String fieldCaption, String type, String value){
		if(value==null){value = "";}
		LinearLayout ilayoutEdit = new LinearLayout(this.getActivity());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    ilayoutEdit.setLayoutParams(layoutParams);

    final EditText editText = new EditText(this.getActivity());
    editText.setHint(fieldCaption);
    editText.setTag(fieldName);
    editText.setText(value);
    if(this.VIEW_MODE && value.isEmpty()){editText.setText(" ");}
		// setTextIsSelectable exists from API 11; older versions only keep the keyboard away with
		// TYPE_NULL.
		if(Build.VERSION.SDK_INT>=11 && this.VIEW_MODE){
			editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
			editText.setTextIsSelectable(true);}
		else if(this.VIEW_MODE){
			editText.setRawInputType(InputType.TYPE_NULL);
			editText.setFocusable(true);}

    if(READ_ONLY.contains(fieldName) || this.READ_ONLY_ALL){editText.setEnabled(false);}
  	LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
  			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(layoutParams2);

    // Share of the row given to the text box; a spinner takes the rest as 1-weight, so 0.5 leaves
    // 0.5 for it.
    float weight = 1f;
  	if(type.equals("spinner")){
  		weight = 0.5f;}
  	else if(type.equals("switch")){
  		weight = 0.8f;}
  	else if(type.equals("number")){
  		Util.log(type);
			if(Build.VERSION.SDK_INT>=20){
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);}
			else{
				editText.setInputType(InputType.TYPE_CLASS_TEXT);}}
    else if(type.equals("multi") || type.equals("multichoice")){
    	Util.log(type);
			editText.setInputType(InputType.TYPE_NULL);
			editText.setFocusable(false);
	    editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list shows the items from FIELD_ITEMS with those already in the box
					// checked, and the checked items are joined back into the box.
					String items = (String)FIELD_ITEMS.get(fieldName);
					String selectedItems = editText.getText().toString();
  	      Util.showAlertMultiChoice("",
  	      		Util.toArray(items),
  	      		Util.toArray(selectedItems),
  	      	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String joined = Util.join(Util.getAlertMultiChoiceCheckedItem(dialog));
  	        	editText.setText(joined);
						}
  	      });
				}
	    });}
    else if(FIELD_ITEMS.containsKey(fieldName)){
    	Util.setEditTextItem(editText, (String)FIELD_ITEMS.get(fieldName));
    	editText.setKeyListener(null);}
    // Checked for every type, but for date and datetime the picker listener set below replaces
    // this one, since a view keeps only one click listener.
    if(this.HANDLER.containsKey(fieldName)){
			editText.setInputType(InputType.TYPE_NULL);
			editText.setFocusable(false);
	    editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Handler handler = (Handler) HANDLER.get(fieldName);
					handler.sendEmptyMessage(0);
				}
	    });}

		TextInputLayout textInputLayout = new TextInputLayout(this.getActivity());
		textInputLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		textInputLayout.addView(editText, layoutParams2);
		ilayoutEdit.addView(textInputLayout);

		if(type.equals("spinner")){
			Spinner spinner = new Spinner(this.getActivity());
			spinner.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Util.dp2px(48), 1-weight));
			spinner.setGravity(Gravity.BOTTOM);
    	// Starts at value; each selection writes the spinner's value into the hidden text box,
    	// which is what OK reads back.
    	Util.setSpinnerItem(spinner, (String)FIELD_ITEMS.get(fieldName), value, new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
					Util.log("onItemSelected");
					String fieldValue = Util.getSpinnerValue((Spinner)spinner);
					Util.log(fieldValue);
					editText.setText(fieldValue);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}});
    	if(READ_ONLY.contains(fieldName) || this.READ_ONLY_ALL){spinner.setEnabled(false);}
			ilayoutEdit.addView(spinner);}
		else if(type.equals("switch")){
			Switch sw = new Switch(this.getActivity());
			sw.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Only "1" starts the switch checked; toggling writes "1" or "0" into the disabled,
			// hidden box that OK reads.
			if(value.equals("1")){sw.setChecked(true);}
			sw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					if(isChecked){editText.setText("1");}
					else{editText.setText("0");}
				}});
			editText.setEnabled(false);
    	if(READ_ONLY.contains(fieldName) || this.READ_ONLY_ALL){sw.setEnabled(false);}
			ilayoutEdit.addView(sw);}
		else if(type.equals("date")){
			editText.setFocusable(false);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(READ_ONLY.contains(fieldName) || READ_ONLY_ALL){return;}

					String s = editText.getText().toString();
		      // The picker opens at the date parsed from the box's current text.
		      Calendar cal = Util.getCalendar(s);
		      DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener(){
		        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		        	// The picker month is zero-based like the Calendar.MONTH that seeds it, so +1
		        	// turns e.g. 0 into 1 for Util.getDate.
		        	Date date = Util.getDate(year, monthOfYear+1, dayOfMonth);
		        	String dateText = Util.getDateFormat(date, "yyyy-MM-dd");
		        	editText.setText(dateText);
		        }}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
		      dialog.show(getFragmentManager(), null);
				}
			});

		}
		else if(type.equals("datetime")){
			editText.setFocusable(false);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(READ_ONLY.contains(fieldName) || READ_ONLY_ALL){return;}

					String s = editText.getText().toString();
		      final Calendar cal = Util.getCalendar(s);
		      DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener(){
		        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		        	Date date = Util.getDate(year, monthOfYear+1, dayOfMonth);
		        	String dateText = Util.getDateFormat(date, "yyyy-MM-dd");
		        	// The picked date is merged into the current text before the time picker
		        	// opens, so cancelling the time picker keeps the new date.
		        	dateText = Util.replaceDate(editText.getText().toString(), dateText);
		        	editText.setText(dateText);

							TimePickerDialog timedialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener(){
		            public void onTimeSet(com.sleepbot.datetimepicker.time.RadialPickerLayout view, int hourOfDay, int minute) {
		            	// Seconds are fixed at zero, e.g. 9 and 5 give "09:05:00"; the picker
		            	// starts from cal, parsed before the date changed.
		            	String timeText = String.format("%02d:%02d:00", hourOfDay, minute);
		            	timeText = Util.replaceTime(editText.getText().toString(), timeText);
		            	editText.setText(timeText);
		            }}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false, false);
							timedialog.show(getFragmentManager(), null);
		        	}}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
		      dialog.show(getFragmentManager(), null);
				}
			});

		}
		// INVISIBLE rather than GONE keeps the box's share of the row and leaves it in the layout,
		// where OK still reads its value.
		if(type.equals("spinner")||type.equals("switch")){editText.setVisibility(View.INVISIBLE);}
		return ilayoutEdit;
	}

	void addButton1(String text, Handler handler){
		addButton1(text, handler, null);
	}
	void addButton1(String text, Handler handler, String color){
		this.ButtonText1.add(text);
		this.ButtonHandler1.add(handler);
		// A null colour leaves any colour already stored for that caption.
		if(color!=null){this.ButtonColor.put(text, color);}
	}
	void addButton2(String text, Handler handler){
		addButton2(text, handler, null);
	}
	void addButton2(String text, Handler handler, String color){
		this.ButtonText2.add(text);
		this.ButtonHandler2.add(handler);
		if(color!=null){this.ButtonColor.put(text, color);}
	}
	void saveData(){
		// VIEW_MODE or an empty TABLE skips saving.
		if(this.VIEW_MODE || this.TABLE.isEmpty()){return;}
		// Inserts only when no ID was given and Row has no "id" column; otherwise updates, e.g. ID
		// "" without an id key inserts, while ID "7" updates.
		if(this.ID.isEmpty() && !this.Row.containsKey("id")){DB.insertRecord(TABLE, Row);}
		else{DB.updateRecord(TABLE, Row);}
	}
	/**
	 * Runs on OK after Row is filled; an override returning false keeps the dialog open and skips
	 * saving and CloseHandler.
	 */
	boolean checkData(){
		return true;
	}
}
