/*
 * A seven-column GridView with one cell per emoji plus a final delete cell. show() stores the
 * listener and attaches the adapter on the first call only. The item click listener turns the
 * tapped position back into the emoji text, or into DELETE_KEY for the last cell.
 */
package com.lorlara.nim

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView

/**
 * The chat emoji panel: a grid of Unicode emoji and a delete key. A tap reports the emoji text,
 * or "/DEL" for the delete key, to the listener given to show().
 */
class EmoticonPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridView(context, attrs) {

    /**
     * Stays null until show() is called, so taps before then are ignored.
     */
    private var listener: IEmoticonSelectedListener? = null

    init {
        numColumns = 7
        stretchMode = STRETCH_COLUMN_WIDTH
        // With 84 emoji, position 84 is the delete cell. The 85 cells fill 12 full rows of 7, and
        // the delete key sits alone on a thirteenth row.
        setOnItemClickListener { _, _, position, _ ->
            listener?.onEmojiSelected(if (position == EMOJI.size) DELETE_KEY else EMOJI[position])
        }
    }

    fun show(listener: IEmoticonSelectedListener) {
        this.listener = listener
        // A later show() only swaps the listener and keeps the existing adapter.
        if (adapter == null) {
            adapter = EmojiAdapter()
        }
    }

    private inner class EmojiAdapter : BaseAdapter() {
        // The last cell is the delete key.
        override fun getCount() = EMOJI.size + 1

        override fun getItem(position: Int) = if (position == EMOJI.size) DELETE_KEY else EMOJI[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled TextView is reused. Otherwise a new one gets 24sp text and 8dp of
            // vertical padding; at a density of 2, that padding is 16 px.
            val view = convertView as? TextView ?: TextView(context).apply {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                val padding = (8 * resources.displayMetrics.density).toInt()
                setPadding(0, padding, 0, padding)
            }
            // The delete cell draws "⌫", but a tap on it reports DELETE_KEY.
            view.text = if (position == EMOJI.size) "⌫" else EMOJI[position]
            return view
        }
    }

    companion object {
        /**
         * The string the listener receives for the delete cell.
         */
        private const val DELETE_KEY = "/DEL"

        private val EMOJI = listOf(
            "😀", "😁", "😂", "🤣", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎", "😍", "😘",
            "😗", "😙", "😚", "🙂", "🤗", "🤔", "😐", "😑", "😶", "🙄", "😏", "😣", "😥", "😮",
            "🤐", "😯", "😪", "😫", "😴", "😌", "😛", "😜", "😝", "🤤", "😒", "😓", "😔", "😕",
            "🙃", "🤑", "😲", "🙁", "😖", "😞", "😟", "😤", "😢", "😭", "😦", "😧", "😨", "😩",
            "😬", "😰", "😱", "😳", "😵", "😡", "😠", "😷", "🤒", "🤕", "😇", "🤠", "🤡", "🤥",
            "👍", "👎", "👏", "🙏", "💪", "👌", "✌", "❤", "💔", "🌹", "🎉", "🎁", "🔥", "💯"
        )
    }
}
