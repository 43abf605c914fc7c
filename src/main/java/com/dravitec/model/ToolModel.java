/*
 * Wraps server calls, one method each. Each method builds form parameters from its arguments and
 * posts them to the matching RequestAction URL through one shared asynchronous client. No method
 * returns a result; every one takes a JsonHttpResponseHandler that receives the server's answer
 * later. The client and the context are static, so all instances share them, and each new
 * ToolModel replaces the context used by every later request. The methods differ only in URL and
 * parameter keys; the keys (token, id, lineid, routeid, userid) vary per endpoint.
 */
package com.dravitec.model;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Executors;

public class ToolModel {
	/**
	 * Shared by all instances and methods. With a single-thread pool, requests run in submission
	 * order, and a slow one delays every request queued behind it.
	 */
	static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// android-async-http runs all requests with one shared HttpContext: two in flight can take
		// each other's connection and lose an answer, so the requests run one at a time.
		client.setThreadPool(Executors.newSingleThreadExecutor());
	}
	/**
	 * Static, so the latest constructor call decides which context every request is posted with,
	 * including requests from older instances.
	 */
	static Context context;

	/**
	 * Only stores the context; no request is sent and no client setting is changed here.
	 */
	public ToolModel(Context context) {
		ToolModel.context = context;
	}

	/**
	 * 捜索趟列表
	 * 
	 * @param token
	 * @param name
	 * @param page
	 * @param offset
	 * @param responseHandler
	 */
	public void sreachStork(String token, String name, String page,
			String offset, JsonHttpResponseHandler responseHandler) {
		// page and offset are forwarded as the caller's strings, so any number formatting happens
		// before the call.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("name", name);
		params.put("page", page);
		params.put("offset", offset);
		// Returns as soon as the request is queued; the result arrives on responseHandler.
		client.post(context, RequestAction.sreachStork, params,
				responseHandler);
	}

	/*
	 * 其他人的趟列表
	 */
	public void collStork(String token, String page, String offset,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("offset", offset);
		// The constant collStork resolves to the otherRoute path, so the method and path names
		// differ.
		client.post(context, RequestAction.collStork, params, responseHandler);

	}

	/*
	 * 我发起的趟列表
	 */
	public void myStork(String token, String page, String offset,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("offset", offset);
		// Same token, page and offset fields as collStork and joinStork; only the target URL
		// changes.
		client.post(context, RequestAction.myStork, params, responseHandler);
	}

	/*
	 * 我加入的趟列表
	 */
	public void joinStork(String token, String page, String offset,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("offset", offset);
		// joinStork posts to the myJoinStork constant, whose path is client/myJoinRoute.
		client.post(context, RequestAction.myJoinStork, params,
				responseHandler);
	}

	/*
	 * 我加入的线列表
	 */

	public void myJoinLine(String token, String page, String offset,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("offset", offset);
		// Line lists use the same three paging fields as the route lists above.
		client.post(context, RequestAction.myJoinLine, params, responseHandler);
	}

	/*
	 * 我发起的拼线列表
	 */

	public void myLine(String token, String page, String offset,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("offset", offset);
		// Lists the lines the user started, where myJoinLine lists the ones the user joined.
		client.post(context, RequestAction.myLine, params, responseHandler);
	}

	/*
	 * 消息列表
	 */

	public void myNewsInfo(String token, int page, int offset,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Unlike the other list calls, page and offset arrive as ints and are boxed before being
		// put.
		params.put("page", Integer.valueOf(page));
		params.put("offset", Integer.valueOf(offset));
		client.post(context, RequestAction.myNewsInfo, params,
				responseHandler);
	}

	/*
	 * 消息设置为已读
	 */
	public void myNewsIsread(String id, String token,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", token);
		// Marks a single message by its id; myNewsDelete sends the same two fields to a different
		// path.
		client.post(context, RequestAction.myNewsIsread, params,
				responseHandler);
	}

	/*
	 * 消息删除
	 */
	public void myNewsDelete(String id, String token,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", token);
		client.post(context, RequestAction.myNewsDelete, params,
				responseHandler);
	}

	public void homeAd(String token, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Token is the only field; the answer comes from the getNotice path.
		client.post(context, RequestAction.homeAd, params, responseHandler);
	}

	// 消息未读接口：
	public void isReadNews(String token, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Posts to the getUnreadMessage path, although the method is named isReadNews.
		client.post(context, RequestAction.isReadNews, params, responseHandler);
	}

	// 获取拼线列表

	public void getLines(String token, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Sends only the token, with no paging fields, unlike otherLine and myLine.
		client.post(context, RequestAction.getLines, params, responseHandler);
	}

	// 设置用户地址
	public void saveAddress(String token, String address, String lot,
			String lat, JsonHttpResponseHandler responseHandler) {
		// lot and lat are strings passed through unchanged; the constant modifyAddress points at
		// the saveAddress path.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("address", address);
		params.put("lot", lot);
		params.put("lat", lat);
		client.post(context, RequestAction.modifyAddress, params,
				responseHandler);
	}

	public void lineDetail(String token, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Detail, finish and delete calls for lines send the id under the plain key id.
		params.put("id", id);
		client.post(context, RequestAction.lineDetail, params,
				responseHandler);
	}

	public void finishRoute(String token, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", id);
		client.post(context, RequestAction.finishRoute, params,
				responseHandler);
	}

	public void finishLine(String token, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", id);
		client.post(context, RequestAction.finishLine, params,
				responseHandler);
	}

	public void jionLine(String token, String id, String iscar,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Here the same kind of id goes under the key lineid, and iscar is passed through as the
		// caller's string.
		params.put("lineid", id);
		params.put("iscar", iscar);
		client.post(context, RequestAction.jionLine, params,
				responseHandler);
	}

	public void exitLine(String token, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("lineid", id);
		// Leaving a line sends only the token and lineid, without iscar.
		client.post(context, RequestAction.exitLine, params,
				responseHandler);
	}

	public void removeLine(String token, String lineid, String userid,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("lineid", lineid);
		// Sends a userid next to the token and lineid, where exitLine sends only the lineid.
		params.put("userid", userid);
		client.post(context, RequestAction.removeLine, params,
				responseHandler);
	}

	public void otherLine(String token, String page, String offset,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("offset", offset);
		// Paged like myLine, using the same page and offset strings.
		client.post(context, RequestAction.otherLine, params,
				responseHandler);
	}

	public void routeDetail(String token, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Route detail uses the plain id key, like lineDetail.
		params.put("id", id);
		client.post(context, RequestAction.routeDetail, params,
				responseHandler);
	}

	public void joinRoute(String token, String id, String iscar,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Route membership calls use the key routeid, mirroring lineid in jionLine.
		params.put("routeid", id);
		params.put("iscar", iscar);
		client.post(context, RequestAction.joinRoute, params,
				responseHandler);
	}

	public void exitRoute(String token, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("routeid", id);
		client.post(context, RequestAction.exitRoute, params,
				responseHandler);
	}

	public void removeRoute(String token, String lineid, String userid,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// The parameter is named lineid but is sent under the key routeid, matching joinRoute and
		// exitRoute.
		params.put("routeid", lineid);
		params.put("userid", userid);
		client.post(context, RequestAction.removeRoute, params,
				responseHandler);
	}


	public void deleteRoute(String token, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Deleting a route sends the plain id key, not routeid, like routeDetail and finishRoute.
		params.put("id", id);
		client.post(context, RequestAction.deleteRoute, params,
				responseHandler);
	}

	public void deleteLine(String token, String id,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		// Same two fields as deleteRoute; only the target URL differs.
		params.put("id", id);
		client.post(context, RequestAction.deleteLine, params,
				responseHandler);
	}


	public void chat(String phone, String title,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// No token is sent; the request carries only the phone and title.
		params.put("phone", phone);
		params.put("title", title);
		client.post(context, RequestAction.chat, params,
				responseHandler);
	}

	/*
	 * 获取用户昵称
	 */
	public void nickname(String phone, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Looks up by phone alone, with no token.
		params.put("phone", phone);

		client.post(context, RequestAction.nickName, params,
				responseHandler);
	}

	public void login(String phone, String password,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// Phone and password go as form fields in the POST body, with no token because none exists
		// yet.
		params.put("password", password);
		client.post(context, RequestAction.login, params, responseHandler);
	}

	public void getCodes(String phone, JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// Sends only the phone number to the sendCode path; the code it leads to is later passed
		// to registered.
		client.post(context, RequestAction.getcodes, params, responseHandler);
	}

	public void getDepartment(JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// An empty RequestParams is still passed, so the POST carries no form fields.
		client.post(context, RequestAction.department, params, responseHandler);

	}

	public void registered(String code, String phone, String password,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// The code pairs with getCodes, as updatePassword's code pairs with forgetPwdCode.
		params.put("code", code);
		params.put("phone", phone);
		params.put("password", password);
		client.post(context, RequestAction.registered, params,
				responseHandler);
	}

	public void forgetPwdCode(String phone,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Same single phone field as getCodes, posted to the reset-code path instead.
		params.put("phone", phone);
		client.post(context, RequestAction.forgetPwdCode, params,
				responseHandler);
	}

	public void updatePassword(String code, String phone, String password,
			JsonHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Same three keys as registered; only the target URL differs.
		params.put("code", code);
		params.put("phone", phone);
		params.put("password", password);
		client.post(context, RequestAction.updatePassword, params,
				responseHandler);
	}

	public void saveUser(String token, String name, String netphone,
			String telephone1, String telephone2, String departmentid,
			String wechat, String qq, JsonHttpResponseHandler responseHandler) {
		// All eight fields go in one POST, and no method here updates a single field, so callers
		// pass every value each time.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("name", name);
		params.put("netphone", netphone);
		params.put("telephone1", telephone1);
		params.put("telephone2", telephone2);
		params.put("departmentid", departmentid);
		params.put("wechat", wechat);
		params.put("qq", qq);
		client.post(context, RequestAction.saveUser, params,
				responseHandler);
	}

}
