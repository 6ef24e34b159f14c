/*
 * Renders an OVF OstNode tree as indented text for logging. Each node prints "id (type)", plus
 * "[value]" when it has an entity, then its sections' XML at the same indent, then its children
 * recursively, two spaces deeper per level. Null fields print as "<null>".
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.vim.OvfConsumer;

public class OstUtils
{
   /**
    * The platform line separator ends every line and replaces each "\n" inside section XML.
    */
   private static String CR_STRING = System.getProperty("line.separator");
   private static String NULL_STRING = "<null>";

   public static String dumpTree(OvfConsumer.OstNode ost)
   {
      if (ost == null) {
         return NULL_STRING;
      }
      StringBuilder sb = new StringBuilder();
      dumpTreeNode(ost, 0, sb);
      return sb.toString();
   }

   private static void appendIndent(int indent, StringBuilder sb)
   {
      for (int i = 0; i < indent; i++) {
         sb.append("  ");
      }
   }

   private static void dumpSection(OvfConsumer.OvfSection sec, int indent, StringBuilder sb)
   {
      String xml = sec.getXml();
      if (xml == null)
         xml = NULL_STRING;

      appendIndent(indent, sb);
      // Only the first line of multi-line XML receives the indent; later lines start at column
      // zero.
      sb.append(xml.replaceAll("\n", CR_STRING)).append(CR_STRING);
   }

   private static void dumpTreeNode(OvfConsumer.OstNode ost, int indent, StringBuilder sb)
   {
      String id = ost.getId();
      if (id == null)
         id = NULL_STRING;
      String type = ost.getType();
      if (type == null)
         type = NULL_STRING;

      appendIndent(indent, sb);
      // A root with id "vm1", type "vm" and entity value "vm-42" prints "vm1 (vm) [vm-42]"; its
      // children follow, each prefixed with two spaces.
      sb.append(id).append(" (").append(type).append(")");

      if (ost.getEntity() != null) {
         String value = ost.getEntity().getValue();
         if (value == null)
            value = NULL_STRING;
         sb.append(" [").append(value).append("]");
      }
      sb.append(CR_STRING);


      if (ost.getSection() != null) {
         for (OvfConsumer.OvfSection sec : ost.getSection()) {
            dumpSection(sec, indent, sb);
         }
      }

      if (ost.getChild() != null) {
         for (OvfConsumer.OstNode child : ost.getChild()) {
            // Recursion depth equals the tree depth, one stack frame per level.
            dumpTreeNode(child, indent + 1, sb);
         }
      }
   }

}
