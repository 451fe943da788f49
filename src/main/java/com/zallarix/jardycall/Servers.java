/*
 * Holds the list of audio servers, each with an AS address, TCP and UDP ports, a DGW address and
 * port, and a type; the call starter reads this list to pick its UDP endpoint and to build its DGW
 * parameter.
 */
package com.zallarix.jardycall;

import java.util.ArrayList;

public class Servers {
	public class ServerInfo{
		private int type;//DGW属性
		private String as_ip;
		private int as_tcp;
		private int as_udp;
		private String dgw_ip;
		private int dgw_port;
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getAs_ip() {
			return as_ip;
		}
		public void setAs_ip(String as_ip) {
			this.as_ip = as_ip;
		}
		public int getAs_tcp() {
			return as_tcp;
		}
		public void setAs_tcp(int as_tcp) {
			this.as_tcp = as_tcp;
		}
		public int getAs_udp() {
			return as_udp;
		}
		public void setAs_udp(int as_udp) {
			this.as_udp = as_udp;
		}
		public String getDgw_ip() {
			return dgw_ip;
		}
		public void setDgw_ip(String dgw_ip) {
			this.dgw_ip = dgw_ip;
		}
		public int getDgw_port() {
			return dgw_port;
		}
		public void setDgw_port(int dgw_port) {
			this.dgw_port = dgw_port;
		}
	}
	
	/**
	 * Kept in insertion order, and the first entry supplies the AS address and UDP port for a
	 * call.
	 */
	private ArrayList<ServerInfo> mInfo = new ArrayList<ServerInfo>();
	
	/**
	 * Each call appends one entry, with no duplicate or range checks.
	 */
	public void addInfo(String ip, String dgw_ip, int type, int tcp, int udp, int dgw_port)
	{
		ServerInfo info = new ServerInfo();
		info.setAs_ip(ip);
		info.setDgw_ip(dgw_ip);
		info.setType(type);
		info.setAs_tcp(tcp);
		info.setAs_udp(udp);
		info.setDgw_port(dgw_port);
		mInfo.add(info);
	}
	
	/**
	 * Returns the live list, so changes made through it affect the next call start.
	 */
	public ArrayList<ServerInfo> getmInfo() {
		return mInfo;
	}
}
