package chemical.applications.refrigerant.tables

/**
 * id is fixed per entry, while isEnabled is a var and can change in place.
 */
data class PropertiesData(val id: Int, var isEnabled: Boolean)
