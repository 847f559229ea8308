/*
 * Displays one image, passed as the image_url extra, at full width in a zoomable WebView. The page
 * is an inline HTML string whose onload script centres the image's container by setting its
 * margins from the difference between the body's size and the image's size.
 */
package com.valletro.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BigBitmapPage extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With no intent, no content view is set and the screen stays empty.
		if(intent!=null){
			WebView wb = new WebView(BigBitmapPage.this);
			setContentView(wb);
			// A missing extra becomes an empty source, and the URL is HTML-escaped before it goes
			// into the src attribute.
			String image_url = intent.getStringExtra("image_url")==null?"":intent.getStringExtra("image_url");
			WebSettings setting = wb.getSettings();
			// Wide viewport with overview mode fits the page to the screen width, zoom and
			// built-in controls let the user enlarge the image, and JavaScript must be on for the
			// centring script to run.
			setting.setUseWideViewPort(true);
			setting.setLoadWithOverviewMode(true);
			setting.setSupportZoom(true);
			setting.setBuiltInZoomControls(true);
			setting.setJavaScriptEnabled(true);
			
			// Each margin is half the leftover space. For example, a body 800 px high with a 300
			// px image gives a top margin of (800-300)/2 = 250 px.
			String dataWeb = "<!DOCTYPE html>"+
				"<html>"
				+"<head>"
				+"<meta http-equiv=\"keywords\" content=\"keyword1,keyword2,keyword3\">"
				+"<meta http-equiv=\"description\" content=\"this is my page\">"
				+"    <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">"
				+"  </head>"
				+"  <style type=\"text/css\">"
				+""
				+"  </style>"
				+"  <script type=\"text/javascript\">"
				+"  window.onload = function(){"
				// 获取高度
				+"\t\tvar height1 = document.body.scrollHeight;"
				+"\t\tvar height2 = document.getElementById(\"imgTs\").offsetHeight;"
				+"\t\tvar height = (height1*1-height2*1)/2;"
				// 获取宽度
				+"\t\tvar width1 = document.body.scrollWidth;"
				+"\t\tvar width2 = document.getElementById(\"imgTs\").offsetWidth;"
				+"\t\tvar width = (width1*1-width2*1)/2;"
				// 设置div的位置
				+"  \t\tdocument.getElementById(\"testdiv\").style.marginTop = height+\"px\";"
				+"  \t\tdocument.getElementById(\"testdiv\").style.marginLeft = width+\"px\";"
				+"  \t}"
				+"  </script>"
				+"  <body>"
				// 完全居中
				+"    <div class=\"test\" id=\"testdiv\"><img id=\"imgTs\" style=\"position:absolute;width:100%;\" src=\""+TextUtils.htmlEncode(image_url)+"\" /></div>"
				+"  </body>"
				+"</html>";
			// The page is loaded from the string with no base URL and UTF-8 encoding, rather than
			// being fetched from a URL.
			wb.loadDataWithBaseURL(null, dataWeb, "text/html", "utf-8", null);
		}
	}
	
}
