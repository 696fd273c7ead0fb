/*
 * Looks up a public method by class name and method name through reflection, passing
 * ClassNotFoundException or NoSuchMethodException on to the caller.
 */
package com.smart.clean.ui.util;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static Method findMethod(String clazzName, String methodName, Class<?> ... parameterTypes)
        throws ClassNotFoundException, NoSuchMethodException {

        Class<?> clazz = Class.forName(clazzName);
        Method method = clazz.getMethod(methodName, parameterTypes);
        return method;
    }
}
