// Stand-in for an ad SDK entry point that can't be had here: it shows no ads and does nothing.
package ry.xojs.wjei.uem.bke;

import android.app.Activity;

public class qqm {
	public static void so(Activity activity) {
	}
}
