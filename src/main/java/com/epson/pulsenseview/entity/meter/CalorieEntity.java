/*
 * Mutable holder for a set of calorie counts plus an order number, all as Long values that start
 * at zero. initData puts an instance back into the same state the constructor builds, so one
 * object can be reused. Equality, hashing and toString cover only the three calorie fields;
 * orderNo is left out of all of them.
 */
package com.epson.pulsenseview.entity.meter;

/**
 * カロリーEntity
 */
public class CalorieEntity {

    /**
     * Ignored by equals, hashCode and toString, so two entities that differ only here compare
     * equal and hash alike.
     */
    private Long orderNo;
    private Long restingCalorie;
    private Long activeCalorie;
    private Long takenCalorie;

    public CalorieEntity() {

        // Every field starts at 0 rather than null, so the getters return 0 on a new instance
        // until a setter stores something else, including null.
        Long initCount = 0L;
        this.orderNo = initCount;
        this.restingCalorie = initCount;
        this.activeCalorie = initCount;
        this.takenCalorie = initCount;
    }

    public Long getOrderNo() {
        return this.orderNo;
    }

    public Long getRestingCalorie() {
        return this.restingCalorie;
    }

    public Long getActiveCalorie() {
        return this.activeCalorie;
    }

    public Long getTakenCalorie() {
        return this.takenCalorie;
    }

    public void setActiveCalorie(Long activeCalorie) {
        this.activeCalorie = activeCalorie;
    }

    public void setOrderNo(Long orderNo) {
        this.orderNo = orderNo;
    }

    public void setRestingCalorie(Long restingCalorie) {
        this.restingCalorie = restingCalorie;
    }

    public void setTakenCalorie(Long takenCalorie) {
        this.takenCalorie = takenCalorie;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CalorieEntity;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CalorieEntity)) return false;
        final CalorieEntity other = (CalorieEntity) o;
        // Lets a subclass that overrides canEqual refuse equality, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$restingCalorie = this.getRestingCalorie();
        final Object other$restingCalorie = other.getRestingCalorie();
        // Null-safe check: two nulls count as equal, otherwise Long.equals compares the values.
        if (this$restingCalorie == null ? other$restingCalorie != null : !this$restingCalorie.equals(other$restingCalorie)) return false;
        final Object this$activeCalorie = this.getActiveCalorie();
        final Object other$activeCalorie = other.getActiveCalorie();
        if (this$activeCalorie == null ? other$activeCalorie != null : !this$activeCalorie.equals(other$activeCalorie))
            return false;
        final Object this$takenCalorie = this.getTakenCalorie();
        final Object other$takenCalorie = other.getTakenCalorie();
        if (this$takenCalorie == null ? other$takenCalorie != null : !this$takenCalorie.equals(other$takenCalorie)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each calorie field folds in as result*59 plus its hash, with 43 for null; on a fresh
        // instance all three are 0, giving ((1*59+0)*59+0)*59+0 = 205379.
        final int PRIME = 59;
        int result = 1;
        final Object $restingCalorie = this.getRestingCalorie();
        result = result * PRIME + ($restingCalorie == null ? 43 : $restingCalorie.hashCode());
        final Object $activeCalorie = this.getActiveCalorie();
        result = result * PRIME + ($activeCalorie == null ? 43 : $activeCalorie.hashCode());
        final Object $takenCalorie = this.getTakenCalorie();
        result = result * PRIME + ($takenCalorie == null ? 43 : $takenCalorie.hashCode());
        return result;
    }

    public String toString() {
        // Lists the same three fields that equals uses, so orderNo does not appear in the output.
        return "CalorieEntity(restingCalorie=" + this.getRestingCalorie() + ", activeCalorie=" + this.getActiveCalorie() + ", takenCalorie=" + this.getTakenCalorie() + ")";
    }

    public void showLog() {
    }

    /**
     * calorie初期化
     */
    public void initData() {

        // Repeats the constructor's zeroing, including orderNo, so a reset object equals a newly
        // built one.
        Long initCount = 0L;
        this.orderNo = initCount;
        this.restingCalorie = initCount;
        this.activeCalorie = initCount;
        this.takenCalorie = initCount;
    }
}
