/*
 * Gathers stateless static helpers, each doing one short fixed step: joining values into text,
 * appending to a caller's StringBuilder, scale-and-offset arithmetic, writing to a Parcel,
 * logging, and decoding an unsigned little-endian integer. No state is kept between calls. The
 * helpers that take a builder change it in place, so its text grows across calls and each returned
 * String holds everything appended so far.
 */
package app.text

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment
import android.util.Log
import androidx.recyclerview.widget.RecyclerView

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.xml.sax.Attributes

object TextHelpers {
    /**
     * Kotlin's nullable plus turns a null operand into the text null, so concatStrings(null, "x")
     * gives "nullx" rather than failing; the other concat helpers behave the same way.
     */
    @JvmStatic
    fun concatStrings(a: String?, b: String?): String = a + b

    @JvmStatic
    fun concatThreeStrings(a: String?, b: String?, c: String?): String = a + b + c

    @JvmStatic
    fun newStringBuffer(s: String?): StringBuffer = StringBuffer().append(s)

    @JvmStatic
    fun newStringBuilder(s: String?): StringBuilder = StringBuilder().append(s)

    @JvmStatic
    fun buildStringBuilder(prefix: String?, code: Int, suffix: String?): StringBuilder =
        StringBuilder().append(prefix).append(code).append(suffix)

    @JvmStatic
    fun newStringBuilderFromChar(c: Char): StringBuilder = StringBuilder().append(c)

    /**
     * Appends the runtime class's binary name, such as java.lang.String, and returns the builder's
     * whole text, including anything appended before this call.
     */
    @JvmStatic
    fun appendObjectClassName(obj: Any, sb: StringBuilder): String {
        sb.append(obj.javaClass.name)
        return sb.toString()
    }

    @JvmStatic
    fun appendHex(value: Int, sb: StringBuilder): String {
        // toHexString reads the int as unsigned, so -1 appends ffffffff and 255 appends ff, with
        // no prefix or leading zeros.
        sb.append(java.lang.Integer.toHexString(value))
        return sb.toString()
    }

    /**
     * Shifts value by oldMin, scales it, then adds offset: value 15, oldMin 10, scale 2 and offset
     * 1 give (15-10)*2+1 = 11.
     */
    @JvmStatic
    fun scaleOffset(value: Double, oldMin: Double, scale: Double, offset: Double): Double =
        (value - oldMin) * scale + offset

    /**
     * Long arithmetic wraps silently on overflow; value 3, scale 4, offset 5 and extra 6 give
     * 3*4+5+6 = 23.
     */
    @JvmStatic
    fun scaleOffsetLong(value: Long, scale: Long, offset: Long, extra: Long): Long =
        value * scale + offset + extra

    @JvmStatic
    fun scaleOffsetFloat(value: Float, oldMin: Float, scale: Float, offset: Float): Float =
        (value - oldMin) * scale + offset

    /**
     * Boxes value to use Double.hashCode, which folds the 64-bit pattern into 32 bits; the add and
     * the multiply wrap on Int overflow.
     */
    @JvmStatic
    fun hashDoubleScaled(value: Double, offset: Int, scale: Int): Int =
        (java.lang.Double.valueOf(value).hashCode() + offset) * scale

    /**
     * For "a" (hash 97), offset 3 and scale 2, the result is (97+3)*2 = 200.
     */
    @JvmStatic
    fun hashScaled(s: String, offset: Int, scale: Int): Int =
        (s.hashCode() + offset) * scale

    @JvmStatic
    fun appendTwoStrings(sb: StringBuilder, a: String?, b: String?): String {
        sb.append(a); sb.append(b); return sb.toString()
    }

    /**
     * Writes value and then the list size, and returns an iterator so the caller can write each
     * element after them; a reader must take the two ints in this same order before the elements.
     */
    @JvmStatic
    fun writeIntAndSize(parcel: Parcel, value: Int, list: List<*>): Iterator<*> {
        parcel.writeInt(value)
        parcel.writeInt(list.size)
        return list.iterator()
    }

    /**
     * toString on null yields "null", so a null s counts as length 4: lengthPlus(null, 2) is 6.
     */
    @JvmStatic
    fun lengthPlus(s: String?, offset: Int): Int = s.toString().length + offset

