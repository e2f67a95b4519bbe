/*
 * Holds static conversions between a numeric value and an "MM:SS" string, plus an array of
 * CalculationData entries that calculation() steps toward their targets. createData must run
 * before calculation, which iterates the array createData builds. Each entry's gap, set through
 * setTarget or setGap, decides the direction test. valueToTime treats the value as seconds, e.g.
 * 125 becomes "02:05", and timeToValue reverses it.
 */
package com.epson.pulsenseview.view.meter.renderer;

public class MeterCalculation {
    //繰り上がり限界
    private static final int CARRY_TIME_MIN = 10;
    private static final int CARRY_TIME_HOUR = 10;
    
    //計算での1つ繰り上がり
    private static final int CALC_TIME_MIN = 60;
    private static final int CALC_TIME_HOUR = 60;
    
    /*****************************************************
     * 計算クラス
     *****************************************************/
    private CalculationData[] calcData;

    /*****************************************************
     * ゲッター・セッター
     *****************************************************/
    public CalculationData[] getCalcData() {
        return calcData;
    }

    /*****************************************************
     * データクラス生成
     *****************************************************/
    public CalculationData[] createData(int num) {
        // Replaces any earlier array; the field no longer refers to the previous entries.
        calcData = new CalculationData[num];
        
        //インスタンス生成 
        for (int mrk = 0 ; mrk < calcData.length; mrk++) {
            // Every slot is filled, so calculation never meets a null entry.
            calcData[mrk] = new CalculationData();
        }
        
        return calcData;
    }

    /*****************************************************
     * 計算 ターゲット値に向けて現在値を1ずつ進める
     *****************************************************/
    public void calculation() {

        float dif;

        // For each entry, if the value has not passed the target in the gap's direction, add 1 and
        // clamp at the target. With gap > 0, now 3.5 and target 5 go to 4.5, then 5, and stay at
        // 5. With gap < 0, now 10 and target 4 pass the test, 11 exceeds 4, and the clamp sets 4
        // at once. A zero gap leaves the value alone.
        for (CalculationData mtDt : calcData) {
            dif = mtDt.getNowValue(); //現在の値を仮保管
        
            //目標値に未到達か
            if ( (mtDt.getGap() > 0 
                           && mtDt.getNowValue() <= mtDt.getTargetValue())
                         || (mtDt.getGap() < 0
                                        && mtDt.getNowValue() >= mtDt.getTargetValue())) {
                dif += 1;

                //目標値を超えないように
                if (dif > mtDt.getTargetValue()) {
                    dif = mtDt.getTargetValue();
                }
    
                mtDt.setNowValue(dif);
            }
        }

    }

    /*******************************************************
     *        運動値をtimeに変換
     ******************************************************/
    public static String valueToTime(float value) {


        // Zero and negative values both give "00:00".
        if(value <= 0){
            return "00:00";
        }

        int sec = 0 , min = 0;

        //秒にする
        sec = (int) (value % CALC_TIME_MIN);

        // Seconds come from value % 60, truncated; minutes come from counting whole 60s in the int
        // part, so 125.7 gives 5 and 2. Minutes are not capped, so 6000 gives "100:00".
        int minMrk = (int) value;
        
        while (minMrk >= CALC_TIME_MIN) {
            minMrk -= CALC_TIME_MIN;
            ++min;
        }
        
        String secText, minText;

        // ゼロ埋め処理
        // min
        if (min < CARRY_TIME_MIN) {
            minText = "0" + Integer.toString(min);
        } else {
            minText = Integer.toString(min);
        }
        // sec
        if (sec < CARRY_TIME_HOUR) {
            secText = "0" + Integer.toString(sec);
        } else {
            secText = Integer.toString(sec);
        }
        
        return minText + ":" + secText;
    }

    /*****************************************************
     * timeをvalueに変換
     *****************************************************/
    public static float timeToValue(String time) {
        String min, sec;  //stringで回収してint化
        int charMrk = 0;
        
        //min
        min = "";
        // Collects characters up to the first ':'; a string with no colon runs off the end and
        // throws StringIndexOutOfBoundsException, and non-digit parts make parseInt throw
        // NumberFormatException.
        while(time.charAt(charMrk) != ':') {
            min = min + time.charAt(charMrk);
            ++charMrk; 
        }
        
        //：を飛ばす
        ++charMrk;
        
        //sec
        sec = time.substring(charMrk);
        
        // E.g. "02:05" gives 2 * 60 + 5 = 125.
        return (Integer.parseInt(min) * CALC_TIME_MIN)
                        + Integer.parseInt(sec);
    }

    /*****************************************************
     * 計算クラス
     *****************************************************/
    public class CalculationData {
        
        /**
         * setTarget divides the gap by this to get a per-frame step. CalculationData is an inner
         * class, so its instances need an enclosing MeterCalculation, which createData supplies.
         */
        public static final float DIV_VALUE_VALUE = 60;


        /*****************************************************
         * 変数定義
         *****************************************************/
        private float nowValue;
        private float targetValue;
        private float gap; // targetValue - nowValue
        
        private float gapFrame; // 1フレームのギャップ = gap / DIV_VALUE_VALUE

        /*****************************************************
         * ゲッター・セッター
         *****************************************************/
        public float getNowValue() {
            return nowValue;
        }

        public void setNowValue(float nowValue) {
            this.nowValue = nowValue;
        }

        public float getTargetValue() {
            return targetValue;
        }

        public void setTargetValue(float targetValue) {
            this.targetValue = targetValue;
        }

        public float getGap() {
            return gap;
        }

        public void setGap(float gap) {
            this.gap = gap;
        }

        public float getGapFrame() {
            return gapFrame;
        }

        public void setGapFrame(float gapFrame) {
            this.gapFrame = gapFrame;
        }
        /*****************************************************
         * ターゲットの再設定 
         *****************************************************/
        public void setTarget(float target) {
            this.targetValue = target;
            // The gap is measured from the current nowValue, so set that first; now 30 and target
            // 90 give gap 60 and gapFrame 1.
            this.gap = targetValue - this.nowValue;
            if (gap == 0) {
                gapFrame = 0;
            } else {
                gapFrame = gap / DIV_VALUE_VALUE;
            }
        }
    }
}
