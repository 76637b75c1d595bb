package com.brarara.qianji.network.api.tag;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.TagGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads "data.list" as the user's tag groups, each with its tags.
 */
public class TagListParser extends ListParser<TagGroup> {
    @Override
    protected Type getItemType() {
        return new TypeToken<ArrayList<TagGroup>>() {
        }.getType();
    }
}
