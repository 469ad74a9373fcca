/*
 * Enum of two plain constants, Single and Double, with no fields.
 */
package com.sollalio.pocketsalon.ui.booking

enum class BookState {
    Single,
    Double
}
