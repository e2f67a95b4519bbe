/*
 * Serializable holder for the outcome of a login-state call: a request ID, the login history
 * action and a web response entity, each set through its setter after the no-argument constructor
 * leaves it null. Equality and hashing cover all three fields, so two responses match only when
 * the ID, the action and the nested web response all match.
 */
package com.epson.pulsenseview.entity.loginHistory;

import com.epson.pulsenseview.constant.LoginHistoryAction;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

/**
 * ログインステート結果ResponseEntity
 */
public class LoginHistoryServiceResponseEntity implements Serializable {

    /**
     * Null until setRequestId is called; it takes part in equals and hashCode.
     */
    private String requestId;
    private LoginHistoryAction loginHistoryAction;
    /**
     * Compared through its own equals, so two responses are equal only if that type defines a
     * matching equals.
     */
    private WebResponseEntity webResponseEntity;

    public LoginHistoryServiceResponseEntity() {
        super();
    }

    public String getRequestId() {
        return this.requestId;
    }

    public LoginHistoryAction getLoginHistoryAction() {
        return this.loginHistoryAction;
    }

    public WebResponseEntity getWebResponseEntity() {
        return this.webResponseEntity;
    }

    public void setLoginHistoryAction(LoginHistoryAction loginHistoryAction) {
        this.loginHistoryAction = loginHistoryAction;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setWebResponseEntity(WebResponseEntity webResponseEntity) {
        this.webResponseEntity = webResponseEntity;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LoginHistoryServiceResponseEntity;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LoginHistoryServiceResponseEntity)) return false;
        final LoginHistoryServiceResponseEntity other = (LoginHistoryServiceResponseEntity) o;
        // Lets a subclass that overrides canEqual refuse equality with this class, so that
        // a.equals(b) and b.equals(a) agree.
        if (!other.canEqual((Object) this)) return false;
        final Object this$requestId = this.getRequestId();
        final Object other$requestId = other.getRequestId();
        // Null-safe comparison: two nulls count as equal, a null and a non-null do not, otherwise
        // the values' own equals decides.
        if (this$requestId == null ? other$requestId != null : !this$requestId.equals(other$requestId)) return false;
        final Object this$loginHistoryAction = this.getLoginHistoryAction();
        final Object other$loginHistoryAction = other.getLoginHistoryAction();
        if (this$loginHistoryAction == null ? other$loginHistoryAction != null : !this$loginHistoryAction.equals(other$loginHistoryAction))
            return false;
        final Object this$webResponseEntity = this.getWebResponseEntity();
        final Object other$webResponseEntity = other.getWebResponseEntity();
        if (this$webResponseEntity == null ? other$webResponseEntity != null : !this$webResponseEntity.equals(other$webResponseEntity))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result*59 plus its hash, with 43 standing in for null; with all
        // three fields null the result is ((1*59+43)*59+43)*59+43 = 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $requestId = this.getRequestId();
        result = result * PRIME + ($requestId == null ? 43 : $requestId.hashCode());
        final Object $loginHistoryAction = this.getLoginHistoryAction();
        result = result * PRIME + ($loginHistoryAction == null ? 43 : $loginHistoryAction.hashCode());
        final Object $webResponseEntity = this.getWebResponseEntity();
        result = result * PRIME + ($webResponseEntity == null ? 43 : $webResponseEntity.hashCode());
        return result;
    }
}
