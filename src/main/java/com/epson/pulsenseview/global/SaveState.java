/*
 * Keeps named child Bundles inside one parent Bundle; every method locks the parent, and getBundle
 * returns the live child, so writes to it are kept without putting it back.
 */
package com.epson.pulsenseview.global;

import android.os.Bundle;

public class SaveState {
    private Bundle mState = new Bundle();

    /**
     * Creates and stores an empty child on first request, so this never returns null.
     */
    public Bundle getBundle(String key) {
        synchronized (mState) {
            Bundle bundle = mState.getBundle(key);
            if (bundle == null) {
                bundle = new Bundle();
                mState.putBundle(key, bundle);
            }
            return bundle;
        }
    }

    public void clear(String key) {
        synchronized (mState) {
            mState.remove(key);
        }
    }

    public void clearAll() {
        synchronized (mState) {
            mState.clear();
        }
    }

    /**
     * False both for a missing key and for a child that exists but is empty, as getBundle leaves
     * it after a first read.
     */
    public boolean hasBundle(String key) {
        synchronized (mState) {
            final Bundle bundle = mState.getBundle(key);
            if (bundle == null) {
                return false;
            }
            return !bundle.isEmpty();
        }
    }
}
