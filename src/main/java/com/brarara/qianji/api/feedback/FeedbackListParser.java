/*
 * Gives ListParser the Gson type for a list of Feedback items, which is used to deserialise
 * replies to the feedback list request.
 */
package com.brarara.qianji.api.feedback;

import com.google.gson.reflect.TypeToken;
import com.brarara.arc.http.parser.ListParser;
import com.brarara.qianji.data.model.Feedback;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FeedbackListParser extends ListParser<Feedback> {

    @Override
    protected Type getItemType() {
        return new TypeToken<ArrayList<Feedback>>() {
        }.getType();
    }
}
