/*
 * Posts a screenshot to Facebook through the Facebook SDK photo share dialog, then finishes. On
 * creation it checks whether the photo share dialog can be shown; if so it clicks the login button
 * in code, and the session callback drives the rest: an OPENED session calls postPhoto, which
 * builds a dialog from the screenshot held in Global.SnsContainer and hands its pending call to
 * the UiLifecycleHelper. The dialog's result returns through onActivityResult to dialogCallback,
 * which finishes the activity on success or error. If the photo dialog is unavailable, an error
 * dialog offers the store page for the Facebook app instead.
 */
package com.epson.pulsenseview.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

/**
 * Facebookクライアントクラス
 */
public class FacebookActivity extends BaseActivity {
	
	/**
	 * リクエスト分岐処理種類
	 */
    private enum PendingAction {
        NONE,
        POST_PHOTO
    }
    
    /**
     * リクエスト分岐処理フラグ
     */
    private static PendingAction pendingAction = PendingAction.NONE;
    
    /** Login button */
    private LoginButton loginButton;
        
    /** 写真投稿可否フラグ */
    private boolean canPresentShareDialogWithPhotos;
    
    /** ヘルパ */
    private UiLifecycleHelper uiHelper;
    /**
     * Passed to the UiLifecycleHelper in onCreate, so every session state change the helper
     * reports is routed to onSessionStateChange; as a field initializer it exists before onCreate
     * uses it.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session,
                SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    /** ダイアログ */
    private FacebookDialog shareDialog;
    
