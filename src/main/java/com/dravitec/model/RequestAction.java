/*
 * Holds the full request URLs the client posts to, each built by joining one base address with a
 * server path. The base comes from the ivds.server system property, with a fallback default. It is
 * read once, when the interface is initialized, so every constant follows the value in effect at
 * that moment.
 */
package com.dravitec.model;

/**
 * Interface fields are implicitly public static final, so a property changed after first use has
 * no effect here. The paths have no leading slash, so the base must end with "/" or the host and
 * path run together.
 */
public interface RequestAction {
	// 接口连接
	String ServerUrl = System.getProperty("ivds.server", "http://server.example/");

	// 注册时获取验证码
	String getcodes = ServerUrl + "passport/sendCode";

	// 获取部门信息
	String department = ServerUrl + "passport/getDepartment";

	// 注册
	String registered = ServerUrl + "passport/save";

	// 获取验证码
	String forgetPwdCode = ServerUrl + "passport/sendResetCode";

	// 修改密码
	String updatePassword = ServerUrl + "passport/updatePassword";

	// 登陆
	String login = ServerUrl + "passport/login";

	// 保存个人中心资料
	String saveUser = ServerUrl + "client/saveUser";

	// 获取昵称
	String nickName = ServerUrl + "client/getNickname";

	// 趟列表接口
	String collStork = ServerUrl + "client/otherRoute";

	String myStork = ServerUrl + "client/myRoute";

	String myLine = ServerUrl + "client/myLine";

	String myJoinLine = ServerUrl + "client/myJoinLine";

	/**
	 * Search endpoint behind ToolModel.sreachStork, which adds a name filter to the paging fields.
	 */
	String sreachStork = ServerUrl + "client/searchRoute";

	String myJoinStork = ServerUrl + "client/myJoinRoute";

	// 消息列表

	String myNewsInfo = ServerUrl + "client/myMessage";

	String myNewsIsread = ServerUrl + "client/setMessage";

	String myNewsDelete = ServerUrl + "client/deleteMessage";

	String homeAd = ServerUrl + "client/getNotice";

	/**
	 * Read by ToolModel.isReadNews, not by a method of the same name as this path.
	 */
	String isReadNews = ServerUrl + "client/getUnreadMessage";

	// 拼线List
	String getLines = ServerUrl + "client/getLines";

	String modifyAddress = ServerUrl + "client/saveAddress";

	String lineDetail = ServerUrl + "client/lineDetail";

	String finishRoute = ServerUrl + "client/finishRoute";

	String finishLine = ServerUrl + "client/finishLine";

	String jionLine = ServerUrl + "client/joinLine";

	String exitLine = ServerUrl + "client/exitLine";

	String removeLine = ServerUrl + "client/removeLine";

	String otherLine = ServerUrl + "client/otherLine";

	// 出车列表
	String routeDetail = ServerUrl + "client/routeDetail";

	String joinRoute = ServerUrl + "client/joinRoute";

	String exitRoute = ServerUrl + "client/exitRoute";

	/**
	 * Route calls mirror the line calls above (detail, finish, join, exit, remove), with routeid
	 * keys in place of lineid.
	 */
	String removeRoute = ServerUrl + "client/removeRoute";

	// 删除
	String deleteRoute = ServerUrl + "client/deleteRoute";

	String deleteLine = ServerUrl + "client/deleteLine";

	// 联系客服
	String chat = ServerUrl + "client/inform";

}
