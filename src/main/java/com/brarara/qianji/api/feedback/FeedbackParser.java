/*
 * Turns the "feedback" member of a reply into a Feedback object with Gson; if that member is
 * absent, get returns null and Gson then yields null.
 */
package com.brarara.qianji.api.feedback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brarara.arc.http.parser.ValueParser;
import com.brarara.qianji.data.model.Feedback;

public class FeedbackParser extends ValueParser<Feedback> {

    @Override
    protected Feedback parseObject(JsonObject jsonObject) {

        return new Gson().fromJson(jsonObject.get("feedback"), Feedback.class);
    }

}
