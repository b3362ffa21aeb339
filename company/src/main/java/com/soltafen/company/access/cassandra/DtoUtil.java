package com.soltafen.company.access.cassandra;

import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.soltafen.company.dto.annotation.CompositeKeyProperty;
import com.soltafen.company.dto.annotation.Key;

import java.lang.reflect.Field;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DTOのアノテーションをチェックするメソッドを提供
 *
 */
public class DtoUtil {
    private static final Logger log = LoggerFactory.getLogger(DtoUtil.class);
    public static final String IDX_SPR = "/";
    public static final String PART_STR = ":";

    /**
     * Fieldの Key annotationを確認 ( @Keyは主キーを表す)
     * 
     * @param field
     *            チェックするField
     * @return boolean Key annotationが存在しているか
     */
    public static boolean isKeyField(Field field) {
        return field.isAnnotationPresent(Key.class);
    }

    /**
     * FieldのKey annotationが複合Keyを表すかを確認
     * 
     * @param field
     *            チェックするField
     * @return boolean Key annotationが複合Keyを表すか
     */
    public static boolean isCompositeKeyField(Field field) {
        // Requires @Key on the field; call isKeyField first. Otherwise getAnnotation returns null
        // and this throws NullPointerException.
        return field.getAnnotation(Key.class).isCompositeKey();
    }

    /**
     * 複合Key順を取得します。
     * 
     * @param field
     *            チェックするField
     * @return int 複合Keyの順
     */
    public static int getCompositeKeyOrder(Field field) {
        // This method and the two below require @CompositeKeyProperty on the field. Without it the
        // annotation is null and the call throws NullPointerException.
        CompositeKeyProperty compositeKeyProperty = field.getAnnotation(CompositeKeyProperty.class);
        return compositeKeyProperty.order();
    }

    /**
     * Fieldのパーティションキー確認
     * 
     * @param field
     *            チェックするField
     * @return boolean パーティションキーを表す
     */
    public static boolean isPartionerKeyField(Field field) {
        CompositeKeyProperty compositeKeyProperty = field.getAnnotation(CompositeKeyProperty.class);
        return compositeKeyProperty.isPartitionerKey();
    }

    /**
     * 複合KeyのFieldが降順で格納されるかを確認する
     * 
     * @param field
     *            チェックするField
     * @return boolean 降順で格納されるか
     */
    public static boolean isDescCompositeKeyField(Field field) {
        CompositeKeyProperty compositeKeyProperty = field.getAnnotation(CompositeKeyProperty.class);
        // The annotation records ascending order, so descending is its negation.
        return !compositeKeyProperty.isAsc();
    }

    /**
     * Instance Generator
     * 
     * @param entity
     *            Instance作成するものClass
     * @return Instanceの作成した
     */
    public static <T> T makeNewInstance(Class<T> entity) {
        ReflectionProvider reflectionProvider = new PureJavaReflectionProvider();
        // The cast is unchecked, because newInstance returns Object.
        return (T) reflectionProvider.newInstance(entity);
    }

    /**
     * DBのTable名、column名のように使用するため、JavaBeanで使用している文字列を、underScoreSeparatedCaseに変換する文字列形態に変更する。
     * <p>
     * 例）aaaBbbCccDdd -> aaa_bbb_ccc_ddd
     * 
     * @param str
     *            変換する文字列
     * @return 編集された文字列
     */
    public static String convertToSnakeCase(String str) {
        // Each capital gets its own underscore: "URLValue" becomes "_U_R_L_Value", then
        // "_u_r_l_value", then "u_r_l_value" once the leading underscore is removed. Collapsing
        // "_+" handles names that already contain underscores, so "a_B" becomes "a__b" and then
        // "a_b".
        return str.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT).replaceAll("_+", "_").replaceAll("^_", "")
                .replaceAll("_$", "");
    }
}
