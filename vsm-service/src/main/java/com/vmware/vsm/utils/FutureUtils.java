/*
 * Logs the outcome of a Future by reading its private "_activation" field through reflection. A
 * fault is logged as a warning and a result at debug level. If the field cannot be read, nothing
 * is logged.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;

import java.lang.reflect.Field;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FutureUtils
{
   private static Log _logger = LogFactory.getLog(FutureUtils.class);

   public static void logResult(Future f, Log logger)
   {
      Activation activation = getActivation(f);
      // Returns silently when the Future's activation could not be read.
      if (activation == null)
         return;

      if (activation.getFault() != null)
         logger.warn("Function failed: \n" + StringUtils.format(activation.getFault()));
      else {
         Object result = activation.getReturnValue();
         if (result == null)
            logger.debug("Function Succeeded");
         else
            logger.debug("Function Succeeded:\n" + StringUtils.format(result));
      }
   }

   private static Activation getActivation(Future f)
   {
      try {
         Class c = f.getClass();
         // getDeclaredField finds only fields declared on the concrete class, not inherited ones,
         // so a Future whose field lives in a superclass yields null here.
         Field field = c.getDeclaredField("_activation");
         field.setAccessible(true);
         return (Activation) field.get(f);
      } catch (Throwable e) {
         if (_logger.isDebugEnabled())
            _logger.debug("Getting activation from Future instance failed" + e.getMessage());
         return null;
      }
   }
}
