/*
 * The two ways of matching a bill against several selected tags.
 */
package df

/**
 * How a tag filter matches a bill: by any one of the chosen tags, or only with all of them.
 */
enum class TagMatchMode {
    ANY,
    ALL
}
