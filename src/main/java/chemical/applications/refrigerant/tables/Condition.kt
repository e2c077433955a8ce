/*
 * Immutable record holding an Id and a refrigerant name with an Int, two Strings and a Boolean,
 * compared by value.
 */
package chemical.applications.refrigerant.tables

public data class Condition(val Id: String,
                            val Refrigerant : String,
                            val M1 : Int,
                            val V1 : String,
                            val U1 : String,
                            val GP1 : Boolean)
