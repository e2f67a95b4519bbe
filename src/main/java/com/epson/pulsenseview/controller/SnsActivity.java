/*
 * Hosts the Twitter flow: registers itself with Global.SnsContainer on creation and starts
 * TwitterLogicFacade on each resume that does not follow a restart. onRestart sets isRestart and
 * onResume clears it, so returning from a stopped state does not start the logic again.
 */
package com.epson.pulsenseview.controller;

import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.sns.TwitterLogicFacade;
import com.epson.pulsenseview.utility.ClassUtils;
import com.epson.pulsenseview.utility.LogUtils;

public class SnsActivity extends BaseActivity {
    /**
     * Set by onRestart and cleared at the end of every onResume.
     */
    private boolean isRestart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d("SnsActivity onCreate @" + ClassUtils.toHashCodeHexString(this) + " bundle=" + savedInstanceState);
        super.onCreate(savedInstanceState);

        Global.SnsContainer.setSnsActivity(this);

        setContentView(R.layout.activity_sns);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isRestart = true;
    }

    @Override
    protected void onResume() {
        LogUtils.d("SnsActivity onResume isRestart=" + isRestart + " @" + ClassUtils.toHashCodeHexString(this));
        super.onResume();
        // Example: create, start, resume runs the logic; stop, restart, start, resume skips it;
        // pause then resume without a stop runs it again.
        if (!isRestart) {
            new TwitterLogicFacade(this).startLogic();
        }
        isRestart = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("SnsActivity onDestroy @" + ClassUtils.toHashCodeHexString(this));
        super.onDestroy();
    }
}
