/*
 * Holds five balance figures: four Double amounts and an Int count of reward points.
 */
package com.sollalio.pocketsalon.model

data class Balance(
    val gift: Double,
    val promo: Double,
    val rewardPoints: Int,
    val rewards: Double,
    val series: Double
)
