/*
 * Shared mutable statics: the web portal base URL and a read-flag value.
 */
package com.dravitec.util;

public class NewsIsreadCount {
	
	public static String serverUrl="http://portal.example/weixin#!/";
	public static int IS_READ=1;
	
}
