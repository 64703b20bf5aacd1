/*
 * Keeps a chat message list behind LiveData. add, clear and remove each change one private list
 * and post that same list object. The nested factory builds this view model for a
 * ViewModelProvider.
 */
package com.rentalin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.rentalin.model.ChatMessage

class MessagesViewModel : ViewModel() {
    var lst = MutableLiveData<ArrayList<ChatMessage>>()

    private var newlist : ArrayList<ChatMessage> = ArrayList()

    fun add(message : ChatMessage) {
        newlist.add(message)
        // postValue may be called from any thread, and observers receive the shared list rather
        // than a copy.
        lst.postValue(newlist)
    }

    fun clear() {
        newlist.clear()
        lst.postValue(newlist)
    }

    fun remove(message : ChatMessage) {
        newlist.remove(message)
        lst.postValue(newlist)
    }

    class MessageViewModelFactory : ViewModelProvider.Factory {

        @Suppress("Unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any requested class that MessagesViewModel can be assigned to gets a new instance;
            // other classes throw.
            if(modelClass.isAssignableFrom(MessagesViewModel::class.java)) {
                return  MessagesViewModel() as T
            } else {
                throw IllegalArgumentException("UnknownViewModel")

            }
        }
    }
}
