/*
 * Callback that receives export progress as a current count out of a total.
 */
package com.brarara.qianji.dataexport.exportor;

public interface ExportProgressListener {
    void onProgress(int current, int total);
}
