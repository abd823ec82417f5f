/*
 * Has no members; MenuAccountView takes it as a nullable parameter.
 */
package com.ralsavia.billing

class Price
