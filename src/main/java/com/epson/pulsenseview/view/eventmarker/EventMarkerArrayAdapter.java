/*
 * Binds event-marker records to list rows that show a time, a pulse, a memo and a feeling image,
 * and passes each row's button taps to one listener. getView inflates or reuses a row, builds a
 * fresh ViewHolder, stores it as the row's tag and then calls the public setters. Each setter
 * reads the holder back from that tag. One selected position decides whether a row shows its input
 * buttons and its selected feeling image, and selectItem and selectNone change it and trigger a
 * rebind. The feeling menu of a row opens and closes with animations.
 */
package com.epson.pulsenseview.view.eventmarker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerWithPositionRecordsEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.Date;
import java.util.List;

public class EventMarkerArrayAdapter extends ArrayAdapter<WorkEventMarkerWithPositionRecordsEntity> {
    /**
     * Position drawn as selected. SELECT_NONE (-1) matches no row because list positions start at
     * 0. getView compares each position against it, so a change only shows after a rebind, which
     * selectItem and selectNone request.
     */
    private int mSelectedItem = SELECT_NONE;
    /**
     * Receives row button taps. While it is null, memo and feeling taps only log a warning and the
     * feeling menu does not open, but a menu-item tap still closes the menu.
     */
    private EventMarkerListItemListener eventMarkerListItemListener;
    /**
     * Taken from the constructor's context and used by getView to inflate rows.
     */
    private LayoutInflater mLayoutInflater;

    public static final int SELECT_NONE = -1;

    public void setEventMarkerListItemListener(EventMarkerListItemListener eventMarkerListItemListener) {
        this.eventMarkerListItemListener = eventMarkerListItemListener;
    }

