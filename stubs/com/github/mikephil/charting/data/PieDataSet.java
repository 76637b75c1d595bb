// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// a pie series with its slice spacing, selection shift and value-line settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    public enum ValuePosition {
        INSIDE_SLICE, OUTSIDE_SLICE
    }

    private float mSliceSpace;
    private float mSelectionShift = Utils.convertDpToPixel(18f);
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
    private float mValueLinePart1Length = 0.3f;
    private float mValueLinePart2Length = 0.4f;
    private boolean mValueLineVariableLength = true;
    private boolean mUsingSliceColorAsValueLineColor;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Space between slices in dp. */
    public void setSliceSpace(float spaceDp) {
        // Any space is taken here, while MPAndroidChart's PieDataSet clamps the space to 0–20 dp
        // before converting.
        mSliceSpace = Utils.convertDpToPixel(spaceDp);
    }

    @Override
    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** How far a highlighted slice moves out, in dp. */
    public void setSelectionShift(float shift) {
        mSelectionShift = Utils.convertDpToPixel(shift);
    }

    @Override
    public float getSelectionShift() {
        return mSelectionShift;
    }

    /** Entry labels stay inside the slices. */
    @Override
    public ValuePosition getXValuePosition() {
        // Fixed here, while MPAndroidChart also defaults to INSIDE_SLICE but lets
        // setXValuePosition move entry labels outside.
        return ValuePosition.INSIDE_SLICE;
    }

    public void setYValuePosition(ValuePosition position) {
        mYValuePosition = position;
    }

    @Override
    public ValuePosition getYValuePosition() {
        return mYValuePosition;
    }

    @Override
    public int getValueLineColor() {
        // Line colour, width and start offset are fixed at MPAndroidChart's defaults here, while
        // that class lets setters change them.
        return Color.BLACK;
    }

    /** Width in dp. */
    @Override
    public float getValueLineWidth() {
        return 1f;
    }

    /** Where the value line starts, in percent of the slice's radial extent. */
    @Override
    public float getValueLinePart1OffsetPercentage() {
        return 75f;
    }

    public void setValueLinePart1Length(float length) {
        mValueLinePart1Length = length;
    }

    @Override
    public float getValueLinePart1Length() {
        return mValueLinePart1Length;
    }

    public void setValueLinePart2Length(float length) {
        mValueLinePart2Length = length;
    }

    @Override
    public float getValueLinePart2Length() {
        return mValueLinePart2Length;
    }

    public void setValueLineVariableLength(boolean variableLength) {
        mValueLineVariableLength = variableLength;
    }

    @Override
    public boolean isValueLineVariableLength() {
        return mValueLineVariableLength;
    }

    public void setUsingSliceColorAsValueLineColor(boolean usingSliceColor) {
        mUsingSliceColorAsValueLineColor = usingSliceColor;
    }

    @Override
    public boolean isUsingSliceColorAsValueLineColor() {
        return mUsingSliceColorAsValueLineColor;
    }
}
