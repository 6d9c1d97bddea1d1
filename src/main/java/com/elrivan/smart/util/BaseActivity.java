/*
 * An Activity subclass that adds no members of its own.
 */
package com.elrivan.smart.util;

import android.app.Activity;

public class BaseActivity extends Activity {
}
