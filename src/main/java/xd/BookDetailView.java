package xd;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.User;

import java.util.List;

/**
 * The book detail screen as its presenter sees it.
 */
public interface BookDetailView extends XView {

    /**
     * users is null when loading failed.
     */
    void onGetMemberList(List<? extends User> users, boolean isRefresh);

    /**
     * quitUserId is the member who left, null when the request failed.
     */
    void onQuit(boolean success, String quitUserId);
}
