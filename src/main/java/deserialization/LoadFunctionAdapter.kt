package deserialization

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer

// Function reference to MemberDeserializer::loadFunction
object LoadFunctionAdapter : FunctionReferenceImpl(
    2,
    MemberDeserializer::class.java,
    "loadFunction",
    "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;",
    0
), (Any, Any) -> Any? {
    /**
     * Arity 2 is the receiver plus one argument: p0 must be a MemberDeserializer and p1 a
     * ProtoBuf.Function, or the casts throw ClassCastException.
     */
    override fun invoke(p0: Any, p1: Any): Any? =
        (p0 as MemberDeserializer).loadFunction(p1 as ProtoBuf.Function)
}
