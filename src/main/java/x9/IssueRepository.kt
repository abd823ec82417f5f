/*
 * Has no members; the tests pass a new one to IssueBaseHandler.
 */
package x9

class IssueRepository
