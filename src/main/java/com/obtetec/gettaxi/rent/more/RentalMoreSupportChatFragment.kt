/*
 * Shows one support chat thread as a bottom-aligned message list. On view creation it fetches the
 * support stream and topic and the current user's account, builds the API client, then loads the
 * newest 50 messages. Scrolling near the top pages in up to 50 older messages, and sending posts a
 * message, then appends either the re-fetched server copy or a local one. Every path keeps the
 * shared `messages` list sorted by id and hands the adapter a fresh copy, which the adapter diffs
 * by id and draws as left or right bubbles by matching the sender's email.
 */
package com.obtetec.gettaxi.rent.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.bean.ZulipApiMessage
import com.obtetec.gettaxi.bean.ZulipInfo
import com.obtetec.gettaxi.databinding.FragmentRentalMoreSupportChatBinding
import com.obtetec.gettaxi.databinding.ItemMessageLeftMsgBinding
import com.obtetec.gettaxi.databinding.ItemMessageRightMsgBinding
import com.obtetec.gettaxi.network.zulip.ZulipApiFactory
import com.obtetec.gettaxi.network.zulip.ZulipApiManager
import com.obtetec.gettaxi.rent.temp.ZulipHttpClient
import com.obtetec.util.binding
import com.obtetec.util.finish
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RentalMoreSupportChatFragment : BaseRentFragment() {

    val binding by binding<FragmentRentalMoreSupportChatBinding>()
    override var showBottomBar: Boolean? = null

    // ===== 狀態 =====
    private lateinit var zulipApi: ZulipApiManager
    /**
     * `zulipApi`, `zulipInfo` and `selfEmail` are only assigned in initSupportRoomAndLoad. The
     * fetch, page and send methods read them, so those methods must run after it succeeds; reading
     * a lateinit before assignment throws.
     */
    private lateinit var zulipInfo: ZulipInfo
    private lateinit var selfEmail: String

    private lateinit var adapter: MessageAdapter
    /**
     * Single ordered store of the thread, ascending by id. The adapter always receives `toList()`
     * copies because ListAdapter skips a resubmitted list that is the same instance, so in-place
     * edits alone would never reach the screen.
     */
    private val messages = mutableListOf<ZulipApiMessage>()
    /**
     * Blocks overlapping older-page requests while scroll callbacks keep firing during one load.
     */
    private var isLoadingOlder = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        // Order matters: init creates the adapter that initSupportRoomAndLoad later updates with
        // the user's email.
        initSupportRoomAndLoad()
    }

    // ===== Init =====

    private fun init() {
        binding.titleBar.visibility = View.VISIBLE
        binding.listMsg.layoutManager = LinearLayoutManager(requireContext()).apply {
            // Keeps a short conversation pinned to the bottom, next to the input bar.
            stackFromEnd = true // 底對齊
        }
        binding.btnClose.setOnClickListener { finish() }

        // Starts with an empty email; the real account is set before any list is submitted, so the
        // first rows already pick the right side.
        adapter = MessageAdapter(selfEmail = "")
        binding.listMsg.adapter = adapter

        // 滾到最上面時載入舊訊息
        binding.listMsg.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                val lm = rv.layoutManager as? LinearLayoutManager
                val first = lm?.findFirstVisibleItemPosition() ?: 0
                // Fires when row 0 or 1 is visible, or when there is no LinearLayoutManager (falls
                // back to 0). With no messages, loadOlder returns without a request.
                if (!isLoadingOlder && first <= 1) loadOlder()
            }
        })

        binding.btnSend.setOnClickListener {
            // Blank or whitespace-only input sends nothing. The field is cleared at once, before
            // the send finishes.
            val text = binding.editTextMsg.text.toString().trim()
            if (text.isNotEmpty()) {
                sendMessage(text)
                binding.editTextMsg.setText("")
            }
        }
    }

    /**
     * If the support info comes back null, the method returns silently and nothing is loaded. A
     * null user info throws into the catch instead, and the catch turns any failure into an error
     * dialog.
     */
    fun initSupportRoomAndLoad() = launchWithLoading {
        try {
            // 1) 取 Support Zulip 資訊
            val supportInfo = ZulipHttpClient.getZulipSupportInfo(
                baseUrl = "https://rental-customer.example",
                authToken = RentalGlobalVariable.accessToken
            ) ?: return@launchWithLoading
            zulipInfo = supportInfo

            // 2) 取當前使用者資訊（用於判斷自己發的）
            val me = ZulipHttpClient.getZulipUserInfo(
                baseUrl = "https://rental-customer.example",
                authToken = RentalGlobalVariable.accessToken
            ) ?: throw IllegalStateException("getZulipUserInfo failed")

            // This account is what senderEmail is compared against to mark the user's own
            // messages.
            selfEmail = me.zulipAccount

            // 3) 建立 Zulip API
            zulipApi = ZulipApiFactory.createZulipApi(zulipInfo, selfEmail)
            adapter.updateSelfEmail(selfEmail)

            // 4) 第一次載入最新訊息
            fetchNewest()

        } catch (e: Exception) {
            e.printStackTrace()
            showDialog(msg = "初始化客服聊天室失敗：${e.message ?: "unknown error"}")
        }
    }

    // ===== Data =====

    // 初次載入：最新 50 筆
    fun fetchNewest() = launchWithLoading {
        try {
            val narrowJson = narrowJson(zulipInfo.zulipStreamName, zulipInfo.zulipTopicName)
            val resp = zulipApi.getMessages(
                narrow = narrowJson,
                anchor = "newest",
                numBefore = 50,
                numAfter = 0
            )
            messages.clear()
            // Sorted ascending so the oldest message is at the top and the newest at the bottom.
            messages.addAll(resp.messages.sortedBy { it.id })
            adapter.submitList(messages.toList())

            if (messages.isNotEmpty()) {
                // Jumps to the last index; for example, 50 messages go to position 49.
                binding.listMsg.scrollToPosition(messages.size - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showDialog(msg = "讀取訊息失敗：${e.message ?: "unknown error"}")
        }
    }

    // 往上捲動載入更舊的訊息
    fun loadOlder() = launchWithLoading {
        if (messages.isEmpty() || isLoadingOlder) return@launchWithLoading
        isLoadingOlder = true
        try {
            // The oldest held id is the anchor. Keeping only ids below it drops the anchor message
            // and anything newer, so no row is inserted twice.
            val anchorId = messages.first().id
            val narrowJson = narrowJson(zulipInfo.zulipStreamName, zulipInfo.zulipTopicName)
            val resp = zulipApi.getMessages(
                narrow = narrowJson,
                anchor = anchorId.toString(),
                numBefore = 50,
                numAfter = 0
            )
            // Example: holding ids 100–149 with a response of 51–100 leaves 51–99, so 49 rows are
            // prepended.
            val older = resp.messages.filter { it.id < anchorId }.sortedBy { it.id }
            if (older.isNotEmpty()) {
                messages.addAll(0, older)
                val prevCount = adapter.itemCount
                val rv = binding.listMsg
                val firstVisible = (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // 依新增筆數補回被推到上方的差量
                val addedCount = older.size
                adapter.submitList(messages.toList()) {
                    // Prepending pushes the previously visible rows down by `addedCount`. Adding it
                    // to the first visible position taken before the submit keeps the same message
                    // on screen once the new list is applied; for example, first visible 0 plus 49
                    // added scrolls to 49.
                    rv.scrollToPosition(addedCount + firstVisible)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 這裡不彈窗
        } finally {
            // Clears the flag after a page, an empty result or an error, so the next scroll can
            // try again.
            isLoadingOlder = false
        }
    }

    private fun sendMessage(content: String) = launch {
        try {
            val resp = zulipApi.sendMessage(
                streamId = zulipInfo.zulipStreamId,
                topic = zulipInfo.zulipTopicName,
                content = content
            )
            val narrowJson = narrowJson(zulipInfo.zulipStreamName, zulipInfo.zulipTopicName)
            // With no id in the send response, the anchor falls back to "newest". Asking for 0
            // before and 0 after returns at most the anchor message itself.
            val anchorId = resp.id?.toString() ?: "newest"

            val latest = zulipApi.getMessages(
                narrow = narrowJson,
                anchor = anchorId,
                numBefore = 0,
                numAfter = 0
            )
            val newMsg = latest.messages.firstOrNull()
            if (newMsg != null) {
                messages.add(newMsg)
                // Re-sorting places the new message correctly even if its id is lower than one
                // already held.
                if (messages.size > 1) messages.sortBy { it.id }
                adapter.submitList(messages.toList())
                binding.listMsg.scrollToPosition(messages.size - 1)
            } else {
                // Fallback local entry: its id is the response id or else the current time in
                // milliseconds, its timestamp is in seconds, and its second field is left empty.
                val id = resp.id ?: System.currentTimeMillis()
                val ts = System.currentTimeMillis() / 1000
                val optimistic = ZulipApiMessage(id, "", selfEmail, content, ts)
                messages.add(optimistic)
                if (messages.size > 1) messages.sortBy { it.id }
                adapter.submitList(messages.toList())
                binding.listMsg.scrollToPosition(messages.size - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showDialog(msg = "送出失敗：${e.message ?: "unknown error"}")
        }
    }

    // ===== Narrow JSON（給 ZulipApiManager 當 query 參數用）=====

    fun narrowJson(streamName: String, topic: String): String {
        val narrowList = listOf(
            mapOf("operator" to "stream", "operand" to streamName),
            mapOf("operator" to "topic", "operand" to topic)
        )
        // Produces a two-element JSON array, e.g.
        // [{"operator":"stream","operand":"S"},{"operator":"topic","operand":"T"}].
        return Gson().toJson(narrowList)
    }

    // ===== Adapter =====

    class MessageAdapter(
        private var selfEmail: String
    ) : ListAdapter<ZulipApiMessage, RecyclerView.ViewHolder>(DIFF) {

        /**
         * Only stores the value; rows already bound are not redrawn, so it must be called before a
         * list is submitted.
         */
        fun updateSelfEmail(email: String) {
            selfEmail = email
        }

        override fun getItemViewType(position: Int): Int {
            val m = getItem(position)
            // 右：自己；左：對方
            return if (m.senderEmail == selfEmail) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                1 -> {
                    val binding = ItemMessageRightMsgBinding.inflate(inflater, parent, false)
                    RightVH(binding)
                }
                else -> {
                    val binding = ItemMessageLeftMsgBinding.inflate(inflater, parent, false)
                    LeftVH(binding)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val msg = getItem(position)
            when (holder) {
                is RightVH -> holder.bind(msg)
                is LeftVH -> holder.bind(msg)
            }
        }

        class LeftVH(val b: ItemMessageLeftMsgBinding) :
            RecyclerView.ViewHolder(b.root) {
            fun bind(m: ZulipApiMessage) {
                // Content is HTML. trimEnd strips the trailing newlines that converted paragraphs
                // leave, so the bubble has no blank tail.
                b.leftText.text = HtmlCompat.fromHtml(
                    m.content,
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ).trimEnd()
                b.time.text = m.timestamp.toTime()
            }
        }

        class RightVH(val b: ItemMessageRightMsgBinding) :
            RecyclerView.ViewHolder(b.root) {
            fun bind(m: ZulipApiMessage) {
                b.rightText.text = HtmlCompat.fromHtml(
                    m.content,
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ).trimEnd()
                b.time.text = m.timestamp.toTime()
            }
        }

        companion object {
            // 秒級時間戳轉為 HH:mm
            fun Long.toTime(): String {
                val sdfTime = SimpleDateFormat("HH:mm", Locale.getDefault())
                // Seconds are multiplied by 1000 to get milliseconds; for example, 1000 becomes
                // 1,000,000 ms. A new formatter is built per call using the default locale.
                return sdfTime.format(Date(this * 1000))
            }

            private val DIFF = object : DiffUtil.ItemCallback<ZulipApiMessage>() {
                override fun areItemsTheSame(
                    oldItem: ZulipApiMessage,
                    newItem: ZulipApiMessage
                ): Boolean =
                    oldItem.id == newItem.id

                override fun areContentsTheSame(
                    oldItem: ZulipApiMessage,
                    newItem: ZulipApiMessage
                ): Boolean =
                    oldItem.senderEmail == newItem.senderEmail &&
                            oldItem.content == newItem.content &&
                            oldItem.timestamp == newItem.timestamp
            }
        }
    }
}
