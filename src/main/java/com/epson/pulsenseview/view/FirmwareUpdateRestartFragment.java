/*
 * Shows a two-page firmware-update restart guide in a ViewFlipper, titled with the connected
 * device's name. onCreateView inflates both pages, binds the next, back and detail buttons by
 * method name through AQuery, adds page 1 and then page 2 to the flipper, and shrinks the detail
 * link's text until it fits 80% of the display width. mPageState follows the visible page: the
 * next and back handlers only flip when the state matches, and the state is written under
 * KEY_PAGE_STATE when the instance is saved. The fragment arguments supply fromSplash and an
 * initial page state.
 */
package com.epson.pulsenseview.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.FirmwareUpdateRestartActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.utility.LogUtils;

public class FirmwareUpdateRestartFragment extends BaseFragment {

    /**
     * このFragmentの画面遷移状態用キー
     */
    public static final String KEY_PAGE_STATE = "page_state";


    /*
     * フィールド
     */
    private AQuery aq;
    /**
     * Only Page1 or Page2; stored by name, so saving uses name() and restoring uses valueOf.
     */
    private PageState mPageState = PageState.Page1;

    /**
     * Holds both page views and the flipper so the page-switch methods can reach them after
     * onCreateView.
     */
    private ViewHolder mViewHolder = new ViewHolder();


    /*
     * 生成（固定値）
     */
    /** スプラッシュ画面からの遷移か */
    private boolean fromSplash = false;

    public boolean isFromSplash() {
        return fromSplash;
    }

    /**
     * createSubView reassigns this from the arguments during onCreateView, so a value set before
     * then is replaced.
     */
    public void setFromSplash(boolean fromSplash) {
        this.fromSplash = fromSplash;
    }



    /*
     * オーバーライド
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later onAttach(Context) already calls _onAttach, so this variant only does it
        // on older platforms.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            _onAttach(activity);
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        _onAttach(context);
    }

    public void _onAttach(Context context) {
        LogUtils.d(LogUtils.m());
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d( "onStart" );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        LogUtils.d( "onCreateView" );

        // Viewを生成
        View view = inflater.inflate( R.layout.fragment_firmware_update_restart, container, false );

        // FIXME:ここが2重になっている
        if (savedInstanceState != null) {
            // valueOf throws if the saved string is null or not a constant name. createSubView
            // later assigns mPageState again from the arguments, so the argument value (Page1 by
            // default) is what remains after this method.
            mPageState = PageState.valueOf(savedInstanceState.getString(KEY_PAGE_STATE));
        }

        FragmentActivity activity = getActivity();
        // Scoped to the inflated view; onActivityCreated later replaces it with an activity-wide
        // AQuery.
        aq = new AQuery( activity, view );

        // ナビゲーションタイトルに名前を表示
        TextView deviceName = aq.id( R.id.text_navi_name_title ).getTextView();
        deviceName.setText( getString( R.string.setting_firmupdate_title,
                Global.getBle().getConnectingDeviceName() ) );

        ViewFlipper subViewFlipper = (ViewFlipper) aq.id( R.id.subViewArea ).getView();
        // Store the flipper before the pages exist; setPage1 and setPage2 read it back from the
        // holder.
        mViewHolder.setSubViewFlipper( subViewFlipper );

        // サブViewの作成
        createSubView( inflater );

        // Bound by method name through reflection, so onDetailLinkClicked must stay public with a
        // single View parameter.
        aq.id( R.id.detail_link ).clicked(this, "onDetailLinkClicked");
        // Must run after createSubView, because these look up the buttons inside the page views it
        // stores in the holder.
        initListenerInPage1of2();
        initListenerInPage2of2();


        // サブビュー登録
        subViewFlipper.addView( mViewHolder.getPage1() );
        subViewFlipper.addView( mViewHolder.getPage2() );

        // 詳細リンクが画面幅の8割に収まるまで文字サイズを縮小する
        TextView detailText = aq.id( R.id.detail_link ).getTextView();
        // For example, a 1080 px wide display gives a limit of 864 px. Each pass shrinks the size
        // to 90% (40 → 36 → 32.4 px …) until the measured text fits. The check for a size under 1
        // px ends the loop when the text can never fit.
        float maxWidth = SettingAnimationHelper.getDisplayWidth(detailText) * 0.8f;
        while ( detailText.getPaint().measureText(detailText.getText().toString()) > maxWidth ) {
            float size = detailText.getTextSize();
            if( size < 1 ){
                break;
            }
            detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.9f );
        }

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        LogUtils.d("transit:" + transit + ":enter:" + enter);
        Animation animation = null;


        // Fade in only when entering on an open transaction and fade out only when leaving on a
        // close; other cases use the default.
        if( transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter ) {
            animation = AnimationUtils.loadAnimation( getActivity(), R.anim.page_fade_in );
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && ! enter) {
            animation = AnimationUtils.loadAnimation( getActivity(), R.anim.page_fade_out );
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // OnClickStopper.unlock is only given a non-null animation, since super may return null.
        if (animation != null) {
            LogUtils.d("onCreateAnimation" + " : " + animation.hasEnded());
            OnClickStopper.unlock(animation);
        }

        return animation;
    }

    /**
     * SubViewの作成
     */
    private void createSubView( LayoutInflater inflater ) {
        // ビュー作成
        View page1 = inflater.inflate( R.layout.fragment_firmware_update_restart_1, null, false );
        // Inflated without a parent; the pages are attached to the flipper later in onCreateView.
        mViewHolder.setPage1( page1 );

        // ビュー作成
        View page2 = inflater.inflate( R.layout.fragment_firmware_update_restart_2, null, false );
        mViewHolder.setPage2( page2 );

        // 引数の取得
        fromSplash = getArguments().getBoolean( FirmwareUpdateRestartActivity.KEY_FROM_SPLASH );
        // 初期値あり
        mPageState = PageState.valueOf(getArguments().getString( "PageState", PageState.Page1.name() ) );
    }

