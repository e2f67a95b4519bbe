/*
 * Holds the settings for a set of goal flags: a maximum value, a limit, an image ID and name, and
 * a left-side flag for each one. createParam allocates the array, and getParamData returns that
 * same array.
 */
package com.epson.pulsenseview.view.meter;

public class GoalFlagParam
{
    /**
     * An inner, non-static class, so each instance needs an enclosing GoalFlagParam; createParam
     * creates them for callers.
     */
    public class GoalFlagData
    {
        /**
         * A fresh entry has a zero maximum and limit, image ID -1, an empty image name and isLeft
         * false, and keeps these until a setter changes them.
         */
        private float   valueMax    = 0f;
        private float   limit       = 0f;
        private int     imageID     = -1;
        private String  imageName   = "";
        private boolean isLeft      = false;

        public GoalFlagData(){}
        public float getValueMax()
        {
            return valueMax;
        }
        public void setValueMax(float valueMax)
        {
            this.valueMax = valueMax;
        }
        public float getLimit()
        {
            return limit;
        }
        public void setLimit(float limit)
        {
            this.limit = limit;
        }
        public int getImageID()
        {
            return imageID;
        }
        public void setImageID(int imageID)
        {
            this.imageID = imageID;
        }
        public String getImageName()
        {
            return imageName;
        }
        public void setImageName(String imageName)
        {
            this.imageName = imageName;
        }

        public boolean isLeft()
        {
            return isLeft;
        }

        public void setLeft(boolean isLeft)
        {
            this.isLeft = isLeft;
        }
    };
    /**
     * Stays null until createParam runs, so getParamData returns null before that.
     */
    private GoalFlagData[] paramData = null;

    public GoalFlagParam(){}
    public GoalFlagData[] getParamData()
    {
        return paramData;
    }
    public GoalFlagData[] createParam(int count)
    {
        // Each call discards the previous array and its settings. A count of 0 gives an empty
        // array, and a negative count throws NegativeArraySizeException.
        paramData = new GoalFlagData[count];
        for(int i = 0; i < paramData.length; i++)
        {
            paramData[i] = new GoalFlagData();
        }
        return paramData;
    }
}
