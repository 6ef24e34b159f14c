package com.vmware.vsm.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A common superclass for persisted objects such as consumers and providers.
 */
public abstract class PersistedObject {

   private static Log _logger = LogFactory.getLog(PersistedObject.class);

   ObjectRepository _repo;

   protected PersistedObject(ObjectRepository repo) {
      _repo = repo;
   }

   void lockCheck() {
      _repo.lockCheck();
   }

   /**
    * Tests if this object is dirty i.e. needs to be persisted.
    * 
    * @return True when model is dirty.
    */
   abstract boolean isDirty();

   abstract void markAsDirty();

   abstract void markAsClean();

   abstract String toPersistentString();

   /**
    * Parses a value list encoded according to the framework specification. This
    * means that the string consists of a list of values separated by comma
    * (',') and surrounded by parenthesis. If there are no elements in the list,
    * an empty list is returned. Forward slash ('/') is the escape character.
    * 
    * @return A list initialized with the values in the string.
    */
   protected static List<String> stringToValueArray(String string)
         throws PersistenceException {
      List<String> result = stringToValueList(string);
      // "()" parses to a single empty string, which this turns into an empty list; "(,)" still
      // gives two empty strings.
      if (result.size() == 1 && result.get(0).length() == 0) {
         return new LinkedList<String>();
      }
      return result;
   }

   /**
    * Parses a value list encoded according to the framework specification. This
    * means that the string consists of a list of values separated by comma
    * (',') and surrounded by parenthesis. If there are no elements in the list,
    * a list with one empty string is returned. Forward slash ('/') is the
    * escape character.
    * 
    * @param string
    *           The string to parse as a value list.
    * @return A list initialized with the values in the string.
    */
   protected static List<String> stringToValueList(String string)
         throws PersistenceException {
      // Values keep their escapes and nested parentheses, e.g. "(a/,b,(c,d))" gives ["a/,b",
      // "(c,d)"]; decode them separately.
      List<String> values = new LinkedList<String>();
      if (!string.startsWith("(") || !string.endsWith(")")) {
         throw new PersistenceException(
               "Missing leading or ending parenthesis in: " + string);
      }
      string = string.substring(1, string.length() - 1);
      int separatorIndex;
      int startIndex = 0;
      // Runs at least once, so "()" yields [""]; the loop ends when no separator is left.
      do {
         separatorIndex = nextSeparator(string, startIndex);
         String value = string.substring(startIndex, separatorIndex);
         startIndex = separatorIndex + 1;
         values.add(value);
      } while (separatorIndex != string.length());
      return values;
   }

   /**
    * Parses a value list of alternating keys and values surrounded by
    * parenthesis into a map.
    * 
    * @param string
    *           The string to parse as a key,value list.
    * @return A map initialized with the keys and values in the string.
    */
   protected static Map<String, String> stringToValueMap(String string)
         throws PersistenceException {
      Map<String, String> map = new HashMap<String, String>();
      List<String> contents = stringToValueList(string);
      // "()" parses to one empty string, so an empty map cannot be read back from "()" and throws
      // here.
      if (contents.size() % 2 != 0) {
         throw new PersistenceException(
               "Invalid value list. The value list does not contain an even number of elements: "
                     + string);
      }
      for (int i = 0; i < contents.size(); i += 2) {
         // If a key appears twice, the later value wins.
         map.put(contents.get(i), contents.get(i + 1));
      }
      return map;
   }

   /**
    * Finds the next occurrence of a comma in the specified string, starting
    * from the given index. The function will skip any escaped commas and
    * commas inside parenthesis.
    * 
    * @return The index of the next comma, or the string length if none.
    */
   private static int nextSeparator(String s, int startIndex)
         throws PersistenceException {
      boolean slash = false;
      int pCounter = 0;
      for (int i = startIndex; i < s.length(); i++) {
         // A slash escapes the next character, so an escaped comma or parenthesis neither
         // separates nor changes the nesting depth.
         if (slash) {
            slash = false;
         } else {
            char c = s.charAt(i);
            if (c == '/') {
               slash = true;
            } else if (c == '(') {
               pCounter++;
            } else if (c == ')') {
               if (pCounter < 0) {
                  throw new PersistenceException(
                        "Illegal number of right parenthesis in: " + s);
               }
               pCounter--;
            } else if (pCounter > 0) {
               // If we have a left parenthesis not matched by a
               // right parenthesis, we skip any separator character
            } else if (c == ',') {
               return i;
            }
         }
      }
      if (pCounter < 0) {
         throw new PersistenceException(
               "Illegal number of left parenthesis in: " + s);
      }
      // With no top-level comma, or an unclosed '(', the rest of the string is one value.
      return s.length();
   }

