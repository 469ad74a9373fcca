/*
 * Returns the schedule list from a response's value, or null when the value or its schedule is
 * null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Schedule

/**
 * extract schedules.
 */
internal object ScheduleForStaffExtractor : (WebResponse<List<Schedule>>) -> List<Schedule>? {

    override fun invoke(response: WebResponse<List<Schedule>>) = response.value?.schedule

}
