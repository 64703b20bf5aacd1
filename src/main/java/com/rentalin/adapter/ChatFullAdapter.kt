package com.rentalin.adapter

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.rentalin.R
import com.rentalin.model.ChatMessage
import com.rentalin.model.TimeCalculator
import java.text.ParseException

class ChatFullAdapter(
    var data: ArrayList<ChatMessage>,
    val context: Context
) : RecyclerView.Adapter<ChatFullAdapter.ViewHolder>() {

    private lateinit var timeCalculator: TimeCalculator

    fun setItems(newData: ArrayList<ChatMessage>){
        data = newData
        notifyDataSetChanged()
    }

    /**
     * ViewHolder keeps a reference to the two views inside the list item layout.
     * The item layout is android.R.layout.two_line_list_item which contains two
     * text views. The TextViews obtained from findViewById are assigned to properties
     * of this class.
     *
     * The constructor saves us from having to call findViewById in the onBindViewHolder() method.
     *
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var senderTextView: TextView? = null
        var messageTextView: TextView? = null

        init {
            // The system R.id class defines the text1 and text2 ids.
            senderTextView = itemView.findViewById(android.R.id.text1)
            // The view with id text2 is a TextView. Assign it to the property.
            messageTextView = itemView.findViewById(android.R.id.text2)
            // The message body is drawn in black, while the date line carries its own grey font
            // colour.
            messageTextView?.setTextColor(Color.BLACK)
        }
    }

    /**
     * Instantiates a new ViewHolder and its members. The new ViewHolder is not yet
     * bound to a particular row in the data. The onBindViewHolder method binds a row
     * in the data to an existing ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view holder, a new ViewHolder object
        val layoutInflater = LayoutInflater.from(parent.context)
        // layoutInflater "inflates" (instantiates) the views in two_line_list_item.xml
        var view = layoutInflater.inflate(android.R.layout.two_line_list_item, parent, false)

        // Rebuilt for each new ViewHolder. onBindViewHolder reads this lateinit property, which is
        // safe because a holder is always created before it is bound.
        timeCalculator = TimeCalculator(parent.context)
        view.setPadding(8,0,0,0)
        // Returns a new ViewHolder instance with its member properties linked
        // to the inflated views inside two_line_list_item.xml

        return ViewHolder(view)
    }

    /**
     * Binds a row in the data, i.e. a ChatMessage object, to the views
     * in an existing ViewHolder.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Get a reference to the message whose data is to be bound to the views in the ViewHolder
        val message = data[position]
        // set the text of a TextView in the ViewHolder to the name of the sender
        viewHolder.senderTextView?.text = message.senderName

        // The text is HTML-escaped so that markup typed in a message shows literally once
        // Html.fromHtml parses the combined string; a null text becomes empty.
        var text = TextUtils.htmlEncode(message.text ?: "")
        // Masking with 0x00ffffff drops the alpha byte, leaving an RGB hex value for the font tag,
        // e.g. 0xFF9E9E9E becomes "#9e9e9e".
        val textColor = "#" + Integer.toHexString(
            ContextCompat.getColor(
                viewHolder.messageTextView!!.context,
                R.color.grey
            ) and 0x00ffffff
        )
        Log.wtf("color", textColor)
        // If the date cannot be parsed, the date line is left out and only the message text is
        // shown.
        var dateHtml = ""
        try {
             dateHtml ="<br/><font color='" + textColor + "'>" + timeCalculator.getChatTime(message.date) + "</font>"

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        viewHolder.messageTextView?.text = Html.fromHtml(text + dateHtml)
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
