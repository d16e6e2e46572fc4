/*
 * Empty Activity subclass that adds nothing to the platform Activity.
 */
package cn.re;

import android.app.Activity;

public class BaseActivity extends Activity {
}
