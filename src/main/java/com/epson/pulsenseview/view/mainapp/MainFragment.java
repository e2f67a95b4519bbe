/*
 * Runs the main meter screen. It places a navigation bar and a meter graph as child fragments, and
 * on demand it lays an input panel, a calendar or an event-marker view over them. Each overlay has
 * a close flag in the shared MainFragmentContext, which comes from MainActivity. The config button
 * slides the whole view right (masking it, forcing portrait and notifying the parent
 * SettingBaseFragment) or back left. The back key closes open layers in a fixed order before it
 * offers to close the app. Callbacks for HTTP, input, real-time heart rate and badges are passed
 * on to the input or graph fragment, and OnClickStopper locks guard most open actions.
 */
package com.epson.pulsenseview.view.mainapp;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.IHttpModifiedListener;
import com.epson.pulsenseview.application.input.BaseInputApp;
import com.epson.pulsenseview.application.input.IInputDataListener;
import com.epson.pulsenseview.application.meter.IMeterDataGetListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateGraphListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateMeterListener;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.constant.ChangeAppState;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.webresponse.HttpModifiedResultEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.calendar.CalendarFragmentUtil;
import com.epson.pulsenseview.view.calendar.ICalendarEventListener;
import com.epson.pulsenseview.view.calendar.SimpleCalendarFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.ConfirmDialog;
import com.epson.pulsenseview.view.eventmarker.EventMarkerFragment;
import com.epson.pulsenseview.view.input.IInputFragmentEventListener;
import com.epson.pulsenseview.view.input.InputFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.IStressGraphEventMarkerTapListener;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.OperationLayerFunctionGroup;
import com.epson.pulsenseview.view.setting.IView;
import com.epson.pulsenseview.view.setting.SettingBaseFragment;
import com.epson.pulsenseview.view.setting.SettingBaseMaskFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements many listener interfaces. The arrow callbacks and most operation-button callbacks
 * have empty bodies, so those events do nothing here.
 */
