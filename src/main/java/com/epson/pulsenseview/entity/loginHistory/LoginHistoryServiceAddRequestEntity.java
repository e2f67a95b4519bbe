/*
 * Carries no data of its own, so every instance compares equal to every other and all of them
 * share one hash code; it is Serializable, so it can be passed wherever a serialized request
 * object is expected.
 */
package com.epson.pulsenseview.entity.loginHistory;

import java.io.Serializable;

/**
 * ログインステート記録追加RequestEntity
 */
public class LoginHistoryServiceAddRequestEntity implements Serializable {

    public LoginHistoryServiceAddRequestEntity() {
        super();
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LoginHistoryServiceAddRequestEntity;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LoginHistoryServiceAddRequestEntity)) return false;
        final LoginHistoryServiceAddRequestEntity other = (LoginHistoryServiceAddRequestEntity) o;
        // With no fields to compare, passing the canEqual check is all equality needs; a subclass
        // that overrides canEqual can still refuse, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash matches equals, which treats every instance of this type as equal.
        final int result = 1;
        return result;
    }
}
