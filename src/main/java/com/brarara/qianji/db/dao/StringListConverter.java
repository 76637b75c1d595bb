/*
 * Lets greenDAO store a list of strings as one JSON array string column, such as ["a","b"], using
 * Gson.
 */
package com.brarara.qianji.db.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

public class StringListConverter implements PropertyConverter<ArrayList<String>, String> {

  @Override
  public ArrayList<String> convertToEntityProperty(String databaseValue) {
    // The type token asks for List<String>; Gson builds an ArrayList for a List by default, which
    // makes the ArrayList return type hold.
    return new Gson().fromJson(databaseValue, new TypeToken<List<String>>() {
    }.getType());
  }

  @Override
  public String convertToDatabaseValue(ArrayList<String> entityProperty) {
    // An empty list is stored as "[]" and reads back as an empty list.
    return new Gson().toJson(entityProperty);
  }
}
