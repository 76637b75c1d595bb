package com.brarara.qianji.savingplan.deposit.rules;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import depositmode.DepositMode;

/**
 * Reads and writes a DepositRule as JSON (the RULE column and the "rule" field of a saving plan):
 * the "mode" key picks the rule class; a missing or unknown mode gives an EmptyDepositRule.
 */
public final class DepositRuleJson {

    private DepositRuleJson() {
    }

    public static String toJson(DepositRule rule) {
        return new Gson().toJson(rule);
    }

    public static DepositRule fromJson(String json) {
        return fromJson(JsonParser.parseString(json));
    }

    public static DepositRule fromJson(JsonElement json) {
        if (json == null || !json.isJsonObject()) {
            return new EmptyDepositRule();
        }
        JsonElement mode = json.getAsJsonObject().get("mode");
        DepositMode depositMode = mode == null || mode.isJsonNull() ? null : DepositMode.fromString(mode.getAsString());
        Class<? extends DepositRule> ruleClass;
        if (depositMode == DepositMode.FIXED_AMOUNT) {
            ruleClass = FixedAmountDepositRule.class;
        } else if (depositMode == DepositMode.FIXED_AMOUNT12) {
            ruleClass = Monthly12DepositRule.class;
        } else if (depositMode == DepositMode.FIXED_AMOUNT36) {
            ruleClass = Monthly36DepositRule.class;
        } else if (depositMode == DepositMode.DAILY_365) {
            ruleClass = Daily365DepositRule.class;
        } else if (depositMode == DepositMode.WEEKLY_52) {
            ruleClass = Weekly52DepositRule.class;
        } else if (depositMode == DepositMode.REVERSE_WEEKLY_52) {
            ruleClass = ReverseWeekly52DepositRule.class;
        } else if (depositMode == DepositMode.CUSTOM) {
            ruleClass = CustomDepositRule.class;
        } else {
            return new EmptyDepositRule();
        }
        return new Gson().fromJson(json, ruleClass);
    }

    /**
     * Reads what SavingPlan.writeToParcel writes: the mode string, then the rule as a parcelable.
     */
    public static DepositRule fromParcel(Parcel in) {
        in.readString();
        return in.readParcelable(DepositRule.class.getClassLoader());
    }
}
