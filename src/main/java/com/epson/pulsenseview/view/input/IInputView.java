/*
 * Receives completed requests: onResuestComplete carries the input action, web error and response
 * entity, while onHttpComplete carries only the error and entity.
 */
package com.epson.pulsenseview.view.input;

import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.WebError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

public interface IInputView {
    public void onResuestComplete(InputAction type, WebError error, WebResponseEntity entity);
    public void onHttpComplete(WebError error, WebResponseEntity entity);
}
