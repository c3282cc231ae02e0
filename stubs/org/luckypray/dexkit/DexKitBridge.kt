// Stand-in for DexKit's bridge (org.luckypray:dexkit), whose search is native code for Android that
// can't run here. The rest of the library (queries, results) is the real one from Maven Central;
// this class takes the real bridge's place on the class path (compiled over the class that the
// build unpacks from the AAR into target/classes). It searches the classes that the
// given class loader serves, by reflection, and reads each method's string constants from its
// class file: declaring class, name, return and parameter types and used strings, within the
// queried packages.
package org.luckypray.dexkit

import org.luckypray.dexkit.query.FindClass
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.query.enums.StringMatchType
import org.luckypray.dexkit.query.matchers.ClassMatcher
import org.luckypray.dexkit.query.matchers.MethodMatcher
import org.luckypray.dexkit.query.matchers.base.StringMatcher
import org.luckypray.dexkit.result.ClassData
import org.luckypray.dexkit.result.ClassDataList
import org.luckypray.dexkit.result.MethodData
import org.luckypray.dexkit.result.MethodDataList
import java.io.Closeable
import java.io.DataInputStream
import java.io.File
import java.lang.reflect.Method
import java.net.JarURLConnection

/**
 * Finds classes and methods by reflection over the class files that the loader serves from
 * directories and jars, and reads each method's string constants from its class file, where the
 * real DexKit bridge searches dex files in native code; classes that the loader can define but
 * does not list as such resources are not found, unless a query with no packages names one class
 * exactly.
 */
class DexKitBridge private constructor(private val loader: ClassLoader) : Closeable {
    private var valid = true
    private val strings = HashMap<Class<*>, Map<String, Set<String>>>()

    val isValid: Boolean get() = valid

    /**
     * Only clears the flag: the finders below never check it, so searches still run after close,
     * whereas the real bridge releases its native search data here.
     */
    override fun close() {
        valid = false
    }

    fun findClass(query: FindClass): ClassDataList {
        val found = classesOf(query.searchPackages, query.matcher?.classNameMatcher)
            .filter { matches(query.matcher, it) }
        return ClassDataList(found.map(::classData))
    }

    fun findMethod(query: FindMethod): MethodDataList {
        val matcher = query.matcher
        val found = classesOf(query.searchPackages, matcher?.classMatcher?.classNameMatcher)
            .filter { matches(matcher?.classMatcher, it) }
            .flatMap { type -> runCatching { type.declaredMethods.toList() }.getOrDefault(emptyList()) }
            .filter { matches(matcher, it) }
        return MethodDataList(found.map(::methodData))
    }

    fun getClassData(name: String): ClassData? =
        runCatching { Class.forName(name.removePrefix("L").removeSuffix(";").replace('/', '.'), false, loader) }
            .getOrNull()?.let(::classData)

    fun getMethodData(method: Method): MethodData = methodData(method)

    private fun matches(m: StringMatcher?, value: String): Boolean {
        val wanted = m?.value ?: return true
        val (a, b) = if (m.ignoreCase) value.lowercase() to wanted.lowercase() else value to wanted
        return when (m.matchType) {
            StringMatchType.Equals -> a == b
            StringMatchType.StartsWith -> a.startsWith(b)
            StringMatchType.EndsWith -> a.endsWith(b)
            StringMatchType.SimilarRegex -> Regex(b).containsMatchIn(a)
            else -> a.contains(b)
        }
    }

    /**
     * Checks only the class name, the superclass and the used strings; the real ClassMatcher's
     * other criteria (such as modifiers, fields, methods or interfaces) are ignored here, so they
     * never exclude a class.
     */
    private fun matches(m: ClassMatcher?, type: Class<*>): Boolean = m == null ||
        matches(m.classNameMatcher, type.typeName) &&
        (m.superClassMatcher == null || type.superclass?.let { matches(m.superClassMatcher, it) } == true) &&
        m.usingStringsMatcher.orEmpty().all { s -> stringsOf(type).values.any { used -> used.any { matches(s, it) } } }

    /**
     * Checks only the name, the return type, the parameter count and types, and the used strings;
     * the real MethodMatcher's other criteria (such as modifiers or invoked methods) are ignored
     * here.
     */
    private fun matches(m: MethodMatcher?, method: Method): Boolean {
        if (m == null) return true
        val params = m.paramsMatcher
        return matches(m.nameMatcher, method.name) && matches(m.returnTypeMatcher, method.returnType) &&
            (params == null || params.paramsMatcher.orEmpty().let { p ->
                p.size == method.parameterCount && p.indices.all { matches(p[it]?.typeMatcher, method.parameterTypes[it]) }
            }) &&
            m.usingStringsMatcher.orEmpty().all { s -> stringsOf(method.declaringClass)[key(method)].orEmpty().any { matches(s, it) } }
    }

    /** The classes of the queried packages (with their subpackages), or the one class that the name matcher names. */
    private fun classesOf(packages: Collection<String>?, name: StringMatcher?): List<Class<*>> {
        if (packages.isNullOrEmpty() && name?.matchType == StringMatchType.Equals) {
            return listOfNotNull(runCatching { Class.forName(name.value, false, loader) }.getOrNull())
        }
        val names = (packages?.takeIf { it.isNotEmpty() } ?: listOf("")).flatMap { pkg ->
            val path = pkg.replace('.', '/')
            loader.getResources(path).toList().flatMap { url ->
                when (url.protocol) {
                    "file" -> File(url.toURI()).walk().filter { it.isFile }
                        .map { (if (path.isEmpty()) "" else "$path/") + it.relativeTo(File(url.toURI())).invariantSeparatorsPath }.toList()
                    "jar" -> (url.openConnection() as JarURLConnection).jarFile.entries().toList()
                        .map { it.name }.filter { it.startsWith("$path/") }
                    else -> emptyList()
                }
            }
        }
        return names.filter { it.endsWith(".class") && it != "module-info.class" }.distinct().mapNotNull {
            runCatching { Class.forName(it.removeSuffix(".class").replace('/', '.'), false, loader) }.getOrNull()
        }
    }

