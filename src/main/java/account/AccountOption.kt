/*
 * Has no members; MenuAccountView takes it as a nullable parameter.
 */
package account

class AccountOption
