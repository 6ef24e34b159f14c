package com.vmware.vsm.model;

/**
 * The persisted form of a model object could not be read back.
 */
public class PersistenceException extends Exception {

   private static final long serialVersionUID = 1L;

   public PersistenceException(String message) {
      super(message);
   }
}
