/*
 * Lets any implementer expose an AppointmentsViewModel.AppointmentViewType that callers can read
 * and reassign.
 */
package com.sollalio.pocketsalon.viewmodel

interface AppointmentView {
    var type: AppointmentsViewModel.AppointmentViewType
}