    @JvmStatic
    fun newObjectRef(value: Any?): Ref.ObjectRef<Any?> =
        Ref.ObjectRef<Any?>()

    @JvmStatic
    fun appendLongAndString(sb: StringBuilder, value: Long, suffix: String?): String {
        sb.append(value); sb.append(suffix); return sb.toString()
    }

    @JvmStatic
    fun logWarning(message: String?, id: Int, tag: String) {
        Log.w(tag, message + id)
    }

    @JvmStatic
    fun appendStringAndChar(sb: StringBuilder, s: String?, c: Char): String {
        sb.append(s); sb.append(c); return sb.toString()
    }

    @JvmStatic
    fun concatObject(prefix: String?, obj: Any?): String = prefix + obj

    @JvmStatic
    fun appendFourStrings(sb: StringBuilder, a: String?, b: String?, c: String?, d: String?) {
        sb.append(a); sb.append(b); sb.append(c); sb.append(d)
    }

    /**
     * A Class passed as type prints through Class.toString, so "t=" with String's class gives
     * "t=class java.lang.String".
     */
    @JvmStatic
    fun concatType(prefix: String?, type: Type?): String = prefix + type

    /**
     * Appends the simple name twice, once before a and once before b: String::class.java with "("
     * and ")" returns "String(String)".
     */
    @JvmStatic
    fun appendSimpleNames(clazz: Class<*>, sb: StringBuilder, a: String?, b: String?): String {
        sb.append(clazz.simpleName); sb.append(a); sb.append(clazz.simpleName); sb.append(b); return sb.toString()
    }

    /**
     * capacity only sizes the starting buffer, and the builder grows past it as needed; a negative
     * capacity throws NegativeArraySizeException.
     */
    @JvmStatic
    fun buildSizedThree(capacity: Int, a: String?, b: String?, c: String?): String =
        StringBuilder(capacity).append(a).append(b).append(c).toString()

    @JvmStatic
    fun buildSizedFour(capacity: Int, a: String?, b: String?, c: String?, d: String?): String =
        StringBuilder(capacity).append(a).append(b).append(c).append(d).toString()

    @JvmStatic
    fun appendThreeParts(sb: StringBuilder, a: String?, c: Char, d: String?) {
        sb.append(a); sb.append(c); sb.append(d)
    }

    @JvmStatic
    fun appendIntAndChar(sb: StringBuilder, number: Int, c: Char): String {
        sb.append(number); sb.append(c); return sb.toString()
    }

    @JvmStatic
    fun buildSizedTwo(capacity: Int, a: String?, b: String?): String =
        StringBuilder(capacity).append(a).append(b).toString()

    @JvmStatic
    fun appendIntAndString(sb: StringBuilder, number: Int, suffix: String?): String {
        sb.append(number); sb.append(suffix); return sb.toString()
    }

    @JvmStatic
    fun appendClassName(clazz: Class<*>, sb: StringBuilder): String {
        sb.append(clazz.name); return sb.toString()
    }

    /**
     * Integer division truncates: width 101, divisor 2 and base 5 give 50+5 = 55; a zero divisor
     * throws ArithmeticException.
     */
    @JvmStatic
    fun widthDivideOffset(rect: Rect, divisor: Int, base: Int): Int = rect.width() / divisor + base

    @JvmStatic
    fun appendStringCharSuffix(sb: StringBuilder, s: String?, c: Char): String {
        sb.append(s); sb.append(c); return sb.toString()
    }

    @JvmStatic
    fun appendThreeStrings(sb: StringBuilder, a: String?, b: String?, c: String?): String {
        sb.append(a); sb.append(b); sb.append(c); return sb.toString()
    }

    /**
     * Arrays.copyOf keeps the first size arguments and pads with nulls when size exceeds
     * args.size; a format that needs more arguments than it gets throws
     * MissingFormatArgumentException.
     */
    @JvmStatic
    fun formatChecked(args: Array<Any?>, size: Int, format: String, message: String): String =
        String.format(format, *Arrays.copyOf(args, size))

    @JvmStatic
    fun concatToBuilder(a: String?, b: String?): StringBuilder = StringBuilder().append(a).append(b)

