/*
 * Holds three optional service catalogs and merges them into one list of services sorted by name.
 */
package com.sollalio.pocketsalon.model

class ServiceCatalog {
    val salon: Catalog? = null
    val spa: Catalog? = null
    val nails: Catalog? = null

    data class Catalog(
            val departments: List<Department>? = null
    )

    /**
     * Rebuilt on each read, skipping null catalogs, departments and service lists; since sortBy is
     * stable, services with the same name keep salon, then spa, then nails order.
     */
    val allServices : List<Department.Service>
        get() {
            val list = mutableListOf<Department.Service>()
            salon?.departments?.forEach { department -> department.allDepartmentServices?.let { services ->  list.addAll(services)} }
            spa?.departments?.forEach { department -> department.allDepartmentServices?.let { services ->  list.addAll(services)} }
            nails?.departments?.forEach { department -> department.allDepartmentServices?.let { services ->  list.addAll(services)} }
            list.sortBy { it.serviceName }

            return list
        }
}
