/*
 * Lets greenDAO store a BillExtra property as a JSON string column, using Gson to read and write
 * it.
 */
package com.brarara.qianji.db.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brarara.qianji.data.model.BillExtra;

import org.greenrobot.greendao.converter.PropertyConverter;

public class BillExtraConverter implements PropertyConverter<BillExtra, String> {

  @Override
  public BillExtra convertToEntityProperty(String databaseValue) {
    // The TypeToken here resolves to the plain BillExtra type, so it works the same as passing
    // BillExtra.class.
    return new Gson().fromJson(databaseValue, new TypeToken<BillExtra>() {
    }.getType());
  }

  @Override
  public String convertToDatabaseValue(BillExtra entityProperty) {
    // Serialises with a fresh Gson each call; null becomes the text "null".
    return new Gson().toJson(entityProperty);
  }
}
