// Stands in for the Easemob chat SDK's EMCallBack: how the chat server answers an asynchronous call.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
