/*
 * Converts vService configuration between XML text and its JAXB type through XmlBindings. Parsing
 * reports failure as null rather than throwing, and serializing falls back to an empty
 * Configuration element, so JAXB errors never reach the caller.
 */
package com.vmware.vsm.utils;

import com.vmware.vsm.XmlBindings;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VServiceConfigurationUtils {
    private static Log _logger = LogFactory.getLog(VServiceConfigurationUtils.class);

    private static final String EMPTY_CONFIGURATION =
            "<Configuration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\"/>";


    /**
     * Any failure returns null. Malformed XML is logged at info level, and any other throwable at
     * error level with its stack trace. A document that unmarshals to a different type fails the
     * cast and also lands in the error branch.
     */
    public static VServiceConfigurationType parseVServiceConfiguration(String configuration) {
        try {
            return (VServiceConfigurationType)XmlBindings.unmarshall(configuration);
        } catch (JAXBException e) {
            if (_logger.isInfoEnabled()) {
                _logger.info("Caught JAXBException while deserializing configuration: "
                        + configuration);
            }
        } catch (Throwable e) {
            if (_logger.isErrorEnabled()) {
                _logger.error("Unable to deserialize configuration: " + configuration, e);
            }
        }

        return null;
    }

    public static String vServiceConfigurationToString(VServiceConfigurationType config) {
        assert config != null : "vService configuration is null";

        JAXBElement<VServiceConfigurationType> configElement =
                XmlBindings.VSM_FACTORY.createConfiguration(config);

        String outputConfiguration;
        try {
            outputConfiguration = XmlBindings.marshalToFragment(configElement);
        } catch (JAXBException e) {
            _logger.error("Unable to marshal vService configuration. Defaulting to empty"
                    + " configuration.");
            outputConfiguration = EMPTY_CONFIGURATION;
        }

        return outputConfiguration;
    }
}
