/*
 * Callbacks a member screen receives when the member list arrives or a removal request ends.
 */
package com.brarara.qianji.book.member;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.User;

import java.util.List;

public interface BookMemberView extends XView {

  void onGetMemberList(List<? extends User> list, boolean refresh);

  void onQuit(boolean success, String quitUserId);
}
