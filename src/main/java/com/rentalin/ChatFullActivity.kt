/*
 * Shows one chat about a question and exchanges live messages over a socket.io connection.
 * onCreate builds the views and view model, then the current-user callback calls openChat; a
 * successful open stores apiChat, loads its history through fillAdapter and starts connectSocket,
 * while any failure shows a dialog that finishes the activity. History and incoming messages both
 * go through viewModel.add, and the adapter only mirrors the view model through observeData.
 * onPause detaches the adapter, observers and socket listeners, and onResume rebuilds them.
 * Sending is also done over the socket.
 */
package com.rentalin

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalin.adapter.ChatFullAdapter
import com.rentalin.api.ApiChat
import com.rentalin.api.ChatResponse
import com.rentalin.api.RestHelper
import com.rentalin.api.UserResponse
import com.rentalin.model.ChatMessage
import com.rentalin.model.TextInputLayoutUtil
import com.rentalin.model.User
import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChatFullActivity : AppCompatActivity() {
    private var currentUser: User? = null

    /**
     * Set only by a successful openChat; while it is null, connectSocket, sendMessage and the
     * profile menu item do nothing.
     */
    private var apiChat: ApiChat? = null

    private var questionId: String? = null
    /**
     * Null or the literal "undefined" selects the open call without a responder, both here and in
     * the profile menu item.
     */
    private var responderId: String? = null

    private var toolbar: Toolbar? = null
    private lateinit var sendBtn: Button
    private lateinit var messagesRecyclerView: RecyclerView
    private lateinit var chatFullAdapter: ChatFullAdapter
    private var messageLayout: TextInputLayout? = null
    private lateinit var viewModel: MessagesViewModel
    private var questionTitle: TextView? = null
    private var chatMainLayout: LinearLayout? = null
    private var loadingProgressBar: ContentLoadingProgressBar? = null
    /**
     * Assigned in onCreate only when IO.socket returns without a URISyntaxException.
     */
    private lateinit var socket: Socket

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // A nullable local holds the result, so a failed parse leaves the lateinit field
        // unassigned rather than setting it to null.
        var socket: Socket? = null
        try {
            socket = IO.socket(RestHelper.getInstance().baseUrl)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }

        if (socket != null) {
            this.socket = socket
        }

        questionId = intent.getStringExtra("question")
        responderId = intent.getStringExtra("responder")

        toolbar = findViewById(R.id.toolbar)

        messagesRecyclerView = findViewById(R.id.messagesRecyclerView)
        messageLayout = findViewById(R.id.messageLayout)
        sendBtn = findViewById(R.id.sendBtn)
        questionTitle = findViewById(R.id.question_title)
        chatMainLayout = findViewById(R.id.chatMainLayout)
        loadingProgressBar = findViewById(R.id.loadingProgressBar)

        // The chat can only be opened once the current user is known, so openChat runs inside this
        // callback.
        RestHelper.loadCurrentUser { user ->
            currentUser = user
            openChat()
        }
        // Shows the progress bar and hides the chat until fillAdapter or a socket connect makes it
        // visible.
        setChatVisibility(false)

        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        sendBtn.setOnClickListener(View.OnClickListener { v: View? -> sendMessage() })

        // onResume and onPause use the view model, also when the chat can't be opened.
        viewModel = ViewModelProvider(
            this,
            MessagesViewModel.MessageViewModelFactory()
        ).get(MessagesViewModel::class.java)

        // A missing or blank question id shows the error dialog; the trim predicate strips spaces
        // and control characters.
        if (questionId == null || questionId!!.trim { it <= ' ' }.isEmpty()) {
            showChatLoadError()
        } else {
            // Cancels the notification posted with id 0 and no tag.
            NotificationManagerCompat.from(this).cancel(0)

            chatFullAdapter = ChatFullAdapter(ArrayList(), this)
            messagesRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            messagesRecyclerView.adapter = chatFullAdapter

            observeData()
        }
    }

    private fun observeData() {
        // Each emitted list replaces the adapter's items; a null emission leaves the adapter
        // unchanged.
        viewModel.lst.observe(this) { messages ->
            messages?.run {
                chatFullAdapter.setItems(this)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.chat_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result: Boolean = true;

        when (item.itemId) {
            // Fills the message input with the user's address, which the user can then send.
            R.id.send_address -> getAddress()
            // The profile opens once the chat has loaded.
            R.id.open_profile -> if (apiChat != null) {
                val profileIntent = Intent(this, ProfileInfoActivity::class.java)
                // A responder id from the intent takes precedence. Otherwise, as in openChat, with
                // no responder or "undefined", the applicant of the loaded chat is used.
                profileIntent.putExtra("user_id", if (responderId == null || responderId == "undefined") apiChat!!.applicant.id else responderId)

                profileIntent.putExtra("verified", true)
                this.startActivity(profileIntent)
            }
            else -> {
                result = super.onOptionsItemSelected(item)
            }
        }

        return result
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, which creates a fresh adapter and a new observer.
        viewModel.lst.removeObservers(this)

        messagesRecyclerView.adapter = null

        socket.disconnect()
        // off() removes every listener, so the hasListeners check in connectSocket registers them
        // again on the next connect.
        socket.off()
    }

    override fun onResume() {
        super.onResume()

        // The adapter is null here after onPause has detached it, or when no question was given.
        // The list is rebuilt empty and refilled by the observer from the view model.
        if (messagesRecyclerView.adapter == null) {
            chatFullAdapter = ChatFullAdapter(ArrayList(), this)
            messagesRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

            messagesRecyclerView.adapter = chatFullAdapter

            observeData()
        }

        // Does nothing until apiChat is set, so on a fresh start the first connection comes from
        // openChat.
        connectSocket()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private val apiKey: String
        get() {
            // Built again on each access from the stored key, with the Bearer prefix the chat and
            // user services expect.
            return "Bearer " + RestHelper.getApiKey(this)
        }

    private fun setChatVisibility(isChatVisible: Boolean) {
        // The chat layout and the progress bar are always shown opposite to each other.
        chatMainLayout!!.visibility = if (isChatVisible) View.VISIBLE else View.GONE;
        loadingProgressBar!!.visibility = if (isChatVisible) View.GONE else View.VISIBLE;
    }

    private fun showChatLoadError() {
        AlertDialog.Builder(this)
                .setTitle(R.string.error_chatLoadErrorTitle)
                .setMessage(R.string.error_chatLoadError)
                .setPositiveButton(R.string.error_chatLoadClose) { dialog, which ->
                    socket.disconnect()
                    finish()
                }
                .show()
    }

    private fun scrollToBottom() {
        // With three messages this scrolls to position 2, the newest one.
        messagesRecyclerView.scrollToPosition(chatFullAdapter.itemCount - 1)
    }

    private fun getAddress() {
        // A null body, as Retrofit returns for an unsuccessful response, is ignored, while a
        // network failure closes the chat through the error dialog.
        RestHelper.getInstance().usersService.me(apiKey).enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                val userResponse = response.body()
                if (userResponse != null) {
                    val user = userResponse.user
                    // Replaces any text already in the input with the address text, house number
                    // and city, joined by the two localized strings.
                    messageLayout!!.editText?.setText(resources.getString(R.string.adres_is) + " " + user.address + " " + user.houseNumber + " " + resources.getString(R.string.`in`) + " " + user.city)
                }
            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                showChatLoadError()
            }
        })
    }

    private fun openChat() {
        // Without a responder the chat is opened by question alone and the toolbar shows the
        // applicant, while with a responder it shows the responder.
        if (responderId == null || responderId == "undefined") {
            RestHelper.getInstance().chatService.open(apiKey, questionId).enqueue(object : Callback<ChatResponse> {
                override fun onResponse(call: Call<ChatResponse>, response: Response<ChatResponse>) {
                    val chatResponse = response.body()

                    if (chatResponse != null) {
                        // A null body, a response with errors or a missing chat all lead to the
                        // same error dialog.
                        if (!chatResponse.hasErrors() && chatResponse.chat != null) {
                            val apiChat = chatResponse.chat

                            this@ChatFullActivity.apiChat = apiChat
                            toolbar!!.title = apiChat.applicant.fullName

                            fillAdapter()
                            connectSocket()
                        } else {
                            showChatLoadError()
                        }
                    } else {
                        showChatLoadError()
                    }
                }

                override fun onFailure(call: Call<ChatResponse>, t: Throwable) {
                    showChatLoadError()
                }
            })
        } else {
            RestHelper.getInstance().chatService.openWithResponder(apiKey, questionId, responderId).enqueue(object : Callback<ChatResponse?> {
                override fun onResponse(call: Call<ChatResponse?>, response: Response<ChatResponse?>) {
                    val chatResponse = response.body()

                    if (chatResponse != null) {
                        if (!chatResponse.hasErrors() && chatResponse.chat != null) {
                            val apiChat = chatResponse.chat
                            this@ChatFullActivity.apiChat = apiChat
                            toolbar!!.title = apiChat.responder.fullName

                            fillAdapter()
                            connectSocket()
                        } else {
                            showChatLoadError()
                        }
                    } else {
                        showChatLoadError()
                    }
                }

                override fun onFailure(call: Call<ChatResponse?>, t: Throwable) {
                    showChatLoadError()
                }
            })
        }
    }

    private fun fillAdapter() {
        val chat = apiChat

        // If either party is missing, nothing is loaded and the progress bar stays until a socket
        // connect shows the chat.
        if (chat!!.applicant != null && chat.responder != null) {
            // A view model kept from before a recreation already holds the messages.
            viewModel.clear()
            for (i in chat.messages.indices) {
                val chatMessage = chat.messages[i]
                val sender = chatMessage.sender
                val time = chatMessage.date
                // Throws if a stored message has no sender; senderName is null when the sender
                // matches neither party.
                val senderName = getSenderNameFromId(sender!!)
                viewModel.add(
                        ChatMessage(
                                sender,
                                senderName,
                                chatMessage.text,
                                time
                        )
                )
            }

            questionTitle!!.text = chat.question.text

            // Refreshes the current adapter in case setItems has not been called through the
            // observer yet.
            chatFullAdapter.notifyDataSetChanged()

            setChatVisibility(true)
            scrollToBottom()
        }
    }

    /**
     * Returns the applicant's name when the ids match, otherwise the responder's; if both have the
     * same id the applicant wins, and with no match or a missing party the result is null.
     */
    private fun getSenderNameFromId(senderId: String): String? {
        val chat = apiChat
        val applicant = chat!!.applicant
        val responder = chat.responder

        if (applicant != null && responder != null) {
            val applicantId = applicant.id
            val responderId = responder.id

            if (senderId == applicantId) {
                return applicant.fullName
            } else if (senderId == responderId) {
                return responder.fullName
            }
        }

        return null
    }

    private fun connectSocket() {
        if (apiChat == null) {
            return
        }

        // connect is called on every cycle, even when the listeners below are already registered.
        socket.connect()

        // Listeners are registered once per connection cycle
        if (socket.hasListeners("message")) {
            return
        }

        // Runs on the socket's thread, so UI changes are posted to the main looper; "join" is
        // emitted with the chat id on every connect, including reconnects.
        socket.on(Socket.EVENT_CONNECT) { args -> 
            socket.emit("join", apiChat!!.id)
            Log.d("SocialAppL", "Chat socket connected")
            Handler(Looper.getMainLooper()).post(Runnable {
                setChatVisibility(true)
                sendBtn.isEnabled = true
            })
        }
        // The send button stays disabled while there is no connection.
        socket.on(Socket.EVENT_CONNECT_ERROR) { args -> 
            Handler(Looper.getMainLooper()).post(Runnable { sendBtn.isEnabled = false })
        }
        socket.on(Socket.EVENT_DISCONNECT) { args -> 
            Handler(Looper.getMainLooper()).post(Runnable { sendBtn.isEnabled = false })
        }

        // Events whose first argument is not a JSONObject are dropped silently.
        socket.on("message") { args: Array<Any> ->
            if (args.size > 0 && args[0] is JSONObject) {
                val data = args[0] as JSONObject
                try {
                    // Each message is stamped with the device's current time in GMT, in ISO-8601
                    // form with milliseconds and a literal Z, not with a time from the payload.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale("nl_NL"))
                    sdf.timeZone = TimeZone.getTimeZone("GMT")
                    val date = sdf.format(Date())

                    val text = data.getString("text")
                    val sender = data.getString("sender")
                    val senderName = getSenderNameFromId(sender)
                    val m = ChatMessage(sender, senderName, text, date)

                    // Messages that are empty or hold only whitespace are not shown.
                    if (text.trim { it <= ' ' }.length > 0) {
                        // The view model and the list are changed on the main thread because this
                        // listener runs on the socket thread.
                        runOnUiThread {
                            viewModel.add(m)
                            scrollToBottom()
                        }
                    }
                } catch (e: JSONException) {
                    Log.d("start", "start")
                    e.printStackTrace()
                    Log.e("E", "call: ", e)
                    Log.d("end", "emnd")
                }
            }
        }
    }

    private fun sendMessage() {
        if (apiChat == null) {
            return
        }

        // Empty input is ignored, so pressing send with nothing typed does nothing.
        val inputEmpty = TextInputLayoutUtil.isLayoutTextEmpty(messageLayout)

        if (inputEmpty) {
            return
        }

        val inputText = TextInputLayoutUtil.getInputLayoutText(messageLayout)

        val messageMap: MutableMap<String, String> = HashMap()
        messageMap["chat"] = apiChat!!.id!!
        messageMap["text"] = inputText

        // The sender id comes from a fresh user load, so the emit and the clearing of the input
        // happen in this callback; the payload is a JSON string with the keys chat, text and
        // sender.
        RestHelper.loadCurrentUser { user ->
            currentUser = user
            messageMap["sender"] = user!!.id
            socket.emit("message", Gson().toJson(messageMap))
            messageLayout!!.editText?.setText("")
        }
    }
}
