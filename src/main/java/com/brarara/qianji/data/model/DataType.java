/*
 * Holds shared int constants: three data kind codes and two BAOXIAO bill type values.
 */
package com.brarara.qianji.data.model;

public class DataType {

    public static final int DATA_Bill = 1;
    public static final int DATA_USER = 2;
    public static final int DATA_FILE = 3;

    public static final int BAOXIAO_TYPE_NOT = 0;//不是报销账单
    public static final int BAOXIAO_TYPE_ED = 1;//报销了的

}
