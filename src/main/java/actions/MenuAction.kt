/*
 * MenuActionWithFlag adds a mutable flag, false by default, for implementations to read.
 */
package actions

interface MenuAction {
    fun execute()
}

abstract class MenuActionWithFlag : MenuAction {
    var flag = false
}
