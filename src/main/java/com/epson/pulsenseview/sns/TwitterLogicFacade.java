/*
 * Drives Twitter sharing from the SNS screen. It shows the account dialog and, when no account is
 * stored, opens the OAuth login page in the browser. It then exchanges the returned verifier for
 * an access token, saves the account, and posts a status with an optional screenshot and place.
 * All state is static: the hosting activity, a main-thread Handler, the request token and
 * OAuthAuthorization from connectLoginPage, and one lazily built Twitter client. tweet,
 * storeTwitterUser and connectLoginPage run their network calls on new threads and post UI work
 * back through handler, so the constructor must run first on the UI thread.
 */
package com.epson.pulsenseview.sns;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.SnsType;
import com.epson.pulsenseview.controller.IResultListener;
import com.epson.pulsenseview.controller.SnsActivity;
import com.epson.pulsenseview.controller.TwitterErrorActivity;
import com.epson.pulsenseview.entity.sqlite.TwitterRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.OneTimeKeyHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.TwitterRecordsModel;
import com.epson.pulsenseview.sns.twitter.TwitterConstant;
import com.epson.pulsenseview.sns.twitter.TwitterUtil;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.dialog.ConfirmDialog;
import com.epson.pulsenseview.view.dialog.TwitterDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.conf.ConfigurationContext;

public class TwitterLogicFacade {
    private Context context = null;

    /**
     * Set by connectLoginPage and read by storeTwitterUser with the verifier, so both steps must
     * use the same login attempt.
     */
    public static RequestToken mRequestToken = null;
    private String mCallbackURL = null;
    /**
     * Replaced on each connectLoginPage call; storeTwitterUser must use the instance that issued
     * mRequestToken.
     */
    public static OAuthAuthorization oauth;

    private ConfigurationBuilder builder;
    private List<TwitterRecordEntity> accountRecords = null;
    /**
     * Taken from the most recently constructed facade; the error screens, browser launch,
     * closeDialog and openConfirmDialog all go through it.
     */
    private static SnsActivity activity;
    /**
     * Created without a looper argument, so it posts to the thread that ran the constructor.
     */
    private static Handler handler;
    /**
     * One client shared by every caller; each tweet, storeTwitterUser or getLocation call
     * overwrites its access token, so the last token set wins.
     */
    private static Twitter twitter;

    /**
     * The context must be an SnsActivity, otherwise the cast throws ClassCastException.
     */
    public TwitterLogicFacade(Context context) {
        this.context = context;
        this.activity = (SnsActivity) context;
        handler = new Handler();
        builder = new ConfigurationBuilder();
        builder.setApplicationOnlyAuthEnabled(true);
    }

    public static SnsActivity getActivity() {
        return activity;
    }

    /**
     * Shows the dialog before checking accounts, so with zero stored accounts the browser login
     * opens on top of it; with one or more, only a log line is written.
     */
    public void startLogic() {
        LogUtils.d("tweet start");
        openTwitterDialog(activity.getSupportFragmentManager());
        accountRecords = TwitterUtil.getTwitterAccounts();
        if (accountRecords.size() != 0) {
            LogUtils.d("tweetStart accountRecords existence");
        } else {
            LogUtils.d("tweetStart accountRecords none");
            connectLoginPage();
        }
    }

