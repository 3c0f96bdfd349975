// Stand-in for the app runtime's io.dcloud.uts types, which no registry serves: called members only.
package io.dcloud.uts

/** Base of the script-visible objects. */
open class UTSObject

/** Base of the options objects that the script side passes as JSON. */
open class UTSJSONObject : UTSObject()

/** Marks a field that the script side always receives. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

/** The script side's array: a list. */
open class UTSArray<E>(items: Collection<E> = emptyList()) : ArrayList<E>(items)

/** A callback of the script side, called with any arguments. */
open class UTSCallback(private val body: (args: Array<out Any?>) -> Unit) {
	operator fun invoke(vararg args: Any?) = body(args)
}
