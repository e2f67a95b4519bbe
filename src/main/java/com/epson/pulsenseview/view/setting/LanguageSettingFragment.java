/*
 * Lets the user pick the app language from the list returned by PListHelper.getLanguageMaster,
 * labelling every entry in the currently saved language and checking the saved one. The language
 * field carries the chosen code: updateView loads it from preferences, onItemClick replaces it
 * with the tapped entry's code, and close reads the checked row back, stores it under
 * PreferencesKey.LANGUAGE and applies it as the default Locale. Both the back button and the
 * hardware back key go through OnClickStopper.lock and then close, which notifies
 * EnvironmentSettingFragment; onDestroy also notifies it through onChildAnimationFinish.
 */
package com.epson.pulsenseview.view.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.PListHelper;
import com.epson.pulsenseview.helper.entity.LanguageEntity;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 言語選択画面
 */
public class LanguageSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener,
                                             IView, IHardKeyListener
{
    /**
     * Holds a language code and is never null after updateView; "" means no language is saved, and
     * it is compared against the codes of the language master.
     */
    private String language;

    private ListView listView;
    private LanguageSettingAdapter mAdapter;

    private AQuery aq;


    private boolean isBack = false;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Animation onCreateAnimation( int transit, boolean enter, int nextAnim )
    {
        Animation anim = null;
        if( transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter ){
            LogUtils.d("onCreateAnimation:language open");

            // open : 右から左
            anim = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_in_from_right );
        }
        else if( transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter ){

            LogUtils.d("onCreateAnimation:language close");

            // close : 左から右
            anim = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_out_to_right );
        }
        else {
            anim = super.onCreateAnimation( transit, enter, nextAnim );
        }

        if( anim != null ){
            OnClickStopper.unlock( anim );
        }

        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_language, container, false);

        // Set button listener
        aq = new AQuery(getActivity(), v);
        aq.id(R.id.back_button).clicked(this, "onButtonBackClicked");

        // Create language list
        updateView();

        // updateView has just filled the language field, and getIndex and the loop below call
        // equals on it, so that call has to come first.
        listView = aq.id(R.id.listViewLanguage).getListView();
        List<LanguageSettingData> objects = new ArrayList<LanguageSettingData>();
        ArrayList<LanguageEntity> languageList
            = PListHelper.getLanguageMaster(getActivity()).getLanguageList();

        // Example: with master codes en-US and ja-JP in that order and ja-JP saved, the index is
        // 1, so every row shows element 1 of its display list; each display list must therefore
        // follow the master's order.
        int languageIndex = getIndex();

        for (int index = 0; index < languageList.size(); index++) {
            String code = languageList.get(index).getCode();
            String language = languageList.get(index).getDisplayList().get(languageIndex);
            // The local language is the row's label and this.language is the saved code; rows are
            // added in master order, which onItemClick relies on when it maps a position back to a
            // code.
            objects.add(new LanguageSettingData(language, this.language.equals(code)));
        }

        mAdapter = new LanguageSettingAdapter( v.getContext(), objects );

        listView.setAdapter( mAdapter );
        listView.setOnItemClickListener( this );

        return v;
    }

    public void onButtonBackClicked(final View v)
    {
        // When lock returns false the tap is dropped and close does not run.
        if( !OnClickStopper.lock( this ) ){
            return;
        }

        LogUtils.d("onButtonBackClicked");

        close();
    }

    private void close()
    {
        // The selection is read back from the rows on screen. If none is checked, the last selected
        // code is used; if that is "", close returns without saving or leaving the screen.
        language = getSelectedItem();

        if( language == null || language.equals("") ){ return; }

        LogUtils.d( "language = " + language );
        // The code is saved before the locale changes, so the stored preference and the process
        // default Locale end up with the same value.
        PreferencesUtils.setString( PreferencesKey.LANGUAGE, language );
        setLocale( language );

        // 正常系
        Fragment fragment = getParentFragment();
        // EnvironmentSettingFragment is looked for at the parent, then at the grandparent behind a
        // parent of this same class; if neither holds, BadLogicException is thrown after the
        // language was already saved.
        if( fragment instanceof EnvironmentSettingFragment ){
            ((EnvironmentSettingFragment)fragment).onChildFragmentClosed( this );
        }
        else if( fragment instanceof LanguageSettingFragment ){

            fragment = fragment.getParentFragment();

            if (fragment instanceof EnvironmentSettingFragment){
                ((EnvironmentSettingFragment)fragment).onChildFragmentClosed( this );
            }
            else{
                throw new BadLogicException( "EnvironmentSettingFragment not found." );
            }

        }
        else{
            throw new BadLogicException( "EnvironmentSettingFragment not found." );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and uses the same parent-or-grandparent lookup to call
        // onChildAnimationFinish, throwing BadLogicException when EnvironmentSettingFragment is
        // not found.
        Fragment fragment = getParentFragment();

        if( fragment instanceof EnvironmentSettingFragment ){
            ((EnvironmentSettingFragment)fragment).onChildAnimationFinish();
        }
        else if( fragment instanceof LanguageSettingFragment ){

            fragment = fragment.getParentFragment();

            if (fragment instanceof EnvironmentSettingFragment){
                ((EnvironmentSettingFragment)fragment).onChildAnimationFinish();
            }
            else{
                throw new BadLogicException( "EnvironmentSettingFragment not found." );
            }

        }
        else{
            throw new BadLogicException( "EnvironmentSettingFragment not found." );
        }

    }

    /**
     * リスト選択時のイベント
     */
    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        LogUtils.d( "onItemClick" );

        // Every item's isChecked is cleared, off-screen ones too; the visible rows redraw from it.
        resetCheck();

        // Only the tapped row's box is set here; its listener from the adapter writes isChecked =
        // true to that item, after resetCheck has cleared all items.
        CheckBox chk = (CheckBox)view.findViewById( R.id.checkBoxLanguageSettingItem );
        chk.setChecked( true );
        // position indexes the master list directly, which holds because the adapter items were
        // built from it in the same order.
        language = PListHelper.getLanguageMaster( getActivity() ).getLanguageList().get( position ).getCode();
    }

    /**
     * チェックをリセットする。
     * .
     * @return
     *   void
     */
    private void resetCheck()
    {
        int count = mAdapter.getCount();
        for( int i = 0; i < count; i++ ){
            mAdapter.getItem( i ).isChecked = false;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 一旦表示名を取得し、それに対応する言語コードを返す。
     * .
     * @return
     *   String
     */
    private String getSelectedItem()
    {
        // Returns "" when the list is null or when the checked title is in no display list. When no
        // visible row is checked, the last selected code is returned.
        if( listView == null ){ return ""; }

        // Only rows currently laid out are scanned, so a checked item scrolled out of view is not
        // found here.
        int count = listView.getChildCount();
        String title = "";

        for( int i = 0; i < count; i++ ){
            CheckBox chk =
                (CheckBox)listView.getChildAt( i ).findViewById( R.id.checkBoxLanguageSettingItem );

            if( chk.isChecked() ){

                TextView textView =
                    (TextView)listView.getChildAt( i ).findViewById(
                                    R.id.textViewLanguageSettingItem );
                title = (String)textView.getText();
                break;
            }
        }

        if( title.equals( "" ) ){ return language; }

        ArrayList<LanguageEntity> languageList
            = PListHelper.getLanguageMaster( getActivity() ).getLanguageList();

        String selected = "";
        // Maps the label back to a code by taking the first entry whose display list contains it;
        // for example, a label found in the display list of the entry with code ja-JP returns
        // ja-JP.
        for( int i = 0; i < languageList.size(); i++ ){
            String code = languageList.get( i ).getCode();
            int titleIndex = languageList.get( i ).getDisplayList().indexOf( title );
            if( titleIndex >= 0 ){
                selected = code;
                break;
            }
        }
        LogUtils.d( "selected = " + selected );

        return selected;
    }

    /**
     * 現在選択中言語のインデックスを取得する。
     * .
     * @return
     *   int
     */
    private int getIndex()
    {
        ArrayList<LanguageEntity> languageList
            = PListHelper.getLanguageMaster(getActivity()).getLanguageList();

        // Defaults to 0, so an empty or unknown saved code labels the list with the display names
        // at index 0.
        int result = 0;
        for( int i = 0; i < languageList.size(); i++ ){
            String code = languageList.get( i ).getCode();
            if( this.language.equals( code ) ){
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 言語をセットする。
     * .
     * @param lang
     * @return
     *   void
     */
    void setLocale( String lang )
    {
        LogUtils.d( "setLocale:lang = " + lang );

        Locale loc;
        if( lang == null ){
            loc = new Locale( "en" );
        }
        else{
            // Example: ja-JP becomes Locale("ja", "JP") and en becomes Locale("en"); with more
            // than two parts only the first two are used.
            String arr[] = lang.split( "-" );
            if( arr.length > 1 ){
                loc = new Locale( arr[0], arr[1] );
            }
            else{
                loc = new Locale( arr[0] );
            }
        }

        // Locale.setDefault changes the default Locale for the whole process; the new
        // Configuration carries the chosen locale and null is passed for the display metrics.
        Locale.setDefault( loc );
        Configuration config = new Configuration();
        config.locale = loc;
        getResources().updateConfiguration( config, null );
    }

    @Override
    public void updateView() {

        /**
         * 言語設定の取得
         */
        language = PreferencesUtils.getString( PreferencesKey.LANGUAGE );
        // no setting
        if( language == null ){
            // An empty string keeps the equals calls in onCreateView and getIndex from failing; it
            // matches no code, so no row starts checked and getIndex returns 0.
            language = "";
        }
        LogUtils.d( "language = " + language );

    }

    @Override
    public void onHttpComplete( LocalError localError, WebResponseEntity failResponse ) {

    }

    @Override
    public void showError( String message ) {

    }

    @Override
    public boolean onBackKeyPressed()
    {
        // Returns true even when lock fails, so a blocked press gives the same result as a handled
        // one.
        if( !OnClickStopper.lock( this ) ){
            return true;
        }

        LogUtils.d( "onBackKeyPressed 設定画面は表示されていません。" );

        close();

        return true;
    }
}
