package io.unico.sdk.capture

/** A user's stored template, as TemplateRepository saves it. */
class Template

interface TemplateStore {
    fun save(template: Template): Boolean
    fun findByUserId(userId: String): List<Any>?
    fun deleteByUserId(userId: String)
}

interface TemplateDataSource {
    fun insert(template: Template): Boolean
    fun query(userId: String): List<Any>?
    fun delete(userId: String)
}
