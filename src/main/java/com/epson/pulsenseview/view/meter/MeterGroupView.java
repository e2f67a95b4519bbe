/*
 * Shows a group of meters drawn by a MeterGroupRenderer and keeps two background loops running
 * while attached. One loop advances the renderer's state; the other asks for an invalidate when
 * the renderer reports one is needed, and onDraw then paints on the UI thread. Touches first pass
 * through TouchEventHandler and then a GestureDetector whose down, scroll and fling callbacks feed
 * the renderer. The threads start on attach and are waited for on detach, before the renderer is
 * destroyed; onPause and onResume only pause and resume them. After each layout the view's height
 * is set to a fixed fraction of its width, chosen by orientation.
 */
package com.epson.pulsenseview.view.meter;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.mainapp.TouchEventHandler;
import com.epson.pulsenseview.view.mainapp.meter_graph.FpsControllerRunnable;
import com.epson.pulsenseview.view.mainapp.meter_graph.IFpsControllerListener;
import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;
import com.epson.pulsenseview.view.meter.adapter.IMeterAdapter;
import com.epson.pulsenseview.view.meter.renderer.MeterGroupRenderer;
import com.epson.pulsenseview.view.meter.renderer.MeterRenderer;

public class MeterGroupView extends View
{
    public interface IMeterSingleTapListener
    {
        void onMeterSingleTapUp();
    }

    /**
     * Height as a fraction of width: in portrait a 1000 px wide view is made 800 px tall, and in
     * landscape 80 px.
     */
    private final static float VIEW_ASPECT_RATE = 0.80f;
	private final static float VIEW_ASPECT_RATE_LANDSCAPE = 0.08f;
	
	private GestureDetector	gestureDetector;
	
	private MeterGroupRenderer mRenderer;
	
	private Thread mCalculateThread;
	private Thread mRenderThread;
	
	private FpsControllerRunnable mCalculateRunnable;
	private FpsControllerRunnable mRenderRunnable;

    /**
     * Only doDraw synchronizes on this lock in this class.
     */
    private final Object $lock = new Object[0];

	/**
	 * isTouchDown is set by an accepted down and cleared on ACTION_UP. Scroll and fling reach the
	 * renderer only between the two; a down that arrives while touch is disabled never sets it.
	 */
	private boolean isTouchDown = false;
	private boolean isTouchEnable = true;

    private IMeterSingleTapListener singleTapListener;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    private Handler handler = new Handler();

	public boolean isTouchEnable()
    {
        return isTouchEnable;
    }

    public void setTouchEnable(boolean isTouchEnable)
    {
        this.isTouchEnable = isTouchEnable;
    }


    public MeterGroupView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MeterGroupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public MeterGroupView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
        // In the layout editor no detector, renderer or runnables are created; the attach, detach,
        // draw and layout overrides also return early there.
        if (isInEditMode())
        {
            return;
        }

        //load in background;
        MeterImageManager.get().loadImages(getContext().getApplicationContext());

        gestureDetector = new GestureDetector(getContext(),onUniaxialGestureListenerX);
		mRenderer = new MeterGroupRenderer(this);

		// Calculation loop: each tick runs the renderer's calculation on this runnable's thread,
		// not the UI thread.
		mCalculateRunnable = new FpsControllerRunnable(new IFpsControllerListener()
		{
			@Override
			public void onExec()
			{
				mRenderer.doCalculate();
			}
		},60);

