/*
 * Enum of four plain constants that carry no fields or behavior.
 */
package com.sollalio.pocketsalon.ui.booking

enum class BookSource {
    New,
    ServiceRebook,
    VisitRebook,
    Edit
}
