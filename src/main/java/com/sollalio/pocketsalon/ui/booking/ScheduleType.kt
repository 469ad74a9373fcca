/*
 * Two named schedule kinds, Primary and Secondary.
 */
package com.sollalio.pocketsalon.ui.booking

enum class ScheduleType {
    Primary, Secondary
}
