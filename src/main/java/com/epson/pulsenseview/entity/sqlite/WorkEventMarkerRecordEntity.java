/*
 * Holds one stored event-marker record as a mutable bean filled through setters and read through
 * getters. Equality and hashing are value-based over seven content fields, pulse, etag, id,
 * daytime, memo, feeling and status, and leave out the row key and both timestamps. Two records
 * that differ only in _id, createdAt or updatedAt are therefore equal and share a hash. The nested
 * comparator sorts records by their daytime text.
 */
package com.epson.pulsenseview.entity.sqlite;

import java.util.Comparator;

public class WorkEventMarkerRecordEntity {

    private Long _id;
    /**
     * etag is the only field given a starting value, so it is non-null before setEtag is called,
     * while every other field starts null.
     */
    private String etag = new String();
    private String id;
    private String daytime;
    private String memo;
    private String feeling;
    private Long pulse;
    private String status;

    private Long createdAt;
    private Long updatedAt;

    /**
     * Orders records by comparing the daytime strings character by character, not as numbers or
     * times. For example "10" sorts before "9", because '1' is less than '9'. A null daytime on
     * the first record throws a NullPointerException, and String.compareTo also throws when the
     * second record's daytime is null.
     */
    public static class EventMarkerComparator implements Comparator<WorkEventMarkerRecordEntity> {
        public int compare(WorkEventMarkerRecordEntity remindA, WorkEventMarkerRecordEntity remindB) {
            return remindA.getDaytime().compareTo(remindB.getDaytime());
        }
    }

    public void setCreatedAt(final Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDaytime(final String daytime) {
        this.daytime = daytime;
    }

    public void setEtag(final String etag) {
        this.etag = etag;
    }

    public void setFeeling(final String feeling) {
        this.feeling = feeling;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setMemo(final String memo) {
        this.memo = memo;
    }

    public void setPulse(final Long pulse) {
        this.pulse = pulse;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setUpdatedAt(final Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(final Long _id) {
        this._id = _id;
    }

    /**
     * Part of the equals contract: equals asks the other object's canEqual too, so a subclass that
     * overrides canEqual can refuse equality with a plain instance and keep equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WorkEventMarkerRecordEntity;
    }

    /**
     * Each field is compared null-safely: two nulls match, and a null against a value does not.
     * The method returns false at the first field that differs. Because _id is not compared, a
     * fresh record and the same record after it has been given a key still compare equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WorkEventMarkerRecordEntity)) return false;
        final WorkEventMarkerRecordEntity other = (WorkEventMarkerRecordEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Long this$pulse = this.getPulse();
        final Long other$pulse = other.getPulse();
        if (this$pulse == null ? other$pulse != null : !this$pulse.equals(other$pulse)) return false;
        final String this$etag = this.getEtag();
        final String other$etag = other.getEtag();
        if (this$etag == null ? other$etag != null : !this$etag.equals(other$etag)) return false;
        final String this$id = this.getId();
        final String other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final String this$daytime = this.getDaytime();
        final String other$daytime = other.getDaytime();
        if (this$daytime == null ? other$daytime != null : !this$daytime.equals(other$daytime)) return false;
        final String this$memo = this.getMemo();
        final String other$memo = other.getMemo();
        if (this$memo == null ? other$memo != null : !this$memo.equals(other$memo)) return false;
        final String this$feeling = this.getFeeling();
        final String other$feeling = other.getFeeling();
        if (this$feeling == null ? other$feeling != null : !this$feeling.equals(other$feeling)) return false;
        final String this$status = this.getStatus();
        final String other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        return true;
    }

    /**
     * Folds in the same seven fields as equals, so equal records always hash alike. Each step
     * multiplies by 59 and adds the field's hash, or 43 for null. With every field null, the first
     * step gives 1*59+43=102.
     */
    public int hashCode() {
        final Long $pulse = this.getPulse();
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + ($pulse == null ? 43 : $pulse.hashCode());
        final String $etag = this.getEtag();
        result = result * PRIME + ($etag == null ? 43 : $etag.hashCode());
        final String $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final String $daytime = this.getDaytime();
        result = result * PRIME + ($daytime == null ? 43 : $daytime.hashCode());
        final String $memo = this.getMemo();
        result = result * PRIME + ($memo == null ? 43 : $memo.hashCode());
        final String $feeling = this.getFeeling();
        result = result * PRIME + ($feeling == null ? 43 : $feeling.hashCode());
        final String $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        return result;
    }

    /**
     * Prints the seven fields that equals compares and leaves out _id, createdAt and updatedAt, so
     * two log lines can match while the row keys differ.
     */
    public String toString() {
        return "WorkEventMarkerRecordEntity" +
                "(etag=" + this.getEtag() +
                ", id=" + this.getId() +
                ", daytime=" + this.getDaytime() +
                ", memo=" + this.getMemo() +
                ", feeling=" + this.getFeeling() +
                ", pulse=" + this.getPulse() +
                ", status=" + this.getStatus() +
                ")";
    }

    public Long get_id() {
        return this._id;
    }

    public String getEtag() {
        return this.etag;
    }

    public String getId() {
        return this.id;
    }

    public String getDaytime() {
        return this.daytime;
    }

    public String getMemo() {
        return this.memo;
    }

    public String getFeeling() {
        return this.feeling;
    }

    public Long getPulse() {
        return this.pulse;
    }

    public String getStatus() {
        return this.status;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public Long getUpdatedAt() {
        return this.updatedAt;
    }
}
