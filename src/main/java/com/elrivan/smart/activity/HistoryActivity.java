/*
 * Lists one kind of past record, chosen by the "flag" extra. onCreate sets the title and search
 * hint from that flag, and onResume runs GetHistoryTask with it. showRecords binds the results to
 * a HistoryAdapter. Typing filters records by the month-and-day part of their date. records is
 * public and set outside this class, so filtering does nothing while it is null.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivan.smart.adapter.HistoryAdapter;
import com.elrivan.smart.async.GetHistoryTask;
import com.elrivan.smart.util.ResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryActivity extends Activity implements TextWatcher, OnClickListener { 
	
	/**
	 * Read once from the "flag" extra. The launching intent must carry extras, because getExtras()
	 * returning null makes onCreate throw.
	 */
	private int historyType;
	private TextView titleText;
	
	private ListView listView;
    private HistoryAdapter adapter;
    
    public List records;
    private EditText searchDateEdit;
	private Button cancelSearchButton;
	
	private String keyword;
	private List filteredRecords;
	
	/**
	 * A null list is ignored, and whatever list is already shown stays.
	 */
	public final void showRecords(List list){
		if(list != null){
			listView = (ListView)findViewById(ResourceUtil.getResourceId(this, "id", "lv"));
			adapter = new HistoryAdapter(this, list, historyType);
			listView.setAdapter(adapter);
		}
	}
	
	public void afterTextChanged(Editable editable) {
	}
	
	public void back(View view){
		finish();
	}
	
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}
	
	public void onClick(View view) {
		// Clearing the box fires onTextChanged with an empty keyword, which matches every record
		// and restores the full list.
		searchDateEdit.setText("");
	}
	
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		setContentView(ResourceUtil.getResourceId(this, "layout", "history"));
		
		searchDateEdit = (EditText)findViewById(ResourceUtil.getResourceId(this, "id", "searchDate"));
		cancelSearchButton = (Button)findViewById(ResourceUtil.getResourceId(this, "id", "cancel_search"));
		searchDateEdit.addTextChangedListener(this);
		cancelSearchButton.setOnClickListener(this);
	
		titleText = (TextView)findViewById(ResourceUtil.getResourceId(this, "id", "history_title"));
		historyType = getIntent().getExtras().getInt("flag");
		
		// historyType sets the title and search hint: 1 withdrawals, 2 repayments, 3 recharges, 4
		// transfers. Any other value keeps the layout's own title.
		if(historyType == 1){
			titleText.setText("提现记录");
			searchDateEdit.setHint("按提现日期搜索，如0310");
		}else if(historyType == 2){
			titleText.setText("还款记录");
			searchDateEdit.setHint("按还款日期搜索，如0310");
		}else if(historyType == 3){
			titleText.setText("充值记录");
			searchDateEdit.setHint("按充值日期搜索，如0310");
		}else if(historyType == 4){
			titleText.setText("转账记录");
			searchDateEdit.setHint("按转账日期搜索，如0310");
		}
	}
	
	protected void onResume(){
		super.onResume();
		
		// The list is reloaded on every resume, always with the historyType from onCreate.
		new GetHistoryTask(this, historyType).execute();
	}
	
	public void onTextChanged(CharSequence text, int start, int before, int count) {
    	if(records != null){
    		// Each change rebuilds filteredRecords from the whole of records, so filters never
    		// stack.
    		keyword = text.toString();
    		
    		if (filteredRecords != null)
                filteredRecords.clear();
            filteredRecords = new ArrayList();
            for (int i = 0; i < records.size(); i++) {
            	String recordDate;
            	
                // Records for historyType 1 are dated by CREATEDATETIME, and all others by SYSDAT.
                if(historyType == 1)
                	recordDate = (String) ((Map) records.get(i)).get("CREATEDATETIME");
                else
                	recordDate = (String) ((Map) records.get(i)).get("SYSDAT");
                // The date is parsed and then formatted again with the same pattern. substring(4,
                // 8) takes the MMdd part, the four digits the search hint asks for. If parsing
                // fails, dateText stays empty.
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddhhmmss");
                Date date = null;
                try {
                    date = simpledateformat.parse(recordDate);
                } catch (ParseException parseexception) {
                	Log.e("HistoryActivity1", String.valueOf(parseexception.getMessage()));
                }
                simpledateformat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.CHINA);
                String dateText = "";
                try {
                    dateText = simpledateformat.format(date);
                } catch (Exception exception) {
                	Log.e("HistoryAdapter2", String.valueOf(exception.getMessage()));
                }
                // A partial keyword matches as well: one digit keeps every record whose MMdd
                // contains it.
                if (dateText.substring(4, 8).indexOf(keyword) != -1)
                    filteredRecords.add(records.get(i));
            }
            if (listView == null)
                listView = (ListView)findViewById(ResourceUtil.getResourceId(this, "id", "lv"));
            // The filtered rows get the same historyType as showRecords passes.
            adapter = new HistoryAdapter(this, filteredRecords, historyType);
            listView.setAdapter(adapter);
    	}
	}
}
