/*
 * Shows the about screen with no title bar and loads a remote web page into the layout's WebView.
 * The title feature must be removed before setContentView, because Android requires window
 * features to be requested first.
 */
package com.valletro.read;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.ycf218.re17b1c9.R;

public class SettingAboutActivity extends Activity {
	private ImageView back;
	private TextView top_head_title,text;
	private SpannableString sp;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		WebView wv = (WebView) findViewById(R.id.about_webview);
		wv.loadUrl("http://studyapp.example/app/about.php");
	}

}