    public EventMarkerArrayAdapter(Context context, int resource, List<WorkEventMarkerWithPositionRecordsEntity> events) {
        super(context, resource, events);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public EventMarkerArrayAdapter(Context context, int resource) {
        super(context, resource);
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** ViewHolderパターン：項目内の各ビューへの参照を保持する。 */
    class ViewHolder {
        /**
         * A new holder is built on every getView call, even for a reused row, and replaces that
         * row's previous tag.
         */
        private ImageButton memoButton, feelingButton, closeButton, feeling1Button, feeling2Button, feeling3Button, feeling4Button, feeling5Button;
        private ImageView memoIcon, feelingImage, detailInputBase;
        private TextView memoText, pulseText, pulseUnitText, daytimeText;
        private View feelingMenu;

        public void setMemoButton(ImageButton memoButton) {
            this.memoButton = memoButton;
        }
        public void setFeelingButton(ImageButton feelingButton) {
            this.feelingButton = feelingButton;
        }
        public void setCloseButton(ImageButton closeButton) {
            this.closeButton = closeButton;
        }
        public void setFeeling1Button(ImageButton feeling1Button) {
            this.feeling1Button = feeling1Button;
        }
        public void setFeeling2Button(ImageButton feeling2Button) {
            this.feeling2Button = feeling2Button;
        }
        public void setFeeling3Button(ImageButton feeling3Button) {
            this.feeling3Button = feeling3Button;
        }
        public void setFeeling4Button(ImageButton feeling4Button) {
            this.feeling4Button = feeling4Button;
        }
        public void setFeeling5Button(ImageButton feeling5Button) {
            this.feeling5Button = feeling5Button;
        }
        public void setMemoIcon(ImageView memoIcon) {
            this.memoIcon = memoIcon;
        }
        public void setMemoText(TextView memoText) {
            this.memoText = memoText;
        }
        public void setFeelingImage(ImageView feelingImage) {
            this.feelingImage = feelingImage;
        }
        public void setFeelingMenu(View feelingMenu) {
            this.feelingMenu = feelingMenu;
        }
        public void setDetailInputBase(ImageView detailInputBase) {
            this.detailInputBase = detailInputBase;
        }
        public void setPulseText(TextView pulseText) {
            this.pulseText = pulseText;
        }
        public void setDaytimeText(TextView daytimeText) {
            this.daytimeText = daytimeText;
        }
        public void setPulseUnitText(TextView pulseUnitText) {this.pulseUnitText = pulseUnitText;}

        public ImageButton getMemoButton() {
            return memoButton;
        }
        public ImageButton getFeelingButton() {
            return feelingButton;
        }
        public ImageButton getCloseButton() {
            return closeButton;
        }
        public ImageButton getFeeling1Button() {
            return feeling1Button;
        }
        public ImageButton getFeeling2Button() {
            return feeling2Button;
        }
        public ImageButton getFeeling3Button() {
            return feeling3Button;
        }
        public ImageButton getFeeling4Button() {
            return feeling4Button;
        }
        public ImageButton getFeeling5Button() {
            return feeling5Button;
        }
        public ImageView getMemoIcon() {
            return memoIcon;
        }
        public TextView getMemoText() {
            return memoText;
        }
        public ImageView getFeelingImage() {
            return feelingImage;
        }
        public View getFeelingMenu() {
            return feelingMenu;
        }
        public ImageView getDetailInputBase() {
            return detailInputBase;
        }
        public TextView getPulseText() {
            return pulseText;
        }
        public TextView getPulseUnitText() {return pulseUnitText;}
        public TextView getDaytimeText() {
            return daytimeText;
        }
    }

    /*
     * リスト項目ごとの表示
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 行ごとの表示に使うデータを取得
        WorkEventMarkerWithPositionRecordsEntity eventMarker = getItem(position);
        final View itemView;

        // XMLを展開してViewを作る
        if (convertView == null) convertView = mLayoutInflater.inflate(
                R.layout.fragment_event_marker_item, null);
        // Final copy of the row view so the click listeners below can capture it; it is the same
        // object as convertView.
        itemView = convertView;

        // 各ビューをViewHolderに後でアクセス出来るように保存
        final ViewHolder holder = new ViewHolder();
        // For example, with mSelectedItem 3 only the row at position 3 is selected, and with
        // SELECT_NONE no row is.
        boolean selected = (position == mSelectedItem);

        LogUtils.d("View: position=" + position + ",cur=" + mSelectedItem
                + ",convertView=" + convertView.getClass().getName()
                + "@" + Integer.toHexString(convertView.hashCode()));
        // Views are looked up again on every bind instead of being read from an existing tag.
        holder.setMemoButton((ImageButton)convertView.findViewById(R.id.memo_button));
        holder.setFeelingButton((ImageButton)convertView.findViewById(R.id.feeling_button));
        holder.setCloseButton((ImageButton)convertView.findViewById(R.id.close_button));
        holder.setFeeling1Button((ImageButton)convertView.findViewById(R.id.feeling1_button));
        holder.setFeeling2Button((ImageButton)convertView.findViewById(R.id.feeling2_button));
        holder.setFeeling3Button((ImageButton)convertView.findViewById(R.id.feeling3_button));
        holder.setFeeling4Button((ImageButton)convertView.findViewById(R.id.feeling4_button));
        holder.setFeeling5Button((ImageButton)convertView.findViewById(R.id.feeling5_button));
        holder.setMemoIcon((ImageView)convertView.findViewById(R.id.memo_icon));
        holder.setMemoText((TextView)convertView.findViewById(R.id.memo_text));
        holder.setFeelingImage((ImageView)convertView.findViewById(R.id.feeling_image));
        holder.setFeelingMenu(convertView.findViewById(R.id.feeling_menu));
        holder.setDetailInputBase((ImageView)convertView.findViewById(R.id.detail_input_base));
        holder.setPulseText((TextView)convertView.findViewById(R.id.pulse));
        holder.setPulseUnitText((TextView)convertView.findViewById(R.id.pulse_unit));
        holder.setDaytimeText((TextView)convertView.findViewById(R.id.daytime));
        // The tag must be set before the setters below run, because each of them fetches the
        // holder with getTag and casts it to ViewHolder.
        convertView.setTag(holder);

        // 項目の各値をビューに設定する。
        Date date = DateTimeConvertHelper.getReplacedLocalTimeZoneToDate(eventMarker.getDaytime(), AppTimeZone.UTC);
        // The record's daytime is converted with the UTC zone, and setDaytime formats it with UTC
        // as well.
        setDaytime(date, convertView);
        setPulse(eventMarker.getPulse(), eventMarker.getStatus(), convertView);
        setMemo(eventMarker.getMemo(), convertView);
        setFeeling(eventMarker.getFeeling(), selected, convertView);
        // The feeling menu is hidden without animation on every bind, so a reused row does not
        // keep a menu that was open for another item.
        setFeelingMenu(false, false, convertView);

        // Memo button, input base and feeling button are shown only on the selected row. INVISIBLE
        // keeps their layout space on the other rows.
        int visibility = selected ? View.VISIBLE : View.INVISIBLE;
        setInputVisibility(visibility, convertView);

        // Listeners are replaced on every bind and capture this call's position and row view, so a
        // tap reports the position the row was last bound to.
        holder.getMemoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMemoAtPosition(itemView, position);
            }
        });

        holder.getFeelingButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFeelingAtPosition(itemView, position);
            }
        });

        // The close button only animates the menu shut and sends nothing to the listener.
        holder.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFeelingMenu(false, true, itemView);
            }
        });

        // Each of the five menu buttons passes its own constant, Feeling1 to Feeling5, to the same
        // handler.
        holder.getFeeling1Button().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFeelingMenuItemAtPosition(itemView, position, EventMarkerFeeling.Feeling1);
            }
        });

        holder.getFeeling2Button().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFeelingMenuItemAtPosition(itemView, position, EventMarkerFeeling.Feeling2);
            }
        });

        holder.getFeeling3Button().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFeelingMenuItemAtPosition(itemView, position, EventMarkerFeeling.Feeling3);
            }
        });

        holder.getFeeling4Button().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFeelingMenuItemAtPosition(itemView, position, EventMarkerFeeling.Feeling4);
            }
        });

        holder.getFeeling5Button().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickFeelingMenuItemAtPosition(itemView, position, EventMarkerFeeling.Feeling5);
            }
        });

        return convertView;
    }

    /**
     * Opens the feeling menu with animation before notifying the listener. Without a listener the
     * menu stays closed.
     */
    private void onClickFeelingAtPosition(View itemView, int position) {
        LogUtils.d("EventMarker Feeling Clicked at " + position);
        if (eventMarkerListItemListener != null) {
            setFeelingMenu(true, true, itemView);
            eventMarkerListItemListener.onFeelingClicked(position);
        } else {
            LogUtils.w("Nothing to do.");
        }
    }

    /**
     * Closes the menu with animation first, whether or not a listener is set, then passes the
     * position and the chosen feeling on.
     */
    private void onClickFeelingMenuItemAtPosition(View itemView, int position, EventMarkerFeeling feeling) {
        setFeelingMenu(false, true, itemView);
        LogUtils.d("EventMarker Feeling Clicked at " + position +
                ", feeling = " + feeling.getFeeling());
        if (eventMarkerListItemListener != null) {
            eventMarkerListItemListener.onFeelingMenuItemClicked(position, feeling);
        } else {
            LogUtils.w("Nothing to do.");
        }
    }

    /**
     * Only forwards the position; itemView is not used here.
     */
    private void onClickMemoAtPosition(View itemView, int position) {
        LogUtils.d("EventMarker Memo Clicked at " + position);
        if (eventMarkerListItemListener != null) {
            eventMarkerListItemListener.onMemoClicked(position);
        } else {
            LogUtils.w("Nothing to do.");
        }
    }

    /**
     * イベントマーカリストの項目を選択状態にします。
     */
    public void selectItem(int position) {
        // Any int is stored as is, and a value outside the list range leaves every row unselected.
        // notifyDataSetChanged makes the list call getView again, so each row redraws its
        // selection state.
        mSelectedItem = position;
        notifyDataSetChanged();
    }

    public void selectNone() {
        // Clears the selection and rebinds all rows, which hides every row's input buttons.
        mSelectedItem = SELECT_NONE;
        notifyDataSetChanged();
    }

    /**
     * イベントマーカリストの項目のアイテムの心の状態メニューの表示設定を行います。
     */
    public void setFeelingMenu(boolean show, boolean animation, View convertView) {
        // convertView must be a row bound by getView, because its tag is cast to ViewHolder.
        final ViewHolder holder = (ViewHolder)convertView.getTag();
        if (animation) {
            final Animation anim;
            if (show) {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.feeling_menu_open);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible at the start so that the opening animation can be seen.
                        holder.getFeelingMenu().setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.feeling_menu_close);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only at the end, so the menu stays visible while the closing
                        // animation runs.
                        holder.getFeelingMenu().setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            holder.getFeelingMenu().startAnimation(anim);
        } else {
            // Without animation the visibility changes at once. getView uses this path to reset
            // reused rows.
            if (show) {
                holder.getFeelingMenu().setVisibility(View.VISIBLE);
            } else {
                holder.getFeelingMenu().setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setDaytime(Date date, View convertView) {
        final ViewHolder holder = (ViewHolder)convertView.getTag();
        // A null date leaves the time text as it is.
        if (date != null) {
            String srcDaytime;
            // The user's time-style preference picks either 24-hour text or 12-hour text with
            // AM/PM.
            if (EnvironmentPreferenceHelper.isTimeStyle24()) {
                srcDaytime = DateTimeConvertHelper.getTime24(date, AppTimeZone.UTC);
            } else {
                srcDaytime = DateTimeConvertHelper.getTime12HourMinuteWithAmPm(date, AppTimeZone.UTC);
            }
            holder.getDaytimeText().setText(srcDaytime);
        }
    }

    public void setPulse(Long pulse, String s, View convertView) {
        final ViewHolder holder = (ViewHolder)convertView.getTag();
        // Status "1" selects the relax colour. Any other value, null included, selects the
        // mental-stress colour.
        boolean isRelaxStatus = (s!=null && "1".equals(s));
        int resId = (isRelaxStatus ?
                R.color.event_marker_relax_text :
                R.color.event_marker_mental_stress_text
        );
        // The colour is resolved through the resources of Global's context, not the adapter's
        // context.
        int color = Global.getContext().getResources().getColor(resId);
        // A null pulse clears the text, and both colours are still set from the status.
        // The value is left-padded to three characters, for example 72 gives " 72". Wider
        // values are not cut, so 1234 gives "1234".
        final String srcPulse = (pulse != null) ? String.format("%3d", pulse) : "";
        TextView pulseTextView = holder.getPulseText();
        TextView pulseUnitTextView = holder.getPulseUnitText();
        // The unit text is coloured only inside this check, so it keeps its old colour when the
        // pulse view is missing.
        if (pulseTextView != null) {
            pulseTextView.setText(srcPulse);
            pulseTextView.setTextColor(color);
            pulseUnitTextView.setTextColor(color);
        }
    }

    public void setMemo(String memoText, View convertView) {
        final ViewHolder holder = (ViewHolder)convertView.getTag();
        final ImageView memoIcon = holder.getMemoIcon();
        final TextView textView = holder.getMemoText();
        // Null and empty memos are handled alike: the text is cleared and the icon and text are
        // hidden with INVISIBLE, so the row layout does not shift.
        if (memoText == null || memoText.isEmpty()) {
            textView.setText("");
            memoIcon.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(memoText);
            memoIcon.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 項目の気分の画像をセットする。
     *
     * @param feelingText キー
     * @param selected 選択されたらtrue、解除されたらfalse
     * @param convertView 表示する項目のビュー。
     */
    public void setFeeling(String feelingText, boolean selected, View convertView) {
        final ViewHolder holder = (ViewHolder)convertView.getTag();
        final ImageView feelingImageView = holder.getFeelingImage();
        final ImageButton feelingButton = holder.getFeelingButton();
        final ImageButton closeButton = holder.getCloseButton();

        // fromString maps null and empty text to the default Feeling entry and returns null for an
        // unknown key.
        EventMarkerFeeling feeling = EventMarkerFeeling.fromString(feelingText);
        // The ids stay 0 when no feeling matches, so the image is given resource 0 and
        // setBackgroundResource(0) removes both button backgrounds.
        int resId = 0, selectedResId = 0, menuResId = 0;
        if (feeling != null) {
            // Example: text "10" gives Feeling2. On a selected row all three views use its
            // selected image; otherwise the image view uses its normal image. For null text the
            // default entry has no normal image, so an unselected row shows none.
            if (selected) {
                resId = feeling.getSelectedResId();
            } else {
                resId = feeling.getResId();
            }
            // The close button uses the feeling's selected image with no fallback.
            menuResId = feeling.getSelectedResId();
            selectedResId = feeling.getSelectedResId();
            // 選択画像が無い場合は既定の選択画像を使う。
            if (selectedResId == 0) {
                selectedResId = EventMarkerFeeling.Feeling.getSelectedResId();
            }
        }
        LogUtils.d("EventMarker: feeling=" + feelingText + ",selected=" + selected +
                ",Base=" + (resId > 0) +
                ",Selected=" + (selectedResId > 0) +
                ",Menu=" + (menuResId > 0));
        feelingImageView.setImageResource(resId);
        feelingButton.setBackgroundResource(selectedResId);
        closeButton.setBackgroundResource(menuResId);
    }

    /**
     * 詳細入力のUIの(特にViewの)Visibilityを設定します。
     *
     * @param visibility セットするVisibility値
     * @param convertView 表示する項目のビュー。
     */
    public void setInputVisibility(int visibility, View convertView) {
        // Only these three views change; the feeling menu's visibility is not touched here.
        final ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        viewHolder.getMemoButton().setVisibility(visibility);
        viewHolder.getDetailInputBase().setVisibility(visibility);
        viewHolder.getFeelingButton().setVisibility(visibility);
    }

    /**
     * Each callback receives the position of the tapped row as it was last bound in getView.
     */
    public interface EventMarkerListItemListener {
        void onFeelingClicked(int position);
        void onFeelingMenuItemClicked(int position, EventMarkerFeeling feeling);
        void onMemoClicked(int position);
    }
}
