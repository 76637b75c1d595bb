/*
 * Value parser with no overrides: a string comes back as is, and a number or object comes back as
 * null.
 */
package com.brarara.arc.http.parser;

public class StringValueParser extends ValueParser<String> {

}
