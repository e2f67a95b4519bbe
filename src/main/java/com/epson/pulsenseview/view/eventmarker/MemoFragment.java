/*
 * Edits an event marker's memo in a panel that slides in from the bottom. A MemoFragmentListener
 * set before the view is created supplies the starting text and receives either a cancel or a done
 * notification with the typed text. Before either notification the field is emptied and the soft
 * keyboard hidden. Input is capped at MAX_INPUT_LENGTH characters and passed through an emoji
 * filter.
 */
package com.epson.pulsenseview.view.eventmarker;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.EmojiInputFilter;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;

public class MemoFragment extends BaseFragment {

    public interface MemoFragmentListener {
        public void onCancel();
        public void onDone(String memo);
        public String getInitMemo();
    }

    /**
     * Used with InputFilter.LengthFilter, which counts UTF-16 chars, so a character outside the
     * basic plane takes two.
     */
    public static final int MAX_INPUT_LENGTH = 100;

    private AQuery aq;

    // 絵文字入力フィルタ
    private EmojiInputFilter mFilter = new EmojiInputFilter();

    /**
     * Set while a cancel or done handler runs, so a click arriving meanwhile is ignored; each
     * handler clears it before returning.
     */
    private boolean isProcessing = false;

    private MemoFragmentListener memoFragmentListener = null;

    /**
     * Must be called before onCreateView for the initial memo to load; both buttons notify this
     * same listener.
     */
    public void setMemoFragmentListener(MemoFragmentListener memoFragmentListener) {
        this.memoFragmentListener = memoFragmentListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.fragment_event_marker_memo, container, false);

        aq = new AQuery(getActivity(), view);

        aq.id(R.id.cancel_button).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isProcessing) {
                    return;
                }
                // Without a listener the click does nothing and the typed text is kept.
                isProcessing = true;

                if( memoFragmentListener != null ) {
                    clearControll();
                    memoFragmentListener.onCancel();
                }
                isProcessing = false;

            }
        });

        aq.id(R.id.complete_button).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isProcessing) {
                    return;
                }
                isProcessing = true;

                if( memoFragmentListener != null ) {
                    // コメント入力を取得
                    EditText labelText = aq.id(R.id.memo_text).getEditText();
                    String memo = labelText.getText().toString();
                    // The text is read before clearControll empties the field, so onDone gets what
                    // the user typed.
                    clearControll();
                    memoFragmentListener.onDone(memo);
                }

                isProcessing = false;

            }
        });

        isProcessing = false;

        // 入力制限
        InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(MAX_INPUT_LENGTH),
                mFilter
        };
        // Filters apply in array order: the length cap first, then the emoji filter.
        aq.id(R.id.memo_text).getEditText().setFilters( filters );

        if( memoFragmentListener != null ) {
            // Programmatic setText also passes through the filters, so a longer initial memo is
            // cut to 100 characters.
            setMemo(memoFragmentListener.getInitMemo());
        } else {
            LogUtils.w( "EventMarker : Not set MemoFragmentListener" );
        }
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter,int nextAnim)
    {
        // アニメーションの内容をリソースから取得する
        if( (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) ) {
            LogUtils.d( "EventMarker Memo open animation" );
            return AnimationUtils.loadAnimation( getActivity(), R.anim.slide_in_from_bottom );
        } else if( transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter ) {
            LogUtils.d( "EventMarker Memo close animation" );
            return AnimationUtils.loadAnimation( getActivity(), R.anim.slide_out_to_bottom );
        }

        return super.onCreateAnimation( transit, enter, nextAnim );
    }


    private void setMemo(String memo) {

        EditText editText = aq.id(R.id.memo_text).getEditText();
        editText.setText(memo, TextView.BufferType.NORMAL);

        String memoChk = editText.getText().toString();
        LogUtils.d(  "EventMarker: setMemo(" + memo + ") = (getMemo() = " + memoChk + ")" );
    }

    /**
     * Needs an attached activity for the input method service; hides the keyboard for the memo
     * field's window.
     */
    private void clearControll() {

        EditText editText = aq.id(R.id.memo_text).getEditText();
        editText.setText("");

        // キーボード非表示
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
