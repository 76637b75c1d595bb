/*
 * Gson adapter for the DepositRule field. Reading hands the raw JSON to DepositRuleJson.fromJson,
 * which builds the rule object; writing hands the rule back to the Gson context. @Keep protects
 * the class from shrinking, since Gson creates it reflectively from the @JsonAdapter reference.
 */
package com.brarara.qianji.savingplan.data;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.brarara.qianji.savingplan.deposit.rules.DepositRule;
import com.brarara.qianji.savingplan.deposit.rules.DepositRuleJson;

import java.lang.reflect.Type;

@Keep
public class DepositRuleTypeAdapter implements JsonSerializer<DepositRule>, JsonDeserializer<DepositRule> {
    @Override
    public DepositRule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return DepositRuleJson.fromJson(json);
    }

    @Override
    public JsonElement serialize(DepositRule src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
