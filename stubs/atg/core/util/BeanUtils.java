// Stand-in for the host platform's atg.core.util.BeanUtils, written from this project's calls.
package atg.core.util;

import atg.core.exception.ItemNotFoundException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Objects;

/** JavaBeans helpers: property reading through introspection, null-safe equality and hashing. */
public class BeanUtils {

  /** True if both are null or pA.equals(pB). */
  public static boolean nullSafeEquals(Object pA, Object pB) {
    return Objects.equals(pA, pB);
  }

  /** Folds the hash codes of pObjects (null counts 0) into pHashCode. */
  public static int addObjectsToHashCode(int pHashCode, Object... pObjects) {
    int hash = pHashCode;
    if (pObjects != null) {
      for (Object obj : pObjects)
        hash = 31 * hash + ((obj == null) ? 0 : obj.hashCode());
    }
    return hash;
  }

  /** Reads the JavaBeans property pName of pBean through its getter. */
  public static Object getPropertyValue(Object pBean, String pName) throws ItemNotFoundException {
    if (pBean == null)
      throw new ItemNotFoundException("Cannot read property " + pName + " of null");
    Method getter = findGetter(pBean.getClass(), pName);
    if (getter == null)
      throw new ItemNotFoundException("No property " + pName + " in " + pBean.getClass().getName());
    try {
      getter.trySetAccessible();
      return getter.invoke(pBean);
    }
    catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException)
        throw (RuntimeException) cause;
      if (cause instanceof Error)
        throw (Error) cause;
      throw new ItemNotFoundException("Error reading property " + pName + " of " + pBean.getClass().getName(), cause);
    }
    catch (IllegalAccessException | RuntimeException e) {
      throw new ItemNotFoundException("Cannot read property " + pName + " of " + pBean.getClass().getName(), e);
    }
  }

  /**
   * Reads a dotted property path ("a.b.c") from pBean; a null value on the way ends the walk with
   * null.
   */
  public static Object getSubPropertyValue(Object pBean, String pPath) throws ItemNotFoundException {
    Object value = pBean;
    for (String part : pPath.split("\\.")) {
      if (value == null)
        return null;
      value = getPropertyValue(value, part);
    }
    return value;
  }

  /**
   * Returns the read method of property pName of pClass, or null. The getter of a non-public class
   * is returned as a public supertype declares it (such as Map.Entry.getKey), if one does, so that
   * it can be invoked.
   */
  public static Method findGetter(Class<?> pClass, String pName) {
    try {
      for (PropertyDescriptor pd : Introspector.getBeanInfo(pClass).getPropertyDescriptors()) {
        if (pd.getName().equals(pName) && pd.getReadMethod() != null)
          return publicMethod(pClass, pd.getReadMethod());
      }
    }
    catch (IntrospectionException e) {
      return null;
    }
    return null;
  }

  private static Method publicMethod(Class<?> pClass, Method pMethod) {
    if (Modifier.isPublic(pMethod.getDeclaringClass().getModifiers()))
      return pMethod;
    Deque<Class<?>> todo = new ArrayDeque<>();
    todo.add(pClass);
    while (!todo.isEmpty()) {
      Class<?> type = todo.poll();
      if (Modifier.isPublic(type.getModifiers())) {
        try {
          return type.getMethod(pMethod.getName(), pMethod.getParameterTypes());
        }
        catch (NoSuchMethodException e) {
          // not declared here; keep looking in the supertypes
        }
      }
      if (type.getSuperclass() != null)
        todo.add(type.getSuperclass());
      todo.addAll(Arrays.asList(type.getInterfaces()));
    }
    return pMethod;
  }
}
