/*
 * Declares twelve protobuf-lite extensions over Kotlin metadata message types and builds every one
 * of them once in the static initializer. registerAllExtensions then adds each to a caller's
 * ExtensionRegistryLite, so a parse that uses that registry can read these extensions. Class
 * initialization runs before registerAllExtensions can execute, so the registry never receives an
 * unset field.
 */
package app.version;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Annotation;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Class;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Constructor;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$EnumEntry;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Function;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Package;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Property;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Type;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$TypeParameter;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$ValueParameter;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat$FieldType;

public final class MetadataExtensions {
   /**
    * Typed as a single Integer and built with INT32, unlike the annotation extensions, which are
    * typed as lists.
    */
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Package, Integer> packageExtension;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Class, List<ProtoBuf$Annotation>> classAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Constructor, List<ProtoBuf$Annotation>> constructorAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Function, List<ProtoBuf$Annotation>> functionAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertyAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertyBackingFieldAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertyDelegateFieldAnnotations;
   /**
    * A single annotation argument value per property instead of a list, and built through the same
    * factory as packageExtension instead of the one used for the lists.
    */
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, ProtoBuf$Annotation.Argument.Value> propertyCompileTimeValue;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$EnumEntry, List<ProtoBuf$Annotation>> enumEntryAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$ValueParameter, List<ProtoBuf$Annotation>> parameterAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Type, List<ProtoBuf$Annotation>> typeAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$TypeParameter, List<ProtoBuf$Annotation>> typeParameterAnnotations;

   /**
    * Adds all twelve extensions, each once per call.
    */
   public static void registerAllExtensions(ExtensionRegistryLite registry) {
      registry.add(packageExtension);
      registry.add(classAnnotations);
      registry.add(constructorAnnotations);
      registry.add(functionAnnotations);
      registry.add(propertyAnnotations);
      registry.add(propertyBackingFieldAnnotations);
      registry.add(propertyDelegateFieldAnnotations);
      registry.add(propertyCompileTimeValue);
      registry.add(enumEntryAnnotations);
      registry.add(parameterAnnotations);
      registry.add(typeAnnotations);
      registry.add(typeParameterAnnotations);
   }

   static {
      // Each message type's default instance is read once into a local and reused by every
      // extension on that type; the property default serves four extensions.
      ProtoBuf$Package packageDefault = ProtoBuf$Package.a;
      WireFormat$FieldType fieldType = WireFormat$FieldType.INT32;
      Class<Integer> intClass = Integer.class;
      packageExtension = GeneratedMessageLite.i(packageDefault, 0, null, 151, fieldType, intClass);
      ProtoBuf$Class classDefault = ProtoBuf$Class.a;
      ProtoBuf$Annotation annotationDefault = ProtoBuf$Annotation.a;
      // fieldType is switched from INT32 to MESSAGE here and then carries that value into every
      // later call, so moving this assignment would change the type used by those calls.
      fieldType = WireFormat$FieldType.MESSAGE;
      // The annotation default and class are shared by all ten list extensions built below.
      Class<ProtoBuf$Annotation> annotationClass = ProtoBuf$Annotation.class;
      classAnnotations = GeneratedMessageLite.h(classDefault, annotationDefault, 150, fieldType, annotationClass);
      ProtoBuf$Constructor constructorDefault = ProtoBuf$Constructor.a;
      constructorAnnotations = GeneratedMessageLite.h(constructorDefault, annotationDefault, 150, fieldType, annotationClass);
      ProtoBuf$Function functionDefault = ProtoBuf$Function.a;
      functionAnnotations = GeneratedMessageLite.h(functionDefault, annotationDefault, 150, fieldType, annotationClass);
      ProtoBuf$Property propertyDefault = ProtoBuf$Property.a;
      propertyAnnotations = GeneratedMessageLite.h(propertyDefault, annotationDefault, 150, fieldType, annotationClass);
      // The three property annotation lists are given 150, 152 and 153, while the other message
      // types all reuse 150.
      propertyBackingFieldAnnotations = GeneratedMessageLite.h(propertyDefault, annotationDefault, 152, fieldType, annotationClass);
      propertyDelegateFieldAnnotations = GeneratedMessageLite.h(propertyDefault, annotationDefault, 153, fieldType, annotationClass);
      ProtoBuf$Annotation.Argument.Value valueDefault = ProtoBuf$Annotation.Argument.Value.a;
      fieldType = WireFormat$FieldType.MESSAGE;
      Class<ProtoBuf$Annotation.Argument.Value> valueClass = ProtoBuf$Annotation.Argument.Value.class;
      // Unlike the list extensions, this call passes the value default twice and uses the value
      // class as its last argument.
      propertyCompileTimeValue = GeneratedMessageLite.i(propertyDefault, valueDefault, valueDefault, 151, fieldType, valueClass);
      ProtoBuf$EnumEntry enumEntryDefault = ProtoBuf$EnumEntry.a;
      // fieldType still holds MESSAGE from the assignments above.
      enumEntryAnnotations = GeneratedMessageLite.h(enumEntryDefault, annotationDefault, 150, fieldType, annotationClass);
      ProtoBuf$ValueParameter valueParameterDefault = ProtoBuf$ValueParameter.a;
      parameterAnnotations = GeneratedMessageLite.h(valueParameterDefault, annotationDefault, 150, fieldType, annotationClass);
      ProtoBuf$Type typeDefault = ProtoBuf$Type.a;
      typeAnnotations = GeneratedMessageLite.h(typeDefault, annotationDefault, 150, fieldType, annotationClass);
      ProtoBuf$TypeParameter typeParameterDefault = ProtoBuf$TypeParameter.a;
      typeParameterAnnotations = GeneratedMessageLite.h(typeParameterDefault, annotationDefault, 150, fieldType, annotationClass);
   }
}
