/*
 * Combines every element of u_2.b into one extension, calling each element in u_2.b's order and
 * casting it to Extension, which throws ClassCastException for any other element. Name queries
 * gather each element's answer into one new list through t_2.N. transformProperty threads the
 * property through each element, so each sees the previous one's output. The add methods hand the
 * same result list or group to every element to fill in place.
 */
package app.resolve.extensions

import app.core.q_2
import l9.t_2
import l9.u_2
import ta.h0_2

class ExtensionChain : Extension {
    override fun getFunctionNames(thisDescriptor: qa.e_2, c: q_2): ArrayList<Any?> {
        // A fresh list is built per call, so with an empty u_2.b the result is empty.
        val res = ArrayList<Any?>()
        for (extension in u_2.b) {
            t_2.N(res, (extension as Extension).getFunctionNames(thisDescriptor, c))
        }
        return res
    }

    override fun getPropertyNames(thisDescriptor: qa.e_2, c: q_2): ArrayList<Any?> {
        val res = ArrayList<Any?>()
        for (extension in u_2.b) {
            t_2.N(res, (extension as Extension).getPropertyNames(thisDescriptor, c))
        }
        return res
    }

    override fun getConstructorNames(thisDescriptor: qa.e_2, c: q_2): ArrayList<Any?> {
        val res = ArrayList<Any?>()
        for (extension in u_2.b) {
            t_2.N(res, (extension as Extension).getConstructorNames(thisDescriptor, c))
        }
        return res
    }

    /**
     * With an empty u_2.b the given property is returned unchanged; otherwise the last element's
     * output wins.
     */
    override fun transformProperty(thisDescriptor: qa.e_2?, propertyDescriptor: h0_2, c: q_2): h0_2 {
        var prop = propertyDescriptor
        for (extension in u_2.b) {
            prop = (extension as Extension).transformProperty(thisDescriptor, prop, c)
        }
        return prop
    }

    override fun addFunctionsByName(thisDescriptor: qa.e_2, name: tb.e_2, result: ArrayList<Any?>?, c: q_2) {
        for (extension in u_2.b) {
            (extension as Extension).addFunctionsByName(thisDescriptor, name, result, c)
        }
    }

    override fun addPropertiesByName(thisDescriptor: qa.e_2, name: tb.e_2, result: ArrayList<Any?>?, c: q_2) {
        for (extension in u_2.b) {
            (extension as Extension).addPropertiesByName(thisDescriptor, name, result, c)
        }
    }

    override fun addConstructorsByName(thisDescriptor: qa.e_2, name: tb.e_2, group: m9.c_2?, c: q_2) {
        for (extension in u_2.b) {
            (extension as Extension).addConstructorsByName(thisDescriptor, name, group, c)
        }
    }

    override fun addNestedClassifiers(thisDescriptor: qa.e_2, result: ArrayList<Any?>?, c: q_2) {
        for (extension in u_2.b) {
            (extension as Extension).addNestedClassifiers(thisDescriptor, result, c)
        }
    }
}
