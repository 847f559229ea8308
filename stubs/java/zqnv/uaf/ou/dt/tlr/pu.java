// Stand-in for an ad SDK entry point that can't be had here: it shows no ads and does nothing.
package zqnv.uaf.ou.dt.tlr;

import android.app.Activity;

public class pu {
	public static void u(Activity activity) {
	}
}
