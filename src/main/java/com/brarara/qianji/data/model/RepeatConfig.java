/*
 * Describes how a task repeats: a type string from the TYPE_ constants plus a list of string
 * values. It is serialized by Gson and passed between components as a Parcelable. Its text form is
 * built by RepeatCalculator.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.repeat.preview.RepeatCalculator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class RepeatConfig implements Parcelable {

    public static final String TYPE_DAY = "day";
    public static final String TYPE_BY_STEP = "bystep";
    public static final String TYPE_WEEK = "week";
    public static final String TYPE_MONTH = "month";
    public static final String TYPE_YEAR = "year";

    @Retention(RetentionPolicy.SOURCE)
    public @interface RepeatType {
    }

    @SerializedName("type")
    private String type;

    /**
     * The JSON key is "value" although the field is named values. The list can be null, as
     * newDayConfig shows.
     */
    @SerializedName("value")
    private ArrayList<String> values;

    public RepeatConfig(String type, ArrayList<String> value) {
        this.type = type;
        this.values = value;
    }

    /**
     * Builds a day-type config with null values, so callers reading getValues must allow for null.
     */
    public static RepeatConfig newDayConfig(){
        return new RepeatConfig(RepeatConfig.TYPE_DAY,null);
    }

    public String getType() {
        return type;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * Any string conversion, logging and concatenation included, runs RepeatCalculator rather than
     * listing fields.
     */
    @Override
    public String toString() {
        return RepeatCalculator.INSTANCE.buildRepeatTaskConfigStr(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type and then values, and the Parcel constructor reads them back in the same
        // order; a null list comes back as null.
        dest.writeString(this.type);
        dest.writeStringList(this.values);
    }

    protected RepeatConfig(Parcel in) {
        this.type = in.readString();
        this.values = in.createStringArrayList();
    }

    public static final Parcelable.Creator<RepeatConfig> CREATOR = new Parcelable.Creator<RepeatConfig>() {
        @Override
        public RepeatConfig createFromParcel(Parcel source) {
            return new RepeatConfig(source);
        }

        @Override
        public RepeatConfig[] newArray(int size) {
            return new RepeatConfig[size];
        }
    };
}
