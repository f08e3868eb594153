/*
 * Holds integer error codes grouped by range. Small negative values cover general and account
 * failures from -1 to -211. 1001 to 1004 cover a result that is empty, malformed or missing a key.
 * 2000 and 3000 to 3008 cover client-side outcomes such as no login, bad parameters, HTTP or JSON
 * failure and no network. Six-digit values cover token problems and an account that is already
 * bound. These are plain constants with no lookup, so callers compare them directly against
 * Error.getCode().
 */
package com.ralvalia.groot.lib.common.error;

/**
 * @desc 服务器定义错误码
 */
public class ErrorCode {

    /**
     * Zero; every other constant here is nonzero, including CLIENT_REFRESH_TOKEN_SUCCESS, so a
     * test for 0 alone misses that one.
     */
    public static final int SUCCESS = 0;

    /**
     * Equals Error.DEFAULT_CODE, which the Error(String) constructor stores as the code.
     */
    public static final int ERROR_DEFAULT = -1;

    /**
     * OBJECT_NOT_FOUND and REQUEST_TIME_OUT hold -2 and -3, the same numbers as Error.DEVICE_CODE
     * and SERVER_CODE. The meaning of these values therefore depends on whether they came from
     * getCode() or getType().
     */
    public static final int OBJECT_NOT_FOUND = -2;

    public static final int REQUEST_TIME_OUT = -3;

    /**
     * 无效请求
     */
    public static final int INVALID_REQUEST = -100;

    /**
     * 权限不足
     */
    public static final int PERMISSION_DENIED = -200;

    /**
     * 未登录
     */
    public static final int USER_NOT_LOGIN_YET = -201;

    /**
     * 登录失败
     */
    public static final int LOGIN_FAILED = -202;

    /**
     * 用户名或密码错误
     */
    public static final int USERNAME_OR_PASSWORD_INCORRECT = -203;

    /**
     * 注册失败
     */
    public static final int REGISTER_FAILED = -204;

    /**
     * 用户已存在
     */
    public static final int USER_ALREADY_EXIST = -205;

    /**
     * 密码被修改
     */
    public static final int PASSWORD_CHANGED = -208;

    /**
     * 验证码错误或已过期
     */
    public static final int VERIFY_CODE_INVALID_OR_EXPIRED = -209;

    /**
     * 错误的auth token
     */
    public static final int INVALID_AUTH_TOKEN = -210;

    /**
     * auth token过期
     */
    public static final int AUTH_TOKEN_EXPIRED = -211;

    /**
     * 服务器返回绑定相关接口失败，已绑定的Code
     */
    public static final int API_CODE_ACCOUNT_BIND_ALREADY = 101702;

    /**
     * 本地客户端返回的已登录成功的Code
     */
    public static final int CLIENT_REFRESH_TOKEN_SUCCESS = 2000;

    /**
     * 客户端内部错误
     */
    public static final int CLIENT_UNKNOWN = 3000;

    /**
     * 客户端未登录错误
     */
    public static final int CLIENT_NOT_LOGGED_IN = 3001;

    /**
     * 客户端 params非法
     */
    public static final int CLIENT_PARAMS_REQUEST_IS_NULL = 3002;


    /**
     * 客户端 方法路径 非法
     */
    public static final int CLIENT_PARAMS_METHOD_NOT_SUPPORT = 3003;

    /**
     * okhttp执行失败
     */
    public static final int CLIENT_OK_HTTP_ON_FAILURE = 3004;

    /**
     * flight recorder data json解析失败
     */
    public static final int CLIENT_JSON_PARSER_FAILURE = 3005;

    /**
     * 网络不可用
     */
    public static final int CLIENT_NETWORK_UNAVAILABLE = 3006;

    /**
     * 本地服务初始化失败
     */
    public static final int CLIENT_INIT_FAILURE = 3007;

    /**
     * 本地反向代理失败
     */
    public static final int CLIENT_PROXY_FAILURE = 3008;

    /**
     * 灌装结果中请求结果为空
     */
    public static final int RESPONSE_BODY_IS_NULL = 1001;

    /**
     * 灌装结果中请求结果包含特殊符号，编码失败
     */
    public static final int RESPONSE_JSON_SYNTAX_ERROR = 1002;

    /**
     * 灌装结果不符合结果规范
     */
    public static final int RESPONSE_WRONG_FORMAT = 1003;

    /**
     * 灌装中找不到对应 keyi
     */
    public static final int RESPONSE_NOT_FOUND_CODE = 1004;


    /**
     * 无效的token
     */
    public static final int INVALID_TOKEN = 100402;

    /**
     * service token过期
     */
    public static final int SERVICE_TOKEN_EXPIRED = 100403;
    /**
     * service token地区错误
     */
    public static final int SERVICE_TOKEN_AREA_ERROR = 100404;

    /**
     * refresh token过期
     */
    public static final int REFRESH_TOKEN_EXPIRED = 100405;
}
