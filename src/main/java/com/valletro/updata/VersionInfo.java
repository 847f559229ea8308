/*
 * Update data that XMLParserUtil fills from the server's version XML.
 */
package com.valletro.updata;

/**
 * 服务器上的版本信息
 */
public class VersionInfo {
	public int versionCode;
	public String downloadUrl;
	public String upDateLog;
}
