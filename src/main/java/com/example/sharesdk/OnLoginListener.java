package com.example.sharesdk;

import java.util.HashMap;

/**
 * 主要为了提供了第三方登录后的回调接口
 *
 */
public interface OnLoginListener {
	
	/**
	 * 第三方登录成功后回调
	 * 
	 * @param plat
	 * 			平台名称
	 * @param res
	 * 			res键值对,不同平台返回的数据可能也不一样
	 * 
	 * @return
	 * 			true 时打开注册页面
	 */
	public boolean onLogin(String plat, HashMap<String, Object> res);
	
	
	/**
	 * 
	 * 第三方注册成功后回调
	 * 
	 * @param info
	 * 			UserInfo
	 */
	public boolean onRegister(UserInfo info);
}
