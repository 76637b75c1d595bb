package nd

/** A search typed over the reimbursement list. */
class SearchInfo(var value: String?, var includeSubCategory: Boolean)
