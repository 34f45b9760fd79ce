/*
 * Shows and sends chat messages for the Zulip stream and topic tied to a rental order. The parent
 * fragment's view model publishes the conversation info. Once it arrives, the fragment looks up
 * the current user's account, builds an API client and an adapter, and loads the messages. Sending
 * posts the text and then reloads the whole list, so the screen always mirrors the server. The
 * adapter puts messages from the user's own address on one layout and all other messages on
 * another.
 */
package com.obtetec.gettaxi.rent.itinerary

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.bean.ZulipApiMessage
import com.obtetec.gettaxi.bean.ZulipInfo
import com.obtetec.gettaxi.databinding.FragmentRentalOrderMessageBinding
import com.obtetec.gettaxi.databinding.ItemMessageLeftMsgBinding
import com.obtetec.gettaxi.databinding.ItemMessageRightMsgBinding
import com.obtetec.gettaxi.network.zulip.ZulipApiFactory
import com.obtetec.gettaxi.network.zulip.ZulipApiManager
import com.obtetec.gettaxi.rent.temp.ZulipHttpClient
import com.obtetec.util.binding
import com.obtetec.util.getStateFlow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.jvm.isAccessible

class RentalOrderMessageFragment : BaseRentFragment() {

    override var showBottomBar: Boolean? = null

    val binding: FragmentRentalOrderMessageBinding by binding()

    /**
     * Scoped to the parent fragment, so this fragment reads the same view model instance that the
     * itinerary screen fills.
     */
    private val vm: RentalItineraryFragment.VM by viewModels(ownerProducer = { requireParentFragment() })

    private lateinit var zulipInfo: ZulipInfo
    private lateinit var zulipApi: ZulipApiManager

    private lateinit var messageAdapter: MessageAdapter
    private lateinit var selfEmail:String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeZulipInfo()
        setupSendButton()
    }

    /**
     * Runs again for every non-null emission, so each new info rebuilds the client and adapter and
     * reloads the messages; null values are skipped.
     */
    fun observeZulipInfo() = launchRepeat {
        vm::zulipInfo.apply { isAccessible = true }.getStateFlow().collect { info ->
            if (info != null) {
                zulipInfo = info
                initZulipApiAndAdapter()
            }
        }
    }

    /**
     * Order matters: selfEmail must be set before the client and adapter are built, since both
     * take it. A null user info throws inside the loading block, and nothing after it runs.
     */
    fun initZulipApiAndAdapter() = launchWithLoading {
        val token = RentalGlobalVariable.accessToken
        val userInfo = ZulipHttpClient.getZulipUserInfo(
            "https://api.example",
            token
        ) ?: throw IllegalStateException("getZulipUserInfo failed")
        selfEmail = userInfo.zulipAccount

        zulipApi = ZulipApiFactory.createZulipApi(zulipInfo, selfEmail)
        messageAdapter = MessageAdapter(selfEmail)
        binding.listMsg.adapter = messageAdapter
        fetchMessages()
    }

    fun fetchMessages() = launch {
        try {
            // The narrow filter is serialized to JSON so that only messages in the given stream
            // with the matching topic are requested.
            val narrowList = listOf(
                mapOf("operator" to "stream", "operand" to zulipInfo.zulipStreamName),
                mapOf("operator" to "topic", "operand" to zulipInfo.zulipTopicName)
            )
            val response = zulipApi.getMessages(Gson().toJson(narrowList))
            messageAdapter.submitList(response.messages)
            // Jumps to the last entry in the list, which is where the newest message is expected.
            binding.listMsg.scrollToPosition(response.messages.size - 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setupSendButton() {
        binding.btnSend.setOnClickListener {
            val msg = binding.editTextMsg.text.toString()
            // Blank or whitespace-only input is ignored, and the field keeps its text.
            if (msg.isNotBlank()) {
                // The field is cleared just before the send coroutine starts, not after the server
                // replies; a failed send puts the text back.
                binding.editTextMsg.setText("")
                sendMessage(msg)
            }
        }
    }

    fun sendMessage(content: String) = launch {
        try {
            zulipApi.sendMessage(
                streamId = zulipInfo.zulipStreamId,
                topic = zulipInfo.zulipTopicName,
                content = content
            )
            // Reloads instead of appending locally, so the new message appears with the content
            // and time the server returns.
            fetchMessages()
        } catch (e: Exception) {
            e.printStackTrace()
            if (e !is CancellationException && binding.editTextMsg.text.isNullOrEmpty()) {
                binding.editTextMsg.setText(content)
            }
        }
    }
    /**
     * Picks the layout for each message by comparing the sender's address with selfEmail.
     */
    class MessageAdapter(private val selfEmail: String) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = arrayListOf<ZulipApiMessage>()

        companion object {
            const val TYPE_SELF = 1
            const val TYPE_OTHER = 0
        }

        /**
         * Replaces the whole list and redraws every row, with no per-item diffing.
         */
        fun submitList(data: List<ZulipApiMessage>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * An exact, case-sensitive string comparison decides which side a message appears on.
         */
        override fun getItemViewType(position: Int): Int {
            val msg = items[position]
            return if (msg.senderEmail == selfEmail) TYPE_SELF else TYPE_OTHER
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_SELF) {
                val binding = ItemMessageRightMsgBinding.inflate(inflater, parent, false)
                RightViewHolder(binding)
            } else {
                val binding = ItemMessageLeftMsgBinding.inflate(inflater, parent, false)
                LeftViewHolder(binding)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val msg = items[position]
            // The holder's class follows the view type chosen above, so each holder binds only its
            // own layout.
            if (holder is RightViewHolder) {
                holder.bind(msg)
            } else if (holder is LeftViewHolder) {
                holder.bind(msg)
            }
        }

        override fun getItemCount(): Int = items.size

        inner class RightViewHolder(private val binding: ItemMessageRightMsgBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(item: ZulipApiMessage) {
                // Content arrives as HTML and is turned into styled text. Trailing whitespace,
                // such as the newline left after a paragraph, is trimmed.
                binding.rightText.text = Html.fromHtml(item.content, 0).trimEnd()
                binding.time.text = toFormattedTime(item.timestamp)
            }
        }

        inner class LeftViewHolder(private val binding: ItemMessageLeftMsgBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(item: ZulipApiMessage) {
                binding.leftText.text = Html.fromHtml(item.content, 0).trimEnd()
                binding.time.text = toFormattedTime(item.timestamp)
            }
        }
        /**
         * The input is in seconds. For example, 90 becomes 90000 ms and shows as 00:01 in UTC. The
         * time is formatted as a 24-hour hour and minute in the device's time zone, with no date.
         * A new formatter is made on every call.
         */
        fun toFormattedTime(timestamp: Long): String {
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            return sdf.format(Date(timestamp * 1000))  // 秒轉毫秒
        }
    }
}
