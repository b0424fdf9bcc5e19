package com.lanretro.util;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Just a small Utility class to group the steps needed to:
 * Get a class instance,
 * Invoke a method,
 * and determine if a constructor/method is present.
 */
public class Reflector {

    /**
     * Obtains a constructor from the supplied className and class type
     * @param className name of the class to instantiate the constructor
     * @param parameterTypes parameters that would go into a constructor
     * @return Constructor instance
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws SecurityException
     */
    public static Constructor getConstructor(String className, Class... parameterTypes) throws ClassNotFoundException, NoSuchMethodException, SecurityException {
        Log.v(Reflector.class.getSimpleName(), "Attempting to get constructor for className [" + className + "]");

        // Uses the caller's class loader; only public constructors are found by getConstructor.
        Class classType = Class.forName(className);

        Constructor constructor = classType.getConstructor(parameterTypes);
        Log.d(Reflector.class.getSimpleName(), "Constructor successfully retrieved");
        return constructor;
    }

    /**
     * Instantiate constructor with param to a new instance
     * @param constructor Constructor to instantiate; if null, null is returned
     * @param parameters Constructor parameters
     * @return the new instance that was created
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static Object init(Constructor constructor, Object... parameters) throws InvocationTargetException, IllegalAccessException, InstantiationException {

        if (constructor == null) {
            return null;
        }

        Log.v(Reflector.class.getSimpleName(), "Attempting to instantiate constructor [" + constructor.getName() + "]");
        Object instance = constructor.newInstance(parameters);
        Log.d(Reflector.class.getSimpleName(), "Instiated constructor for [" + constructor.getName() + "]");
        return instance;

    }

    /**
     * Invoke a class method from the inputs
     * @param className name of the class
     * @param methodName the name of the method we are going to invoke
     * @param instance the instance of the class, or null if method is static
     * @param param the parameters to the supplied method
     * @return an object returned by the method, or void (null)
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public static Object invoke(String className, String methodName, Object instance, Object... param) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // Parameter types are taken from the runtime classes, so a method declared with a
        // supertype, interface or primitive parameter is not matched, and a null argument throws
        // NullPointerException.
        Class paramClass[] = null;
        if (param != null) {
            paramClass = new Class[param.length];

            for (int i = 0; i < param.length; i++) {
                paramClass[i] = param[i].getClass();
            }
        }

        Log.v(Reflector.class.getSimpleName(), "Invoking className [" + className + "] method [" + methodName + "]");
        // getMethod only finds public methods, including inherited ones.
        Method method = Class.forName(className).getMethod(methodName, paramClass);
        Object object = method.invoke(instance, param);
        Log.d(Reflector.class.getSimpleName(), "Object received on method invoke of [" + methodName + "]");
        return object;
    }

    /**
     * Tell if a specific class and method is present when invoking
     * @param className name of the class
     * @param methodName name of the method
     * @param param the parameters to the supplied method
     * @return true if method is found and accessible, false otherwise
     */
    public static boolean methodExist(String className, String methodName, Class... param) {

        boolean exist = false;
        
        try {
            
            Log.v(Reflector.class.getSimpleName(), "Checking for classname [" + className + "] and methodname [" + methodName + "]");
            // Other failures such as SecurityException are not caught here and propagate to the
            // caller.
            Class.forName(className).getMethod(methodName, param);
            exist = true;
            
        } catch (ClassNotFoundException e) {
            Log.v(Reflector.class.getSimpleName(), "No class found: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.v(Reflector.class.getSimpleName(), "No method found: " + e.getMessage());

        }

        Log.d(Reflector.class.getSimpleName(), "Method Exist: " + exist);
        return exist;
    }
}
