/*
 * Runs an AI chat screen: the conversation lives in a Compose snapshot list saved to MMKV as JSON,
 * next to the chosen model, the sampling parameters and a points balance fetched from a
 * repository. The init block restores stored state, then fetches the model list and the balance.
 * sendMessage adds a user message and an empty assistant placeholder, builds a context of the
 * first message plus up to nine recent non-empty ones, and streams the reply into the placeholder
 * by its index. The stream's completion callback clears the chatting flag and subtracts the
 * largest usage cost seen. clearChat, regenerateMessage and sendMessage return early while a
 * stream runs, stopAndEditChat cancels it first, and each list change re-saves the whole list.
 */
package com.norbelia.total.viewmodel

import android.app.Application

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.norbelia.total.bean.AGAiChatMessage
import com.norbelia.total.bean.AGAiChatParams
import com.norbelia.total.bean.AGAiChatRequest
import com.norbelia.total.bean.AGAiModel
import com.norbelia.total.repository.AGAiRepository
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.utils.AppLogger
import com.norbelia.total.utils.UserSession
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.norbelia.total.viewmodel.base.SSEEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import resources.Strings

/**
 * Hilt supplies both repositories and the Application. The Application is only used to resolve
 * string resources for default messages, regenerate suffixes and error texts.
 */
