/*
 * Builds configured MyDialog instances. The Pair overload wraps each label and listener into a
 * MyDialogButton and forwards to the button overload. That overload copies title, message,
 * cancelability and buttons in order.
 */
package com.obtetec.util

fun createDialog(
    title: String?,
    msg: String?,
    cancelable: Boolean,
    vararg buttons: Pair<String, MyDialog.OnClickListener>
): MyDialog = createDialog(
    title = title,
    msg = msg,
    cancelable = cancelable,
    buttons = *Array(buttons.size) { i -> MyDialog.MyDialogButton(buttons[i].first, buttons[i].second)
    })

fun createDialog(
    title: String?,
    msg: String?,
    cancelable: Boolean,
    vararg buttons: MyDialog.MyDialogButton
): MyDialog = MyDialog().also {
    it.title = title
    it.msg = msg
    it.isCancelable = cancelable
    it.buttons = buttons.toList()
}
