/*
 * A marker interface with no members.
 */
package bc

interface IssueActionHandler