@HiltViewModel
class AGAiViewModel @Inject constructor(
    private val repository: AGAiRepository,
    private val mAGIntegralRepository: AGIntegralRepository,
    private val application: Application
) : BaseNetViewModel() {

    /**
     * Position matters in this list: clearChat and updateMessage treat index 0 as the system
     * prompt and index 1 as the default greeting, and sendMessage always sends index 0 first.
     */
    val messages: SnapshotStateList<AGAiChatMessage> = mutableStateListOf()
    private val _isChatting = MutableStateFlow(false)
    val isChatting = _isChatting.asStateFlow()
    private val mmkv = MMKV.defaultMMKV()
    private val gson = Gson()
    /**
     * MESSAGE_KEY, MODEL_KEY and PARAMS_KEY all live in the default MMKV instance, beside the
     * is_edit_ai_role flag.
     */
    private val MESSAGE_KEY = "ai_chat_messages"
    private val MODEL_KEY = "ai_chat_selected_model"

    private val _models = MutableStateFlow<List<AGAiModel>>(emptyList())
    val models = _models.asStateFlow()

    private val PARAMS_KEY = "ai_chat_params"
    private val _chatParams = MutableStateFlow(AGAiChatParams())
    val chatParams = _chatParams.asStateFlow()

    /**
     * This built-in model is used until loadSelectedModel finds a stored choice or selectModel is
     * called.
     */
    private val _selectedModel = MutableStateFlow(
        AGAiModel(
            id = "deepseek-ai/DeepSeek-V3",
            open = false
        )
    )
    val selectedModel = _selectedModel.asStateFlow()

    /**
     * The balance stays 0 until loadIntegral succeeds for a logged-in user.
     */
    private val _currentIntegral = MutableStateFlow(0L)
    val currentIntegral = _currentIntegral.asStateFlow()

    /**
     * The login state is read once at construction; only loginSuccess changes it afterwards.
     */
    private val _isLogin = MutableStateFlow(UserSession.isLogin())
    val isLogin = _isLogin.asStateFlow()

    /**
     * Holds the running stream so stopChat can cancel it; each sendMessage replaces it.
     */
    private var chatJob: Job? = null

    /**
     * Messages load first, so on first launch the default list is written to storage before any
     * request starts.
     */
    init {
        loadMessages()
        loadSelectedModel()
        loadChatParams()
        fetchModels()
        loadIntegral()
    }

    /**
     * Only the local balance changes, with no server call. It is clamped at zero (balance 5, cost
     * 8 gives 0), and a cost of zero or less is ignored.
     */
    private fun deductIntegral(totalCost: Long) {
        if (totalCost <= 0L) return
        val newTotal = maxOf(0L, _currentIntegral.value - totalCost)
        _currentIntegral.value = newTotal
    }

    /**
     * Returns without a request when not logged in; on success it overwrites the balance with
     * total_fraction.
     */
    fun loadIntegral() {
        if (!_isLogin.value) return
        launchNetRequest(
            request = { mAGIntegralRepository.integralRank() },
            onSuccess = { response ->
                _currentIntegral.value = response.data.total_fraction
            }
        )
    }

    fun loginSuccess() {
        _isLogin.value = true
        loadIntegral()
    }

    /**
     * On success the whole model list is replaced; no error handler is passed here.
     */
    private fun fetchModels() {
        launchNetRequest(
            request = { repository.getModels() },
            onSuccess = { response -> _models.value = response.data }
        )
    }

    /**
     * A missing, empty, unparsable or null stored value leaves the default AGAiChatParams in
     * place.
     */
    private fun loadChatParams() {
        val json = mmkv.decodeString(PARAMS_KEY)
        if (!json.isNullOrEmpty()) {
            try {
                val params = gson.fromJson(json, AGAiChatParams::class.java)
                if (params != null) {
                    _chatParams.value = params
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * The parameters are stored as soon as they are published, and the next sendMessage reads them
     * when it builds its request.
     */
    fun updateChatParams(params: AGAiChatParams) {
        _chatParams.value = params
        mmkv.encode(PARAMS_KEY, gson.toJson(params))
    }

    fun resetChatParams() {
        updateChatParams(AGAiChatParams())
    }

    /**
     * An exception while parsing or inserting the stored list falls back to the default messages,
     * as does an empty store.
     */
    private fun loadMessages() {
        val json = mmkv.decodeString(MESSAGE_KEY)
        if (!json.isNullOrEmpty()) {
            try {
                val type = object : TypeToken<MutableList<AGAiChatMessage>>() {}.type
                val savedList = gson.fromJson<MutableList<AGAiChatMessage>>(json, type)
                messages.clear()
                messages.addAll(savedList)
            } catch (e: Exception) {
                resetToDefaultMessages()
            }
        } else {
            resetToDefaultMessages()
        }
    }

    /**
     * On a missing value or a parse exception, the built-in default model stays selected.
     */
    private fun loadSelectedModel() {
        val json = mmkv.decodeString(MODEL_KEY)
        if (!json.isNullOrEmpty()) {
            try {
                val savedModel = gson.fromJson(json, AGAiModel::class.java)
                _selectedModel.value = savedModel
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Always adds the system prompt, and adds the greeting only if the system prompt has never
     * been edited. It reads the flag through defaultMMKV(), the same store that mmkv holds.
     */
    private fun resetToDefaultMessages() {
        messages.clear()
        messages.add(
            AGAiChatMessage(
                role = "system",
                content = application.getString(Strings.ai_system_prompt)
            )
        )
        val isEdit = MMKV.defaultMMKV().getBoolean("is_edit_ai_role", false)
        if (!isEdit) {
            messages.add(
                AGAiChatMessage(
                    role = "assistant",
                    content = application.getString(Strings.ai_assistant_greeting)
                )
            )
        }

        saveMessages()
    }

    /**
     * Serializes a copy of the whole list. This runs after every streamed chunk, so the cost grows
     * with conversation length.
     */
    private fun saveMessages() {
        val json = gson.toJson(messages.toList())
        mmkv.encode(MESSAGE_KEY, json)
    }

    /**
     * Example: [system, greeting, user, assistant] with the flag unset becomes [system, greeting].
     * If the flag is set, only system is kept. If the list is empty or index 0 is not a system
     * message, the full default sequence is rebuilt.
     */
    fun clearChat() {
        if (_isChatting.value) return
        val isEdit = mmkv.getBoolean("is_edit_ai_role", false)

        val itemsToKeep = mutableListOf<AGAiChatMessage>()

        // 保留原有的 system 角色
        if (messages.isNotEmpty() && messages[0].role == "system") {
            itemsToKeep.add(messages[0])
        }
        // 如果未手动修改过系统提示词，则保留 assistant 默认问候
        if (!isEdit && messages.size > 1 && messages[1].role == "assistant") {
            itemsToKeep.add(messages[1])
        }

        messages.clear()
        if (itemsToKeep.isNotEmpty()) {
            messages.addAll(itemsToKeep)
            // 只剩一条消息且未修改过系统提示词时，补回默认问候
            if (messages.size == 1 && !isEdit) {
                messages.add(
                    AGAiChatMessage(
                        role = "assistant",
                        content = application.getString(Strings.ai_assistant_greeting)
                    )
                )
            }
        } else {
            // 没有可保留，走完整默认序列
            resetToDefaultMessages()
        }

        saveMessages()
    }

    /**
     * Stored at once; only later requests use it, because each request copies the model id when it
     * is built.
     */
    fun selectModel(model: AGAiModel) {
        _selectedModel.value = model
        mmkv.encode(MODEL_KEY, gson.toJson(model))
    }

    /**
     * Cancels the stream, then takes back the last exchange so its text can be edited. Example:
     * [sys, greet, user "hi", assistant partial] returns "hi" and leaves [sys, greet]. If the last
     * message is an assistant reply not preceded by a user message, nothing is removed and "" is
     * returned.
     */
    fun stopAndEditChat(): String {
        stopChat()
        var lastUserContent = ""

        if (messages.isNotEmpty()) {
            val lastMessage = messages.last()
            if (lastMessage.role == "assistant") {
                if (messages.size >= 2 && messages[messages.size - 2].role == "user") {
                    lastUserContent = messages[messages.size - 2].content
                    messages.removeAt(messages.size - 1) // Assistant
                    messages.removeAt(messages.size - 1) // User
                }
            } else if (lastMessage.role == "user") {
                lastUserContent = lastMessage.content
                messages.removeAt(messages.size - 1)
            }
        }
        saveMessages()
        return lastUserContent
    }

    /**
     * type 1 to 4 appends that option's text to the prompt; any other type appends nothing. The
     * regex strips a trailing newline plus parenthesized text, so suffixes from earlier
     * regenerations do not stack.
     */
    fun regenerateMessage(index: Int, type: Int) {
        if (_isChatting.value) return
        // index 是被点击重新生成的 Assistant 消息，上一条须是对应的 User 问题
        if (index > 0 && index < messages.size && messages[index].role == "assistant" &&
            messages[index - 1].role == "user"
        ) {
            val lastUserContent = messages[index - 1].content

            // 去掉上次追加在末尾的括号后缀
            val basePrompt = lastUserContent.replace(Regex("\\n\\(.*?\\)$"), "")

            val suffix = when (type) {
                1 -> application.getString(Strings.ai_regenerate_option_1)
                2 -> application.getString(Strings.ai_regenerate_option_2)
                3 -> application.getString(Strings.ai_regenerate_option_3)
                4 -> application.getString(Strings.ai_regenerate_option_4)
                else -> ""
            }
            val finalPrompt = basePrompt + suffix

            // 移除该 User 问题及之后的所有聊天记录，再重新发送
            while (messages.size > (index - 1)) {
                messages.removeLast()
            }
            sendMessage(finalPrompt)
        }
    }

    /**
     * An out-of-range index is ignored. Editing the system prompt at index 0 sets the persistent
     * flag, and nothing in this class sets it back to false.
     */
    fun updateMessage(index: Int, newContent: String) {
        if (index in messages.indices) {
            messages[index] = messages[index].copy(content = newContent)
            // 标记：系统提示词是否被编辑过
            if (index == 0 && messages[index].role == "system") {
                mmkv.encode("is_edit_ai_role", true)
                // 编辑了系统提示词后，移除默认的第一句问候
                if (messages.size > 1 && messages[1].role == "assistant" && index == 0) {
                    messages.removeAt(1)
                }
            }
            saveMessages()
        }
    }

    /**
     * A blank message, or one sent while a reply is still streaming, is dropped without changing
     * the list.
     */
    fun sendMessage(content: String) {
        if (content.isBlank() || _isChatting.value) return

        val userMessage = AGAiChatMessage(
            role = "user",
            content = content
        )
        messages.add(userMessage)
        saveMessages()

        // Taken after the user message is added, so it is the placeholder's index. Example: size 4
        // after adding the user message puts the placeholder at 4.
        val assistantMsgIndex = messages.size
        messages.add(
            AGAiChatMessage(
                role = "assistant",
                content = ""
            )
        )

        _isChatting.value = true

        // 构造上下文历史：第一条消息 (index 0) 加上最近 9 条有内容的消息
        val systemMsg = messages.getOrNull(0)
        val contextPool = messages.filterIndexed { index, msg ->
            // 排除最后那个空的 assistant 占位消息。
            // 排除第一条消息本身 (后面手动添加到 list 的头部)
            index > 0 && msg.content.isNotEmpty()
        }
        // 截取最近上下文
        val recentMessages = contextPool.takeLast(9)

        val finalContext = mutableListOf<AGAiChatMessage>()
        if (systemMsg != null) {
            finalContext.add(systemMsg)
        }
        finalContext.addAll(recentMessages)

        val currentParams = _chatParams.value
        val request = AGAiChatRequest(
            messages = finalContext,
            model = _selectedModel.value.id,
            maxTokens = currentParams.maxTokens,
            temperature = currentParams.temperature,
            topP = currentParams.topP,
            topK = currentParams.topK,
            frequencyPenalty = currentParams.frequencyPenalty
        )
        AppLogger.log("AGAiViewModel", "Sending AI Request with model: ${request.model}, history size: ${finalContext.size}")

        // Both stream callbacks capture this value; chunks reporting 3, 7, 7 lead to a deduction
        // of 7.
        var totalCost = 0L

        chatJob = launchStreamRequest(
            request = { repository.chatStream(request) },
            onEvent = { event ->
                when (event) {
                    is SSEEvent.Data -> {
                        // Data events without parsed JSON are skipped.
                        val json = event.json ?: return@launchStreamRequest

                        // 记录本轮对话的消耗（取出现过的最大值）
                        val usage = json.optJSONObject("usage")
                        if (usage != null && usage.has("total_integral_cost")) {
                            val rawCost = usage.optLong("total_integral_cost", 0L)
                            totalCost = maxOf(totalCost, rawCost)
                        }
                        // 解析流数据
                        val choices = json.optJSONArray("choices")
                        if (choices != null && choices.length() > 0) {
                            val choice = choices.getJSONObject(0)
                            val delta = choice.optJSONObject("delta")
                            // optString returns "" for a missing key and the literal "null" for a
                            // JSON null, which the next two lines turn into "".
                            val contentDelta = delta?.optString("content") ?: ""
                            val reasoningDelta = delta?.optString("reasoning_content") ?: ""
                            val safeContent = if (contentDelta == "null") "" else contentDelta
                            val safeReasoning = if (reasoningDelta == "null") "" else reasoningDelta

                            // Reasoning text is put before the answer text, and both go into the
                            // same message content.
                            val totalDelta = safeReasoning + safeContent

                            // The write is skipped if the list has shrunk below the placeholder's
                            // index since the request started.
                            if (totalDelta.isNotEmpty() && assistantMsgIndex < messages.size) {
                                val currentMsg = messages[assistantMsgIndex]
                                messages[assistantMsgIndex] = currentMsg.copy(content = currentMsg.content + totalDelta)
                                saveMessages()
                            }
                        }
                    }

                    is SSEEvent.HttpError -> {
                        // Each error branch replaces the placeholder text, including any partial
                        // reply, instead of appending to it.
                        if (assistantMsgIndex < messages.size) {
                            messages[assistantMsgIndex] = messages[assistantMsgIndex].copy(
                                content = application.getString(Strings.ai_http_error, event.httpCode)
                            )
                        }
                    }

                    is SSEEvent.NetworkError -> {
                        if (assistantMsgIndex < messages.size) {
                            messages[assistantMsgIndex] = messages[assistantMsgIndex].copy(
                                content = application.getString(Strings.ai_network_error, event.exception.localizedMessage)
                            )
                        }
                    }

                    is SSEEvent.Error -> {
                        if (assistantMsgIndex < messages.size) {
                            messages[assistantMsgIndex] = messages[assistantMsgIndex].copy(
                                content = event.message
                            )
                        }
                    }

                    is SSEEvent.Done -> {
                    }
                }
            },
            onComplete = {
                _isChatting.value = false
                // 扣除积分
                deductIntegral(totalCost)
            }
        )
    }

    /**
     * The chatting flag is cleared here instead of waiting for onComplete, which is the only place
     * deductIntegral runs.
     */
    fun stopChat() {
        chatJob?.cancel()
        chatJob = null
        _isChatting.value = false
    }

}
