/*
 * Resolves the class of the first type argument of a method's generic return type. For example, it
 * gives String for List<String>, and Map for Optional<Map<K, V>>, where only the raw type of a
 * nested parameterized argument is kept.
 */
package com.fy.javanode.declarative.utils;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @Description 一些普遍的反射做法
 */
public class ReflectUtil {

    /**
     * 获取方法返回类型的第一个泛型参数的类型
     *
     * @param method
     * @return
     */
    public static Class<?> getGenericityTypeOfMethodReturnType(Method method) throws ClassNotFoundException {

        Type returnType = method.getGenericReturnType();

        if (returnType instanceof ParameterizedType) {
            ParameterizedType type = (ParameterizedType) returnType;
            Type[] typeArg = type.getActualTypeArguments();

            // The loop returns on its first pass, so only the first type argument is examined; a
            // wildcard or type variable there fails the Class cast.
            for (Type typeArgument : typeArg) {
                if (typeArgument instanceof ParameterizedType) {
                    ParameterizedType nestedType = (ParameterizedType) typeArgument;
                    Type rawType = nestedType.getRawType();
                    return (Class<?>) rawType;
                }

                return (Class<?>) typeArgument;

            }
        }

        // Reached when the return type is not parameterized, e.g. a plain String.
        return null;
    }

    private ReflectUtil() {
    }
}