    @JvmStatic
    fun appendListAndChar(sb: StringBuilder, list: List<*>?, c: Char): String {
        // A list is appended through its toString, such as [1, 2]; a null list appends the text
        // null.
        sb.append(list); sb.append(c); return sb.toString()
    }

    @JvmStatic
    fun appendBooleanAndChar(sb: StringBuilder, flag: Boolean, c: Char): String {
        sb.append(flag); sb.append(c); return sb.toString()
    }

    @JvmStatic
    fun buildSizedIntString(capacity: Int, prefix: String?, code: Int): String =
        StringBuilder(capacity).append(prefix).append(code).toString()

    @JvmStatic
    fun concatFragment(prefix: String?, fragment: Fragment?, suffix: String?): String =
        prefix + fragment + suffix

    /**
     * The end index is the length plus offset, so offset 0 reaches the end: "abcdef" with
     * startIndex 1 and offset -1 gives substring(1, 5) = "bcde".
     */
    @JvmStatic
    fun substringFrom(s: String, offset: Int, startIndex: Int): String =
        s.substring(startIndex, offset + s.length)

    @JvmStatic
    fun startActivityFor(context: Context, paramName: String, intentContext: Context, clazz: Class<*>) {
        context.startActivity(Intent(intentContext, clazz))
    }

    /**
     * Counts back from the end: offset -1 returns the last element, while offset 0 or anything
     * below minus the size throws IndexOutOfBoundsException.
     */
    @JvmStatic
    fun getFromEndOffset(list: ArrayList<Any?>, offset: Int): Any? =
        list[list.size + offset]

    @JvmStatic
    fun concatUri(prefix: String?, uri: Uri?): String = prefix + uri

    /**
     * Reads one object from the parcel's current position through creator and appends it; the
     * returned index + offset does not depend on what was read.
     */
    @JvmStatic
    fun readParcelableInto(creator: Parcelable.Creator<*>, parcel: Parcel, list: ArrayList<Any?>, index: Int, offset: Int): Int {
        list.add(creator.createFromParcel(parcel))
        return index + offset
    }

    @JvmStatic
    fun newStringBuilderThree(a: String?, b: String?, c: String?): StringBuilder =
        StringBuilder().append(a).append(b).append(c)

    @JvmStatic
    fun newStringBuilderFive(a: String?, b: String?, c: String?, d: String?, e: String?): StringBuilder =
        StringBuilder().append(a).append(b).append(c).append(d).append(e)

    @JvmStatic
    fun sumInts(base: Int, a: Int, b: Int, c: Int): Int = base + a + b + c

    @JvmStatic
    fun concatLong(s: String?, value: Long): String = s + value

    @JvmStatic
    fun concatLongString(prefix: String?, value: Long, suffix: String?): String =
        prefix + value + suffix

    /**
     * Joins left to right as text: "a", 1, "b", 2 gives "a1b2".
     */
    @JvmStatic
    fun concatIntStringInt(prefix: String?, a: Int, suffix: String?, b: Int): String =
        prefix + a + suffix + b

    @JvmStatic
    fun concatIntString(prefix: String?, value: Int, suffix: String?): String =
        prefix + value + suffix

    @JvmStatic
    fun concatInt(s: String?, value: Int): String = s + value

    @JvmStatic
    fun messageBuilder(s: String): StringBuilder = newStringBuilder(s)

    /**
     * Both loggers here use the fixed tag TextHelpers, while logWarning takes its tag from the
     * caller.
     */
    @JvmStatic
    fun logD(msg: String) {
        Log.d("TextHelpers", msg)
    }

    @JvmStatic
    fun logE(msg: String) {
        Log.e("TextHelpers", msg)
    }

    /**
     * Reads four bytes from offset as an unsigned little-endian number: 01 00 00 80 gives 2147483649.
     */
    @JvmStatic
    fun readUInt32(bytes: ByteArray, offset: Int): Long =
        (bytes[offset].toLong() and 0xFF) or ((bytes[offset + 1].toLong() and 0xFF) shl 8) or
            ((bytes[offset + 2].toLong() and 0xFF) shl 16) or ((bytes[offset + 3].toLong() and 0xFF) shl 24)
}
