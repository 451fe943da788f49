/*
 * Reads or creates the config file inc_config.cfg in a given directory. If the file exists, the
 * constructor loads it, skipping blank and # lines and splitting the rest on '='. Otherwise it
 * creates the file and writes the header line. The static fields hold app-wide switches and
 * limits; CCLog checks LOG before writing anything.
 */
package com.renletra.misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CCConfig {
	public static final String TAG = "dy_web_support";
	public static final boolean DEBUG = true;
	/**
	 * Not final and false by default, so logging stays off until something sets it.
	 */
	public static boolean LOG;
	public static final boolean JS_INTERFACE_SUPPORTED = false;
	
	// 开屏时长
	public static final long SPLASH_TIME = 500;
	
	// 发送图片的最大张数
	public static final int MAX_SEND_IMAGE_COUNT = 9;
	
	private static final String m_fn = "inc_config.cfg";
	public CCConfig(String dir) {
		init(dir);
	}
	
	private void init(String dir) {
		// dir is joined without a separator, so it must end with one: "/data/x/" gives
		// "/data/x/inc_config.cfg".
		File f = new File(dir+m_fn);
		if (f.exists()) {
			try {
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				String l = "";
				while ((l=br.readLine()) != null) {
					l = l.trim();
					if (l.startsWith("#") || l.length()==0) {
						continue;
					}
					String[] ls = l.split("=");
					if (ls == null) {
						continue;
					}
					parse(ls);
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				f.createNewFile();
				FileWriter fw = new FileWriter(f);
				BufferedWriter bw = new BufferedWriter(fw);
				write(bw);
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void writeOut(String dir) {
		File f = new File(dir+m_fn);
		try {
			// createNewFile does nothing for an existing file, and FileWriter truncates it, so
			// writeOut replaces the whole file with the header.
			f.createNewFile();
			FileWriter fw = new FileWriter(f);
			BufferedWriter bw = new BufferedWriter(fw);
			write(bw);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void parse(String[] ls) {
		if (ls.length != 2) {
			;
		}
	}
	
	private void write(BufferedWriter bw) throws IOException {
		bw.write("#基本配置" + '\n');
	}
	
}
