/*
 * Plain subclass of the Material BottomSheetDialog that adds nothing but the constructor.
 */
package bottomsheet;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet dialog its subclasses fill with their content view.
 */
public class BottomSheetDialog2 extends BottomSheetDialog {

    public BottomSheetDialog2(Context context) {
        super(context);
    }
}
