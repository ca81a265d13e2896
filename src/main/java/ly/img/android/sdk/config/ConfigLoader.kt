/*
 * Builds a typed Configuration object graph from nested maps, such as parsed JSON, by reflection.
 * Each supported class gets an ObjectReader that indexes its one-argument setters, any parseRaw
 * method and its public fields by key name. readObjectMap creates an instance and passes every
 * entry through setValue to the matching setter. The setter converts the value, checking numbers
 * for precision and range, resolving enums and arrays, and recursing into nested maps through the
 * shared readers cache. Setters write errorContext just before converting, so a failure message
 * names the key and class being set.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log

import java.io.IOException
import java.lang.reflect.Array
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Locale

import kotlin.math.abs

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.decoder.Decoder

object ConfigLoader {

  /**
   * A reader is built eagerly for each class listed here. A class listed more than once maps to
   * the same key, so only one of its readers is kept.
   */
  private val supportedClasses = listOf(
      Adjustment::class,
      AdjustmentTool::class,
      AssetURI::class,
      BlendMode::class,
      Brush::class,
      BrushAction::class,
      BrushCanvasAction::class,
      CanvasAction::class,
      Color::class,
      ColorPalette::class,
      Configuration::class,
      CropRatio::class,
      Custom::class,
      FilterItem::class,
      FilterCategoryClass::class,
      FilterItem::class,
      ExistingItem::class,
      StickerCategoryClass::class,
      ExistingStickerCategoryItem::class,
      ExistingTheme::class,
      Export::class,
      FilterItem::class,
      FilterCategoryClass::class,
      FilterCategoryClass::class,
      FilterClass::class,
      Focus::class,
      FocusTool::class,
      FontElement::class,
      FontElement::class,
      ForceTrimMode::class,
      FrameItem::class,
      FrameAction::class,
      FrameClass::class,
      FrameImageGroup::class,
      FrameItem::class,
      FrameLayoutMode::class,
      FrameTileMode::class,
      StickerCategoryProvider::class,
      Image::class,
      ImageExportType::class,
      ImageFormat::class,
      ImageGroups::class,
      MainCanvasAction::class,
      ExistingItem::class,
      OverlayItem::class,
      OverlayClass::class,
      OverlayItem::class,
      Position::class,
      Rotation::class,
      Serialization::class,
      SerializationExportType::class,
      Snapping::class,
      ExistingStickerCategoryItem::class,
      StickerAction::class,
      StickerCanvasAction::class,
      StickerCategoryClass::class,
      StickerClass::class,
      Text::class,
      TextAction::class,
      Textdesign::class,
      TextdesignCanvasAction::class,
      Theme::class,
      TintMode::class,
      Tool::class,
      Transform::class,
      TrimClass::class,
      ExistingItem::class,
      AssetURI::class,
      Video::class,
      VideoCodec::class,
      VideoFormat::class,
      CompositionClass::class,
      VideoClip::class,
      WatermarkClass::class,
      WatermarkAlignment::class
  )

  private val mapper = ObjectMapper()

  /**
   * Keyed by Java class. convertValue reads this map and adds readers for unlisted classes on
   * first use.
   */
  private val readers: MutableMap<Class<*>, ObjectReader<*>> = run {
    val map = mutableMapOf<Class<*>, ObjectReader<*>>()
    supportedClasses.forEach {
      map[it.java] = mapper.reader(it.java)
    }
    return@run map
  }

  /**
   * A value without "://" is treated as a resource name. The lookup tries drawable, then raw, then
   * any type. For example, "sticker_x" resolves to its drawable URI if such a drawable exists;
   * otherwise the string is parsed as a URI as is.
   */
  fun parseUri(value: String): Uri = if (!value.contains("://")) {
    val context = AppContext.getContext()
    val resources = context.resources

    var resId = resources.getIdentifier(value, "drawable", context.packageName)
    if (resId == 0) resId = resources.getIdentifier(value, "raw", context.packageName)
    // With a null default type, getIdentifier only matches when the value itself names the type,
    // as in "raw/clip".
    if (resId == 0) resId = resources.getIdentifier(value, null, context.packageName)
    if (resId != 0) Decoder.resourceToUri(resources, resId) else Uri.parse(value)
  } else {
    Uri.parse(value)
  }

  @Throws(IOException::class, IllegalAccessException::class, InstantiationException::class)
  fun readFrom(map: Map<String, Any>): Configuration {
    // Configuration is in supportedClasses, so its reader exists from initialization on.
    return readers[Configuration::class.java]!!.readObjectMap(map) as Configuration
  }

  class ObjectMapper {
    fun <T : Any> reader(c: Class<T>) = ObjectReader(c)
  }

  class ObjectReader<T : Any>(private val type: Class<T>) {
    private val setters: MutableMap<String, Function2<Any, Any?, Unit>> = mutableMapOf()
    private var errorContext: String = "Unknown"
    private var hasParseRaw = false

    init {
      // Uses public methods, including inherited ones. A setter is registered under its name
      // without "set" and with a lowercased first letter, so setBrushSize becomes key "brushSize".
      // The setter variant is chosen by the parameter type.
      type.methods.forEach { method ->
        var methodName = method.name

        // hasParseRaw is set regardless of parameter count. Once set, setValue sends every key to
        // the "parseRaw" entry.
        if (methodName == "parseRaw") hasParseRaw = true

        val isSetter = methodName.startsWith("set")
        if ((isSetter || methodName == "parseRaw") &&
            method.parameterTypes.size == 1
        ) {
          if (isSetter) methodName = methodName.substring(3)
                                         .replaceFirstChar { it.lowercase(Locale.ENGLISH) }

          val paramType: Class<*> = method.parameterTypes[0]


          // Boolean is primitive too, so boolean setters go through NumberRangeSetter;
          // convertNumber returns booleans unchecked.
          if (paramType.isPrimitive) {
            setters[methodName] = NumberRangeSetter(methodName, method, paramType)
          } else {
            if (String::class.java.isAssignableFrom(paramType)) {
              setters[methodName] = StringSetter(methodName, method)
            } else {
              setters[methodName] = ConvertingSetter(methodName, method, paramType)
            }

          }
        }
      }

      // A field is used only when no setter already claimed its name, so setters take precedence
      // over fields.
      type.fields.forEach { field ->
        setters.getOrPut(field.name) {
          FieldSetter(field)
        }
      }
    }

    /**
     * Uses string interpolation, so a number arrives as its text and a null arrives as "null".
     */
    private inner class StringSetter(private val accessorName: String, private val method: Method) :
        Function2<Any, Any?, Unit> {
      override fun invoke(p1: Any, p2: Any?) {
        errorContext = "Value $accessorName in $type"
        method.invoke(p1, "$p2")
      }
    }

    /**
     * A null value is skipped, leaving the property at its default. A NumberRange annotation on
     * the setter supplies the allowed bounds.
     */
    private inner class NumberRangeSetter(
        private val accessorName: String,
        private val method: Method,
        private val paramType: Class<*>
    ) : Function2<Any, Any?, Unit> {
      override fun invoke(p1: Any, p2: Any?) {
        errorContext = "Value $accessorName in $type"
        if (p2 != null) {
          val annotation = method.getAnnotation(NumberRange::class.java)
          if (annotation != null) {
            method.invoke(
                p1,
                convertNumber(p2, paramType, annotation.from, annotation.to)
            )
          } else {
            method.invoke(
                p1,
                convertNumber(p2, paramType)
            )
          }
        }
      }
    }

    /**
     * Assigns without conversion, so the value must already match the field's type. It also leaves
     * errorContext unchanged.
     */
    private class FieldSetter(private val field: Field) : Function2<Any, Any?, Unit> {
      override fun invoke(p1: Any, p2: Any?) {
        field.set(p1, p2)
      }
    }

    private inner class ConvertingSetter(
        private val accessorName: String,
        private val method: Method,
        private val paramType: Class<*>
    ) : Function2<Any, Any?, Unit> {
      override fun invoke(p1: Any, p2: Any?) {
        errorContext = "Value $accessorName in $type"
        method.invoke(p1, convertValue(p2, paramType))
      }
    }

    /**
     * The type name is lowercased so that boxed types reached from convertValue, such as Integer
     * or Double, match the same cases as primitives.
     */
    private fun convertNumber(
        value: Any,
        type: Class<*>,
        min: Double = -Double.MAX_VALUE,
        max: Double = Double.MAX_VALUE
    ): Any {
      val simpleName = type.simpleName.lowercase(Locale.ENGLISH)
      // Check if we need and can cast to boolean and just return
      if (simpleName == "boolean") {
        return value as Boolean
      }

      if (value !is Number) {
        if (value is Boolean) {
          throw IllegalArgumentException("Boolean given, but Number required")
        } else {
          throw IllegalArgumentException("Value is not a NumberType")
        }
      }
      val newValue = when (simpleName) {
        "double" -> value.toDouble()
        "int" -> value.toInt()
        "byte" -> value.toByte()
        "char" -> value.toInt().toChar()
        "long" -> value.toLong()
        "float" -> value.toFloat()
        "short" -> value.toShort()
        "integer" -> value.toInt()
        else -> throw IllegalArgumentException("$errorContext has a not supported Type $simpleName")
      } as Number

      // Rejects conversions that lose more than 0.0001. For example, 2.5 to int gives 2, a diff of
      // 0.5, and throws, while 3.0 gives 3 and passes. NaN also fails, because its diff compares
      // false.
      val diff = abs(value.toDouble() - newValue.toDouble())
      if (!(diff <= 0.0001)) {
        throw IllegalArgumentException(
            "$errorContext has a Number converting of " +
                "\"$value\" to $simpleName " +
                "with to high lost of precision," +
                " lost \"$diff\""
        )
      }

      // The bounds are checked against the original value. The defaults accept every finite
      // double.
      if (value.toDouble() !in min..max) {
        throw IllegalArgumentException("$errorContext = \"$value\" is out of range \"$min\" - \"$max\"")
      }

      return newValue
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun convertValue(value: Any?, type: Class<*>): Any? {
      if (value == null) {
        return null
      }

      return when {
        type.isArray && type.componentType!!.isPrimitive -> convertPrimitiveArray(value, type)
        type.isArray -> convertArray(value, type)
        type.isEnum -> {
          try {
            // First tries a static forValue(String). If that fails, the value is normalized, so
            // "top-left" becomes TOP_LEFT, and matched against constant names. If nothing matches,
            // the forValue exception's cause is thrown, or an IllegalArgumentException is thrown.
            type.getDeclaredMethod("forValue", String::class.java).invoke(null, "$value")
          } catch (e: Exception) {
            e.printStackTrace()
            val valueName = value.toString().uppercase(Locale.ENGLISH)
            val enumName = valueName.replace("-", "_").replace("/", "_")
            type.enumConstants.filterIsInstance<Enum<*>>()
                .firstOrNull { it.name == enumName }
                ?: throw ((e as? java.lang.reflect.InvocationTargetException)?.targetException ?: IllegalArgumentException("No enum constant ${type.canonicalName}.$enumName"))
          }
        }
        // A value already compatible with the parameter is passed through unchanged, for example a
        // String into a String-typed property.
        type.isAssignableFrom(value::class.java) -> value
        else -> {
          val objectReader = when {
            // For numbers, only an existing reader is looked up, with no reader created. When none
            // exists, the number is converted to the boxed target type through convertNumber.
            // Other values get a reader created and cached.
            value::class.java.isPrimitive || value is Number -> {
              @Suppress("UNCHECKED_CAST")
              readers[type] as ObjectReader<Any>?
            }
            else -> readers.getOrPut(type) {
              mapper.reader(type)
            }
          }
          if (objectReader == null) {
            return when {
              value::class.java.isPrimitive || value is Number -> {
                convertNumber(value, type)
              }
              else -> {
                Log.e("ImglyConfigLoader", "$errorContext = $value not convertible to $type, mapper not found.")
                null
              }
            }
          }
          return when {
            // Maps become nested objects through recursion. A scalar is accepted only by types
            // with parseRaw; otherwise null is logged and returned.
            value is Map<*, *> -> {
              @Suppress("UNCHECKED_CAST")
              objectReader.readObjectMap(value as Map<String, Any>)
            }
            objectReader.hasParseRaw -> {
              objectReader.readRaw(value)
            }
            else -> {
              Log.e("ImglyConfigLoader", "$errorContext = $value not convertible to $type, mapper not match.")
              return null
            }
          }
        }
      }

    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun convertArray(obj: Any?, type: Class<*>): Any {
      // Expects the value to be an ArrayList with non-null elements. Each element is converted
      // recursively into an array of the component type.
      val array = obj as ArrayList<*>
      val componentType = type.componentType
                          ?: throw RuntimeException("Configuration try to read Array without componentType $obj")
      @Suppress("UNCHECKED_CAST")
      return (Array.newInstance(componentType, array.size) as kotlin.Array<Any?>).also { typedArray ->
        array.forEachIndexed { i, value ->
          typedArray[i] = convertValue(value!!, componentType)
        }
      }
    }

    private fun convertPrimitiveArray(obj: Any?, type: Class<*>): Any {
      val array = obj as ArrayList<*>
      val componentType = type.componentType
                          ?: throw RuntimeException(
                              "$errorContext try to read Array without componentType" +
                                  " $obj"
                          )
      // Picks the array type from the component name. Elements are cast to Number, or to Boolean
      // for boolean arrays, and truncated without the precision and range checks that
      // convertNumber applies.
      return when (componentType.name) {
        "double" -> DoubleArray(array.size) { index -> (array[index] as Number).toDouble() }
        "int" -> IntArray(array.size) { index -> (array[index] as Number).toInt() }
        "byte" -> ByteArray(array.size) { index -> (array[index] as Number).toByte() }
        "char" -> CharArray(array.size) { index -> (array[index] as Number).toInt().toChar() }
        "long" -> LongArray(array.size) { index -> (array[index] as Number).toLong() }
        "boolean" -> BooleanArray(array.size) { index -> array[index] as Boolean }
        "float" -> FloatArray(array.size) { index -> (array[index] as Number).toFloat() }
        "short" -> ShortArray(array.size) { index -> (array[index] as Number).toShort() }
        else -> {
          throw RuntimeException(
              "$errorContext can't convert native array of type: $type" +
                  " from value: $obj"
          )
        }
      }
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun readObjectMap(hashMap: Map<String, Any?>): T {
      // Requires an accessible no-argument constructor. Entries are applied in the map's iteration
      // order.
      return type.newInstance().also {
        hashMap.forEach { (key, value) ->
          setValue(it, key, value)
        }
      }
    }

    /**
     * Creates a fresh instance and feeds the whole raw value to its parseRaw. Any exception is
     * logged and yields null.
     */
    fun readRaw(value: Any?): Any? {
      if (value == null) {
        return null
      }
      return try {
        type.newInstance().also {
          setters["parseRaw"]!!.invoke(it, value)
        }
      } catch (e: Exception) {
        Log.i("Tag", "${e.message} ${e.stackTrace}")
        null
      }
    }

    fun setValue(obj: T, id: String, value: Any?) {
      // For parseRaw types the key is ignored. Each value goes to parseRaw on the same object.
      if (hasParseRaw) {
        setters["parseRaw"]!!.invoke(obj, value)
        return
      }

      val accessor = setters[id]
      // Unknown keys are logged and skipped rather than failing the whole read.
      if (accessor == null) {
        Log.e("ImglyConfigLoader", "Configuration contains unsupported value $id in $obj")
        return
      }
      accessor(obj, value)
    }
  }
}
