package dev.j_a.ide.lsp.util

import java.lang.reflect.Method
import java.lang.reflect.Type

fun Class<*>.collectPublicMethods(): Set<Method> {
    val methods = mutableSetOf<Method>()
    collectPublicMethods(methods, this)
    return methods
}

/**
 * Collects all public zero-arg getter methods, excluding `getClass`.
 */
fun Class<*>.collectGetterMethods(): Set<Method> {
    val methods = mutableSetOf<Method>()
    collectPublicMethods(methods, this) {
        it.name.startsWith("get") && it.name != "getClass" && it.parameterCount == 0
    }
    return methods
}

/**
 * Retrieves the result of a public method on an object.
 *
 * Returns null if:
 * - The method does not exist,
 * - the method is synthetic,
 * - the method's return type is not exactly [T].
 *
 * @param obj The object on which the method is invoked.
 * @param methodName The name of the method to invoke.
 */
inline fun <reified T> Class<*>.getMethodValue(obj: Any?, methodName: String): T? {
    return try {
        // getMethod finds only public methods that take no arguments, including inherited ones.
        val method = getMethod(methodName).takeUnless(Method::isSynthetic)
        // The return type must match T exactly, so a subtype or a boxed/primitive mismatch yields
        // null.
        if (method?.returnType == T::class.java) method.invoke(obj) as? T else null
    } catch (_: NoSuchMethodException) {
        null
    }
}

fun Type.countAnnotatedMembers(annotation: Class<out Annotation>): Int {
    return if (this is Class<*>) {
        // Public fields and methods are counted, including inherited ones; synthetic members are
        // skipped.
        fields.count { !it.isSynthetic && it.isAnnotationPresent(annotation) } +
            methods.count { !it.isSynthetic && it.isAnnotationPresent(annotation) }
    } else {
        0
    }
}

private fun collectPublicMethods(
    target: MutableCollection<Method>,
    clazz: Class<*>?,
    filter: (Method) -> Boolean = { true },
) {
    if (clazz == null) return
    // Class.methods already includes inherited public members, and the recursion revisits
    // supertypes; the set removes duplicates.
    for (method in clazz.methods) {
        if (!method.isSynthetic && filter(method)) {
            target.add(method)
        }
    }
    // A null superclass (interfaces, Object) ends this branch through the check above.
    collectPublicMethods(target, clazz.superclass, filter)
    clazz.interfaces.forEach { collectPublicMethods(target, it, filter) }
}
