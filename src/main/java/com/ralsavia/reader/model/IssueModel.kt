/*
 * Has no members; the tests pass a new one to IssueBaseHandler.
 */
package com.ralsavia.reader.model

class IssueModel