public class MainFragment extends BaseFragment implements
    MeterNavibarFragment.INavibarBtnClickListener, IView, IInputDataListener,
    IRtHeartrateMeterListener, IRtHeartrateGraphListener, IMeterDataGetListener,
    IStressGraphEventMarkerTapListener,
    IHardKeyListener, IInputFragmentEventListener, IHttpModifiedListener,
    OperationLayerFunctionGroup.IOperationBtnClickListener {



  /********************************
   *             Field            *
   ********************************/
  private static final String KEY_SAVE_CLOSE = "MainFragmentContext.isClose";
  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreateView. The defaults used on
   * read differ by key: true for the event-marker, input, calendar and operation-mode flags, false
   * for the close, real-time heart rate, target-reach and dialog flags.
   */
  private static final String KEY_SAVE_CLOSE_EVENT_MARKER = "MainFragmentContext.closeEventMarker";
  private static final String KEY_SAVE_CLOSE_CALENDAR = "MainFragmentContext.closeCalendar";
  private static final String KEY_SAVE_CLOSE_INPUT = "MainFragmentContext.closeInput";
  private static final String KEY_SAVE_CLOSE_RTHEARTRATE = "MainFragmentContext.closeRtHeartrate";
  /**
   * Unlike the other keys, this one stores the fragment's own isCloseDialogOpen flag rather than a
   * context flag; when it reads back true, onCreateView reopens the app-close dialog.
   */
  private static final String KEY_SAVE_APP_CLOSE_DIALOG_OPEN = "app_close_dialog_open";
  private static final String KEY_SAVE_SHOWED_OPERATION_MODE = "MainFragmentContext.showedOperationMode";
  private static final String KEY_SAVE_OPEN_TARGET = "MainFragmentContext.openTargetReach";
  private AQuery aq;
  //Fragments
  private MeterNavibarFragment navibarFragment;
  private MeterGraphFragment meterGraphFragment;
  /**
   * The overlay fields are non-null only while their fragment is shown. The open methods create
   * them and the close methods set them back to null, so many branches below treat null as closed.
   */
  private InputFragment inputFragment;
  private SimpleCalendarFragment calendarFragment;
  private EventMarkerFragment eventMarkerFragment;
  // 本アプリ全体のContext
  private MainFragmentContext mainFragmentContext;
  // メニュー表示アニメーションが必要か
  private boolean isOpenAnimation = true;
  /**
   * Root view inflated in onCreateView; SettingAnimationHelper moves this view left or right to
   * slide the meter screen aside for the parent settings fragment.
   */
  private View view; // this layout
  /**
   * Set true once the app-close dialog is shown and back to false by each of that dialog's
   * listener callbacks; it is saved so the dialog comes back after recreation.
   */
  private boolean isCloseDialogOpen = false;

  /**
   * Starts as true, so a closeInputFragment call made before the first onResume is deferred rather
   * than committing a removal.
   */
  private boolean isPaused = true; // if true:this is onPause
  private boolean isCloseReservation = false; // 停止中に closeInputFragment 呼び出しがあったとONにするフラグ
  /**
   * Each listener receives true when the input panel opens and false when it closes.
   */
  private List<ISlideButtonListener> slideButtonListener = new ArrayList<ISlideButtonListener>();



  /********************************
   *        Getter / Setter       *
   ********************************/
  public MainFragmentContext getMainFragmentContext() {
    return mainFragmentContext;
  }



  /********************************
   *          Public Method       *
   ********************************/
  /**
   * Suppresses the open animation
   */
  public void suppressOpenAnimation(){
    // Only has an effect if called before onCreateView runs with no saved state. The view is then
    // placed on the left at once instead of animating there.
    isOpenAnimation=false;
  }


  // ===============================================
  //                 Override Method
  // ===============================================
  @Override
  public void onSaveInstanceState(Bundle outState) {
    LogUtils.d("" + LogUtils.m());
    super.onSaveInstanceState(outState);

    // Only flags are persisted. The overlay fragments themselves are re-created by the
    // FragmentManager and found again by container id in onCreateView.
    outState.putBoolean(KEY_SAVE_CLOSE, mainFragmentContext.isClose());
    outState.putBoolean(KEY_SAVE_CLOSE_EVENT_MARKER, mainFragmentContext.isCloseEventMarker());
    outState.putBoolean(KEY_SAVE_CLOSE_INPUT, mainFragmentContext.isCloseInput());
    outState.putBoolean(KEY_SAVE_CLOSE_CALENDAR, mainFragmentContext.isCloseCalendar());
    outState.putBoolean(KEY_SAVE_CLOSE_RTHEARTRATE, mainFragmentContext.isCloseRtHeartrate());
    outState.putBoolean(KEY_SAVE_APP_CLOSE_DIALOG_OPEN, isCloseDialogOpen);
    outState.putBoolean(KEY_SAVE_SHOWED_OPERATION_MODE, mainFragmentContext.isShowedOperationMode());
    outState.putBoolean(KEY_SAVE_OPEN_TARGET, mainFragmentContext.isOpenTargetReach());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Casting requires the host activity to be MainActivity. init() runs on every creation,
    // recreation included, before onCreateView copies the saved flags back into the context.
    mainFragmentContext = ((MainActivity) getActivity()).getMainFragmentContext();
    mainFragmentContext.init();
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.fragment_main, container, false);
    aq = new AQuery(getActivity(), view);

    // The child manager holds the navibar, the graph and the event marker. Input and calendar
    // overlays are added through getFragmentManager into meter_graph_layout_body instead.
    FragmentManager fm = getChildFragmentManager();

    // A null Bundle means a fresh start, so the children are created here; otherwise they already
    // exist and are looked up by container id.
    if (savedInstanceState == null) {

      navibarFragment = new MeterNavibarFragment();
      meterGraphFragment = new MeterGraphFragment();

      // Both children get the same Bundle, which holds at most the app-state string copied from
      // this fragment's own arguments.
      Bundle b = new Bundle();
      if (getArguments() != null
          && getArguments().containsKey(ChangeAppState.KEY_CHANGE_APP_STATE)) {
        b.putString(ChangeAppState.KEY_CHANGE_APP_STATE,
            getArguments().getString(ChangeAppState.KEY_CHANGE_APP_STATE));
      }
      navibarFragment.setArguments(b);
      meterGraphFragment.setArguments(b);

      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.meter_graph_top_bar_layout_base, navibarFragment);
      ft.replace(R.id.fragment_meter_graph, meterGraphFragment);
      ft.commit();
      // With the default isOpenAnimation, the view animates to the left and the settings mask is
      // removed; after suppressOpenAnimation it is simply set on the left.
      if (isOpenAnimation) {
        SettingAnimationHelper.moveLeft(view);
        // 左へ移動時にマスクを外す
        SettingBaseMaskFragment.removeMask(this);
      } else {
        SettingAnimationHelper.setLeft(view);
      }
      LogUtils.d(LogUtils.m() + ":" + eventMarkerFragment);
    } else {
      navibarFragment = (MeterNavibarFragment) fm.findFragmentById(R
          .id.meter_graph_top_bar_layout_base);
      meterGraphFragment = (MeterGraphFragment) fm.findFragmentById(R
          .id.fragment_meter_graph);
      // Looked up in the parent's fragment manager, where openInputFragment and
      // openCalendarFragment add them. The body container holds at most one of the two, so the
      // instanceof test decides which field is set.
      Fragment fragment =getFragmentManager().findFragmentById(R.id.meter_graph_layout_body);
      if(fragment instanceof InputFragment){
        inputFragment = (InputFragment)fragment;
      }else if(fragment instanceof SimpleCalendarFragment){
        calendarFragment = (SimpleCalendarFragment)fragment;
      }
      Fragment markerFragment = fm.findFragmentById(R.id.fragment_event_marker);
      if(markerFragment instanceof EventMarkerFragment){
        eventMarkerFragment = (EventMarkerFragment)markerFragment;
      }

      // The restored close flag decides below whether the view is put back on the right (settings
      // side) or the left.
      mainFragmentContext.setClose(savedInstanceState.getBoolean(KEY_SAVE_CLOSE, false));
      mainFragmentContext.setCloseEventMarker(savedInstanceState.getBoolean(KEY_SAVE_CLOSE_EVENT_MARKER, true));

      mainFragmentContext.setCloseRtHeartrate(savedInstanceState.getBoolean(KEY_SAVE_CLOSE_RTHEARTRATE));
      mainFragmentContext.setCloseInput(savedInstanceState.getBoolean(KEY_SAVE_CLOSE_INPUT, true));
      mainFragmentContext.setCloseCalendar(savedInstanceState.getBoolean(KEY_SAVE_CLOSE_CALENDAR, true));
      mainFragmentContext.setShowedOperationMode(savedInstanceState.getBoolean(KEY_SAVE_SHOWED_OPERATION_MODE, true));
      mainFragmentContext.setOpenTargetReach(savedInstanceState.getBoolean(KEY_SAVE_OPEN_TARGET,false));

      // close状態に合わせて画面位置を復元する
      if (mainFragmentContext.isClose()) {
        SettingAnimationHelper.setRight(view);
      } else {
        SettingAnimationHelper.setLeft(view);
      }

      // Mirrors the wiring done in openInputFragment and openCalendarFragment, since restored
      // instances did not come through those methods.
      if(inputFragment!=null) {
        inputFragment.setMainFragmentContext(mainFragmentContext);
        inputFragment.setInputFragmentEventListener(this);
      }
      if(calendarFragment!=null){
        calendarFragment.setMainFragmentContext(mainFragmentContext);
      }
      // Reopening goes through openApplicationCloseDialog, so it still depends on OnClickStopper
      // accepting the lock.
      if(savedInstanceState.getBoolean(KEY_SAVE_APP_CLOSE_DIALOG_OPEN, false)){
        openApplicationCloseDialog();
      }
      LogUtils.d(LogUtils.m() + ":" + eventMarkerFragment);
    }

    // Runs on both paths, so the navibar and graph are given the listener and context again each
    // time the view is built.
    navibarFragment.addClickListener(this);
    navibarFragment.setMainFragmentContext(mainFragmentContext);
    meterGraphFragment.setNavibarFragment(navibarFragment);
    meterGraphFragment.setMainFragmentContext(mainFragmentContext);
    meterGraphFragment.addStressGraphEventMarkerTapListener(this);
    meterGraphFragment.addOperationBtnClickListener(this);

    // The shared TouchEventHandler gets the newly inflated root view each time, so it never holds
    // a view from an earlier creation.
    TouchEventHandler.get().setOnTouchListener(view);
    return view;
  }

  @Override
  public void onPause() {
      // While true, closeInputFragment only records a reservation instead of committing a
      // transaction.
      isPaused =true;
      super.onPause();
  }

  @Override
  public void onResume() {
    LogUtils.d(LogUtils.m());
    // メイン画面の右時に、復帰時マスク復帰する
    SettingBaseMaskFragment.resumeMask(this);
    super.onResume();
    isPaused=false;

    LogUtils.d(LogUtils.m() + ":eventMarkerFragment=" + eventMarkerFragment);
    // An event marker restored after recreation gets its back-reference to this fragment here;
    // otherwise only openEventMarker sets it.
    if (null != eventMarkerFragment) {
      eventMarkerFragment.setMainFragment(this);
    }
    if(isCloseReservation){
      isCloseReservation =false;
      // 予約されていたクローズをhandlerで次回に送る。
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          closeInputFragment(false);
        }
      });
    }
  }

  /**
   * Asks for confirmation before closing the app. A positive answer finishes the activity, and
   * every outcome (detail, cancel or any button) clears isCloseDialogOpen.
   */
  private void openApplicationCloseDialog() {
    final CommonDialog.CommonDialogListener l = new CommonDialog.CommonDialogListener() {
      @Override
      public void onDetailButtonClick(LocalError localError) {
        isCloseDialogOpen=false;
      }
      @Override
      public void onCancel() {
        isCloseDialogOpen=false;
      }
      @Override
      public void onButtonClick(CommonDialog dialog, int which) {
        switch (which){
          case DialogInterface.BUTTON_POSITIVE:
            getActivity().finish();
            break;
        }
        isCloseDialogOpen=false;
      }
    };

    // The dialog is shown and the flag set only when OnClickStopper.lock accepts this listener;
    // otherwise the call does nothing.
    if(OnClickStopper.lock(l)) {
      DialogHelper.openCommonDialog(
          getActivity(),
          LocalError.APPLICATION_CLOSE_CONFIRM,
          0,
          l
      );
      isCloseDialogOpen=true;
    }
  }

  @Override
  public void onConfigButtonClick() {
    // The close flag set means the screen is slid right. Pressing the button slides it back left,
    // removes the mask, lets OrientationHelper pick the orientation and re-checks target reach
    // with the sequence controller's current entity.
    if (mainFragmentContext.isClose()) {
      SettingAnimationHelper.moveLeft(view);
      // 左へ移動時にマスクを外す
      SettingBaseMaskFragment.removeMask(this);
      mainFragmentContext.setClose(false);

      OrientationHelper.decideRequestedOrientation(mainFragmentContext,getActivity());

      WEDataEntity rtEntity = ((MainActivity)getActivity()).getSequenceController().getEntity();
      meterGraphFragment.targetReached(rtEntity, true);
    } else {
      // While an event marker is shown, the button is ignored; an open calendar is closed instead
      // of sliding.
      if(eventMarkerFragment!=null){
        return;
      }
      if(calendarFragment!=null){
        closeCalendarFragment(true);
        return;
      }
      // With no input panel, or one without updates, showInputUpdateConfirmDialog calls
      // onPositiveButtonClick at once; only unsaved input brings up a confirmation first.
      showInputUpdateConfirmDialog(new ConfirmDialog.ConfirmDialogListener() {
        @Override
        public void onPositiveButtonClick(String tag) {
          // If input is open, confirming only closes it, and a second press is needed to slide
          // right. Sliding right masks the view, forces portrait, sets the close flag and
          // refreshes the navibar's new icon.
          if (!mainFragmentContext.isCloseInput()) {
            if(inputFragment!=null) {
              closeInputFragment(true);
            }
          } else {
            SettingAnimationHelper.moveRight(view);
            // 右へ移動時にマスクする
            SettingBaseMaskFragment.addMask(MainFragment.this);
            // アクティビティの向きを縦にする
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mainFragmentContext.setClose(true);

            Fragment parent = MainFragment.this.getParentFragment();
            navibarFragment.updateNewIcon();

            // The parent must be a SettingBaseFragment; anything else raises BadLogicException
            // after the view has already slid.
            if (parent instanceof SettingBaseFragment) {
              ((SettingBaseFragment) MainFragment.this.getParentFragment()).onOpenSettingBase();
            } else {
              throw new BadLogicException("SettingBaseFragment not found.");
            }
          }
        }

        @Override
        public void onClose(DialogFragment dialog, int which) {
          // The click lock is released here only when the dialog closes without the positive
          // button.
          if (which != DialogInterface.BUTTON_POSITIVE) {
            OnClickStopper.unlock();
          }
        }
      });
    }
  }

  @Override
  public void onCalendarButtonClick() {
    // Releases any held OnClickStopper lock before openCalendarFragment tries to take it.
    // Immersive mode on the graph's operation layer is turned off before the calendar opens.
    OnClickStopper.unlock();
    OperationLayerFunctionGroup group = meterGraphFragment.getFunctionGroup(OperationLayerFunctionGroup.class);
    if(group.isImmersiveMode()){
      meterGraphFragment.getFunctionGroup(OperationLayerFunctionGroup.class).operationMode(false);
    }
    openCalendarFragment();

  }

  /**
   * Adds an EventMarkerFragment for the tapped marker unless one is already shown. In that case it
   * only releases the lock taken in onGraphTapEventMarker and returns.
   */
  public void openEventMarker(String id, String daytime) {
    LogUtils.d("Open Event Marker");
    if(this.eventMarkerFragment!=null){
      LogUtils.d("Skip. EventMarkerFragment: "+ eventMarkerFragment);
      OnClickStopper.unlock();
      return;
    }
    LogUtils.d("Create new instance of Event Marker...");
    this.eventMarkerFragment = new EventMarkerFragment();
    OperationLayerFunctionGroup group = meterGraphFragment.getFunctionGroup(OperationLayerFunctionGroup.class);
    if(group.isImmersiveMode()){
      meterGraphFragment.getFunctionGroup(OperationLayerFunctionGroup.class).operationMode(false);
    }
    LogUtils.d("Created. EventMarkerFragment: "+ eventMarkerFragment);
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    EventMarkerFragment.TargetInfo info = this.eventMarkerFragment.getTargetInfo();
    this.eventMarkerFragment.setMainFragment(this);
    // DateTimeConvertHelper converts the marker time to the local time zone before the new
    // fragment is given it.
    info.setDaytime(DateTimeConvertHelper.getReplacedLocalTimeZone(daytime));
    info.setId(id);

    fragmentTransaction.add(R.id.fragment_event_marker, eventMarkerFragment);
    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    fragmentTransaction.commit();
    // The close flag is cleared right after the commit. That makes onConfigButtonClick ignore
    // presses and lets OrientationHelper see the marker as open.
    mainFragmentContext.setCloseEventMarker(false);

    // Any open input panel is closed to make room; closeInputFragment does nothing when there is
    // no input.
    closeInputFragment(true);
    meterGraphFragment.onOpenEventMarker();
    // 画面を縦にする
    LogUtils.d("Orientation: "+ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Replaces the field with the caller's instance before removing it. Passing null only logs a
   * warning: the field stays null and the close flag is unchanged.
   */
  public void closeEventMarker(EventMarkerFragment eventMarkerFragment) {
    LogUtils.d("Close Event Marker");
    this.eventMarkerFragment = eventMarkerFragment;
    if(this.eventMarkerFragment!=null) {
      FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
      fragmentTransaction.remove(this.eventMarkerFragment);
      fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
      fragmentTransaction.commit();
      this.eventMarkerFragment = null;
      mainFragmentContext.setCloseEventMarker(true);
      // Orientation is recomputed from the context only after the event-marker flag is set back to
      // closed.
      OrientationHelper.decideRequestedOrientation(mainFragmentContext,getActivity());
    }else{
      LogUtils.w("Failed to close Event Marker.");
    }
  }

  /**
   * Proceeds only if OnClickStopper.lock accepts this fragment. The panel goes into the parent's
   * body container, the navibar switches to input state and slide-button listeners receive true.
   */
  public void openInputFragment() {
    if(OnClickStopper.lock(MainFragment.this)) {
      inputFragment = new InputFragment();
      inputFragment.setMainFragmentContext(mainFragmentContext);
      inputFragment.setInputFragmentEventListener(this);

      getFragmentManager().beginTransaction().add(R.id.meter_graph_layout_body, inputFragment)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
      navibarFragment.changeInputState();
      mainFragmentContext.setCloseInput(false);
      for(ISlideButtonListener listener : slideButtonListener){
        listener.onChangeStateSlideButton(true);
      }
    }
  }

  /**
   * Does nothing when there is no fragment manager or no input panel. The boolean only chooses
   * whether the removal uses the close transition.
   */
  public void closeInputFragment(boolean isAnimation) {
    if(getFragmentManager()!=null && inputFragment!=null) {
      // Takes the lock with the input fragment as its key; the result is not checked.
      OnClickStopper.lock(inputFragment);
      // While paused, the removal is postponed: the reservation flag makes onResume post
      // closeInputFragment(false), and the lock is released at once.
      if(isPaused){
        isCloseReservation =true;
        OnClickStopper.unlock();
        return ;
      }
      if (isAnimation) {
        getFragmentManager().beginTransaction().remove(inputFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
      } else {
        getFragmentManager().beginTransaction().remove(inputFragment)
            .commit();
      }
      // After removal, the navibar is restored, the global input action cleared, the close flag
      // set and every slide-button listener told false.
      navibarFragment.changeRestoreState();
      BaseInputApp.setInputAction(null);
      mainFragmentContext.setCloseInput(true);
      for(ISlideButtonListener listener : slideButtonListener){
        listener.onChangeStateSlideButton(false);
      }
      navibarFragment.updateNewIcon();
      // Cleared last, because a null inputFragment is what later checks treat as input closed.
      inputFragment=null;
    }
  }

  private void openCalendarFragment() {
    if(OnClickStopper.lock(MainFragment.this)) {
      calendarFragment = new SimpleCalendarFragment(mCalendarEventListener);
      calendarFragment.setMainFragmentContext(mainFragmentContext);
      // The calendar opens on the year and month of the meter graph's current target.
      // CalendarFragmentUtil turns them into the string form that SimpleCalendarFragment shows.
      SimpleDate date = new SimpleDate(mainFragmentContext.getTermMeterGraph().getTarget());
      // 表示はSimpleCalendarFragment形式に
      String replacedDate = CalendarFragmentUtil.numberDateToStr(date.getYear(), date.getMonth());
      calendarFragment.setCalendarShowDate(replacedDate);

      getFragmentManager().beginTransaction().add(R.id.meter_graph_layout_body, calendarFragment)
          .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
      // The navibar switches to its calendar state for the meter type currently in use.
      navibarFragment.changeCalendarState(mainFragmentContext.getCurrantMeterType());
      mainFragmentContext.setCloseCalendar(false);
    }
  }

  private void closeCalendarFragment(boolean isAnimation) {
    if (getFragmentManager() != null) {
      if(calendarFragment==null){
        return;
      }
      if (isAnimation) {
        getFragmentManager().beginTransaction().remove(calendarFragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
      } else {
        getFragmentManager().beginTransaction().remove(calendarFragment)
            .commit();
      }
      // Nulled right after the commit, so calendarFragment == null is the closed test used by the
      // config and back handlers.
      calendarFragment=null;
      navibarFragment.changeRestoreState();
      navibarFragment.updateNewIcon();
      mainFragmentContext.setCloseCalendar(true);
    }
  }

  /**
   * Picking a date first passes it to the meter graph, then closes the calendar with animation.
   */
  private ICalendarEventListener mCalendarEventListener = new ICalendarEventListener() {
    @Override
    public void onSelectDate(String date) {
      meterGraphFragment.onCalendarSelect(date);
      closeCalendarFragment(true);
    }
  };

  public void addSlideButtonListener(ISlideButtonListener listener){
    slideButtonListener.add(listener);
  }


  /**
   * isOpen is true when the input panel opens and false when closeInputFragment removes it.
   */
  public interface ISlideButtonListener{
    void onChangeStateSlideButton(boolean isOpen);
  }


  //=================================================
  //           Implements of  IView
  //=================================================
  @Override
  public void updateView() {

  }

  @Override
  public void showError(String errorMessage) {

  }


  /********************************
   *         Private Method       *
   ********************************/
  private void showInputUpdateConfirmDialog(
      ConfirmDialog.ConfirmDialogListener l) {
    // With no input panel, or one whose isUpdate() is false, the positive callback runs at once
    // with an empty tag and no dialog.
    if (inputFragment == null) {
      l.onPositiveButtonClick("");
      return;
    }

    // Unsaved input brings up the confirmation, shown through the activity's support fragment
    // manager, not this fragment's.
    if (inputFragment.isUpdate()) {
      String title = getActivity().getString(R.string
          .input_away_confirm_title);
      String message = getActivity().getString(R.string
          .input_away_confirm);
      ConfirmDialog cd = ConfirmDialog.newInstance(title, message, "");
      cd.setListener(l);
      cd.show(getActivity().getSupportFragmentManager(), "input_away_confirm");
    } else {
      l.onPositiveButtonClick("");
    }
  }


  @Override
  public void onArrowLeftClick() {
  }

  @Override
  public void onArrowRightClick() {
  }

  @Override
  public void onClickOperationInput(View view) {
            // Of the operation-layer buttons, only Input has an effect here: it opens the input
            // panel.
            openInputFragment();
  }

  @Override
  public void onClickOperationUpdate(View view) {
  }

  @Override
  public void onClickOperationMeter(View view) {
  }

  @Override
  public void onClickOperationMeterGraph(View view) {
  }

  @Override
  public void onClickOperationSns(View view) {
  }

  @Override
  public void onClickOperationRealTimeHR(View view) {
  }

  //=================================================
  // 入力関係のEvent Listener
  //=================================================

  @Override
  public void onHttpComplete(LocalError error, WebResponseEntity entity) {
    // Passed to the input panel only when its instance implements IView, and to the graph whenever
    // the graph exists.
    if(inputFragment instanceof IView) {
      ((IView) inputFragment).onHttpComplete(error,entity);
    }
    if(meterGraphFragment!=null){
      meterGraphFragment.onHttpComplete(error,entity);
    }
  }

  @Override
  public void onComplete(InputAction action, LocalError error, WebResponseEntity entity) {
    LogUtils.d(LogUtils.m());
    // Input completion results go only to the input panel, never to the graph.
    if(inputFragment instanceof  IInputDataListener) {
      ((IInputDataListener) inputFragment).onComplete(action,error,entity);
    }
  }


  //=================================================
  //             RealTime beatRate
  //=================================================
  @Override
  public void onUpdateGraph(RtHeartrateGraphEntity entryData) {
    // The instanceof check also skips the call while meterGraphFragment is null, as in the two
    // handlers below.
    if(meterGraphFragment instanceof  IRtHeartrateGraphListener) {
      ((IRtHeartrateGraphListener) meterGraphFragment).onUpdateGraph(entryData);
    }
  }

  @Override
  public void onUpdateMeter(RtHeartrateMeterEntity entity) {
    if(meterGraphFragment instanceof  IRtHeartrateMeterListener) {
      ((IRtHeartrateMeterListener) meterGraphFragment).onUpdateMeter(entity);
    }
  }

  @Override
  public void onGetMeterData() {
    if(meterGraphFragment instanceof  IMeterDataGetListener) {
      ((IMeterDataGetListener) meterGraphFragment).onGetMeterData();
    }
  }

  //=================================================
  //             Touch Event Marker on MeterGraph
  //=================================================
  @Override
  public void onGraphTapEventMarker(String id, String eventTime) {

    // 高速で複数回呼ばれることを避ける
    if(!OnClickStopper.lock(this)){
      return;
    }

    // Debug builds show a short toast with the marker id and time.
    if (Global.isDebug()) {
      Toast.makeText(getActivity(),String.format("(Debug)Tap to event marker icon %s %s", id, eventTime), Toast
          .LENGTH_SHORT).show();
    }
    // The lock taken above is released by openEventMarker only when a marker is already open.
    openEventMarker(id, eventTime);
  }

  //=================================================
  // HardKeyListener
  //=================================================
  @Override
  public boolean onBackKeyPressed() {
    // Back is handled in this order: the slid-right screen returns left, then the event marker,
    // the input panel with confirmation, the calendar and the graph. Finally the app-close dialog
    // is offered. True means the key was consumed.
    if(mainFragmentContext.isClose()) {
      if(OnClickStopper.lock(MainFragment.this)) {
        onConfigButtonClick();
      }
      return true;
    }

    // The event marker goes first; if it returns false, handling falls through to the input,
    // calendar and graph checks.
    if(eventMarkerFragment instanceof IHardKeyListener && eventMarkerFragment.onBackKeyPressed()){
      return true;
    }else{
      if(inputFragment !=null ){
        // Confirming closes the input and unlocks, and dismissing unlocks. If the lock is refused,
        // the key still counts as consumed.
        if(OnClickStopper.lock(inputFragment)) {
          final ConfirmDialog.ConfirmDialogListener l = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveButtonClick(String tag) {
              closeInputFragment(true);
              OnClickStopper.unlock();
            }

            @Override
            public void onClose(DialogFragment dialog, int which) {
              OnClickStopper.unlock();
            }
          };
          showInputUpdateConfirmDialog(l);
        }
        return true;
      }
      if (calendarFragment != null) {
        closeCalendarFragment(true);
        return true;
      }
      if(meterGraphFragment.onBackButton()){
        return true;
      }
      // Even after showing the close dialog the method returns false, so the caller sees the key
      // as not consumed.
      openApplicationCloseDialog();
    }
    return false;
  }

  //=================================================
  //             IInputFragmentEventListener
  //=================================================
  @Override
  public void onFirstConnectionError() {
    // A first connection error closes the input panel with animation; the closing is deferred if
    // paused.
    closeInputFragment(true);
  }

  public void updateSettingBase(){
    // Same parent check as in onConfigButtonClick: only a SettingBaseFragment parent is accepted,
    // and any other raises BadLogicException.
    Fragment parent = MainFragment.this.getParentFragment();
    if (parent instanceof SettingBaseFragment) {
      ((SettingBaseFragment) MainFragment.this.getParentFragment()).onOpenSettingBase();
    } else {
      throw new BadLogicException("SettingBaseFragment not found.");
    }
  }

  @Override
  public void onTargetReachedMaskTap() {

  }

  @Override
  public void onTermLongTap() {

  }



  @Override //IHttpModifiedListener
  public boolean onUpdateBadge(HttpModifiedResultEntity badgeEntity) {
    // The badge goes to the graph only if it implements IHttpModifiedListener, and true is
    // returned in every case.
    if(meterGraphFragment instanceof IHttpModifiedListener) {
      meterGraphFragment.onUpdateBadge(badgeEntity);
    }
    return true;
  }

  // メインメニューが開いているかを返す
  public boolean isMenuOpened(){
    // The menu counts as open while the context's close flag is set, that is, while the meter
    // screen is slid right.
    return mainFragmentContext.isClose();
  }
}
