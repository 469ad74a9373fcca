/*
 * Declares a nullable, read-only name for implementing types to expose.
 */
package com.sollalio.pocketsalon.model

interface NameProtocol {
    val name: String?
}
