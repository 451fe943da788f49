/*
 * Single no-argument hook for signalling that an error occurred.
 */
package com.zallarix.uploaddata.upload.misc;

/**
 * 错误回调
 *
 */

public interface OnErrorCallback {

	public void onError();
}
