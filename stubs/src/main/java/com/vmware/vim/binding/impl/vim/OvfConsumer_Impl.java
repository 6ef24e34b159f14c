/*
 * Stand-in for the vendor binding holder OvfConsumer_Impl (see README, "Stand-ins").
 * Holds the implementations of the OvfConsumer data objects.
 */
package com.vmware.vim.binding.impl.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vim.OvfConsumer;

public class OvfConsumer_Impl {
   public static class OvfSectionImpl extends DynamicDataImpl implements OvfConsumer.OvfSection {
      private static final long serialVersionUID = 1L;

      private int lineNumber;
      private String xml;

      public int getLineNumber() {
         return lineNumber;
      }

      public void setLineNumber(int lineNumber) {
         this.lineNumber = lineNumber;
      }

      public String getXml() {
         return xml;
      }

      public void setXml(String xml) {
         this.xml = xml;
      }
   }

   public static class OstResultImpl extends DynamicDataImpl implements OvfConsumer.OstResult {
      private static final long serialVersionUID = 1L;

      private OvfConsumer.OstNode tree;
      private Exception[] error;

      public OvfConsumer.OstNode getTree() {
         return tree;
      }

      public void setTree(OvfConsumer.OstNode tree) {
         this.tree = tree;
      }

      public Exception[] getError() {
         return error;
      }

      public void setError(Exception[] error) {
         this.error = error;
      }
   }
}
