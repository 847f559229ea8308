/*
 * Callback that receives the URL of a clicked large image.
 */
package com.valletro.read;

public interface OnWebViewImageListener {

	public void onImageClick(String bigImageUrl);
}
