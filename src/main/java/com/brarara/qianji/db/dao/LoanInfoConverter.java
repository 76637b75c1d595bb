/*
 * Lets greenDAO keep a LoanInfo property as a JSON string column, with Gson doing the conversion
 * in each direction.
 */
package com.brarara.qianji.db.dao;

import com.google.gson.Gson;
import com.brarara.qianji.asset.model.LoanInfo;

import org.greenrobot.greendao.converter.PropertyConverter;

public class LoanInfoConverter implements PropertyConverter<LoanInfo, String> {

  @Override
  public LoanInfo convertToEntityProperty(String databaseValue) {
    // Builds a new LoanInfo from the stored JSON, or null when the column is null.
    return new Gson().fromJson(databaseValue, LoanInfo.class);
  }

  @Override
  public String convertToDatabaseValue(LoanInfo entityProperty) {
    // Any null property is stored as the text "null".
    return new Gson().toJson(entityProperty);
  }
}
