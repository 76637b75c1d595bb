package com.brarara.qianji.data.db.dbhelper;

import android.database.Cursor;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.Tag;
import com.brarara.qianji.data.model.TagGroup;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The login user's tag groups and tags as tag/list returns them, kept in the tables user_tag_group
 * and user_tag of the app database; the tables are made on first use. Groups and tags keep the
 * order the server sent them in.
 */
public class TagDbHelper {

    private final Database db;

    public TagDbHelper() {
        db = AppDatabase.getDaoSession().getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS \"user_tag_group\" (\"GROUP_ID\" TEXT NOT NULL,\"USER_ID\" TEXT,"
                + "\"NAME\" TEXT,\"SORT\" INTEGER NOT NULL, PRIMARY KEY (\"USER_ID\",\"GROUP_ID\"));");
        db.execSQL("CREATE TABLE IF NOT EXISTS \"user_tag\" (\"TAG_ID\" TEXT NOT NULL,\"USER_ID\" TEXT,\"GROUP_ID\" TEXT,"
                + "\"NAME\" TEXT,\"STATUS\" INTEGER NOT NULL,\"SORT\" INTEGER NOT NULL, PRIMARY KEY (\"USER_ID\",\"TAG_ID\"));");
    }

    /**
     * Each group given replaces the stored copy of that group and all of its tags.
     */
    public void saveAllTags(List<TagGroup> groups) {
        String userId = AccountManager.getInstance().getLoginUserID();
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                TagGroup group = groups.get(i);
                db.execSQL("INSERT OR REPLACE INTO user_tag_group (GROUP_ID, USER_ID, NAME, SORT) VALUES (?,?,?,?)",
                        new Object[]{group.groupId, userId, group.name, i});
                db.execSQL("DELETE FROM user_tag WHERE USER_ID=? AND GROUP_ID=?", new Object[]{userId, group.groupId});
                if (group.tagList == null) {
                    continue;
                }
                for (int j = 0; j < group.tagList.size(); j++) {
                    Tag tag = group.tagList.get(j);
                    db.execSQL("INSERT OR REPLACE INTO user_tag (TAG_ID, USER_ID, GROUP_ID, NAME, STATUS, SORT) VALUES (?,?,?,?,?,?)",
                            new Object[]{tag.tagId, userId, group.groupId, tag.name, tag.status, j});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param groupId        only this group, null for all
     * @param status         only tags of this status, Tag.STATUS_ALL for any
     * @param withEmptyGroup keep groups that have no tag left
     * @param withArchived   false leaves archived tags (status 0) out whatever status asks
     */
    public List<TagGroup> listAllTags(String groupId, int status, boolean withEmptyGroup, boolean withArchived) {
        String userId = AccountManager.getInstance().getLoginUserID();
        Map<String, TagGroup> groups = new LinkedHashMap<>();
        String where = groupId == null ? "" : " AND GROUP_ID=?";
        String[] args = groupId == null ? new String[]{userId} : new String[]{userId, groupId};
        Cursor c = db.rawQuery("SELECT GROUP_ID, NAME FROM user_tag_group WHERE USER_ID=?" + where + " ORDER BY SORT", args);
        try {
            while (c.moveToNext()) {
                TagGroup group = new TagGroup();
                group.groupId = c.getString(0);
                group.name = c.getString(1);
                group.tagList = new ArrayList<>();
                groups.put(group.groupId, group);
            }
        } finally {
            c.close();
        }
        c = db.rawQuery("SELECT TAG_ID, GROUP_ID, NAME, STATUS FROM user_tag WHERE USER_ID=?" + where + " ORDER BY SORT", args);
        try {
            while (c.moveToNext()) {
                Tag tag = new Tag();
                tag.tagId = c.getString(0);
                tag.name = c.getString(2);
                tag.status = c.getInt(3);
                TagGroup group = groups.get(c.getString(1));
                if (group == null || (status != Tag.STATUS_ALL && tag.status != status) || (!withArchived && tag.status == 0)) {
                    continue;
                }
                group.tagList.add(tag);
            }
        } finally {
            c.close();
        }
        List<TagGroup> list = new ArrayList<>();
        for (TagGroup group : groups.values()) {
            if (withEmptyGroup || !group.tagList.isEmpty()) {
                list.add(group);
            }
        }
        return list;
    }
}
