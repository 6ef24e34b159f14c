/*
 * Checks values from vService dependency sections, providers and their callbacks against fixed
 * format and length rules, returning booleans rather than throwing. Ids and thumbprints are
 * matched by precompiled regular expressions, names and descriptions by length limits, and
 * callback URLs by scheme and host. The unsupported-element checks ask XmlUtils for extension
 * elements marked required, and for dependency sections they add one localized fault per element
 * to the caller's list. The FIPS flag is read from a properties file on disk at each call.
 */
package com.vmware.vsm.utils;

import com.vmware.vim.binding.vim.fault.OvfFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vsm.xml.vsm.BindDependencyResultType;
import com.vmware.vsm.xml.vsm.VServiceDependencySectionType;
import com.vmware.vsm.xml.vsm.VServiceProviderType;
import com.vmware.vsm.xml.vsm.ValidateBindingResultType;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValidationUtils {
    private static Log _logger = LogFactory.getLog(ValidationUtils.class);
    /**
     * An id is 1 to 80 letters, digits, underscores or dots, and the whole string must match.
     */
    private static Pattern ID_PATTERN = Pattern.compile("[a-zA-Z0-9_\\.]{1,80}");
    /**
     * Exactly twenty hex pairs joined by colons, 59 characters in all, in either letter case.
     */
    private static Pattern THUMBPRINT_PATTERN =
            Pattern.compile("([a-fA-F0-9]{2}:){19}[a-fA-F0-9]{2}");
    private static final int MAX_VSERVICE_TYPE_LENGTH = 2000;
    private static final int MAX_DESCRIPTION_LENGTH = 2000;
    private static final int MAX_NAME_LENGTH = 80;

    private static final String PROP_FILE_VSM = "/etc/vmware-vsm/vsm.properties";
    private static final String VSM_FIPS_EN   = "vsm.fips.enabled";
    private static final String STRVAL_FALSE  = "false";

    public static boolean isValidDependencyId(String id) {
        return isValidId(id);
    }

    public static boolean isValidProviderId(String id) {
        return isValidId(id);
    }

    private static boolean isValidId(String id) {
        if (id == null) {
            return false;
        }

        return ID_PATTERN.matcher(id).matches();
    }

    public static boolean isValidVServiceType(String type) {
        if (type == null) {
            return false;
        }

        if (type.length() == 0 || type.length() > MAX_VSERVICE_TYPE_LENGTH) {
            return false;
        }

        // Leading or trailing whitespace is rejected: ' x' fails while 'x' passes.
        return type.equals(type.trim());
    }

    public static boolean isValidDependencyName(String name) {
        return isValidName(name);
    }

    public static boolean isValidProviderName(String name) {
        return isValidName(name);
    }

    private static boolean isValidName(String name) {
        if (name == null) {
            return false;
        }

        // Length is checked after trimming, so a name made only of spaces fails.
        name = name.trim();
        return name.length() != 0 && name.length() <= MAX_NAME_LENGTH;
    }

    public static boolean isValidDependencyDescription(String description) {
        // A dependency description may be absent, while a provider description must be present;
        // both are limited to 2000 characters.
        return description == null || description.length() <= MAX_DESCRIPTION_LENGTH;
    }

    public static boolean isValidProviderDescription(String description) {
        return description != null && description.length() <= MAX_DESCRIPTION_LENGTH;
    }

    public static boolean isValidProviderCallbackUrl(String url) {
        if (url == null) {
            return false;
        }

        String host;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            if (_logger.isWarnEnabled()) {
                _logger.warn("Malformed provider callback URL: " + url);
            }
            return false;
        }

        // The scheme is a literal prefix check on the raw string, so the URL must already have
        // parsed above; a local URL is one whose parsed host is the loopback name or address.
        boolean isSSL = url.startsWith("https");
        boolean isLocal =  url.startsWith("http://")
                && ("localhost".equals(host) || "127.0.0.1".equals(host));

        if (isSSL) {
            // SSL connections are allowed.
        } else if (isLocal) {
            // Local connections are allowed.
        } else {
            if (_logger.isWarnEnabled()) {
                _logger.warn("Invalid provider callback URL (not SSL-enabled and not"
                        + " localhost): " + url);
            }
            return false;
        }

        return true;
    }

    public static boolean isValidSslThumbprint(String thumbprint) {
        if (thumbprint == null) {
            return false;
        }

        return THUMBPRINT_PATTERN.matcher(thumbprint).matches();
    }

    public static boolean isValidDependencyEntityKey(String entityKey) {
        // MoRefUtils turns the key into a managed object reference, and the key is accepted only
        // when MoRefUtils.isVmOrVApp accepts that reference.
        ManagedObjectReference moref = MoRefUtils.idToMoRef(entityKey);
        return MoRefUtils.isVmOrVApp(moref);
    }

    public static boolean validateUnsupportedElements(
            VServiceDependencySectionType section,
            L10n l10n,
            List<OvfFault> errors) {

        if (section == null) {
            return true;
        }

        // Required extension elements from the section body, its annotations and each annotated
        // provider are gathered into one list of local names.
        List<String> elements = new LinkedList<String>();

        XmlUtils.getRequiredElements(section.getAny(), elements);

        VServiceDependencySectionType.Annotations annotations = section.getAnnotations();
        if (annotations != null) {
            XmlUtils.getRequiredElements(annotations.getAny(), elements);

            if (annotations.getProviders() != null) {
                List<VServiceProviderType> providers =
                        annotations.getProviders().getProvider();

                for (VServiceProviderType provider : providers) {
                    XmlUtils.getRequiredElements(provider.getAny(), elements);
                }
            }
        }

        if (elements.isEmpty()) {
            return true;
        } else {
            // Each collected name adds its own fault carrying the section name and the element, so
            // two unsupported elements give two faults. The caller owns errors and must pass a
            // non-null list.
            for (String element : elements) {
                String sectionName = section.getName().getValue();
                if (_logger.isWarnEnabled()) {
                    _logger.warn("Unsupported element '" + element
                                    + "' in vService dependency section '" + sectionName + "'");
                }

                errors.add(VsmUtils.createOvfConsumerFault(
                        "dependencySection.unsupportedElement",
                        new Object[]{
                                sectionName,
                                element
                        },
                        l10n));
            }
            return false;
        }
    }

    /**
     * These result overloads are true when the result is null or none of its extension content is
     * marked required.
     */
    public static boolean validateUnsupportedElements(
            BindDependencyResultType result) {

        if (result == null) {
            return true;
        }

        return !XmlUtils.hasRequiredElements(result.getAny());
    }

    public static boolean validateUnsupportedElements(
            ValidateBindingResultType result) {

        if (result == null) {
            return true;
        }

        return !XmlUtils.hasRequiredElements(result.getAny());
    }

    public static boolean isVsmFipsEnabled() {
        boolean vsmFipsEnabled = false;
        // The file is read again on every call. A missing or unreadable file, a malformed escape
        // that makes Properties.load throw IllegalArgumentException, or an absent key all give
        // false, and Boolean.parseBoolean accepts only true in any letter case.
        try (FileInputStream propInStrm  = new FileInputStream(PROP_FILE_VSM)) {
           Properties vsmProps  = new Properties();
                      vsmProps.load(propInStrm);
           String propStrVal  = vsmProps.getProperty(VSM_FIPS_EN, STRVAL_FALSE);
           vsmFipsEnabled = Boolean.parseBoolean(propStrVal);
        } catch (IllegalArgumentException e) {
           vsmFipsEnabled = false;
        } catch (IOException e) {
           vsmFipsEnabled = false;
        }

        return vsmFipsEnabled;
    }
}
