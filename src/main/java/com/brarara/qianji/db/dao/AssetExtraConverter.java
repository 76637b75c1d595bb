/*
 * Lets greenDAO store an AssetExtra property as a JSON string column, converting with Gson in both
 * directions.
 */
package com.brarara.qianji.db.dao;

import com.google.gson.Gson;
import com.brarara.qianji.data.model.AssetExtra;

import org.greenrobot.greendao.converter.PropertyConverter;

public class AssetExtraConverter implements PropertyConverter<AssetExtra, String> {
  @Override
  public AssetExtra convertToEntityProperty(String databaseValue) {
    // A new Gson is built for each conversion; a null column value gives back null.
    return new Gson().fromJson(databaseValue, AssetExtra.class);
  }

  @Override
  public String convertToDatabaseValue(AssetExtra entityProperty) {
    // A null property is written as the JSON text "null", which reads back as null.
    return new Gson().toJson(entityProperty);
  }
}