    /**
     * Returns without posting when no account is selected; otherwise the post runs on a new thread
     * with that account's stored tokens.
     */
    public static void tweet(final String msg, final String geoId) {
        final TwitterRecordEntity tre = TwitterUtil.getTwitterSelectedAccounts();
        if(tre == null){
            return;
        }
        // The message stays in the shared container until a successful post clears it through
        // cleanSnsContainer; it is not cleared on any failure.
        Global.SnsContainer.setTweetMessage(msg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken at = new AccessToken(tre.getAccessToken(), tre.getSecretToken());
                    twitter().setOAuthAccessToken(at);
                    StatusUpdate status = new StatusUpdate(msg);
                    if (Global.SnsContainer.getScreenShot() != null) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // The screenshot is sent as PNG bytes held in memory and attached as the
                        // status media.
                        Global.SnsContainer.getScreenShot().compress(Bitmap.CompressFormat.PNG, 100, os);
                        status.media("testpng", new ByteArrayInputStream(os.toByteArray()));
                    }
                    // A null geoId posts the status with no place.
                    if (geoId != null) {
                        status.setPlaceId(geoId);
                    }
                    twitter().updateStatus(status);
                    LogUtils.d("SnsFacade tweet 送信成功");
                    cleanSnsContainer();
                } catch (TwitterException e) {
                    e.printStackTrace();
                    // Codes 186 and 190 open the error screen and keep the SNS activity; 89 starts
                    // a new browser login; any other code opens the error screen and finishes the
                    // activity. The TWEET scene sets the fallback in getTwitterLocalError.
                    switch (e.getErrorCode()) {
                        case 186:
                        case 190:
                            openAlertDialog(e.getErrorCode(), TwitterConstant.TWITTER_LOGIC_SCENE_ID_TWEET);
                            break;
                        case 89:
                            connectLoginPage();
                            break;
                        default:
                            openErrorDialog(e.getErrorCode(), TwitterConstant.TWITTER_LOGIC_SCENE_ID_TWEET);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * connectLoginPage must have completed in this process first, because oauth and mRequestToken
     * are read here. The listener is called on the worker thread, not the UI thread.
     */
    public static void storeTwitterUser(final String accountName, final String oAuthVerifier, final IResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccessToken at;
                try {
                    at = oauth.getOAuthAccessToken(mRequestToken, oAuthVerifier);
                    twitter().setOAuthAccessToken(at);
                    AccessToken acses = twitter().getOAuthAccessToken();
                    // verifyCredentials supplies the screen name that becomes the stored account
                    // name.
                    User user = twitter().verifyCredentials();
                    user.getName();
                    Database db = Database.open(false);
                    TwitterRecordEntity tre = new TwitterRecordEntity();
                    tre.setAccountName(user.getScreenName());
                    tre.setProfilePic(null);
                    tre.setAccessToken(acses.getToken());
                    tre.setSecretToken(acses.getTokenSecret());
                    // A newly stored account is saved already marked as selected.
                    tre.setSelected(1L);
                    TwitterRecordsModel.insertOrUpdateOne(db, tre);
                    if (listener != null) {
                        listener.onSucsess();
                    }
                } catch (TwitterException e) {
                    openErrorDialog(e.getErrorCode(), TwitterConstant.TWITTER_LOGIC_SCENE_ID_OAUTH);
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * The tag lookup keeps a second TwitterDialog from stacking when one is already attached.
     */
    private static void openTwitterDialog(FragmentManager manager) {
        LogUtils.d("openTwitterDialog start");
        Fragment f = manager.findFragmentByTag("TwitterDialog");
        if (f == null) {
            TwitterDialog dialog = TwitterDialog.newInstance(null, null);
            dialog.show(manager, "TwitterDialog");
        }
    }

    /**
     * Posting through handler lets worker threads call this. The code and scene travel as extras
     * to TwitterErrorActivity, and the SNS activity is then finished.
     */
    public static void openErrorDialog(final int code, final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent barIntent = new Intent(activity, TwitterErrorActivity.class);
                barIntent.putExtra(TwitterConstant.TWITTER_INTENT_STATE_MINOR_CODE, code);
                barIntent.putExtra(TwitterConstant.TWITTER_INTENT_STATE_LOGIC_SCENE_ID, id);
                barIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(barIntent);
                activity.finish();
            }
        });

    }

    /**
     * Same launch as openErrorDialog but without finish, so the SNS activity stays beneath the
     * error screen.
     */
    public static void openAlertDialog(final int code, final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent barIntent = new Intent(activity, TwitterErrorActivity.class);
                barIntent.putExtra(TwitterConstant.TWITTER_INTENT_STATE_MINOR_CODE, code);
                barIntent.putExtra(TwitterConstant.TWITTER_INTENT_STATE_LOGIC_SCENE_ID, id);
                barIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(barIntent);
            }
        });
    }

    /**
     * Writes on the caller's thread with the selected flag set to 1.
     */
    public static void setCurrentAccount(TwitterRecordEntity record) {
        Database db = Database.open(false);
        record.setSelected(1L);
        TwitterRecordsModel.insertOrUpdateOne(db, record);

    }

    /**
     * Deletes by account name only; the flag change on the record is not written.
     */
    public static void deleteAccount(TwitterRecordEntity record) {
        Database db = Database.open(false);
        record.setSelected(1L);
        TwitterRecordsModel.delete(db, record.getAccountName());
    }

    public static void connectLoginPage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                Configuration conf = ConfigurationContext.getInstance();
                oauth = new OAuthAuthorization(conf);
                oauth.setOAuthConsumer(SnsType.Twitter.getApiKey(), SnsType.Twitter.getApiSecret());

                try {
                    mRequestToken = oauth.getOAuthRequestToken(TwitterConstant.CALLBACK_URL + OneTimeKeyHelper.generateKey());
                    url = mRequestToken.getAuthorizationURL() + "&force_login=false";
                    if (url != null) {
                        LogUtils.d("connectLoginPage ブラウザを開きます。 url=" + url);
                        final String fUrl = url;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(fUrl)), 0);
                            }
                        });
                    } else {
                        LogUtils.d("connectLoginPage URL is NULL.");
                    }
                } catch (TwitterException e) {
                    openErrorDialog(e.getErrorCode(), TwitterConstant.TWITTER_LOGIC_SCENE_ID_OAUTH);
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtils.d("connectLoginPage Exception");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * After the first call this always returns the same client, built with the app's consumer key
     * and secret.
     */
    public static Twitter twitter() {
        if (twitter == null) {
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(SnsType.Twitter.getApiKey(), SnsType.Twitter.getApiSecret());
        }
        return twitter;
    }


    /**
     * Does nothing before any facade has been constructed.
     */
    public static void closeDialog() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Asks for confirmation before an account is deleted; the listener receives the answer, and
     * nothing is shown while activity is null.
     */
    public static void openConfirmDialog(ConfirmDialog.ConfirmDialogListener dListener, String twitterName) {
        if (activity != null) {
            Resources res = activity.getResources();
            String title = res.getString(R.string.sns_twitter_account_delete_confirm_title);
            String message = res.getString(R.string.sns_twitter_account_delete_confirm);
            ConfirmDialog cd = ConfirmDialog.newInstance(title, message, twitterName);
            cd.setListener(dListener);
            cd.show(activity.getSupportFragmentManager(), cd.getClass().getSimpleName());
        }
    }

    /**
     * Called after a successful post so the next share starts empty.
     */
    public static void cleanSnsContainer() {
        Global.SnsContainer.setScreenShot(null);
        Global.SnsContainer.setTweetMessage(null);
    }

}
