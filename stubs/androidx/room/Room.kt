// Stand-in for androidx.room (not served by any registry here): a small working replacement of the Room
// members this project calls, over sqlite-jdbc. build() opens the file and creates missing tables and views;
// @Dao interfaces are implemented at run time: @Query binds :name parameters and maps rows by column name,
// @Upsert inserts or replaces one entity or a list. One connection per database, used by one caller at a time.
package androidx.room

import java.lang.reflect.Proxy
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.hasAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.kotlinFunction

object Room {
    inline fun <reified T : RoomDatabase> databaseBuilder(name: String) = RoomDatabase.Builder(T::class, name)
}

interface RoomDatabase {
    fun close()

    class Builder<T : RoomDatabase>(private val type: KClass<T>, private val name: String) {
        // Opens the file and creates tables right here and never reads the version in @Database,
        // so an existing table keeps its old columns; Room opens on first use and checks the
        // version, failing without a migration.
        fun build(): T {
            val conn = DriverManager.getConnection("jdbc:sqlite:$name")
            try {
                val spec = type.findAnnotation<Database>()!!
                conn.createStatement().use { st ->
                    spec.entities.forEach { st.execute(createTable(it)) }
                    spec.views.forEach { st.execute("CREATE VIEW IF NOT EXISTS ${it.simpleName} AS ${it.findAnnotation<DatabaseView>()!!.value}") }
                }
            } catch (e: Exception) {
                conn.close()
                throw e
            }
            val daos = ConcurrentHashMap<String, Any>()
            return type.java.cast(Proxy.newProxyInstance(type.java.classLoader, arrayOf(type.java)) { proxy, m, args ->
                when (m.name) {
                    "close" -> conn.close()
                    "toString" -> "${type.simpleName}($name)"
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args[0]
                    else -> daos.getOrPut(m.name) { dao(m.returnType, conn) }
                }
            })
        }
    }
}

private fun columnType(type: KType) = when (type.classifier) {
    String::class -> "TEXT"
    Double::class -> "REAL"
    else -> "INTEGER"
}

private fun createTable(entity: KClass<*>): String {
    val params = entity.primaryConstructor!!.parameters
    val keys = entity.findAnnotation<Entity>()!!.primaryKeys.toList()
        .ifEmpty { params.filter { it.hasAnnotation<PrimaryKey>() }.map { it.name!! } }
    val columns = params.joinToString { "${it.name} ${columnType(it.type)}" }
    return "CREATE TABLE IF NOT EXISTS ${entity.simpleName} ($columns, PRIMARY KEY (${keys.joinToString()}))"
}

private fun dao(type: Class<*>, conn: Connection): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, args ->
    if (m.declaringClass == Any::class.java) return@newProxyInstance if (m.name == "equals") proxy === args[0] else m.invoke(type.name, *args.orEmpty())
    val function = m.kotlinFunction!!
    val values = function.parameters.drop(1).map { it.name!! }.zip(args.orEmpty().toList()).toMap()
    synchronized(conn) {
        // @Query SQL is first checked when the method runs; Room checks it against the schema at
        // compile time.
        val sql = m.getAnnotation(Query::class.java)?.value
        if (sql != null) query(conn, sql, values, function.returnType) else upsert(conn, args[0])
    }
}

private fun query(conn: Connection, sql: String, values: Map<String, Any?>, returnType: KType): Any? {
    val binds = mutableListOf<Any?>()
    val jdbcSql = Regex(":(\\w+)").replace(sql) { match ->
        val value = values.getValue(match.groupValues[1])
        if (value is Collection<*>) {
            binds.addAll(value)
            value.joinToString(",") { "?" }
        } else {
            binds.add(value)
            "?"
        }
    }
    conn.prepareStatement(jdbcSql).use { st ->
        binds.forEachIndexed { i, value -> st.setObject(i + 1, value) }
        if (!st.execute()) return if (returnType.classifier == Int::class) st.updateCount else Unit
        val isList = returnType.classifier == List::class
        val rowType = (if (isList) returnType.arguments[0].type!! else returnType).classifier as KClass<*>
        val rows = st.resultSet.use { rs -> generateSequence { if (rs.next()) readRow(rs, rowType) else null }.toList() }
        return if (isList) rows else rows.firstOrNull() ?: if (returnType.isMarkedNullable) null else zero(rowType)
    }
}

private fun readRow(rs: ResultSet, type: KClass<*>): Any {
    if (type.javaPrimitiveType != null || type == String::class) return convert(rs.getObject(1), type) ?: zero(type)!!
    val meta = rs.metaData
    val columns = (1..meta.columnCount).associateBy { meta.getColumnLabel(it).lowercase() }
    val constructor = type.primaryConstructor!!
    val args = constructor.parameters.mapNotNull { p ->
        val value = columns[p.name!!.lowercase()]?.let { convert(rs.getObject(it), p.type.classifier as KClass<*>) }
        when {
            value != null -> p to value
            p.isOptional -> null
            p.type.isMarkedNullable -> p to null
            else -> p to zero(p.type.classifier as KClass<*>)
        }
    }.toMap()
    return constructor.callBy(args)
}

private fun convert(value: Any?, type: KClass<*>): Any? = when {
    value == null -> null
    type == String::class -> value.toString()
    value !is Number -> value
    type == Int::class -> value.toInt()
    type == Long::class -> value.toLong()
    type == Double::class -> value.toDouble()
    else -> value
}

private fun zero(type: KClass<*>): Any? = when (type) {
    String::class -> ""
    Int::class -> 0
    Long::class -> 0L
    Double::class -> 0.0
    else -> null
}

private fun upsert(conn: Connection, arg: Any) {
    val entities = if (arg is Collection<*>) arg.filterNotNull() else listOf(arg)
    conn.autoCommit = false
    try {
        entities.forEach { e ->
            val props = e::class.primaryConstructor!!.parameters.map { p -> e::class.memberProperties.first { it.name == p.name } }
            val sql = "INSERT OR REPLACE INTO ${e::class.simpleName} (${props.joinToString { it.name }}) VALUES (${props.joinToString { "?" }})"
            conn.prepareStatement(sql).use { st ->
                props.forEachIndexed { i, p -> st.setObject(i + 1, p.getter.call(e)) }
                st.executeUpdate()
            }
        }
        conn.commit()
    } catch (e: Exception) {
        conn.rollback()
        throw e
    } finally {
        conn.autoCommit = true
    }
}
