/*
 * Holds build revision and build time as public, mutable static strings.
 */
package com.zallarix.utils;

public class AudioVersion {
	public static String BUILD_VERSION = "Last Changed Rev: 120165";
	public static String BUILD_TIME = "2021/08/25 15:04:47.43";
}
