/*
 * Connects the app to the Zendesk Messaging SDK. Initialization logs a user in with a token and
 * records success in a shared flag, and showMessaging does nothing until that flag is set. On a
 * background executor, showMessaging reads a stored conversation id, from the history database
 * when a work id is given and from shared preferences otherwise. It then posts to the main thread
 * to open that conversation or a new one, set conversation fields, schedule a delayed ticket
 * update and replace the single registered event listener. That listener saves the id of a newly
 * added conversation back where it was read from, so a later call reopens it.
 */
package com.obtetec.gettaxi

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.obtetec.gettaxi.asynctask.ZendeskGetTicketIdByQuery
import com.obtetec.gettaxi.asynctask.ZendeskUpdateFields
import com.obtetec.gettaxi.database.HistoryDb
import java.util.concurrent.Executors
import zendesk.android.Zendesk
import zendesk.android.events.ZendeskEvent
import zendesk.android.events.ZendeskEventListener
import zendesk.android.messaging.MessagingScreen
import zendesk.messaging.android.DefaultMessagingFactory

class ZendeskManager {
    companion object {
        /**
         * Set only by the loginUser callbacks and read by showMessaging, so while it is false no
         * messaging screen is ever opened.
         */
        var isLogin: Boolean = false
        /**
         * Holds the one listener this class has registered, so the next showMessaging call can
         * remove it before adding a replacement instead of stacking listeners that would each save
         * conversation ids.
         */
        var zendeskEventListener: ZendeskEventListener? = null

        /**
         * Login is attempted only inside the initialization success callback, so if initialization
         * fails isLogin keeps its previous value and nothing else runs.
         */
        fun initializeZendesk(context: Context, channelKey: String, token: String?) {
            Zendesk.initialize(
                context,
                channelKey,
                { zendesk ->
                    Zendesk.instance.loginUser(
                        token.toString(),
                        { zendeskUser ->
                            // The authentication was successfully completed and the Zendesk Messaging Android SDK
                            // is ready for messaging.
                            isLogin = true
                        },
                        { authenticationError ->
                            // Authentication didn't succeed so the Zendesk Messaging SDK isn't yet usable.
                            isLogin = false
                        }
                    )
                },
                { initializationError ->
                    // Zendesk initialization failed, Zendesk isn't yet usable
                },
                DefaultMessagingFactory()
            )
        }

        fun showMessaging(context: Context, app: TaxiApp, workId: String?, origin: String?) {
            // When the user is not logged in, the call returns without opening any screen or
            // touching stored ids.
            if (isLogin) {
                // Look up the conversation id off the main thread.
                val executor = Executors.newSingleThreadExecutor()
                executor.execute {
                    var conversationId = ""

                    // Take the conversation id stored for the workId in the DB
                    if (workId != null && workId.isNotEmpty()) {
                        // The database is opened and closed around a single lookup on the executor
                        // thread, keeping disk access off the main thread.
                        val instance = HistoryDb(context)
                        instance.open()
                        val history = instance.getByWorkId(workId)
                        instance.close()
                        if (history != null) {
                            // A stored id that is empty counts as missing, so conversationId keeps
                            // its initial value and showMessage later opens a new conversation.
                            if (history.conversationId.isNotEmpty()) {
                                conversationId = history.conversationId
                            }
                        }
                    } else {
                        // Using conversation id from memory.
                        val sp = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                        // Orders without a work id share this single preference entry, so they all
                        // reopen the same last conversation.
                        val c = sp.getString("zendesk_conversation_id", "")
                        if (c != null) {
                            if (c.isNotEmpty()) {
                                conversationId = c
                            }
                        }
                    }
                    val conversationIdResult = conversationId
                    executor.shutdown()

                    // Opening the screen and registering listeners happen on the main looper, so
                    // the rest of the work is posted there once the lookup finishes.
                    val handlerResult = Handler(Looper.getMainLooper())
                    handlerResult.post {
                        // Open the conversation screen.
                        showMessage(context, conversationIdResult)

                        // Update Customized Fields
                        // Get updated custom field value from passenger profile and database, when passenger make order
                        val customizedFields: MutableMap<String, String> = HashMap()
                        // User Name
                        customizedFields["10339957504015"] = app.memberProfile.name
                        // Mobile phone
                        customizedFields["10339888711439"] = app.phone
                        // Work_id
                        customizedFields["10339903221391"] = workId ?: ""
                        // Origin
                        customizedFields["11186926660367"] = origin ?: ""
                        // App name
                        customizedFields["11309789303055"] = app.getString(R.string.app_name)

                        // The same field values are applied to every call, with an empty string
                        // standing in when workId or origin is null.
                        Zendesk.instance.messaging
                            .setConversationFields(customizedFields)

                        // Returns at once; the ticket lookup and update run only after
                        // updateFields' ten-second timer ends.
                        updateFields(app, workId)

                        // Add a ZendeskEventListener to check when ever user create a new further message

                        val currentListener: ZendeskEventListener? = zendeskEventListener
                        // Removing the previous listener first keeps exactly one registered, no
                        // matter how often showMessaging is called.
                        if (currentListener != null) {
                            Zendesk.instance.removeEventListener(currentListener)
                        }

                        // Updating zendeskEventListener value.
                        this.zendeskEventListener = ZendeskEventListener { zendeskEvent ->
                            if (zendeskEvent is ZendeskEvent.ConversationAdded) {
                                // Each ConversationAdded event gets its own executor, so the
                                // database or preference write stays off the thread that delivered
                                // the event.
                                val executor = Executors.newSingleThreadExecutor()
                                executor.execute {
                                    if (workId != null && workId.isNotEmpty()) {
                                        val instance = HistoryDb(context)
                                        instance.open()
                                        val currConversationId =
                                            instance.getConversationIdByWorkId(workId)
                                        // Only the first conversation id is stored for a work id;
                                        // later ConversationAdded events for the same work id
                                        // leave the saved value unchanged.
                                        if (currConversationId == null || currConversationId.isEmpty()) {
                                            instance.updateConversationId(
                                                workId,
                                                zendeskEvent.conversationId
                                            )
                                        }
                                        instance.close()
                                    } else {
                                        val sp =
                                            app.getSharedPreferences(
                                                "PickTeam",
                                                Context.MODE_PRIVATE
                                            )
                                        // Unlike the database branch, this preference is
                                        // overwritten by every new conversation, so it always
                                        // holds the most recent one.
                                        sp.edit().putString(
                                            "zendesk_conversation_id",
                                            zendeskEvent.conversationId
                                        ).apply()
                                    }
                                }
                                executor.shutdown()
                            }
                        }

                        // The non-null assertion holds because the field was assigned just above,
                        // on the same main thread.
                        Zendesk.instance.addEventListener(
                            zendeskEventListener!!
                        )
                    }
                }
            }
        }

        /**
         * For example, "abc" opens that existing conversation, while null or "" falls through to a
         * new conversation; both screens close on exit.
         */
        fun showMessage(context: Context, conversationId: String?) {
            if (conversationId != null) {
                if (conversationId.isNotEmpty()) {
                    Zendesk.instance.messaging.showMessaging(
                        context,
                        MessagingScreen.Conversation(
                            conversationId,
                            MessagingScreen.ExitAction.Close
                        )
                    )
                    return
                }
            }
            Zendesk.instance.messaging.showMessaging(
                context,
                MessagingScreen.NewConversation(MessagingScreen.ExitAction.Close)
            )
        }

        /**
         * The CountDownTimer has a ten-second total and one-second ticks; the ticks do nothing, so
         * the only effect is a single onFinish ten seconds after start.
         */
        fun updateFields(app: TaxiApp, workId: String?) {
            // Waits 10 seconds, then queries the ticket id and
            // updates the fields of that ticket.
            object : CountDownTimer(10000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // If not getTicketId, then no any fields.
                    @Suppress("DEPRECATION") val getZendeskTicketIdTask = ZendeskGetTicketIdByQuery(app,
                        object : OnTaskCompleted<Int?> {
                            override fun onTaskCompleted(ticket_id: Int?) {
                                // Because the returned data may be 0, it is necessary to check whether it is greater than 0
                                if (ticket_id != null) {
                                    // Only a positive ticket id triggers the field update; null or
                                    // 0 ends the chain without any request.
                                    if (ticket_id > 0) {
                                        @Suppress("DEPRECATION")
                                        val updateTicketDetailTask =
                                            ZendeskUpdateFields(
                                                app
                                            )
                                        // The request pairs the work id, or an empty string when
                                        // it is null, with the ticket id found by the query.
                                        val updateExecutor = Executors.newSingleThreadExecutor()
                                        @Suppress("DEPRECATION") updateTicketDetailTask.executeOnExecutor(
                                            updateExecutor,
                                            updateTicketDetailTask.Request(workId ?: "", ticket_id)
                                        )
                                        updateExecutor.shutdown()
                                    }
                                }
                            }
                        })
                    // The query task runs on its own single-thread executor, and its result
                    // arrives through the OnTaskCompleted callback above.
                    val queryExecutor = Executors.newSingleThreadExecutor()
                    @Suppress("DEPRECATION")
                    getZendeskTicketIdTask.executeOnExecutor(queryExecutor)
                    queryExecutor.shutdown()
                    // The timer has already reached its end here, so cancel only stops it
                    // explicitly after its one use.
                    cancel()
                }
            }.start()
        }
    }
}
