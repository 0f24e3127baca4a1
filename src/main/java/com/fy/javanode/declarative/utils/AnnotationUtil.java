/*
 * Reads HTTP-mapping annotations from interface methods and classes through reflection.
 * getHttpMethodFromAnnotationOfMethod decides the verb, and the URL and params lookups call it
 * first and then read that same verb annotation, so the annotation they read is known to be
 * present. Class-level helpers fetch HttpApi, which is required, and Placeholder, which may be
 * absent. A missing verb annotation or a missing HttpApi raises FormatErrorException with
 * TOOL_CALL_TOOL_ERROR.
 */
package com.fy.javanode.declarative.utils;

import com.fy.javanode.declarative.annotation.Delete;
import com.fy.javanode.declarative.annotation.Get;
import com.fy.javanode.declarative.annotation.HttpApi;
import com.fy.javanode.declarative.annotation.Placeholder;
import com.fy.javanode.declarative.annotation.Post;
import com.fy.javanode.declarative.annotation.Put;
import com.fy.tre.exception.ErrorCode;
import com.fy.tre.exception.FormatErrorException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.http.HttpMethod;

public class AnnotationUtil {

    /**
     * 从接口方法上获取Http请求方式
     *
     * @param method 接口方法
     * @return
     */
    public static HttpMethod getHttpMethodFromAnnotationOfMethod(Method method) throws FormatErrorException {
        // The order of these checks sets the precedence: a method carrying both @Post and @Put
        // resolves to POST, and the URL and params lookups then read the Post annotation.
        if (method.getAnnotation(Get.class) != null) {
            return HttpMethod.GET;
        } else if (method.getAnnotation(Post.class) != null) {
            return HttpMethod.POST;
        } else if (method.getAnnotation(Delete.class) != null) {
            return HttpMethod.DELETE;
        } else if (method.getAnnotation(Put.class) != null) {
            return HttpMethod.PUT;
        }
        // Reached only when none of the four verb annotations is present; the message names the
        // offending method.
        throw new FormatErrorException(method.getName() + "()没添加Http方法注解", ErrorCode.TOOL_CALL_TOOL_ERROR);
    }

    /**
     * 从方法上获取请求地址
     *
     * @param method
     * @return
     */
    public static String getUrlFromAnnotationOfMethod(Method method) throws FormatErrorException {
        // The verb is resolved first so that each case reads the annotation that decided it, and
        // getAnnotation cannot return null there.
        switch (getHttpMethodFromAnnotationOfMethod(method)) {
            case GET:
                Get get = method.getAnnotation(Get.class);
                // url takes priority over value, so a non-empty url always wins.
                return returnUrlOrValue(get.url(), get.value());
            case POST:
                Post post = method.getAnnotation(Post.class);
                return returnUrlOrValue(post.url(), post.value());
            case DELETE:
                Delete delete = method.getAnnotation(Delete.class);
                return returnUrlOrValue(delete.url(), delete.value());
            case PUT:
                Put put = method.getAnnotation(Put.class);
                return returnUrlOrValue(put.url(), put.value());
            default:
                throw new FormatErrorException(method.getName() + "注解错误", ErrorCode.TOOL_CALL_TOOL_ERROR);
        }
    }

    private AnnotationUtil() {
    }

    /**
     * Returns url if it is non-empty, otherwise value if that is non-empty, otherwise "". For
     * example ("", "/a") gives "/a" and ("/b", "/a") gives "/b". Both arguments must be non-null
     * because isEmpty is called on each; annotation element values never are.
     */
    public static String returnUrlOrValue(String url, String value) {
        String rString = "";
        rString = value.isEmpty() ? rString : value;
        rString = url.isEmpty() ? rString : url;
        return rString;
    }


    /**
     * 从方法上获取参数键
     *
     * @param method
     * @return
     * @throws FormatErrorException
     */
    public static String[] getParamsFromAnnotationOfMethod(Method method) throws FormatErrorException {
        // Returns the params keys of whichever verb annotation won the precedence check.
        switch (getHttpMethodFromAnnotationOfMethod(method)) {
            case GET:
                return method.getAnnotation(Get.class).params();
            case POST:
                return method.getAnnotation(Post.class).params();
            case DELETE:
                return method.getAnnotation(Delete.class).params();
            case PUT:
                return method.getAnnotation(Put.class).params();
            default:
                return new String[0];
        }
    }

    /**
     * 获取类上的HttpApi注解
     *
     * @param clazz
     * @return
     */
    public static HttpApi getHttpApiAnnotation(Class<?> clazz) {
        // Unlike getPlaceholderAnnotation, absence is treated as a format error rather than
        // returned as null.
        HttpApi httpApi = clazz.getAnnotation(HttpApi.class);
        if (httpApi == null) {
            throw new FormatErrorException((clazz.getSimpleName() + "没有添加 @HttpApi 注解"), ErrorCode.TOOL_CALL_TOOL_ERROR);
        }
        return httpApi;
    }


    /**
     * 判断某一个类上是否有注解
     *
     * @param api
     * @param anno
     * @return
     */
    public static boolean hasAnnotation(Class<?> api, Class<? extends Annotation> anno) {
        // Uses Class.getAnnotation, so an annotation inherited from a superclass counts if its
        // type is marked @Inherited.
        return api.getAnnotation(anno) != null;
    }

    /**
     * 获取注解
     *
     * @param obj: Class<?> or Method
     * @param anno
     * @return
     */
    public static <T extends Annotation> T getAnnotation(Object obj, Class<T> anno) {
        // obj must be a Method or a Class; any other object fails the cast below with
        // ClassCastException.
        if (obj instanceof Method) {
            return ((Method) obj).getAnnotation(anno);
        }
        return ((Class<?>) obj).getAnnotation(anno);
    }

    /**
     * 查看注解是否存在
     *
     * @param obj: Class<?> or Method
     * @param anno
     * @param <T>
     * @return
     */
    public static <T extends Annotation> boolean isAnnotationPresent(Object obj, Class<T> anno) {
        // Same Method-or-Class dispatch as getAnnotation, with the same ClassCastException for
        // other types.
        if (obj instanceof Method) {
            return ((Method) obj).isAnnotationPresent(anno);
        }
        return ((Class) obj).isAnnotationPresent(anno);
    }

    public static Placeholder getPlaceholderAnnotation(Class<?> declarativeApi) {
        Placeholder placeholder = declarativeApi.getAnnotation(Placeholder.class);
        return placeholder;
    }

}
