/*
 * The list filter that the view reports through BaoXiaoView.getType.
 */
package nd

/** Which reimbursable bills the v2 screen lists: all, the reimbursed or the not yet reimbursed. */
enum class BaoxiaoType {
    ALL, HAS, NOT
}
