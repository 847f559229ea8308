// Stand-in for the share and sign-in SDK that can't be had here: the app registers no
// sign-in handler, so none is ever found.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
	public Config getConfig() {
		return new Config();
	}

	public static class Config {
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
