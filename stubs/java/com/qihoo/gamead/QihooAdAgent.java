// Stand-in for the ad SDK that can't be had here: it shows no ads and does nothing.
package com.qihoo.gamead;

import android.content.Context;

public class QihooAdAgent {
	public static void init(Context context) {
	}
}
