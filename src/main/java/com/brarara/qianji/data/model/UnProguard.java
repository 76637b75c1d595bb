/*
 * Deprecated empty marker interface that declares no methods or constants.
 */
package com.brarara.qianji.data.model;

@Deprecated
public interface UnProguard {

}