        // Render loop: each tick only requests an invalidate through doDraw. The actual painting
        // happens later in onDraw on the UI thread.
        mRenderRunnable = new FpsControllerRunnable(new IFpsControllerListener()
		{
			@Override
			public void onExec()
			{
				doDraw();
			}
		},30);
	}

    public void addMeterSelectionListener(IMeterSelectionListener listener)
    {
        mRenderer.addMeterSelectionListener(listener);
    }

    public void setSingleTapListener(IMeterSingleTapListener listener)
    {
        singleTapListener = listener;
    }

	public void setCurrantMeter(String meterName)
	{
		mRenderer.setCurrantMeter(meterName);		
	}

	public void updateMeter(IMeterAdapter adapter, boolean useAnimation)
	{
        mRenderer.updateMeter(adapter,useAnimation);
	}

	public void changeViewState(String currentViewName, boolean isForward)
	{
		// Any name other than LayoutType.METER switches the graph state instead.
		if(LayoutType.METER.equals(currentViewName))
        {
            mRenderer.changeMeterState(isForward);
        }
		else
        {
            mRenderer.changeGraphState(isForward);
        }
	}
	
	public void setStateChangeAnimationListener(AnimatorListenerAdapter listener)
	{
		mRenderer.setStateChangeAnimationListener(listener);
	}

	/**
	 * Throws ClassCastException if the named child is not a MeterRenderer.
	 */
	public final MeterRenderer getMeterRenderer(String name)
	{
		return (MeterRenderer)mRenderer.getChild(name);
	}

	public void onPause()
	{
		mCalculateRunnable.setThreadPause(true);
		mRenderRunnable.setThreadPause(true);
	}
	
	public void onResume()
	{
		// Requests a redraw, unpauses both loops, then reapplies the aspect height at once rather
		// than waiting for the next layout.
		mRenderer.requestRedraw();
		mCalculateRunnable.setThreadPause(false);
		mRenderRunnable.setThreadPause(false);
		
		fixedAspect();
	}
	
	public void onSaveInstanceState(Bundle bundle)
	{
		mRenderer.doSave(bundle);
	}
	
	public void onViewStateRestored(Bundle bundle)
	{
		mRenderer.doRestore(bundle);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	
		if (isInEditMode())
		{
			return;
		}

        // The runnables are marked attached before their threads start. New Thread objects are
        // made on every attach because a finished Thread cannot be restarted.
        mCalculateRunnable.setThreadAttach(true);
		mRenderRunnable.setThreadAttach(true);
		
		mCalculateThread = new Thread(mCalculateRunnable);
		mCalculateThread.start();
				
		mRenderThread = new Thread(mRenderRunnable);
		mRenderThread.start();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		if (isInEditMode())
		{
			super.onDetachedFromWindow();
			return;
		}

		// After clearing the attach flags, sleeps 1 ms at a time on the calling thread until both
		// threads have exited. doDestroy therefore runs only once neither loop can touch the
		// renderer.
		mCalculateRunnable.setThreadAttach(false);
		mRenderRunnable.setThreadAttach(false);
		
		while(mCalculateThread.isAlive() || mRenderThread.isAlive())
		{
			sleep(1);
		}

        mRenderer.doDestroy();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (isInEditMode())
		{
			return ;
		}
		
		mRenderer.doDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// TouchEventHandler sees every event first. Its result is ORed into the return value,
		// which is true on every path.
		boolean value = TouchEventHandler.get().onTouch(this, event);
        // While OnClickStopper is locked, only up, cancel and outside events continue, so a
        // gesture already in progress can still finish.
        if (OnClickStopper.isLock())
        {
            if (event.getAction() != MotionEvent.ACTION_UP &&
                    event.getAction() != MotionEvent.ACTION_CANCEL &&
                    event.getAction() != MotionEvent.ACTION_OUTSIDE)
            {
                return value;
            }
        }

		gestureDetector.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// An up with no accepted down, for example when touch was disabled, goes to the base
			// View handling and does not notify the renderer.
			if(!isTouchDown)
			{
				super.onTouchEvent(event);
				return (true | value);
			}
			isTouchDown = false;
			mRenderer.onTouchUp();
		}
		
		return (true | value);
	}

	
	private TouchEventHandler.OnUniaxialGestureListenerX onUniaxialGestureListenerX = new TouchEventHandler.OnUniaxialGestureListenerX()
	{
		@Override
		public boolean down(MotionEvent event)
		{
			if(!isTouchEnable) return true;
			
			isTouchDown = true;
			mRenderer.onTouchDown();
			return true;
		}

		@Override
		public boolean fling(MotionEvent event0, MotionEvent event1, float velocityX, float velocityY)
		{
			if(!isTouchEnable) return true;

			if(!isTouchDown) return true;
			mRenderer.onFlick(velocityX);
			return true;
		}

		@Override
		public boolean scroll(MotionEvent event0, MotionEvent event1, float distanceX, float distanceY)
		{
			if(!isTouchEnable) return true;

			if(!isTouchDown) return true;
			// The scroll distance is scaled by the view width: a 270 px drag on a 1080 px view
			// sends 0.25.
			mRenderer.onScroll(distanceX / MeterGroupView.this.getWidth());
			return true;
		}

        // Not gated by isTouchEnable or isTouchDown; the listener fires whenever one is set.
        @Override
        public boolean singleTapUp(MotionEvent e) {
            if (singleTapListener != null)
            {
                singleTapListener.onMeterSingleTapUp();
            }
            return true;
        }

        @Override
		public void showPress(MotionEvent e){}
		@Override
		public void longPress(MotionEvent e){}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

        if (isInEditMode())
        {
            return;
        }

        // Posted instead of called, so the height change happens after this layout pass returns.
        handler.post(fixedAspectRunnable);
        mRenderer.requestRedraw();
	}

	private Runnable fixedAspectRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            fixedAspect();
        }
    };

	private void fixedAspect()
	{
		int height = ScreenOrientationHelper.isPortrait(getContext()) ?
                (int) ((float) getWidth() * VIEW_ASPECT_RATE) :
                (int) ((float) getWidth() * VIEW_ASPECT_RATE_LANDSCAPE);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Only reassigns the height when it differs. The layout that setLayoutParams triggers then
        // finds the same height and stops.
        if(params.height != height)
        {
            params.height = height;
            setLayoutParams(params);
        }
	}

	private void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

    public void doDraw()
	{
		synchronized ($lock)
		{
			// postInvalidate can be called from the render thread; it is skipped when the renderer
			// reports nothing to redraw.
			if (mRenderer.isInvalidate())
			{
				postInvalidate();
			}
		}
	}
	
	public boolean isAnimation()
	{
		return mRenderer.isAnimation();
	}
}
