/*
 * A greenDAO PropertyConverter that stores an InstallmentData in one text column as Gson JSON and
 * parses it back when the entity loads. It creates a new Gson for each call.
 */
package com.brarara.qianji.data.bill;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarara.qianji.data.model.InstallmentData;

import org.greenrobot.greendao.converter.PropertyConverter;

public class InstallmentDataConverter implements PropertyConverter<InstallmentData, String> {

    public String convertToDatabaseValue(InstallmentData installmentData) {
        return new Gson().toJson(installmentData);
    }

    public InstallmentData convertToEntityProperty(String json) {
        return (InstallmentData) new Gson().fromJson(json, new TypeToken<InstallmentData>() {
        }.getType());
    }
}
