/*
 * Typed hotel-service item statuses, which getStatusEnum builds from raw status strings.
 */
package com.weltario.weltario.main.data

enum class TransactionHotelServiceItemStaus {
    RECEIVED,ACCEPTED,COMPLETED,REJECTED,CANCEL
}
