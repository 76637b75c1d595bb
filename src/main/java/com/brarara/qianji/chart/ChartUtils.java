/*
 * Resets the zoom of an MPAndroidChart bar or line chart. It passes the chart's own touch matrix
 * to the viewport handler's resetZoom.
 */
package com.brarara.qianji.chart;

import android.graphics.Matrix;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ChartUtils {

    /**
     * 重置缩放
     */
    public static void resetScale(BarLineChartBase chartBase) {
        ViewPortHandler viewPortHandler = chartBase.getViewPortHandler();
        // Charts that return no viewport handler are left untouched.
        if (viewPortHandler != null) {
            Matrix matrix = viewPortHandler.getMatrixTouch();
            matrix.postScale(1.0f, 1.0f);
            viewPortHandler.resetZoom(matrix);
        }
    }

}
