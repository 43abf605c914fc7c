// Stands in for the Umeng push SDK's class k; the app uses only its nested exception e, which the
// push service throws when it refuses an alias.
package com.umeng.message.proguard;

public class k {
	public static class e extends Exception {
		public e(String message) {
			super(message);
		}
	}
}
