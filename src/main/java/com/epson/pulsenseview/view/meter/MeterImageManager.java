/*
 * Process-wide holder of decoded Bitmaps for a fixed set of drawable IDs used by meters and
 * graphs. The constructor reads only each image's bounds, so getRect works at once. loadImages
 * decodes the pixels on an AsyncTask, isLoadComplete reports when every ID has a bitmap, and
 * getImage returns null for IDs not yet loaded. The bitmap array is read and written under $lock,
 * and releaseImages recycles and clears it so a later loadImages can fill it again.
 */
package com.epson.pulsenseview.view.meter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.NonNull;

public final class MeterImageManager {

    //文字盤
    public static final int ID_OUTLINE_INSIDE = R.drawable.i01_meter_meter_outline_inside_2x;
    public static final int ID_OUTLINE_INSIDE_SPLIT = R.drawable.i01_meter_meter_outline_inside_split_2x;
    public static final int ID_OUTLINE_INSIDE_SPLIT_SEAVEN = R.drawable.i01_meter_meter_outline_inside_split_realtime_2x;
    public static final int ID_STARTPOINT = R.drawable.i01_meter_meter_startpoint_2x;

    //カラー
    public static final int ID_COLORBASE_EXERCISE_ZONE = R.drawable.i01_meter_meter_colorbase_exercise_zone_2x;
    public static final int ID_COLORBASE_EXERCISE_AEROBIC = R.drawable.i01_meter_meter_colorbase_exercise_aerobic_2x;
    public static final int ID_COLORBASE_EXERCISE_EXER = R.drawable.i01_meter_meter_colorbase_exercise_exer_2x;
    public static final int ID_COLORBASE_SLEEP_SHALLOW = R.drawable.i01_meter_meter_colorbase_sleep_shallow_2x;
    public static final int ID_COLORBASE_SLEEP_DEEP = R.drawable.i01_meter_meter_colorbase_sleep_deep_2x;
    public static final int ID_COLORBASE_STEP_ZONE = R.drawable.i01_meter_meter_colorbase_step_zone_2x;
    public static final int ID_COLORBASE_STEP_STEP = R.drawable.i01_meter_meter_colorbase_step_step_2x;
    public static final int ID_COLORBASE_STRESS_MENTAL = R.drawable.i01_meter_meter_colorbase_stress_mental_2x;
    public static final int ID_COLORBASE_STRESS_PHYSICAL = R.drawable.i01_meter_meter_colorbase_stress_physical_2x;
    public static final int ID_COLORBASE_CALORIE_OUT = R.drawable.i01_meter_meter_colorbase_calorie_out_2x;
    public static final int ID_COLORBASE_CALORIE_RESTING = R.drawable.i01_meter_meter_colorbase_calorie_resting_2x;
    public static final int ID_COLORBASE_CALORIE_IN = R.drawable.i01_meter_meter_colorbase_calorie_in_2x;
    public static final int ID_COLORBASE_REAL_TIME_PULSE = R.drawable.i01_meter_meter_colorbase_exercise_all_split_realtime_2x;

    //アイコン
    public static final int ID_ICON_EXERCISE = R.drawable.i01_meter_meter_icon_exercise_2x;
    public static final int ID_ICON_SLEEP = R.drawable.i01_meter_meter_icon_sleep_2x;
    public static final int ID_ICON_STEP = R.drawable.i01_meter_meter_icon_step_2x;
    public static final int ID_ICON_STRESS = R.drawable.i01_meter_meter_icon_stress_2x;
    public static final int ID_ICON_CALORIE = R.drawable.i01_meter_meter_icon_calorie_2x;
    public static final int ID_ICON_REAL_TIME_PULSE = R.drawable.i01_meter_meter_icon_stress_old_2x;

    // 目標フラグ
    public static final int ID_FLAG_EXERCISE = R.drawable.i01_meter_view_icon_flag_exercise_2x;
    public static final int ID_FLAG_STEP = R.drawable.i01_meter_view_icon_flag_step_2x;
    public static final int ID_FLAG_CALORIE_1 = R.drawable.i01_meter_view_icon_flag_calorie_1_2x;
    public static final int ID_FLAG_CALORIE_2 = R.drawable.i01_meter_view_icon_flag_calorie_2_2x;