   protected static String getMapValue(String key, Map<String, String> map)
         throws PersistenceException {
      String value = getMapValue(key, map, null);
      if (value == null) {
         throw new PersistenceException("Unable to find key '" + key + "'");
      }
      return value;
   }

   protected static String getMapValue(String key, Map<String, String> map,
         String defaultValue) {
      // Only a missing key falls back to the default; a key present with an empty value returns
      // the empty string.
      String value = map.get(key);
      if (value == null) {
         return defaultValue;
      } else {
         return value;
      }
   }

   protected static String getDecodedMapValue(String key,
         Map<String, String> map) throws PersistenceException {
      String value = getDecodedMapValue(key, map, null);
      if (value == null) {
         throw new PersistenceException("Unable to find key '" + key + "'");
      }
      return value;
   }

   protected static String getDecodedMapValue(String key,
         Map<String, String> map, String defaultValue) {
      String value = map.get(key);
      if (value == null) {
         return defaultValue;
      } else {
         return decode(value);
      }
   }

   /**
    * Decodes a string value. Basicly, key,value pairs are escaped and this
    * function will remove the escaping. This means that the function will
    * (currently) replace the following pairs:
    * <ul>
    * <li> "//" -> "/"
    * <li> "/," -> ","
    * <li> "/(" -> "("
    * <li> "/)" -> ")"
    * </ul>
    * 
    * @param value
    *           The string to translate
    * @return The decoded string
    */
   protected static String decode(String value) {
      StringBuilder sb = new StringBuilder(value.length() + 1);
      char chars[] = value.toCharArray();
      boolean slash = false;
      for (char c : chars) {
         // A slash followed by any other character drops both, and a trailing lone slash is
         // dropped. Example: "a//b/,c" decodes to "a/b,c".
         if (slash) {
            slash = false;
            if (c == '/') {
               sb.append('/');
            } else if (c == ',') {
               sb.append(',');
            } else if (c == '(') {
               sb.append('(');
            } else if (c == ')') {
               sb.append(')');
            }
         } else if (c == '/') {
            slash = true;
         } else {
            sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * Encodes a string value. Basicly, key,value pairs are escaped and this
    * function will add the escaping. This means that the function will
    * (currently) replace the following pairs:
    * <ul>
    * <li> "/" -> "//"
    * <li> "," -> "/,"
    * <li> "(" -> "/("
    * <li> ")" -> "/)"
    * </ul>
    * A null value is translated to the empty string.
    * 
    * @param value
    *           The string to translate
    * @return The encoded string
    */
   protected static String encode(String value) {
      // Null and the empty string both encode to "", so a null does not survive a round trip.
      if (value == null) {
         _logger.warn("Translating null value to the empty string");
         value = "";
      }
      // Fast path: the same string is returned when there is nothing to escape. Example: "a,b"
      // otherwise becomes "a/,b".
      if (value.indexOf('/' ) == -1) {
         if (value.indexOf(',') == -1 && value.indexOf('(') == -1
               && value.indexOf(')') == -1) {
            // There are no characters to encode
            return value;
         }
      }
      StringBuilder sb = new StringBuilder(value.length() + 1);
      char chars[] = value.toCharArray();

      for (char c : chars) {
         if (c == '/') {
            sb.append("//");
         } else if (c == ',') {
            sb.append("/,");
         } else if (c == '(') {
            sb.append("/(");
         } else if (c == ')') {
            sb.append("/)");
         } else {
            sb.append(c);
         }
      }
      return sb.toString();
   }

   protected void appendKeyValue(String key, String value, StringBuilder sb) {
      // The value is written as given, so encode it first if it may contain '/', ',' or
      // parentheses. Key "id" and value "x" give "id,x," with a trailing comma.
      sb.append(key).append(',').append(value).append(',');
   }

}
