package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.CardCache;

/**
 * The card store under the name the card screens use.
 */
public class CardDbHelper extends CardCache {
}
