// Stands in for the Easemob chat SDK's group manager. The app creates and joins no chat groups,
// so the signed-in user never has any group to load.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
