/*
 * Wraps one list-update event with its payload and an optional error message. The factories fill
 * in the event type. Every event except ADD carries an empty list, and only ERROR sets a message.
 */
package com.weltario.weltario.repositories

class EventWithPayload<T>(
        val event: EVENT,
        val p: List<T>,
        val errorMessage: String?
){


    enum class EVENT {
        ADD,
        CLEAR,
        ERROR,
        LOADING,
        END,
    }

    companion object {
        fun<T> buildAdd( p: List<T>)= EventWithPayload(
                event = EVENT.ADD,
                p = p,
                errorMessage = null
        )
        fun<T> buildClear()= EventWithPayload(
                event = EVENT.CLEAR,
                p = emptyList<T>(),
                errorMessage = null
        )
        /**
         * The message is msg if given, else e's message, else "empty error msg"; for example,
         * buildError(e = Exception("x")) gives "x".
         */
        fun<T> buildError(e: Exception?=null,
                           msg: String?=null
        ) = EventWithPayload(
                event = EVENT.ERROR,
                p = emptyList<T>(),
                errorMessage = msg?:e?.message?:"empty error msg"
        )
        fun<T>buildLoading()= EventWithPayload(
                event = EVENT.LOADING,
                p = emptyList<T>(),
                errorMessage = null
        )
        fun<T> buildEnd()= EventWithPayload(
                event = EVENT.END,
                p = emptyList<T>(),
                errorMessage = null
        )
    }
}
