/*
 * Abstract source of a Ticket for an Action, meant for worker threads; may throw CaptureException.
 */
package com.lansaren.android.capture

import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.lansaren.android.capture.model.Ticket

@Keep
abstract class TicketProvider {

    @WorkerThread
    @Throws(CaptureException::class)
    abstract fun getTicket(action: Action): Ticket
}