    /*グラフアイコン*/
    public static final int ID_STRICON_STRESS_RELAX_BIG = R.drawable.i02_graph_graph_icon_stress_mental_big_2x;
    public static final int ID_STRICON_STRESS_EXCITE_BIG = R.drawable.i02_graph_graph_icon_stress_physical_big_2x;

    /*グラフ用の目標フラグ*/
    public static final int ID_GRAPH_TARGET_CALORIE_OUT_FRAG = R.drawable.i02_graph_view_icon_flag_calorie_1s_2x;
    public static final int ID_GRAPH_TARGET_CALORIE_IN_FRAG = R.drawable.i02_graph_view_icon_flag_calorie_2s_2x;
    public static final int ID_GRAPH_TARGET_EXERCISE_FRAG = R.drawable.i02_graph_view_icon_flag_exercise_s_2x;
    public static final int ID_GRAPH_TARGET_STEP_FRAG = R.drawable.i02_graph_view_icon_flag_step_s_2x;
    public static final int ID_GRAPH_EVENT_MARKER_HIGH = R.drawable.i01_meter_graph_stamp_high_all_2x;
    public static final int ID_GRAPH_EVENT_MARKER_LOW = R.drawable.i01_meter_graph_stamp_low_all_2x;


    /**
     * Every ID here is measured by the constructor and decoded by the loader. isLoadComplete
     * compares against this set's size, so an image the meters draw must be added here. It is
     * built by an anonymous HashSet subclass whose instance initializer adds each ID.
     */
    private static final Set<Integer> IMAGE_ID = new HashSet<Integer>()
    {
        private static final long serialVersionUID = 1L;
        {
            add(ID_OUTLINE_INSIDE);
            add(ID_OUTLINE_INSIDE_SPLIT);
            add(ID_OUTLINE_INSIDE_SPLIT_SEAVEN);
            add(ID_STARTPOINT);

            add(ID_COLORBASE_EXERCISE_ZONE);
            add(ID_COLORBASE_EXERCISE_AEROBIC);
            add(ID_COLORBASE_EXERCISE_EXER);
            add(ID_COLORBASE_SLEEP_SHALLOW);
            add(ID_COLORBASE_SLEEP_DEEP);
            add(ID_COLORBASE_STEP_ZONE);
            add(ID_COLORBASE_STEP_STEP);
            add(ID_COLORBASE_STRESS_MENTAL);
            add(ID_COLORBASE_STRESS_PHYSICAL);
            add(ID_COLORBASE_CALORIE_OUT);
            add(ID_COLORBASE_CALORIE_RESTING);
            add(ID_COLORBASE_CALORIE_IN);
            add(ID_COLORBASE_REAL_TIME_PULSE);

            add(ID_ICON_EXERCISE);
            add(ID_ICON_SLEEP);
            add(ID_ICON_STEP);
            add(ID_ICON_STRESS);
            add(ID_ICON_CALORIE);
            add(ID_ICON_REAL_TIME_PULSE);

            add(ID_FLAG_EXERCISE);
            add(ID_FLAG_STEP);
            add(ID_FLAG_CALORIE_1);
            add(ID_FLAG_CALORIE_2);

            add(ID_STRICON_STRESS_RELAX_BIG);
            add(ID_STRICON_STRESS_EXCITE_BIG);
            add(ID_GRAPH_TARGET_CALORIE_OUT_FRAG);
            add(ID_GRAPH_TARGET_CALORIE_IN_FRAG);
            add(ID_GRAPH_TARGET_EXERCISE_FRAG);
            add(ID_GRAPH_TARGET_STEP_FRAG);
            add(ID_GRAPH_EVENT_MARKER_HIGH);
            add(ID_GRAPH_EVENT_MARKER_LOW);
        }
    };

	private static MeterImageManager sInstance = null;
	/**
	 * With false, images keep the resource's own pixel size and are not scaled to screen density.
	 * getSize and the loader both use it, so the cached rectangles match the decoded bitmaps.
	 */
	private static final boolean IN_SCALED = false ;

    private final Object $lock = new Object[0];

