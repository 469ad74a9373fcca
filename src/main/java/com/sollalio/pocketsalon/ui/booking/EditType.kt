/*
 * Kinds of booking edit; their ordinals travel in bundles, so their order matters.
 */
package com.sollalio.pocketsalon.ui.booking

enum class EditType {
    NewBooking, AddService, RemoveService
}
