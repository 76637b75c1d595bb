/*
 * Lets greenDAO keep a CreditInfo property in one string column by converting it to and from JSON
 * with Gson.
 */
package com.brarara.qianji.db.dao;

import com.google.gson.Gson;
import com.brarara.qianji.asset.model.CreditInfo;

import org.greenrobot.greendao.converter.PropertyConverter;

public class CreditInfoConverter implements PropertyConverter<CreditInfo, String> {

  @Override
  public CreditInfo convertToEntityProperty(String databaseValue) {
    // Gson fills a new CreditInfo from the stored JSON; a null column value gives null.
    return new Gson().fromJson(databaseValue, CreditInfo.class);
  }

  @Override
  public String convertToDatabaseValue(CreditInfo entityProperty) {
    // The whole object is written as a single JSON string.
    return new Gson().toJson(entityProperty);
  }
}
