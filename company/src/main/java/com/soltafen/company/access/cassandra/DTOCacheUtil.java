/*
 * Builds and caches, per DTO class, a DTOCacheEntity that describes how the class maps onto a
 * Cassandra column family: its name, TTL and counter settings, a setter handle per column,
 * collection columns and the key layout. getDTOCache is the entry point; on a cache miss
 * generateCacheEntity walks the class and its superclasses, turns non-key fields into column
 * descriptors and collects key fields. Those key fields are then built into a key column, either
 * from one field or from several fields that each carry @Key. The column family name comes from
 * getCfName, which strips a version-up package prefix, a timestamp suffix and the 'Dto' suffix,
 * and adds a prefix derived from the package. The only shared state is the static concurrent map;
 * every validation failure surfaces as IllegalArgumentException.
 */
package com.soltafen.company.access.cassandra;

import com.soltafen.company.dto.annotation.CollectionType;
import com.soltafen.company.dto.annotation.CompositeKeyProperty;
import com.soltafen.company.dto.annotation.CounterType;
import com.soltafen.company.dto.annotation.Entity;
import com.soltafen.company.dto.annotation.Key;
import com.soltafen.company.dto.annotation.SingleCounterType;
import com.soltafen.company.dto.key.AbstractKey;
import com.soltafen.company.framework.autoindex.annotation.AutoIndex;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DTOCacheUtil {

    private static final Logger logger = LoggerFactory.getLogger(DTOCacheUtil.class);

    /**
     * Prefix of the message thrown when a class has no key field; the class's simple name is
     * appended to it.
     */
    private static final String NO_KEY_FIELDS = "No key filed is defined in the given Class ";
    private static final String NULL_CLASS_ERROR = "The class is null!";

    /**
     * Group 1 captures the product code and group 3 the optional sub-package after "dto";
     * getCfNamePrefix reads only those two groups.
     */
    private static final Pattern DTO_PACKAGE_PATTERN =
            Pattern.compile("com.worksap.company.hue.(\\w+).dto(.(.+))?");

    // yyyyMMddHHmmss
    private static final String VERSIONUP_TIMESTAMP_PATTERN = "yyyyMMddHHmmss";

    // ^(vd+_d+_d+ | versionup).dto.
    private static final Pattern MIGRATION_PACKAGE_PATTERN =
            Pattern.compile("^((v[0-9]+_[0-9]+_[0-9]+)|(versionup))\\.dto\\.");
    /**
     * Must equal the length of VERSIONUP_TIMESTAMP_PATTERN, because it is used to split the
     * timestamp off the end of a class name.
     */
    private static final int VERSIONUP_TIMESTAMP_LENGTH = 14;

    /**
     * Sorts composite key columns by ascending order value, so checkIllegalCompositeKeyDefinition
     * can check for a start at 0 and steps of 1.
     */
    private static final Comparator<DTOCompositeKeyColumn> compositeKeyOrderComparator =
            new Comparator<DTOCompositeKeyColumn>() {
                @Override
                public int compare(final DTOCompositeKeyColumn o1, final DTOCompositeKeyColumn o2) {
                    final int order1 = o1.getOrder();
                    final int order2 = o2.getOrder();
                    return order1 - order2;
                }
            };

    /**
     * One entry per DTO class, filled lazily by getDTOCache and never removed, so each class's
     * reflection work is paid once.
     */
    private static final Map<Class<?>, DTOCacheEntity> dtoCache =
            new ConcurrentHashMap<Class<?>, DTOCacheEntity>();

    /**
     * Returns the cached description of clazz, building it on first use; a null class is rejected
     * before the map is touched, since ConcurrentHashMap does not accept null keys.
     */
    public static DTOCacheEntity getDTOCache(final Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException(NULL_CLASS_ERROR);
        }

        DTOCacheEntity cacheEntity = dtoCache.get(clazz);
        if (cacheEntity == null) {
            cacheEntity = generateCacheEntity(clazz);
            if (cacheEntity != null) {
                dtoCache.put(clazz, cacheEntity);
            }
        }

        return cacheEntity;
    }

    /**
     * Reflects over clazz and its superclasses and fills a new DTOCacheEntity; it throws rather
     * than return an entity without a key.
     */
    private static DTOCacheEntity generateCacheEntity(final Class<?> clazz) {
        final DTOCacheEntity entity = new DTOCacheEntity();
        entity.setDtoClass(clazz);

        final Entity entityAnnotation = clazz.getAnnotation(Entity.class);

        String cfName = getCfName(clazz, entityAnnotation);
        entity.setCfName(DtoUtil.convertToSnakeCase(cfName));

        // A negative timeToLive leaves the entity's TTL at its default, so only zero or positive
        // values from the annotation are applied.
        if ((entityAnnotation != null) && (entityAnnotation.timeToLive() >= 0)) {
            entity.setTimeToLive(entityAnnotation.timeToLive());
        }

        final SingleCounterType singleCounter = clazz.getAnnotation(SingleCounterType.class);

        if (singleCounter != null) {
            entity.setSingleCounter(true);
            entity.setDefaultCounterValue(singleCounter.defaultValue());
        } else {
            entity.setSingleCounter(false);
        }

        // If a class carries both counter annotations, this later block runs second, so
        // CounterType's defaultValue overwrites the one set from SingleCounterType.
        final CounterType counter = clazz.getAnnotation(CounterType.class);
        if (counter != null) {
            entity.setCounter(true);
            entity.setDefaultCounterValue(counter.defaultValue());
        } else {
            entity.setCounter(false);
        }

        final List<Field> fields = getAllFields(clazz);

        final List<Field> keyFields = new ArrayList<>();
        for (final Field field : fields) {

            // Static fields belong to the class, not to a row, so they never become columns or
            // keys.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            // Needed before getMethodHandle, because unreflectSetter on a private field fails
            // unless the field has been made accessible.
            field.setAccessible(true);

            // Key fields are only collected here; they get their column descriptors after the
            // loop, once it is known whether there are one or several.
            if (DtoUtil.isKeyField(field)) {
                keyFields.add(field);
                continue;
            }

            // store the general field
            addConvertedColumnName(entity, field);

            // The toString comparison below finds generic fields: for a field of type
            // ArrayList<String> the raw class prints "class java.util.ArrayList" but the generic
            // type prints "java.util.ArrayList<java.lang.String>", so the two differ; for a plain
            // String field both print "class java.lang.String".
            final Class<?> fieldClazz = field.getType();
            final String fieldClazzStr = fieldClazz.toString();
            if (field.isAnnotationPresent(CollectionType.class)) {
                final DTOCollectionTypeColumn column = getCollectionTypeColumn(field);
                entity.getCollectionTypeColumns().put(field.getName(), column);
            } else if ((fieldClazz == Object.class) || (fieldClazz.isInterface())
                    || Modifier.isAbstract(fieldClazz.getModifiers())
                    || !(fieldClazzStr.equals(field.getGenericType().toString()))) {
                // Polymorphic and generic typed fields.
                entity.getGeneralTypeFields().add(field.getName());
            }

            // Every non-key field, collection-typed or not, also gets a regular DTOColumn with its
            // setter handle.
            final MethodHandle methodHandle = getMethodHandle(field);
            final DTOColumn dtoColumn = new DTOColumn(field, methodHandle);
            entity.getColumns().add(dtoColumn);
        }

        // Do key fields
        if (keyFields.isEmpty()) {
            // Zero keys fail, exactly one may be a plain value or an AbstractKey holder, and two
            // or more are treated as a composite key made of the entity's own fields.
            throw new IllegalArgumentException(NO_KEY_FIELDS + clazz.getSimpleName());
        } else if (keyFields.size() == 1) {
            entity.setDtoKeyColumn(generateSeperateKeyColumn(entity, keyFields.get(0)));
        } else {
            entity.setDtoKeyColumn(generateTogetherKeyColumn(entity, keyFields));
        }

        return entity;
    }

    /**
     * Collects the fields of the class first, then those of each superclass up to and including
     * Object, so subclass fields come before inherited ones.
     */
    private static List<Field> getAllFields(Class<?> entityClass) {
        List<Field> allFields = new ArrayList<>();

        for(; entityClass != null; entityClass = entityClass.getSuperclass()) {
            final Field[] fields = entityClass.getDeclaredFields();
            for (Field field : fields) {
                allFields.add(field);
            }
        }

        return allFields;

    }

    private static DTOKeyColumn generateSeperateKeyColumn(final DTOCacheEntity entity,
            final Field field) {
        final boolean isCompositeKey = DtoUtil.isCompositeKeyField(field);

        List<DTOCompositeKeyColumn> compositeKeyColumns = null;
        List<String> descFields = null;
        boolean isCompositePartionerKey = false;
        if (isCompositeKey) {
            // A composite key field must hold an AbstractKey subtype; otherwise the build stops
            // here.
            if (!AbstractKey.class.isAssignableFrom(field.getType())) {
                throw new IllegalArgumentException(
                        "CompositeKey should extends AbstractKey class.");
            }

            compositeKeyColumns = new ArrayList<>();
            descFields = new ArrayList<>();
            // Only fields declared directly on the key class are read, not inherited ones; if none
            // carries @CompositeKeyProperty the list stays empty and the get(0) in
            // checkIllegalCompositeKeyDefinition throws IndexOutOfBoundsException.
            final Field[] innerFields = field.getType().getDeclaredFields();
            for (final Field innerField : innerFields) {
                if (isCompositeKeyField(innerField)) {
                    checkCompositeKeyType(innerField);
                    // Required before getMethodHandle, because these inner fields are never passed
                    // through the accessibility step at the top of the main loop.
                    innerField.setAccessible(true);

                    final int order = DtoUtil.getCompositeKeyOrder(innerField);
                    boolean isPartitionerKey = DtoUtil.isPartionerKeyField(innerField);
                    // Fix the case that forget to set the isPartitionKey true.
                    if (order == 0) {
                        isPartitionerKey = true;
                    }
                    // Order 0 is always a partition key, so this flag turns true only when a
                    // second column, with order 1 or more, is also a partition key.
                    if (order > 0 && isPartitionerKey) {
                        isCompositePartionerKey = true;
                    }
                    final boolean isDesc = DtoUtil.isDescCompositeKeyField(innerField);
                    if (isDesc) {
                        descFields.add(innerField.getName());
                    }

                    final MethodHandle innerMethodHandle = getMethodHandle(innerField);
                    final DTOColumn innerColumn = new DTOColumn(innerField, innerMethodHandle);

                    compositeKeyColumns.add(new DTOCompositeKeyColumn(innerColumn, order, isDesc,
                            isPartitionerKey));
                    // Inner key fields are stored under their own names in the column-name map,
                    // alongside the entity's regular fields.
                    addConvertedColumnName(entity, innerField);
                }
            }

            Collections.sort(compositeKeyColumns, compositeKeyOrderComparator);
            checkIllegalCompositeKeyDefinition(compositeKeyColumns);
        } else {
            // store the single key field.
            checkCompositeKeyType(field);
            addConvertedColumnName(entity, field);
        }

        // The holder field itself also gets a setter, so the whole key object can be assigned to
        // the DTO.
        final MethodHandle keyColumnMethodHandle = getMethodHandle(field);
        final DTOColumn column = new DTOColumn(field, keyColumnMethodHandle);

        // The final argument is true on this single-field path and false on the multi-field path
        // below.
        return new DTOKeyColumn(column, compositeKeyColumns, isCompositeKey,
                isCompositePartionerKey, descFields, true);
    }

    private static DTOKeyColumn generateTogetherKeyColumn(final DTOCacheEntity entity,
            final List<Field> fields) {
        final boolean isCompositeKey = true;
        final List<DTOCompositeKeyColumn> compositeKeyColumns =
                new ArrayList<DTOCompositeKeyColumn>();
        List<String> descFields = new ArrayList<>();
        boolean isCompositePartionerKey = false;

        for (final Field field : fields) {
            checkCompositeKeyType(field);

            final Key keyAnnotation = field.getAnnotation(Key.class);
            // The annotation is never null here, because these fields were selected by
            // DtoUtil.isKeyField, which this loop relies on having found @Key.
            int order = keyAnnotation.order();
            boolean isPartitionerKey = keyAnnotation.isPartitionKey();
            // Fix the case that forget to set the isPartitionKey true.
            if (order == 0) {
                isPartitionerKey = true;
            }
            if (order > 0 && isPartitionerKey) {
                isCompositePartionerKey = true;
            }
            // Ascending is the default, so only fields marked isAsc = false land in descFields.
            final boolean isDesc = !keyAnnotation.isAsc();
            if (isDesc) {
                descFields.add(field.getName());
            }

            // The timebasedUUID flag takes effect only on fields whose declared type is UUID; on
            // any other type it is ignored.
            final boolean isTimebasedUUID =
                    keyAnnotation.timebasedUUID() && field.getType().equals(UUID.class);
            if (isTimebasedUUID) {
                entity.addTimebasedUUIDFieldNames(field.getName());
            }
            final MethodHandle innerMethodHandle = getMethodHandle(field);
            final DTOColumn keyColumn = new DTOColumn(field, innerMethodHandle);
            compositeKeyColumns
                    .add(new DTOCompositeKeyColumn(keyColumn, order, isDesc, isPartitionerKey));
            addConvertedColumnName(entity, field);
        }

        // Fields come in declaration order, so they are sorted by order before the order values
        // are checked.
        Collections.sort(compositeKeyColumns, compositeKeyOrderComparator);
        checkIllegalCompositeKeyDefinition(compositeKeyColumns);

        return new DTOKeyColumn(null, compositeKeyColumns, isCompositeKey, isCompositePartionerKey,
                descFields, false);
    }

    /**
     * Builds the column family name from the package prefix and the class name without the
     * version-up timestamp and the 'Dto' suffix.
     */
    private static String getCfName(Class<?> clazz, final Entity entityAnnotation) {
        String cfName = clazz.getSimpleName();
        if (entityAnnotation != null) {
            // When parentDTOClass is set, that class replaces clazz for the name, package,
            // timestamp and AutoIndex checks; parentDTOName replaces only the name, and the
            // package still comes from clazz.
            if (entityAnnotation.parentDTOClass() != Object.class) {
                clazz = entityAnnotation.parentDTOClass();
                cfName = clazz.getSimpleName();
            } else if (!entityAnnotation.parentDTOName().trim().isEmpty()) {
                cfName = entityAnnotation.parentDTOName().trim();
            }
        }

        String packageName = clazz.getPackage().getName();
        // Example: in package "v1_2_3.dto.payroll", a class named "EmployeeDto" followed by a
        // 14-digit timestamp has "v1_2_3.dto." removed from its package and its last 14 characters
        // cut off, leaving "EmployeeDto".
        if (isVersionUpPackageName(packageName)) {
            packageName = removeVersionUpPrefix(packageName);
            validateVersionUpTimestamp(cfName);
            cfName = cfName.substring(0, cfName.length() - VERSIONUP_TIMESTAMP_LENGTH);
        }

        // A class without the 'Dto' suffix is accepted only when it carries @AutoIndex; in that
        // case its name is used unchanged.
        if (!cfName.endsWith("Dto")) {
            final AutoIndex autoIndex = clazz.getAnnotation(AutoIndex.class);
            if (autoIndex == null) {
                logger.error("Class name should end with 'Dto' - " + clazz.getName());
                throw new IllegalArgumentException("Invalid Dto class name " + clazz.getName()
                        + ", Dto class name should end with 'Dto'");
            }
        }

        if (cfName.endsWith("Dto")) {
            cfName = cfName.substring(0, cfName.length() - 3);
        }

        // The result is not yet snake case; generateCacheEntity converts it.
        return getCfNamePrefix(packageName) + cfName;
    }

    /*
     * validate the version up timestamp with specified format.
     */
    private static void validateVersionUpTimestamp(final String cfName) {
        // The name must be longer than 14 characters so that something is left once the timestamp
        // is removed.
        if (cfName != null && cfName.length() > VERSIONUP_TIMESTAMP_LENGTH) {
            try {
                // A new formatter is built on every call because SimpleDateFormat is not
                // thread-safe, and this method can run on several threads at once through
                // getDTOCache.
                SimpleDateFormat VERSIONUP_TIMESTAMP_FORMAT =
                        new SimpleDateFormat(VERSIONUP_TIMESTAMP_PATTERN);
                VERSIONUP_TIMESTAMP_FORMAT.parse(cfName.substring(
                        cfName.length() - VERSIONUP_TIMESTAMP_LENGTH, cfName.length()));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Invalid VersionUp timestamp " + cfName);
            }
        } else {
            throw new IllegalArgumentException("Invalid VersionUp timestamp " + cfName);
        }
    }

    private static boolean isVersionUpPackageName(final String packageName) {
        // The pattern is anchored with ^, so find only matches a version-up marker at the very
        // start of the package name.
        final Matcher matcher = MIGRATION_PACKAGE_PATTERN.matcher(packageName);
        return matcher.find();
    }

    private static String removeVersionUpPrefix(final String migrationPackage) {
        // The pattern's own source is reused as the regex, so exactly the prefix that
        // isVersionUpPackageName detected is removed.
        return migrationPackage.replaceFirst(MIGRATION_PACKAGE_PATTERN.toString(), "");
    }

    /**
     * Builds the prefix from the product code and the sub-system of the DTO package.
     */
    private static String getCfNamePrefix(final String packageName) {
        // Both stay null when the package does not match, which gives an empty prefix.
        String productCode = null;
        String subSystem = null;
        final Matcher matcher = DTO_PACKAGE_PATTERN.matcher(packageName);
        if (matcher.find()) {
            productCode = matcher.group(1);
            subSystem = matcher.group(3);
        }

        String prefix = "";
        if ((productCode != null) && (!productCode.isEmpty())) {
            prefix += productCode + "_";
        }
        if ((subSystem != null) && (!subSystem.isEmpty())) {
            // Dots in the sub-package become underscores: with product code "hr" and sub-package
            // "emp.detail" the prefix is "hr_emp_detail_".
            prefix += subSystem.replaceAll("\\.", "_") + "_";
        }

        return prefix;
    }

    /**
     * Maps each Java field name to its snake-case column name; a later field with the same name
     * overwrites an earlier one.
     */
    private static void addConvertedColumnName(final DTOCacheEntity entity, final Field field) {
        entity.getConvertColumnNameMap().put(field.getName(),
                DtoUtil.convertToSnakeCase(field.getName()));
    }

    /**
     * Creates a setter method handle for the field that takes Object parameters.
     */
    private static MethodHandle getMethodHandle(final Field field) {
        try {
            // The handle's type is (declaring class, field type)void; asType widens both
            // parameters to Object, so callers can invoke it without knowing the exact types, and
            // primitive fields get an unboxing conversion.
            MethodHandle methodHandle = MethodHandles.lookup().unreflectSetter(field);
            methodHandle = methodHandle.asType(methodHandle.type()
                    .changeParameterType(0, Object.class).changeParameterType(1, Object.class));
            return methodHandle;
        } catch (IllegalAccessException e) {
            // Only the original exception's cause is passed on, not the exception itself.
            throw new IllegalArgumentException(e.getMessage(), e.getCause());
        }
    }

    private static boolean isCompositeKeyField(final Field field) {
        if (!Modifier.isStatic(field.getModifiers())
                && field.isAnnotationPresent(CompositeKeyProperty.class)) {
            return true;
        }

        return false;
    }

    /**
     * Accepts only the listed scalar, date, UUID and numeric types, by exact class; subclasses and
     * other types are rejected.
     */
    private static void checkCompositeKeyType(final Field field) {
        final Class<?> clazz = field.getType();
        if ((clazz == String.class) || (clazz == int.class) || (clazz == Integer.class)
                || (clazz == long.class) || (clazz == Long.class) || (clazz == Date.class)
                || (clazz == float.class) || (clazz == Float.class) || (clazz == double.class)
                || (clazz == Double.class) || (clazz == UUID.class)
                || (clazz == LocalDate.class) || (clazz == BigInteger.class)
                || (clazz == BigDecimal.class)) {
            return;
        } else {
            throw new IllegalArgumentException(
                    "Composite keys only support String, int, long, float, double, Date and UUID type!");
        }
    }

    /**
     * The declared type must be exactly List, Set or Map; a field declared as ArrayList or HashMap
     * is rejected, even when it is annotated.
     */
    private static DTOCollectionTypeColumn getCollectionTypeColumn(final Field field) {
        final Class<?> clazz = field.getType();
        if (clazz.equals(List.class)) {
            // For List and Set, the first type argument is the element type; the first slot passed
            // to DTOCollectionTypeColumn is null because these have no key.
            return new DTOCollectionTypeColumn(null,
                    getKeyType((ParameterizedType) field.getGenericType()), CQLCollectionType.LIST);
        }

        if (clazz.equals(Set.class)) {
            return new DTOCollectionTypeColumn(null,
                    getKeyType((ParameterizedType) field.getGenericType()), CQLCollectionType.SET);
        }
        if (clazz.equals(Map.class)) {
            return new DTOCollectionTypeColumn(
                    getKeyType((ParameterizedType) field.getGenericType()),
                    getValueType((ParameterizedType) field.getGenericType()), CQLCollectionType.MAP);
        }
        throw new IllegalArgumentException(
                "CollectionType could only set for List, Set or Map type fields.");
    }

    private static Class<?> getKeyType(final ParameterizedType parameterizedType) {
        return getClassFromParameterizedType(parameterizedType.getActualTypeArguments()[0]);
    }

    private static Class<?> getValueType(final ParameterizedType parameterizedType) {
        return getClassFromParameterizedType(parameterizedType.getActualTypeArguments()[1]);
    }

    /**
     * Nested generics are reduced to their raw class, so for Map<String, List<Integer>> the value
     * type is List; a wildcard or type variable argument fails the cast with ClassCastException.
     */
    private static Class<?> getClassFromParameterizedType(final Type type) {
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            return (Class<?>) parameterizedType.getRawType();
        }
        return (Class<?>) type;
    }

    /**
     * Expects the list to be sorted by order. Example: orders 0,1,2 pass; 0,1,3 fail at the step
     * from 1 to 3; and duplicate orders 0,1,1 fail because that step is 0.
     */
    private static void checkIllegalCompositeKeyDefinition(
            final List<DTOCompositeKeyColumn> compositeKeyColumns) {
        if (compositeKeyColumns.get(0).getOrder() != 0) {
            throw new IllegalArgumentException(
                    "Order of composite keys should start from 0, now it starts from "
                            + compositeKeyColumns.get(0).getOrder());
        }

        // Once any clustering column has been seen, every column after it must also be a
        // clustering column, so partition columns form an unbroken run at the front.
        boolean hasClusteringKey = false;
        for (int i = 0; i < compositeKeyColumns.size(); i++) {
            final DTOCompositeKeyColumn column = compositeKeyColumns.get(i);
            if (column.isPartitionerKey()) {
                if (hasClusteringKey) {
                    throw new IllegalArgumentException(
                            "Partitioner keys should be fields with small order values in composite keys. The class is "
                                    + column.getColumn().getField().getDeclaringClass().getName()
                                    + ", the field is " + column.getColumn().getField().getName());
                }
                // Sort direction is meaningful only for clustering columns, so a descending
                // partition column is rejected.
                if (column.isDesc()) {
                    throw new IllegalArgumentException(
                            "Partitioner key in composite key should not set asc/desc. The class is "
                                    + column.getColumn().getField().getDeclaringClass().getName()
                                    + ", the field is " + column.getColumn().getField().getName());
                }
            } else {
                hasClusteringKey = true;
            }

            if (i < compositeKeyColumns.size() - 1) {
                final int currentOrder = compositeKeyColumns.get(i).getOrder();
                final int nextOrder = compositeKeyColumns.get(i + 1).getOrder();
                if ((nextOrder - currentOrder) != 1) {
                    throw new IllegalArgumentException(
                            "Order steps between composite key columns should always be 1. The class is "
                                    + compositeKeyColumns.get(i + 1).getColumn().getField()
                                            .getDeclaringClass().getName()
                                    + ", the field is " + compositeKeyColumns.get(i + 1).getColumn()
                                            .getField().getName());
                }
            }
        }
    }
}
