/* Stand-in for the web-client host utility DefaultUriSchemeUtil (see README, "Stand-ins"). Its URIs read
   "urn:vri:<type>:<id>:<id>...", each part URL-encoded so that it may itself hold a ':'. */
package com.vmware.vise.data.uri;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

public class DefaultUriSchemeUtil {
   private static final String PREFIX = "vri:";

   public static URI createUri(String type, String[] ids) {
      StringBuilder sb = new StringBuilder("urn:").append(PREFIX).append(encode(type));
      for (String id : ids) {
         sb.append(':').append(encode(id));
      }
      return URI.create(sb.toString());
   }

   /** The type of a URI of this scheme, or null for any other URI. */
   public static String getType(URI uri) {
      String[] parts = parts(uri);
      return parts == null ? null : parts[0];
   }

   /** The ids of a URI of this scheme, or null for any other URI. */
   public static String[] getIdSegments(URI uri) {
      String[] parts = parts(uri);
      return parts == null ? null : Arrays.copyOfRange(parts, 1, parts.length);
   }

   private static String[] parts(URI uri) {
      if (uri == null || !"urn".equals(uri.getScheme()) || !uri.getRawSchemeSpecificPart().startsWith(PREFIX)) {
         return null;
      }
      String[] parts = uri.getRawSchemeSpecificPart().substring(PREFIX.length()).split(":", -1);
      for (int i = 0; i < parts.length; i++) {
         parts[i] = decode(parts[i]);
      }
      return parts;
   }

   private static String encode(String s) {
      try {
         return URLEncoder.encode(String.valueOf(s), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }

   private static String decode(String s) {
      try {
         return URLDecoder.decode(s, "UTF-8");
      } catch (UnsupportedEncodingException | IllegalArgumentException e) {
         return s;
      }
   }
}
