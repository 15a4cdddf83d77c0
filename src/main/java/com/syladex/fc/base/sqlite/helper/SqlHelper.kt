/*
 * Builds SQL text fragments for select lists and left joins by plain string concatenation.
 */
package com.syladex.fc.base.sqlite.helper

object SqlHelper {

    fun SqlAliasField(
        table: String,
        field: String,
        alias: String,
        lastElement: Boolean
    ): String {
        // ("w", "id", "wid", false) gives " w.id as 'wid', "; with lastElement true, the trailing
        // comma becomes a space.
        val sb = StringBuilder(" ")
        sb.append(table).append(".").append(field).append(" as '").append(alias).append("'")
        if (!lastElement) sb.append(", ") else sb.append(" ")
        return sb.toString()
    }

    fun SqlAliasField(table: String, field: String, alias: String): String {
        return SqlAliasField(table, field, alias, false)
    }

    fun SqlLJoin(
        tableName: String,
        alias: String,
        onFieldId: String,
        masterTableName: String,
        masterOnFieldId: String
    ): String {
        // ("records", "r", "word_id", "words", "id") gives " left join records r on (r.word_id =
        // words.id) ". An empty alias qualifies the join field with the table name instead.
        val sb = StringBuilder(" left join ").append(tableName).append(" ")
            .append(alias).append(" on (")
        if (alias.isEmpty()) sb.append(tableName) else sb.append(alias)
        return sb.append(".").append(onFieldId).append(" = ").append(masterTableName)
            .append(".")
            .append(masterOnFieldId).append(") ").toString()
    }

}
