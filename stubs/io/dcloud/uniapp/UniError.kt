// Stand-in for the app runtime's io.dcloud.uniapp error types, which no registry serves: called members only.
package io.dcloud.uniapp

/** An error as the script side receives it. */
interface IUniError {
	val errSubject: String
	val errCode: Number
	val errMsg: String
}

open class UniError : Exception(), IUniError {
	override var errSubject: String = ""
	override open var errCode: Number = 0
	override var errMsg: String = ""
}
