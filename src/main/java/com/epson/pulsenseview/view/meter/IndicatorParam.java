/*
 * Holds the settings for a set of indicators: a maximum value, a limit, a reverse flag and an
 * image ID for each one. createParam allocates and fills the array, and getParamData returns that
 * array, or null before the first createParam.
 */
package com.epson.pulsenseview.view.meter;

public class IndicatorParam
{
    /**
     * An inner class, so it is created through the holder. A new entry starts with a zero maximum
     * and limit, reverse false and image ID -1.
     */
    public class IndicatorData
    {
        private float   valueMax = 0f;
        private float   limit = 0f;
        private boolean isReverse = false;
        private int imageID = -1;

        public IndicatorData(){}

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

        public boolean isReverse()
        {
            return isReverse;
        }

        public void setReverse(boolean isReverse)
        {
            this.isReverse = isReverse;
        }
    };
    private IndicatorData[] paramData = null;

    public IndicatorParam(){}

    public IndicatorData[] getParamData()
    {
        return paramData;
    }

    public IndicatorData[] createParam(int count)
    {
        // Replaces any earlier array. Zero gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        paramData = new IndicatorData[count];
        for(int i = 0; i < paramData.length; i++)
        {
            paramData[i] = new IndicatorData();
        }
        return paramData;
    }
}
