/*
 * Collects a product id and type, taken directly or derived from a ProductSource and an optional
 * format string, and turns them into a Product through build(), which rejects a missing id, a
 * missing type and the "first_party" type. The kind field records which constructor ran; only kind
 * 0 gives the "<id>: type" form of toString(). toInstant() never returns and always throws a
 * ParseError naming the id and the abbreviated type.
 */
package billing

import app.billing.Product
import datetime.Instant
import datetime.InstantConvertible
import datetime.ParseError
import datetime.Strings

/**
 * A pending [Product].
 */
class ProductBuilder: InstantConvertible {
    /** The product's id. */
    var id: String? = null

    /** The product's type. */
    var type: String? = null

    constructor() {
        kind = 1
    }

    constructor(source: ProductSource, type: String?) {
        kind = 0
        id = source.rawId()
        this.type = type
    }

    constructor(source: ProductSource, format: String,
                        vararg args: Any?) {
        kind = 0
        id = source.rawId()
        type = String.format(format, *args)
    }

    constructor(id: String, type: String?) {
        kind = 2
        this.id = id
        this.type = type
    }

    /**
     * Builds a [Product].
     */
    fun build(): Product {
        // This runs before the null checks, so a "first_party" type fails even when an id is set.
        if ("first_party" == type)
            throw IllegalArgumentException("Serialized doc id must be provided for first party products.")

        id ?: throw IllegalArgumentException("Product id must be provided.")

        type ?: throw IllegalArgumentException("Product type must be provided.")

        return Product(this)
    }

    override fun toInstant(): Instant {
        throw ParseError("$id when parsing an Instant from \"${Strings.abbreviate(64, type)}\"")
    }

    override fun toString(): String {
        return when (this.kind) {
            0 -> "<$id>: $type"

            else -> super.toString()
        }
    }

    /** Which constructor made this object; only 0 changes [toString]. */
    val kind: Int
}