    /**
     * 指定ページのViewを取得
     */
    public View getPageView(PageState state) {
        // Returns null for a null state.
        return PageState.Page1.equals(state) ? mViewHolder.getPage1()
                : PageState.Page2.equals(state) ? mViewHolder.getPage2() : null;
    }

    /**
     * Page1へ移動 前ページへの遷移
     * <p> Page2→Page1
     */
    private void setPage1() {

        ViewFlipper subViewFlipper = mViewHolder.getSubViewFlipper();

        // Any running animation is cleared before new ones are set, so the flip uses only the
        // backward pair: in from the left, out to the right.
        subViewFlipper.clearAnimation();
        subViewFlipper.setInAnimation( getActivity(), R.anim.slide_in_from_left_300 );
        subViewFlipper.setOutAnimation( getActivity(), R.anim.slide_out_to_right );
        // With two children, showPrevious from the first child would wrap to the second;
        // onBackButtonClicked only calls this from Page2.
        subViewFlipper.showPrevious();
        mPageState = PageState.Page1;

    }

    /**
     * Page2の移動 次ページへの遷移
     * <p> Page1→Page2
     */
    private void setPage2() {

        ViewFlipper subViewFlipper = mViewHolder.getSubViewFlipper();

        subViewFlipper.clearAnimation();
        subViewFlipper.setInAnimation( getActivity(), R.anim.slide_in_from_right );
        subViewFlipper.setOutAnimation( getActivity(), R.anim.slide_out_to_left_300 );
        // With two children, showNext from the second would wrap back to the first;
        // onNextButtonClicked only calls this from Page1.
        subViewFlipper.showNext();
        mPageState = PageState.Page2;
    }

    public void onHelpButtonClicked(View view) {

        // The help page opens only when OnClickStopper.lock returns true; the lock is given the
        // fragment here, while onDetailLinkClicked gives it the clicked view.
        if(OnClickStopper.lock(this)) {

            LogUtils.d("onHelpButtonClicked");

            ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLowTemperatureErrorURL());
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        LogUtils.d( "onActivityCreated" );

        // Replaces the view-scoped AQuery built in onCreateView with one over the whole activity
        // view tree.
        aq = new AQuery( getActivity() );
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d( "onResume:PageState=" + mPageState );

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d( "onPause" );
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d( "onStop:PageState=" + mPageState );
    }

    /*
     * 詳細リンク
     */
    public void onDetailLinkClicked(View view) {
        LogUtils.d( LogUtils.m() );

        // The detail page opens only when OnClickStopper.lock on the clicked view returns true.
        if(OnClickStopper.lock(view)) {
            ErrorDetailWebActivity.start( getActivity(), HelpUrl.getFirmUpdateRebootDetailURL() );
        }

    }

    /*
     * 次へボタン(Page1)
     */
    public void onNextButtonClicked(View view) {
        LogUtils.d( LogUtils.m() );
        // A press outside Page1 is ignored, so the flipper never moves past page 2.
        if( mPageState.equals( PageState.Page1 ) ) {
            setPage2();
        }
    }

    /*
     * 前へボタン(Page2)
     */
    public void onBackButtonClicked(View view) {
        LogUtils.d( LogUtils.m() );
        // A press outside Page2 is ignored, so the flipper never wraps back from page 1.
        if( mPageState.equals( PageState.Page2 ) ) {
            setPage1();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d( "onDestroy" );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        LogUtils.d( LogUtils.m() + ":PageState=" + mPageState );
        // Written by name so that valueOf in onCreateView can read it back.
        outState.putString( KEY_PAGE_STATE, mPageState.name() );
    }




    /**
     * ビューホルダー
     */
    class ViewHolder {

        /**
         * page1 and page2 are the flipper's two children, in that order.
         */
        private View page1;
        private View page2;
        /**
         * Taken from the layout in onCreateView; setPage1 and setPage2 read it back from here.
         */
        private ViewFlipper subViewFlipper;

        public void setPage1(View page1) {
            this.page1 = page1;
        }

        public void setPage2(View page2) {
            this.page2 = page2;
        }

        public void setSubViewFlipper(ViewFlipper subViewFlipper) {
            this.subViewFlipper = subViewFlipper;
        }

        public ViewFlipper getSubViewFlipper() {
            return subViewFlipper;
        }

        public View getPage1() {
            return page1;
        }

        public View getPage2() {
            return page2;
        }
    }

    /*
     * enumの遷移状態
     */
    public enum PageState {
        /**
         * The constant order matches the order of the flipper's children.
         */
        Page1,

        Page2;
    }



    /*
     * 部品リスナー登録
     */
    protected void initListenerInPage1of2() {
        // Scoped to page 1, so nextButton is looked up only inside that page.
        AQuery query = new AQuery(getActivity(), mViewHolder.getPage1());
        query.id(R.id.nextButton).clicked(this, "onNextButtonClicked");
    }

    /**
     * 2ページ目のリスナー登録
     */
    protected void initListenerInPage2of2() {
        // Scoped to page 2, so backButton is looked up only inside that page.
        AQuery query = new AQuery(getActivity(), mViewHolder.getPage2());
        query.id(R.id.backButton).clicked(this, "onBackButtonClicked");
    }

}
