package com.ralvazo.poem;

/**
 * Preference keys and intent-extra keys. Extras that travel together in one Intent (KEY with
 * LOGIN_KEY, KEY_VERSION, KEY_TITLE, KEY_MODULE, KEY_THEME or RECORD_TYPE) have different names.
 */
public class Const {
    // preference keys
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String MOBILE_NO = "mobile_no";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_INFO = "user_info";
    public static final String FOCUS_USER = "focus_user";
    public static final String PLATFORM = "platform";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String KEY_FINISH_INFO = "key_finish_info";

    // intent-extra and argument keys
    public static final String KEY = "key";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_MODULE = "key_module";
    public static final String KEY_THEME = "key_theme";
    public static final String KEY_VERSION = "key_version";
    public static final String LOGIN_KEY = "login_key";
    public static final String RECORD_TYPE = "record_type";
}
