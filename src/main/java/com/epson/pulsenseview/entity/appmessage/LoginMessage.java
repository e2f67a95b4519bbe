package com.epson.pulsenseview.entity.appmessage;

/**
 * ログインに成功した通知.
 */
public class LoginMessage implements IAppMessage{

	/**
	 * ログインに成功した通知.
	 */
	public LoginMessage(){

	}
}
