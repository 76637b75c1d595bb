/*
 * A greenDAO PropertyConverter that stores a RepeatTaskData in one text column as Gson JSON and
 * parses it back when the entity loads. It creates a new Gson for each call.
 */
package com.brarara.qianji.data.bill;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarara.qianji.data.model.RepeatTaskData;

import org.greenrobot.greendao.converter.PropertyConverter;

public class RepeatTaskDataConverter implements PropertyConverter<RepeatTaskData, String> {

    public String convertToDatabaseValue(RepeatTaskData repeatTaskData) {
        return new Gson().toJson(repeatTaskData);
    }

    public RepeatTaskData convertToEntityProperty(String json) {
        return (RepeatTaskData) new Gson().fromJson(json, new TypeToken<RepeatTaskData>() {
        }.getType());
    }
}
