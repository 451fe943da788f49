/*
 * Shared string constants: the cache folder name and the span markers for face tokens, matching
 * those in CCEditTextInputFilter.
 */
package com.renletra.misc;

public class CCMacro {
	
	public static final String FOLDER_IMAGE_CACHE = "cache";
	
	
	// !Begin: SPAN Defines
	public static final String SPAN_ST = "@!#";
	public static final String SPAN_ED = "#!@";
	public static final String SPAN_SPILTER = "&";
	
	public static final String INVISIBLE_CHAR = "\u202C";
	// !End: SPAN Defines
}
