/*
 * Contract for exporters that start exporting one object and report success as a boolean.
 */
package com.brarara.qianji.dataexport.exportor;

import android.content.Context;

public interface IExportor<T> {

    boolean startExport(Context context, T object);

}
