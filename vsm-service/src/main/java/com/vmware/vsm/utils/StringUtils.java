/*
 * Turns streams, locales, calendars, collections and arbitrary objects into strings, and most of
 * the code is a reflective pretty-printer for vSphere binding data. The public format(Object)
 * sends DynamicData and fault objects, or arrays of them, to the private recursive format. That
 * method walks a class and then its superclasses, printing each declared get method as a Name =
 * value line. Plain arrays and other leaf values go through formatPrimitiveValue, and nesting
 * depth is an indentation count that pad turns into three spaces per level.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vim.binding.vmodl.RuntimeFault;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringUtils {

    private static Log _logger = LogFactory.getLog(StringUtils.class);

    /**
     * Reads UTF-8 line by line, so each line ending becomes a single \n and a final \n is added
     * even if the input had none: "a\r\nb" gives "a\nb\n". A null stream gives an empty string,
     * and the stream is closed even when reading throws.
     */
    public static String streamToString(InputStream is) throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } finally {
                is.close();
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Only the first two characters are kept as the language, so "fr_FR" yields "fr". Null, empty
     * or one-character input falls back to English.
     */
    public static Locale localeFromString(String locale) {
        if (!isNullOrEmpty(locale) && locale.length() >= 2) {
            if (locale.length() > 2) {
                locale = locale.substring(0, 2);
            }
            return new Locale(locale);
        }

        return new Locale("en");
    }

    public static String localeToLanguageString(Locale locale) {
        if (locale == null) {
            _logger.warn("Unknown locale, defaulting to English");
            return "en";
        }
        return locale.getLanguage();
    }

    /**
     * Null yields an empty string. Other arrays print one element per separator as [a,\n b], so a
     * String[] of x and y becomes ['x',\n 'y'].
     */
    public static String format(Object object) {
        StringBuilder sb = new StringBuilder();

        if (object == null) {
            return "";
        }

        if (object instanceof DynamicData
                || object instanceof DynamicData[]
                || object instanceof MethodFault
                || object instanceof MethodFault[]
                || object instanceof RuntimeFault
                || object instanceof RuntimeFault[]) {

            format(object, object.getClass(), 0, sb, true, false, false);
        } else if (object.getClass().isArray()) {
            int length = Array.getLength(object);
            sb.append("[");
            boolean first = true;

            for (int i = 0; i < length; i++) {
                Object component = Array.get(object, i);

                if (first) {
                    first = false;
                } else {
                    sb.append(",\n ");
                }

                formatPrimitiveValue(sb, component);
            }
            sb.append("]");
        } else {
            formatPrimitiveValue(sb, object);
        }

        return sb.toString();
    }

    /**
     * showName adds the type header and closing brace, isValue wraps the type name in parentheses
     * to mark a nested value, and isArrayEntry indents one extra level before printing.
     */
    private static void format(
            Object object,
            Class<?> clazz,
            int indentation,
            StringBuilder sb,
            boolean showName,
            boolean isValue,
            boolean isArrayEntry) {

        // Recursion up the superclass chain stops here, so the binding base classes and interfaces
        // contribute no lines.
        if (clazz == null
                || clazz.equals(MethodFault.class)
                || clazz.equals(RuntimeFault.class)
                || clazz.isInterface()
                || clazz.equals(DynamicDataImpl.class)) {
            return;
        }

        if (isArrayEntry) {
            indentation++;
            pad(sb, indentation);
        }

        if (showName) {
            // Every occurrence of Impl is removed, so FooImpl prints as Foo and FooImpl[] as
            // Foo[].
            String name = clazz.getSimpleName().replaceAll("Impl", "");

            if (isValue) {
                sb.append("(");
            }

            sb.append(name);

            if (isValue) {
                sb.append(")");
            }

            if (clazz.isArray()) {
                sb.append(" [");
            } else {
                sb.append(" {");
            }

            sb.append("\n");
        }

        if (clazz.isArray()) {
            int length = Array.getLength(object);

            for (int i = 0; i < length; i++) {
                Object component = Array.get(object, i);
                int newIndentation;

                // A plain element starts one level deeper and isArrayEntry adds one more inside
                // the call, so at level 0 it is padded to level 2.
                if (component.getClass().isArray()) {
                    newIndentation = indentation;
                } else {
                    newIndentation = indentation + 1;
                }

                format(component,
                        component.getClass(),
                        newIndentation,
                        sb,
                        true,
                        true,
                        true);
                sb.append(",\n");
            }

            pad(sb, indentation + 1);
            sb.append("]");
        } else {
            // Superclass getters print first, without a header and at the same indentation, so
            // inherited fields come before those declared here.
            format(object,
                    clazz.getSuperclass(),
                    indentation,
                    sb,
                    false,
                    isValue,
                    false);

            // getDeclaredMethods returns methods in no particular order, so field order can differ
            // between JVMs. A get method that needs arguments or throws is logged and skipped
            // without writing a line.
            Method[] methods = clazz.getDeclaredMethods();

            if (methods != null) {
                for (Method method : methods) {
                    if (method.getName().startsWith("get")) {
                        String name = method.getName().substring(3);
                        Object value;
                        try {
                            value = method.invoke(object);
                        } catch (Exception e) {
                            if (_logger.isErrorEnabled()) {
                                _logger.error("Failed to get value: " + e.getMessage());
                            }
                            continue;
                        }

                        pad(sb, indentation + 1);
                        sb.append(name).append(" = ");
                        // Null prints as <unset>. Nested binding data recurses with a (Type)
                        // header, and other arrays print one leaf per line two levels deeper.
                        if (value == null) {
                            sb.append("<unset>");
                        } else if (value instanceof DynamicData || value instanceof DynamicData[]) {
                            int newIndentation;

                            if (value.getClass().isArray()) {
                                newIndentation = indentation;
                            } else {
                                newIndentation = indentation + 1;
                            }

                            format(value,
                                    value.getClass(),
                                    newIndentation,
                                    sb,
                                    true,
                                    true,
                                    false);
                        } else if (value.getClass().isArray()) {
                            Class<?> componentType = value.getClass().getComponentType();
                            sb.append(componentType.getSimpleName()).append(" [\n");
                            int length = Array.getLength(value);

                            for (int i = 0; i < length; i++) {
                                pad(sb, indentation + 2);
                                Object componentValue = Array.get(value, i);

                                formatPrimitiveValue(sb, componentValue);
                                sb.append(",\n");
                            }

                            pad(sb, indentation + 1);
                            sb.append("]");
                        } else {
                            formatPrimitiveValue(sb, value);
                        }

                        sb.append(",\n");
                    }
                }
            }

            if (showName) {
                pad(sb, indentation);

                if (clazz.isArray()) {
                    sb.append("]");
                } else {
                    sb.append("}");
                }
            }
        }
    }

    /**
     * A new SimpleDateFormat is built per call, so this non-thread-safe class is never shared. The
     * output uses the JVM default time zone and millisecond precision.
     */
    public static String format(Calendar cal) {
        if (cal == null) {
            return "<not set>";
        } else {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
            return simpleDateFormat.format(cal.getTime());
        }
    }

    /**
     * Strings and references are single-quoted, and any other value, including null, is appended
     * by StringBuilder as its toString or null.
     */
    private static void formatPrimitiveValue(StringBuilder sb, Object value) {
        if (value instanceof String) {
            sb.append("'").append(value).append("'");
        } else if (value instanceof ManagedObjectReference) {
            sb.append("'").append(toMoRefString((ManagedObjectReference)value)).append("'");
        } else if (value instanceof Calendar) {
            sb.append(format((Calendar)value));
        } else {
            sb.append(value);
        }
    }


    /**
     * Three spaces per level, so level 2 gives six spaces.
     */
    private static void pad(StringBuilder sb, int padSize) {
        assert padSize >= 0;
        for (int i = 0; i < padSize; i++) {
            sb.append("   ");
        }
    }

    /**
     * The result is guid::type:value when a server GUID is set, and type:value otherwise.
     */
    private static String toMoRefString(ManagedObjectReference moRef) {
        if (moRef.getServerGuid() != null) {
            return moRef.getServerGuid() + "::" + moRef.getType() + ":" + moRef.getValue();
        } else {
            return moRef.getType() + ":" + moRef.getValue();
        }
    }

    /**
     * The separator goes only between items: a and b with ", " give "a, b", and an empty
     * collection gives "".
     */
    public static String join(Collection<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (String s : strings) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
