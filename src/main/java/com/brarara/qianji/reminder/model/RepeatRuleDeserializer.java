/*
 * Gson deserializer that reads the numeric "type" field and hands the same JSON back to the
 * context as the matching RepeatRule subclass, so an abstract RepeatRule is filled in as a
 * concrete object.
 */
package com.brarara.qianji.reminder.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class RepeatRuleDeserializer implements JsonDeserializer<RepeatRule> {
    @Override
    public RepeatRule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }

        RepeatRule rule = null;
        JsonObject jsonObject = json.getAsJsonObject();
        // A type other than DAILY, WEEKLY or MONTHLY falls to the default branch and yields null
        // instead of an exception.
        int type = jsonObject.get("type").getAsInt();
        switch (type) {
            case RepeatRule.DAILY:
                rule = context.deserialize(json, DailyRepeatRule.class);
                break;
            case RepeatRule.WEEKLY:
                rule = context.deserialize(json, WeeklyRepeatRule.class);
                break;
            case RepeatRule.MONTHLY:
                rule = context.deserialize(json, MonthlyRepeatRule.class);
                break;
            default:
                break;
        }
        return rule;
    }
}
