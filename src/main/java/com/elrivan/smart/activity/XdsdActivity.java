/*
 * Screen with no logic of its own: onCreate only inflates the xdsd_activity layout, looked up by
 * name through ResourceUtil.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elrivan.smart.util.ResourceUtil;

public class XdsdActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(ResourceUtil.getResourceId(this, "layout", "xdsd_activity"));
	}
	

}
