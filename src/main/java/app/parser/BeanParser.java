/*
 * Contract for turning one Gson JsonObject into a bean of type T.
 */
package app.parser;

import app.bean.BaseBean;

import com.google.gson.JsonObject;

/**
 * 把jsonobject反序列化为bean
 */
public interface BeanParser<T extends BaseBean> {
    public T parse(JsonObject json) throws Exception;
}
