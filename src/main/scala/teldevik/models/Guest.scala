/*
 * Holds a guest's name, with email and phone optional and defaulting to None.
 */
package teldevik.models

case class Guest(firstName : String, lastName : String, emailAddress : Option[String] = None, phoneNumber : Option[String] = None)
