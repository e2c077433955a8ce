/*
 * Holds one property row with its two values, units and display settings; only isEnabled can
 * change after it is built.
 */
package chemical.applications.refrigerant.tables

data class PropertyAndValueData2 (
        val id: Int, val property:String, val magnitude:Int, val value1:Double, val value2: Double,
        val inputUnit:String, val outputUnit:String, val isBlocked: Boolean,
        val resultMode:Int, val decimals:Int, val separator:Int, var isEnabled: Boolean){}
