/*
 * A one-to-one chat screen that shows a ChatViewModel's message list in a RecyclerView and sends
 * typed text and gallery-picked images through that view model. It also switches the input area
 * between the soft keyboard and an emoticon panel. initViewModel reads the session id from the
 * launching intent and observes two LiveData streams. The list-status observer turns each status
 * type into adapter notifications and decides whether pulling down may load older messages.
 * initData requests the partner's info and the first page, and notifications are ignored while the
 * screen is resumed.
 */
package com.lorlara.dolphin.ui.message

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnUpFetchListener
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.singleTop
import com.lorlara.common.utils.MatisseUtils
import com.lorlara.common.utils.StatusBarUtils
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.MessageAdapter
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.ChatViewModel
import com.lorlara.nim.EmoticonPickerView
import com.lorlara.nim.IEmoticonSelectedListener
import com.lorlara.nim.MoonUtil
import com.lorlara.nim.StringUtil
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.zhihu.matisse.Matisse

class ChatActivity : ViewModelActivity<ChatViewModel>(R.layout.activity_chat),
         IEmoticonSelectedListener {

    /**
     * Built only on first use, when a message is tapped; the callback it is given does nothing.
     */
    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(this) { _, _, _ ->

        }
    }

    /**
     * A tap on a message loads info for that message's sessionId into the popup and shows it.
     */
    private val messageAdapter = MessageAdapter { message ->
        userPopup.getUserInfo(message.sessionId)
        userPopup.showPopupWindow()
    }

    override val viewModel: Lazy<ChatViewModel> = viewModels()

    /**
     * Passed to MatisseUtils.selectPicture and matched again in onActivityResult to recognise the
     * picker's result.
     */
    internal val requestCodeGallery = 1010

    override fun initUI() {
        StatusBarUtils.setStatusBarFontColor(this, true)

        findViewById<RecyclerView>(R.id.messageRecyclerView).apply {
            requestDisallowInterceptTouchEvent(true)
            adapter = messageAdapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Any drag or fling closes both the emoticon panel and the keyboard, leaving
                    // more room for the list.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        switchToTextMode(false)
                    }
                }
            })

            messageAdapter.upFetchModule.apply {
                setOnUpFetchListener(object : OnUpFetchListener {
                    override fun onUpFetch() {
                        // The flag is set before fetching so the adapter does not start another
                        // up-fetch while this one runs; the FETCH_OLD branch of the list-status
                        // observer clears it.
                        messageAdapter.upFetchModule.isUpFetching = true
                        viewModel.value.fetchMessageList()
                    }
                })
                // Pull-to-load stays off until the first RESTART status turns it on, so it cannot
                // fire before the initial page exists.
                isUpFetchEnable = false
            }

            // The adapter is handed the view model's own list, so the observer below only has to
            // send notify calls after the view model changes it.
            messageAdapter.setNewInstance(viewModel.value.messageList)
        }


        findViewById<ImageView>(R.id.ivSend).setOnClickListener {
            val content = findViewById<EditText>(R.id.etInput).text
            // Empty or whitespace-only input sends nothing and leaves the field as it is.
            if (content.isNullOrBlank()) {
                return@setOnClickListener
            }
            val message = MessageBuilder.createTextMessage(
                    viewModel.value.sessionId,
                    SessionTypeEnum.P2P,
                    findViewById<EditText>(R.id.etInput).text.toString()
            )
            viewModel.value.sendMessage(message)
            //清空输入框
            findViewById<EditText>(R.id.etInput).setText("")
        }

        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            // Filled by onTextChanged so that afterTextChanged replaces emoticon codes only in the
            // span that just changed.
            private var start = 0
            private var count = 0


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this.start = start
                this.count = count
            }

            override fun afterTextChanged(s: Editable?) {
                MoonUtil.replaceEmoticons(this@ChatActivity, s, start, count)

                var editEnd: Int = findViewById<EditText>(R.id.etInput).selectionEnd
                // The watcher detaches itself while it deletes characters, so its own edits do not
                // call it again.
                findViewById<EditText>(R.id.etInput).removeTextChangedListener(this)
                // Characters just before the cursor are removed one at a time until
                // StringUtil.counterChars reports at most 1000 or the cursor reaches the start.
                // For example, if a paste puts the cursor at 50 and the count at 1003, text is
                // deleted backwards from position 49.
                while (StringUtil.counterChars(s.toString()) > 1000 && editEnd > 0) {
                    s!!.delete(editEnd - 1, editEnd)
                    editEnd--
                }

                // The cursor is put back where trimming stopped.
                findViewById<EditText>(R.id.etInput).setSelection(editEnd)
                findViewById<EditText>(R.id.etInput).addTextChangedListener(this)
            }

        })

        //输入框选择编辑的时候退回文本输入模式
        findViewById<EditText>(R.id.etInput).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    switchToTextMode(true)
                }
                // Returning false lets the EditText still handle the touch normally, with focus
                // and cursor placement.
                return false
            }
        })

        //切换Emoji输入模式
        findViewById<ImageView>(R.id.ivEmoji).setOnClickListener { view ->
            if (view.isSelected) {
                switchToTextMode(false)
            } else {
                switchToEmojiMode()
            }
        }

        //选择图片或者视频
        findViewById<ImageView>(R.id.ivPicture).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens only if both permissions are granted, with 9 passed as the last
                // argument; otherwise a denial message is shown.
                getPermission(
                        arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        ), {
                    MatisseUtils.selectPicture(
                            this@ChatActivity,
                            requestCodeGallery,
                            true,
                            9
                    )
                }, { showMessage(R.string.permission_deny) }
                )
            }
        })
    }

    override fun initData() {
        viewModel.value.getUserInfo()
        viewModel.value.fetchMessageList()
    }


    override fun initViewModel() {
        super.initViewModel()
        // Must be set before the fetch calls that rely on it; if the intent has no extra, this is
        // null.
        viewModel.value.sessionId = intent.getStringExtra(EXTRA_ID)

        viewModel.value.userInfoLiveData.observe(this, object : Observer<NimUserInfo> {
            override fun onChanged(userInfo: NimUserInfo?) {
                findViewById<TitleBar>(R.id.titleChat).setTitleTextContent(
                        userInfo?.name ?: viewModel.value.sessionId
                )
            }
        })

        viewModel.value.listStatusChangeLiveData.observe(this, object : Observer<ListStatusParams> {
            override fun onChanged(params: ListStatusParams?) {
                if (params == null) {
                    return
                }
                // A failed fetch turns pull-to-load off; in the RESTART branch below it is
                // switched back on within the same call.
                if (!params.fetchSuccess) {
                    messageAdapter.upFetchModule.isUpFetchEnable = false
                }
                when (params.type) {
                    ListStatusParams.TYPE.RESTART -> {
                        // A full reload redraws everything, scrolls to the newest message and
                        // allows pulling for older history.
                        messageAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.messageRecyclerView).smoothScrollToPosition(
                                messageAdapter.data.size
                        )
                        messageAdapter.upFetchModule.isUpFetchEnable = true
                    }
                    ListStatusParams.TYPE.LOAD_MORE -> {
                        // One new message at startPosition, such as one just sent or received, is
                        // inserted and the list scrolls to the end.
                        messageAdapter.notifyItemInserted(params.startPosition)
                        findViewById<RecyclerView>(R.id.messageRecyclerView).smoothScrollToPosition(
                                messageAdapter.data.size
                        )
                    }
                    ListStatusParams.TYPE.POSITION_CHANGE -> {
                        messageAdapter.notifyItemChanged(params.startPosition)
                    }
                    ListStatusParams.TYPE.FETCH_OLD -> {
                        // The fetch is over, so the next pull can start another.
                        messageAdapter.upFetchModule.isUpFetching = false
                        // A page with fewer than 10 older messages is taken as the end of history;
                        // for example, a size of 7 disables further pulls, while 10 keeps them on.
                        messageAdapter.upFetchModule.isUpFetchEnable = params.size >= 10
                        messageAdapter.notifyItemRangeInserted(params.startPosition, params.size)
                    }
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // While this chat is in the foreground the view model is told to ignore notifications;
        // onPause turns this back off.
        viewModel.value.ignoreNotification(true)
    }

    override fun onPause() {
        super.onPause()
        viewModel.value.ignoreNotification(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == requestCodeGallery) {
            // Each selected path is compressed and sent as its own message; a null result sends
            // nothing.
            val paths = Matisse.obtainPathResult(data)
            paths?.forEach { path ->
                viewModel.value.compressImageAndSend(path)
            }
        }

    }

    /**
     * Both modes hide the emoticon panel; only the keyboard's visibility depends on the argument.
     */
    private fun switchToTextMode(showKeyboard: Boolean) {
        //隐藏emoji表情键盘
        findViewById<EmoticonPickerView>(R.id.emojiLayout).visibility = View.GONE
        if (showKeyboard) {
            showInputMethod()
        } else {
            hideInputMethod()
        }

    }

    /**
     * The panel is shown before the keyboard is hidden, with this activity as the listener for
     * selections.
     */
    private fun switchToEmojiMode() {
        findViewById<EmoticonPickerView>(R.id.emojiLayout).visibility = View.VISIBLE //显示表情布局
        findViewById<EmoticonPickerView>(R.id.emojiLayout).show(this@ChatActivity)
        hideInputMethod()
    }

    private fun showInputMethod() {
        findViewById<EditText>(R.id.etInput).requestFocus()
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(findViewById(R.id.etInput), 0)
    }

    private fun hideInputMethod() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
                findViewById<EditText>(R.id.etInput).windowToken, 0
        )
        // Dropping focus keeps a later tap on the field working through the touch listener.
        findViewById<EditText>(R.id.etInput).clearFocus()
    }

    override fun onEmojiSelected(key: String?) {
        val editable = findViewById<EditText>(R.id.etInput).text
        // The panel's delete key is replayed as a backspace key press, so the EditText removes the
        // character before the cursor.
        if (key == "/DEL") {
            findViewById<EditText>(R.id.etInput).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        } else {
            var start = findViewById<EditText>(R.id.etInput).selectionStart
            val end = findViewById<EditText>(R.id.etInput).selectionEnd
            // A negative selection start is clamped to 0. The selection is then replaced by the
            // emoticon key, which fires the TextWatcher; there MoonUtil converts the inserted
            // text. For example, with characters 3 to 5 selected, those are overwritten by the
            // key.
            start = if (start < 0) 0 else start
            editable.replace(start, if (start >= 0) end else 0, key)

        }
    }

    /**
     * Stickers are not handled on this screen.
     */
    override fun onStickerSelected(categoryName: String?, stickerName: String?) {
    }

    override fun setStatusBarColor(): Int {
        return Color.WHITE
    }


    companion object {


        private const val EXTRA_ID = "sessionId"

        /**
         * Starts a chat for sessionId with singleTop applied; newTask is added only when the
         * caller's context is not an Activity.
         */
        fun talkTo(context: Context, sessionId: String) {
            context.startActivity(
                    Intent(context, ChatActivity::class.java)
                            .putExtra(EXTRA_ID, sessionId)
                            .singleTop()
                            .also { if (context !is Activity) it.newTask() }
            )
        }
    }

}