	/**
	 * Created lazily on first call. Construction measures every image through Global.getContext(),
	 * which must already return a context.
	 */
	public static MeterImageManager get()
	{
		if(sInstance == null)
		{
			sInstance = new MeterImageManager();
		}
		return sInstance;
	}

    /**
     * Starts a new background task on each call. The task skips IDs already in the array, so after
     * releaseImages every image is decoded again, while a repeated call only fills gaps.
     */
    public void loadImages(@NonNull Context context)
    {
        new LoadBitmapTask(mImages).execute();
    }

    public boolean isLoadComplete(){
        synchronized ($lock)
        {
            // Complete means the array holds one entry per ID in the set. SparseArray keys are
            // unique, so a partly loaded array reports false.
            return mImages.size() == IMAGE_ID.size();
        }
    }

    private MeterImageManager()
	{
        Iterator<Integer> iterator = IMAGE_ID.iterator();
        while (iterator.hasNext())
        {
            int imageID = iterator.next();
            // Only bounds are decoded here, so creating the singleton reads image headers without
            // loading any pixels.
            mRectangles.put(imageID, getSize(Global.getContext(),imageID));
        }
	}
	
	/**
	 * Recycled bitmaps must not be drawn again. getImage returns null for each ID until a new load
	 * adds it back.
	 */
	public void releaseImages()
	{
        synchronized ($lock)
        {
            for (int i = 0; i < mImages.size(); i++)
            {
                Bitmap image = mImages.valueAt(i);
                image.recycle();
            }
            mImages.clear();
        }
	}
	
	/**
	 * Field initializers run before the constructor body, so both arrays exist by the time the
	 * constructor fills mRectangles even though they are declared below it. mImages is written by
	 * the loader and read under $lock. mRectangles is filled only in the constructor, so getRect
	 * reads it without locking.
	 */
	private SparseArray<Bitmap> mImages = new SparseArray<>();
	private SparseArray<RectF> mRectangles = new SparseArray<>();
	
	public Bitmap getImage(int drawableId)
	{
		synchronized ($lock)
		{
			return mImages.get(drawableId);
		}
	}
	
	public RectF getRect(int drawableId)
	{
		// Returns a copy, so callers can offset or scale the result without changing the cached
		// size.
		return new RectF(mRectangles.get(drawableId));
	}
	
	private RectF getSize(@NonNull Context context, int drawableId) 
    {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true ;
		options.inScaled = IN_SCALED;
    	BitmapFactory.decodeResource(context.getResources(), drawableId, options);
    	
    	// With IN_SCALED false the scale stays 1 and the rectangle is the raw pixel size. If
    	// scaling were on, a 160 dpi resource on a 480 dpi target would give a factor of 3 and
    	// triple each side.
    	float scale = 1f;
		if(options.inScaled)
		{
        	scale = (float)options.inTargetDensity / options.inDensity;
		}
    	
    	return new RectF(0, 0, options.outWidth * scale, options.outHeight * scale);
    }
	
	
	class LoadBitmapTask extends AsyncTask<Void, Void, Void> {

        private static final boolean SHOW_LOG = false;
        /**
         * Holds the manager's array weakly, while the manager itself keeps its strong reference to
         * it.
         */
        private WeakReference<SparseArray<Bitmap>> mBitmapReference;
        private BitmapFactory.Options mOptions;

        public LoadBitmapTask(SparseArray<Bitmap> images) {
            mBitmapReference = new WeakReference<SparseArray<Bitmap>>(images);
            mOptions = new BitmapFactory.Options();
            mOptions.inScaled = IN_SCALED;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Iterator<Integer> iterator = IMAGE_ID.iterator();
            while (iterator.hasNext()) {
                int imageID = iterator.next();
                SparseArray<Bitmap> images = mBitmapReference.get();
                // The check and the append lock separately, so the slow decode between them runs
                // outside the lock and getImage callers are not blocked by it.
                synchronized ($lock) {
                    if (images.get(imageID) != null) {
                        continue;
                    }
                }
                Bitmap image = BitmapFactory.decodeResource(Global.getContext().getResources(), imageID, mOptions);
                synchronized ($lock) {
                    images.append(imageID, image);
                }
            }
            return null;
        }
    }
}
