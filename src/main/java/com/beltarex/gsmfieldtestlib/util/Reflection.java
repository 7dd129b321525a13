/*
 * Calls methods, constructors and fields by name through java.lang.reflect, making each one
 * accessible first. Every helper catches any exception, reports it to Crashlytics, and returns the
 * supplied default, null, or nothing, so callers never see the failure itself.
 */
package com.beltarex.gsmfieldtestlib.util;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflection {

    public static final String TAG = "Reflection";


    public static Object invokeMethod(Object object, String name, Object defaultObject) {
        try {
            // getDeclaredMethod finds only methods declared on the object's exact runtime class,
            // not inherited ones; anything else falls back to the default.
            Method method = object.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(object);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return defaultObject;
        }
    }

    public static Object invokeMethodWithArg(Object object, String name, Class argTypeClass, Object arg, Object defaultObject) {
        try {
            Method method = object.getClass().getDeclaredMethod(name, argTypeClass);
            method.setAccessible(true);
            // A primitive argTypeClass accepts a boxed arg, which invoke unboxes and widens, e.g.
            // an Integer for a long parameter. A void method returns null rather than the default.
            return method.invoke(object, arg);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return defaultObject;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName, Class argTypeClass, Object arg, Object defaultObject) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, argTypeClass);
            method.setAccessible(true);
            // With a null receiver, only static methods can be called successfully.
            return method.invoke(null, arg);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return defaultObject;
        }
    }

    public static Object newInstance(String className, Object defaultObject) {
        try {
            Class<?> clazz = Class.forName(className);
            // Only a no-argument constructor is used; a class without one gives the default.
            Constructor<?> cons = clazz.getDeclaredConstructor();
            cons.setAccessible(true);
            return cons.newInstance();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return defaultObject;
        }
    }

    public static void setSuperField(Object object, final String fieldName, Object defaultObject) {
        try {
            // Looks only in the direct superclass; despite its name, defaultObject is the value
            // written into the field.
            Field field = object.getClass().getSuperclass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, defaultObject);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public static Object getField(Object object, final String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // A failure also returns null, so it cannot be told apart from a field that holds
            // null.
            return field.get(object);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }
}
