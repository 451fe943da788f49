/*
 * Holds the settings given to the voice engine's InitEx call: a user name, a product id and name,
 * three directory paths and two integer options. Each field has a plain getter and setter with no
 * checks, so any value, including null strings, is stored as given.
 */
package com.zallarix.audio.speech;

public class VoiceEngineConfigEx {
	private String username = "";//描述每一个游戏在所有登录账号中的唯一身份健值。
	private int productId = 0;
	private String productName = "";
	private String logDir = "";
	private String dyaDir = "";
	private String downloadDir = "";
	/**
	 * Defaults to 100 until set; the setter accepts any int, zero or negative included.
	 */
	private int dyaLong = 100;
	/**
	 * Stored as an int rather than a boolean and defaults to 0; its accessors keep the lower-case
	 * b after get and set.
	 */
	private int bOtherAudioApiFirst = 0;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getLogDir() {
		return logDir;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public String getDyaDir() {
		return dyaDir;
	}

	public void setDyaDir(String dyaDir) {
		this.dyaDir = dyaDir;
	}

	public String getDownloadDir() {
		return downloadDir;
	}

	public void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}

	public int getDyaLong() {
		return dyaLong;
	}

	public void setDyaLong(int dyaLong) {
		this.dyaLong = dyaLong;
	}

	public int getbOtherAudioApiFirst() {
		return bOtherAudioApiFirst;
	}

	public void setbOtherAudioApiFirst(int bOtherAudioApiFirst) {
		this.bOtherAudioApiFirst = bOtherAudioApiFirst;
	}
	
	
}
