// Stand-in for androidx.room (not served by any registry here): only the annotations this project uses.
package androidx.room

import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
annotation class Entity(val primaryKeys: Array<String> = [])

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class PrimaryKey

@Target(AnnotationTarget.CLASS)
annotation class DatabaseView(val value: String)

@Target(AnnotationTarget.CLASS)
annotation class Database(val entities: Array<KClass<*>>, val views: Array<KClass<*>> = [], val version: Int)

@Target(AnnotationTarget.CLASS)
annotation class Dao

@Target(AnnotationTarget.FUNCTION)
annotation class Query(val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class Upsert
