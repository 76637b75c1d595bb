/*
 * Converts DepositMode to and from a JSON string for Gson; DepositRule.mode uses it through
 * @JsonAdapter.
 */
package com.brarara.qianji.savingplan.data;

import androidx.annotation.Keep;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import depositmode.DepositMode;

@Keep
public class SavingsModeTypeAdapter extends TypeAdapter<DepositMode> {

    @Override
    public DepositMode read(JsonReader in) throws IOException {
        // Reads the token as a string and leaves the mapping to DepositMode.fromString.
        String value = in.nextString();
        return DepositMode.fromString(value);
    }

    @Override
    public void write(JsonWriter out, DepositMode value) throws IOException {
        // A null mode is written as JSON null instead of calling toString on it.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value.toString());
    }
}
