/*
 * Integer status codes handed to IResponse. Every success constant equals RESULT_OK, 0, so a zero
 * status does not tell which operation succeeded. Most failures sit in blocks of ten below zero:
 * login uses -20 and -21, pay -30 to -32, and subscription queries -80 to -85.
 */
package com.baidu.game.publish.base;

public interface ResultCode {

	//基本返回码
	int RESULT_OK = 0;
	int RESULT_NET_ERROR = -1; // 网络请求错误
	int RESULT_PARSE_ERROR = -2; // 结果解析异常

	//初始化返回码
	int INIT_SUCCESS = RESULT_OK;
	int INIT_FAIL = -10;

	//登录返回码
	int LOGIN_SUCCESS = RESULT_OK;
	int LOGIN_CANCEL = -20;
	int LOGIN_FAIL = -21;
	int SESSION_INVALID = RESULT_OK;

	//支付返回码
	int PAY_SUCCESS = RESULT_OK;
	int PAY_CANCEL = -30;
	int PAY_FAIL = -31;
	int PAY_SUBMIT_ORDER = -32;

	//打标上报返回码
	int ONTAG_SUCCESS = RESULT_OK;
	/**
	 * ONTAG_FAIL reuses RESULT_PARSE_ERROR, -2, instead of having a block of its own.
	 */
	int ONTAG_FAIL = RESULT_PARSE_ERROR;

	//账号绑定返回码
	int BIND_SUCCESS = RESULT_OK;
	int BIND_CANCEL = -40;
	int BIND_FAIL = -41;

	//支付结果查询返回码
	int PAY_CHECK_SUCCESS = RESULT_OK;
	int PAY_CHECK_FAIL = -51;
	int PAY_CHECK_CANCEL = -50;

	//分享返回码
	int SHARE_SUCCESS = RESULT_OK;
	int SHARE_CANCEL = -60;
	int SHARE_FAILED = -61;

	//隐私返回码
	int AGREE = RESULT_OK;
	int DISAGREE = -70;

	//订阅结果查询返回码
	int PAY_CODE_SUB_BOUGHT = -80; //已订阅未过期
	int PAY_CODE_FOR_BOUGHT = -81; //已订阅已过期
	int PAY_CODE_SUB_WAITING = -82; //订阅等待中
	int PAY_CODE_SUB_FAILED = -83; //订阅失败
	int PAY_CODE_SUB_NO_PURCHASE = -84; //无购买记录
	int PAY_CODE_SUB_NOT_FOUND = -85; //未找到订阅

}
