/*
 * Keeps tag groups as one JSON array in the user's preferences. saveAllTags merges by groupId, and
 * listAllTags reads and filters on each call. Both are synchronized on the instance, so a read and
 * a write through one TagDbHelper do not interleave.
 */
package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.model.Tag;
import com.brarara.qianji.data.model.TagGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.base.core.prefs.PrefUtils;

/**
 * The user's tag groups with their tags, as the server last sent them. The database has no tag
 * table, so they are kept as JSON in the user's preference store.
 */
public class TagDbHelper {

    private static final String KEY_TAG_GROUPS = "tag_groups";

    /**
     * Stores the server's groups: a group already stored is replaced by the one sent, the others
     * stay (a refresh since the last time sends only the changed groups).
     */
    public synchronized void saveAllTags(List<TagGroup> groups) {
        // The LinkedHashMap keeps stored groups in place, replaces values without moving their
        // keys and appends new groups. Stored [A, B] plus sent [B', C] gives [A, B', C]; groups
        // are never removed here.
        Map<String, TagGroup> stored = new LinkedHashMap<>();
        for (TagGroup group : readGroups()) {
            stored.put(group.groupId, group);
        }
        for (TagGroup group : groups) {
            stored.put(group.groupId, group);
        }
        PrefUtils.putUserValue(KEY_TAG_GROUPS, new Gson().toJson(new ArrayList<>(stored.values())));
    }

    /**
     * The stored groups (only groupId's when given) with their tags of one status (Tag.STATUS_ALL
     * for every status); archived tags (status 0) only withArchived. keepEmptyGroups keeps the
     * groups none of whose tags are taken.
     */
    public synchronized List<TagGroup> listAllTags(String groupId, int status, boolean keepEmptyGroups, boolean withArchived) {
        List<TagGroup> result = new ArrayList<>();
        for (TagGroup group : readGroups()) {
            if (groupId != null && !groupId.equals(group.groupId)) {
                continue;
            }
            List<Tag> tags = new ArrayList<>();
            if (group.tagList != null) {
                for (Tag tag : group.tagList) {
                    // With status 0 and withArchived false, nothing passes, since every status-0
                    // tag is archived.
                    boolean archived = tag.status == 0;
                    if ((status == Tag.STATUS_ALL || tag.status == status) && (withArchived || !archived)) {
                        tags.add(tag);
                    }
                }
            }
            // Each call deserializes fresh groups, so replacing tagList changes only the returned
            // objects, not the stored JSON.
            group.tagList = tags;
            if (keepEmptyGroups || !tags.isEmpty()) {
                result.add(group);
            }
        }
        return result;
    }

    private List<TagGroup> readGroups() {
        String json = PrefUtils.getUserString(KEY_TAG_GROUPS, null);
        // No stored value yields an empty list, and a null result from Gson also maps to an empty
        // list.
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        List<TagGroup> groups = new Gson().fromJson(json, new TypeToken<List<TagGroup>>() {
        }.getType());
        return groups != null ? groups : new ArrayList<>();
    }
}
