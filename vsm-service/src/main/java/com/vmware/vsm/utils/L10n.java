package com.vmware.vsm.utils;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;

/**
 * L10n utility class.
 */
public class L10n
{
   private static Log _logger = LogFactory.getLog(L10n.class);

   private static Locale _defaultLocale = Locale.getDefault();

   public void setDefaultLocale(Locale locale)
   {
      _defaultLocale = locale;
   }

   private static ThreadLocal<Locale> _tlLocale = new ThreadLocal<Locale>();

   // Spring will inject the message source
   private MessageSource _messageSource;

   public void setMessageSource(MessageSource messageSource)
   {
      _messageSource = messageSource;
   }

   /**
    * Getter for the locale of the current thread.
    *
    * @return the thread's locale, or null if none was set
    */
   public static Locale getThreadLocale()
   {
      return _tlLocale.get();
   }

   /**
    * Setter for the locale of the current thread.
    *
    * @param locale the locale to use on this thread
    */
   public static void setThreadLocale(Locale locale)
   {
      _tlLocale.set(locale);
   }

   public String localize(String messageId)
   {
      return localize(messageId, null);
   }

   public String localize(String messageId, Object[] args)
   {
      Locale locale = _tlLocale.get();
      if (locale == null) {
         locale = _defaultLocale;
      }
      return localize(messageId, args, locale);
   }

   public String localize(String messageId, Object[] args, Locale locale)
   {
      if (locale == null) {
         locale = _defaultLocale;
      }
      try {
         if (messageId.startsWith("l10n.")) {
            messageId = messageId.substring("l10n.".length());
         } else {
            _logger.warn("Localization ID does not start with 'l10n.'");
         }
         return _messageSource.getMessage(messageId, args, locale);
      } catch (NoSuchMessageException e) {
         if (_logger.isErrorEnabled()) {
            _logger.error("Unable to translate '" + messageId +
                  "' to locale: " + locale);
         }
         return "XXX." + messageId + ".XXX";
      }
   }
}
