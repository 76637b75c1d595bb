/*
 * Callback contract for the refund screen.
 */
package billrefund;

import com.brarara.arc.mvp.base.XView;

/**
 * View of a refund: told whether the refund was saved.
 */
public interface RefundView extends XView {
    void onFinished(boolean success);
}
