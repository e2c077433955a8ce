package chemical.applications.refrigerant.tables

/**
 * Id is fixed per entry, while isEnabled is a var and can change in place.
 */
data class PropertiesData(val Id: Int, var isEnabled: Boolean)