    /** ダイアログコールバック */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			// A failed share ends the activity just as a successful one does; the user is not
			// returned to the login screen.
			LogUtils.d("Facebook :" + String.format("Error: %s", error.toString()));
            close();
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
        	LogUtils.d("Facebook :Success!");
            close();
        }
    };
    
    /*--------------------------------------------------------------------------------------------*
     * Facebook Utility Methods																	  *
     *--------------------------------------------------------------------------------------------*/
    /**
     * close
     */
    private void close() {
    	// Every exit path in this class, including the store redirect and all dialog outcomes,
    	// ends here with finish().
    	finish();
    }

    /*--------------------------------------------------------------------------------------------*
     * Facebook Methods																		      *
     *--------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	LogUtils.d("Facebook :onCreate");
        super.onCreate(savedInstanceState);
        
        // 画面回転禁止
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // ヘルパ
        uiHelper = new UiLifecycleHelper(this, callback);
        // savedInstanceState goes to the helper so it can restore the session and any tracked
        // dialog call after the activity is recreated.
        uiHelper.onCreate(savedInstanceState);

        // レイアウト
        setContentView(R.layout.fragment_facebook);
        
        // ボタン登録
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Once login has fetched the user, any action left in pendingAction is run.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
            	LogUtils.d("Facebook :onUserInfoFetched :" + pendingAction.toString());
                handlePendingAction();
            }
        });
        
        // 写真投稿可否
        canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(this, 
        		FacebookDialog.ShareDialogFeature.PHOTOS);
        
        // 写真投稿できる場合
        if(canPresentShareDialogWithPhotos) {
        	// ログインボタンクリック
            loginButton.callOnClick();
        } else {
        	// エラーをセットする
        	LocalError error = LocalError.FACEBOOK_ERROR;
    		// The code and message are only logged; the dialog below is opened from the LocalError
    		// itself.
    		String errorId = error.getErrorCoodeString();
        	String message = getString(error.getStringId());
        	LogUtils.d("canPresentShareDialogWithPhotos:errorId = " + errorId);
        	LogUtils.d("canPresentShareDialogWithPhotos:message = " + message);
    		
    		// ダイアログ表示
    		//OK時の遷移先
    		DialogHelper.openCommonDialog(this, error, new CommonDialog.CommonDialogListener() {
						@Override
						public void onButtonClick(CommonDialog dialog, int which) {
							// Any button other than the positive one closes without leaving the
							// app.
							if(which != AlertDialog.BUTTON_POSITIVE) {
								close();
								return;
							}
							
							// Facebookインストールしてない場合
							Uri market = Uri.parse("market://details?id=" + "com.facebook.katana");
					        // The store page for the Facebook app package is opened, and this
					        // activity finishes so that coming back from the store does not land
					        // here again.
					        Intent intent = new Intent(Intent.ACTION_VIEW,market);
					        startActivity(intent);
					        close();
						}

						@Override
						public void onCancel() {
							close();
						}

						@Override
						public void onDetailButtonClick(LocalError error) {
							close();	
						}
    				});
        }
    }
    
	/**
	 * Orientation is locked to portrait in onCreate, so this override only logs the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		LogUtils.d("Facebook :onConfigurationChanged :" + config.toString());
	}
	
	@Override
    protected void onStop() {
	    LogUtils.d("Facebook :onStop :" + pendingAction.toString());
        super.onStop();
        uiHelper.onStop();
    }
    
	@Override
	protected void onResume() {
	    LogUtils.d("Facebook :onResume :" + pendingAction.toString());
		super.onResume();
        uiHelper.onResume();
        // Reports an app activation event to Facebook each time the activity resumes.
        AppEventsLogger.activateApp(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtils.d("Facebook :onSaveInstanceState :" + pendingAction.toString());
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no intent or no extras return early, before super or the helper see them,
		// so dialogCallback can fire only for results that carry extras.
		if(data == null) {
			LogUtils.d("Facebook :onActivityResult :data is null");
			return;
		}
		
		if(data.getExtras() == null) {
			LogUtils.d("Facebook :onActivityResult :data.getExtras() is null");
			return;
		}
		
		LogUtils.d("Facebook :onActivityResult :requestCode = " + requestCode);
		LogUtils.d("Facebook :onActivityResult :resultCode = " + resultCode);
		LogUtils.d("Facebook :onActivityResult :data = " + data.getExtras());
		LogUtils.d("Facebook :onActivityResult :dialogCallback = " + dialogCallback);
		
		LogUtils.d("Facebook :onActivityResult :1");
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    LogUtils.d("Facebook :onActivityResult :2");
	    
	    if(dialogCallback != null) {
	    	// The helper matches this result to the call tracked in postPhoto and dispatches it to
	    	// onComplete or onError.
	    	uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	    }
	    
	    LogUtils.d("Facebook :onActivityResult :3");
	}
	
	@Override
	public void onPause() {
		LogUtils.d("Facebook :onPause :" + pendingAction.toString());
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
		LogUtils.d("Facebook :onDestroy :" + pendingAction.toString());
	    super.onDestroy();
	}
	
	/*--------------------------------------------------------------------------------------------*
	 * Private Methods																		      *
	 *--------------------------------------------------------------------------------------------*/
	/**
	 * onSessionStateChange
	 * @param session セッション
	 * @param state セッション状態
	 * @param exception エクセプション
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// セッションステータスログ
		LogUtils.d("Facebook :onSessionStateChange state:" + state.toString());

		// A cancelled or refused authorization is reported only while an action is pending; the
		// dialog uses literal strings, and the pending action is then dropped.
		if (pendingAction != PendingAction.NONE &&
				(exception instanceof FacebookOperationCanceledException ||
				exception instanceof FacebookAuthorizationException)) {// cancelled
			LogUtils.d("Facebook :onSessionStateChange exception");
            new AlertDialog.Builder(this)
                .setTitle("cancelled")
                .setMessage("permission_not_granted")
                .setPositiveButton("ok", null)
                .show();
            pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {// token updated
			LogUtils.d("Facebook :onSessionStateChange token update");
			handlePendingAction();
	    } else if (state == SessionState.CLOSED_LOGIN_FAILED){
	    	LogUtils.d("Facebook :onSessionStateChange close");
	    	close();
	    } else if (state == SessionState.CLOSED) {
	    	LogUtils.d("Facebook :onSessionStateChange closed");
	        // A closed session starts login again instead of finishing, so the user stays in the
	        // login flow.
	        loginButton.callOnClick();
	    } else if (state == SessionState.OPENED) {
	    	// An opened session posts at once; this path does not go through pendingAction.
	    	postPhoto();
	    } else if (state == SessionState.OPENING) {
	    	// エラーがある場合はセッションを閉じて再ログイン
	    	LogUtils.d("Facebook :onSessionStateChange opening");
	    	if(session == null) {
	    		LogUtils.d("Facebook :onSessionStateChange session null");
	    	}
	    	if(exception == null) {
	    		LogUtils.d("Facebook :onSessionStateChange exception null");
	    	} else {
	    		LogUtils.d("Facebook :onSessionStateChange :" + exception);
	    		// An error reported while the session is opening closes it and clicks the login
	    		// button to start a fresh attempt.
	    		session.close();
	    		loginButton.callOnClick();
	    	}
	    } else {
	    	LogUtils.d("Facebook :onSessionStateChange other:" + state);
	    }
	}
	
	/**
	 * handlePendingAction
	 */
	private void handlePendingAction() {
	    LogUtils.d("Facebook :handlePendingAction :" + pendingAction.toString());
	    // The action is copied and reset before it is run, so a repeated call does not post twice.
	    // For example, POST_PHOTO is read, the field becomes NONE, and postPhoto runs; a second
	    // call then finds NONE and does nothing.
	    PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
        case POST_PHOTO:
        	LogUtils.d("Facebook :handlePendingAction(POST_PHOTO)");
        	postPhoto();
            break;
        case NONE:
            break;
        default:
            break;
        }
    }
	
	/**
	 * 写真投稿ダイアログ作成
	 * @param bitmaps 写真
	 * @return 写真投稿ダイアログビルダー
	 */
	private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(
			Bitmap... bitmaps) {
		// The varargs array is wrapped as a list, so the single screenshot passed by postPhoto
		// gives a one-photo share dialog.
		return new FacebookDialog.PhotoShareDialogBuilder(this)
		.addPhotos(Arrays.asList(bitmaps));
	}
		
	/**
	 * post photo
	 */
	private void postPhoto() {
		LogUtils.d("Facebook :postPhoto1 ");
		
		// スクリーンショット取得
		Bitmap screenShot = Global.SnsContainer.getScreenShot();
		
		LogUtils.d("Facebook :postPhoto2 ");
		
		// Each call builds a new dialog and replaces shareDialog, so a second OPENED state
		// presents a second dialog with the same screenshot.
		shareDialog = createShareDialogBuilderForPhoto(screenShot).build();
		
		LogUtils.d("Facebook :postPhoto3 ");

		// present() launches the share dialog and returns its pending call; tracking that call
		// lets the helper route the later result in onActivityResult to dialogCallback and keep it
		// across a saved instance state.
		uiHelper.trackPendingDialogCall(shareDialog.present());
		
		LogUtils.d("Facebook :postPhoto4 ");
	}
}
