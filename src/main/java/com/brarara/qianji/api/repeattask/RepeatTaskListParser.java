/*
 * Gives the shared list parser a Gson TypeToken, which keeps the generic List<RepeatTask> type at
 * runtime, so each item is read as a RepeatTask.
 */
package com.brarara.qianji.api.repeattask;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.RepeatTask;

import java.lang.reflect.Type;
import java.util.List;

public class RepeatTaskListParser extends ListParser<RepeatTask> {
    @Override
    protected Type getItemType() {
        return new TypeToken<List<RepeatTask>>() {
        }.getType();
    }
}
