/*
 * Contract for setting a launcher icon's badge count, with the launcher names each implementation
 * supports.
 */
package com.dravitec.noticeutil;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
	void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

	List<String> getSupportLaunchers();
}
