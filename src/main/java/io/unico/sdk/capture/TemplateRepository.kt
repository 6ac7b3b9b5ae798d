/*
 * Implements TemplateStore by forwarding save, findByUserId and deleteByUserId unchanged to the
 * delegate's insert, query and delete methods, and returns their results.
 */
package io.unico.sdk.capture

class TemplateRepository(
    private val delegate: TemplateDataSource
) : TemplateStore {

    /** @suppress */
    override fun save(template: Template): Boolean {
        return delegate.insert(template)
    }

    /** @suppress */
    override fun findByUserId(userId: String): List<Any>? {
        return delegate.query(userId)
    }

    /** @suppress */
    override fun deleteByUserId(userId: String) {
        delegate.delete(userId)
    }
}
