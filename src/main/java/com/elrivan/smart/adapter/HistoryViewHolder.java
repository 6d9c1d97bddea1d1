/*
 * Groups the five label TextViews and five value TextViews of one history row, so HistoryAdapter
 * can fill them by their numbered names. All fields are null until getView assigns them.
 */
package com.elrivan.smart.adapter;

import android.widget.TextView;

final class HistoryViewHolder {

	/**
	 * 项目名1
	 */
	TextView nameView1 = null;

	/**
	 * 项目名2
	 */
	TextView nameView2 = null;

	/**
	 * 项目名3
	 */
	TextView nameView3 = null;

	/**
	 * 项目名4
	 */
	TextView nameView4 = null;
	
	/**
	 * 项目名5
	 */
	TextView nameView5 = null;

	/**
	 * 项目值1
	 */
	TextView valueView1 = null;

	/**
	 * 项目值2
	 */
	TextView valueView2 = null;
	/**
	 * 项目值3
	 */
	TextView valueView3 = null;
	
	/**
	 * 项目值4
	 */
	TextView valueView4 = null;
	
	/**
	 * 项目值5
	 */
	TextView valueView5 = null;
	
}
