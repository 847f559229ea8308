/*
 * Reads the update XML with a pull parser. The trimmed text of the versionCode, downloadUrl and
 * upDateLog elements is copied into a VersionInfo, and all other tags are ignored, at any depth.
 */
package com.valletro.updata;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XMLParserUtil {
	/**
	 * 解析版本文件
	 * &lt;update&gt;&lt;versionCode/&gt;&lt;downloadUrl/&gt;&lt;upDateLog/&gt;&lt;/update&gt;
	 */
	public static VersionInfo getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		VersionInfo info = new VersionInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("versionCode".equals(name)) {
					// A non-numeric value throws NumberFormatException to the caller. An absent
					// tag leaves the default 0.
					info.versionCode = Integer.parseInt(parser.nextText().trim());
				} else if ("downloadUrl".equals(name)) {
					info.downloadUrl = parser.nextText().trim();
				} else if ("upDateLog".equals(name)) {
					info.upDateLog = parser.nextText().trim();
				}
			}
			// nextText has already moved to the element's end tag, so next continues past it.
			type = parser.next();
		}
		return info;
	}
}