    private fun key(method: Method) = method.name + descriptor(method)

    private fun descriptor(method: Method) =
        method.parameterTypes.joinToString("", "(", ")") { descriptor(it) } + descriptor(method.returnType)

    private fun descriptor(type: Class<*>): String = when {
        type.isArray -> "[" + descriptor(type.componentType)
        type.isPrimitive -> mapOf(
            "void" to "V", "boolean" to "Z", "byte" to "B", "char" to "C", "short" to "S",
            "int" to "I", "long" to "J", "float" to "F", "double" to "D",
        ).getValue(type.name)
        else -> "L" + type.name.replace('.', '/') + ";"
    }

    private fun classData(type: Class<*>): ClassData {
        val c = ClassData::class.java.declaredConstructors.first { it.parameterCount == 10 && !it.isSynthetic }
        c.isAccessible = true
        // Gives zero ids and empty lists in place of the dex indexes that the real bridge fills
        // in, so only the modifiers and the descriptor carry real data.
        return c.newInstance(this, 0, 0, "", type.modifiers, descriptor(type), null, emptyList<Int>(), emptyList<Int>(), emptyList<Int>()) as ClassData
    }

    private fun methodData(method: Method): MethodData {
        val c = MethodData::class.java.declaredConstructors.first { it.parameterCount == 8 }
        c.isAccessible = true
        val dexDescriptor = descriptor(method.declaringClass) + "->" + method.name + descriptor(method)
        return c.newInstance(this, 0, 0, 0, method.modifiers, dexDescriptor, 0, emptyList<Int>()) as MethodData
    }

    /** Each method's string constants (ldc), read from the class file, keyed by name and descriptor. */
    private fun stringsOf(type: Class<*>): Map<String, Set<String>> = strings.getOrPut(type) {
        val bytes = loader.getResourceAsStream(type.name.replace('.', '/') + ".class")?.use { it.readBytes() }
            ?: return@getOrPut emptyMap()
        val input = DataInputStream(bytes.inputStream())
        input.skipBytes(8)
        val count = input.readUnsignedShort()
        val utf8 = HashMap<Int, String>()
        val stringRefs = HashMap<Int, Int>()
        var i = 1
        while (i < count) {
            when (val tag = input.readUnsignedByte()) {
                1 -> utf8[i] = input.readUTF()
                8 -> stringRefs[i] = input.readUnsignedShort()
                7, 16, 19, 20 -> input.skipBytes(2)
                15 -> input.skipBytes(3)
                3, 4, 9, 10, 11, 12, 17, 18 -> input.skipBytes(4)
                5, 6 -> { input.skipBytes(8); i++ }
                else -> error("constant pool tag $tag in ${type.name}")
            }
            i++
        }
        input.skipBytes(6)
        input.skipBytes(2 * input.readUnsignedShort())
        fun members(visit: (String, ByteArray) -> Unit) = repeat(input.readUnsignedShort()) {
            input.skipBytes(2)
            val name = utf8[input.readUnsignedShort()] + utf8[input.readUnsignedShort()]
            repeat(input.readUnsignedShort()) {
                val attribute = utf8[input.readUnsignedShort()]
                val body = ByteArray(input.readInt()).also(input::readFully)
                if (attribute == "Code") visit(name, body)
            }
        }
        members { _, _ -> }
        val result = HashMap<String, Set<String>>()
        members { name, body ->
            val code = body.copyOfRange(8, 8 + DataInputStream(body.inputStream(4, 4)).readInt())
            result[name] = constantStrings(code).mapNotNull { stringRefs[it]?.let(utf8::get) }.toSet()
        }
        result
    }

    /** The constant pool indexes that the ldc instructions of [code] load, walking it instruction by instruction. */
    private fun constantStrings(code: ByteArray): List<Int> {
        fun u1(at: Int) = code[at].toInt() and 0xFF
        fun u2(at: Int) = u1(at) shl 8 or u1(at + 1)
        fun s4(at: Int) = u2(at) shl 16 or u2(at + 2)
        val found = ArrayList<Int>()
        var pc = 0
        while (pc < code.size) {
            val op = u1(pc)
            if (op == 0x12) found += u1(pc + 1)
            if (op == 0x13) found += u2(pc + 1)
            pc += when (op) {
                0x10, 0x12, in 0x15..0x19, in 0x36..0x3a, 0xa9, 0xbc -> 2
                0x11, 0x13, 0x14, 0x84, in 0x99..0xa8, in 0xb2..0xb8, 0xbb, 0xbd, 0xc0, 0xc1, 0xc6, 0xc7 -> 3
                0xc5 -> 4
                0xb9, 0xba, 0xc8, 0xc9 -> 5
                0xc4 -> if (u1(pc + 1) == 0x84) 6 else 4
                0xaa -> (pc + 4 and 3.inv()).let { pad -> pad - pc + 12 + 4 * (s4(pad + 8) - s4(pad + 4) + 1) }
                0xab -> (pc + 4 and 3.inv()).let { pad -> pad - pc + 8 + 8 * s4(pad + 4) }
                else -> 1
            }
        }
        return found
    }

    companion object {
        /**
         * Ignores useMemoryDexFile, which the real bridge uses to choose how it reads the loader's
         * dex files.
         */
        @JvmStatic
        fun create(loader: ClassLoader, useMemoryDexFile: Boolean): DexKitBridge = DexKitBridge(loader)
    }
}
