/*
 * Holds one plan with its city, author, image, localized texts and stats; only the locations list
 * may be null, and the class is Serializable.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataPlan(val plan_id: Int, val ctime: Long, val image: DataFile, val locations: List<PlanDayLocation>?, val mtime: Long, val id: Int, val city_id: String, val city: DataCity, val description: MultipleLanguage, val name: MultipleLanguage, val user: DataUser, val stats: PlanStats) : Serializable
