/*
 * Reports an upload failure as a LocalError, built either directly or from a web response. With a
 * response, the response's own error is used, falling back to WEB_COMMUNICATION_FAIL when the
 * response or its error is null. The bad-request check delegates to the response and returns false
 * when there is none.
 */
package com.epson.pulsenseview.entity.appmessage;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

//	UploadServiceErrorMessage
public class UploadServiceErrorMessage implements IAppMessage{
	private LocalError error = LocalError.ERROR_NONE;

	private WebResponseEntity webResponseEntity = null;

	/**
	 * ネットワーク不通等のローカルエラーに使用
	 * @param error ローカルエラー.
	 */
	public UploadServiceErrorMessage(LocalError error) {
		this.error = error;
	}

	/**
	 * @param webResponseEntity レスポンス
	 */
	public UploadServiceErrorMessage(WebResponseEntity webResponseEntity) {
		this.webResponseEntity = webResponseEntity;

		if (this.webResponseEntity != null) {
			this.error = this.webResponseEntity.getLocalError();
			if (this.error == null) {
				this.error = LocalError.WEB_COMMUNICATION_FAIL;
			}
		} else {
			this.error = LocalError.WEB_COMMUNICATION_FAIL;
		}
	}

	public LocalError getError(){
		return error;
	}

	/**
	 * boolean Is bad request error.<br>
	 *<br>
	 * @return true Bad request error.<br>
	 */
	public boolean isBadRequestrError(){
		if (this.webResponseEntity != null) {
			return this.webResponseEntity.isBadRequestrError();
		}
		return false;
	}
}
