/*
 * Null-tolerant static helpers for lists, arrays, SparseArray and maps. Null inputs become new
 * empty ArrayLists or a size of zero. A bean's public fields can be read by reflection into a
 * string map, and a list can be cut into fixed-size chunks. The methods do not depend on each
 * other.
 */
package com.cydetec.common.utils.collect;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ArrayList / List / SparseArray / Map
 */
public class CollectionUtil {

    private CollectionUtil() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    /**
     * 将数组转换为可操作的List，数组为null时返回空List
     */
    public static <T> List<T> asList(@Nullable T[] ts) {
        return asList(0, ts);
    }

    /**
     * 将数组中第start个及之后的元素添加到新的List中，数组为null时返回空List
     */
    public static <T> List<T> asList(int start, @Nullable T[] ts) {
        // A start at or beyond the array length yields an empty list, and a negative start throws
        // ArrayIndexOutOfBoundsException. The elements are copied, so later changes to the array
        // do not reach the list.
        List<T> list = new ArrayList<>();
        if (ts != null) {
            for (int i = start; i < ts.length; i++) {
                list.add(ts[i]);
            }
        }
        return list;
    }

    /**
     * 保证返回的list可操作
     */
    public static <T> List<T> checkListNull(List<T> list) {
        // A non-null argument is returned as the same instance, not as a copy.
        return list == null ? new ArrayList<T>() : list;
    }

    public static <T> ArrayList<T> getNotNullArrayList(@Nullable ArrayList<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * 获取不为null的list，如有必要，提供list的Class类型，返回一个空的对应Class类型的list.
     * 对象反射可能出现错误，请注意调用风险，如在Release中，App可能"异常Crash"
     */
    public static <T, L extends List<T>> List<T> getNotNullList(@Nullable List<T> list, @NonNull Class<L> listClass)
            throws IllegalAccessException, InstantiationException {
        // Class.newInstance needs an accessible no-argument constructor. Without one it throws the
        // declared exceptions to the caller.
        return list == null ? listClass.newInstance() : list;
    }


    public static boolean isEmpty(@Nullable Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(@Nullable Collection collection) {
        return !isEmpty(collection);
    }

    public static int size(Collection list) {
        return list == null ? 0 : list.size();
    }


    public static Map<String, String> parseBean2Map(Object bean) {
        Map<String, String> mParamsMap = new HashMap<>();
        if (bean == null) {
            return mParamsMap;
        }

        // getFields covers public fields only, including inherited and static ones. Null values
        // are left out of the map, and a field whose read fails is printed and skipped.
        Class<?> clazz = bean.getClass();
        //对象中的所有属性
        for (int i = 0; i < clazz.getFields().length; i++) {
            try {
                //属性
                Field field = clazz.getFields()[i];
                //获取属性值
                Object value = field.get(bean);
                if (value != null) {
                    mParamsMap.put(field.getName(), value.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mParamsMap;
    }

    /**
     * 将 SparseArray 的values转换成List
     *
     * @param array 参数不能为null
     */
    public static <T> List<T> sparseArrayToList(@NonNull SparseArray<T> array) {
        // Keeps the SparseArray's ascending key order but drops the keys themselves.
        final int size = array.size();
        final ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(array.valueAt(i));
        }
        return list;
    }

    /**
     * 将list拆分成个数均等的股，动态创建一个数组存放切割后的结果
     * <p>
     * 1、当list为null或为空，或第二个参数不大于0时，返回null
     *
     * @param list 要分割的list
     * @param n    每份的数量
     * @return 数组中存放着分割的结果
     */
    public static List[] split(@Nullable List list, final int n) {
        ArrayList[] result = null;
        // Null, empty or n <= 0 returns null rather than an empty array.
        if (isNotEmpty(list) && n > 0) {
            // 判断目标list的size是不是n的整数倍
            boolean hasMoreItems = list.size() % n != 0;
            // 不能整除时多一份，用于存放余下的元素
            final int size = list.size() / n + (hasMoreItems ? 1 : 0);
            // Example: 10 items with n = 3 gives size 4, with chunks [0,3), [3,6), [6,9) and
            // [9,10). Each chunk is copied into its own ArrayList, so it is not a view into the
            // source list.
            result = new ArrayList[size];
            int index = 0;
            // Math.min保证最后一份只截取到list末尾
            while (index < size) {
                // 按n截取数量获取list
                result[index] = new ArrayList(list.subList(index * n, Math.min((index + 1) * n, list.size())));
                index++;
            }
        }
        return result;
    }
}
