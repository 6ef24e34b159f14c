/*
 * Checks that the service's XML types survive a round trip through XmlBindings. Each test parses
 * or builds a JAXB object, wraps it in an element from VSM_FACTORY, writes it with
 * marshalToDocument or marshalToFragment, then parses the text again with unmarshall and checks
 * that the same values come back. The shared OVF_SECTION text feeds two tests. The helpers
 * checkSection and checkEnvironment hold the assertions that both the first read and the re-read
 * must pass. One test repeats the read and write on a thread pool to show that overlapping calls
 * give the same text as a single call.
 */
package com.vmware.vsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.w3c.dom.Element;

import com.vmware.vsm.model.Dependency;
import com.vmware.vsm.utils.VServiceConfigurationUtils;
import com.vmware.vsm.xml.evs.GuestApi;
import com.vmware.vsm.xml.evs.VCenterApi;
import com.vmware.vsm.xml.vsm.BindDependencyResultEnum;
import com.vmware.vsm.xml.vsm.BindDependencyResultType;
import com.vmware.vsm.xml.vsm.VServiceDependencySectionType;
import com.vmware.vsm.xml.vsm.VServiceEnvironmentSectionType;
import com.vmware.vsm.xml.vsm.VServiceProviderType;
import com.vmware.vsm.xml.vsm.ValidationResultEnum;

/**
 * Reads and writes the XML the service exchanges with OVF packages, providers and guests, through
 * XmlBindings.
 */
public class XmlBindingsTest {

   /** A vServiceDependencySection as an OVF descriptor carries it (default namespace OVF). */
   private static final String OVF_SECTION =
         "<vmw:vServiceDependencySection xmlns=\"http://schemas.dmtf.org/ovf/envelope/1\""
         + " xmlns:ovf=\"http://schemas.dmtf.org/ovf/envelope/1\""
         + " xmlns:vmw=\"http://www.vmware.com/schema/ovf\" ovf:required=\"false\" vmw:id=\"db\">"
         + "<Info>A vService dependency</Info>"
         + "<vmw:Type>com.example.db</vmw:Type>"
         + "<vmw:Name>Database</vmw:Name>"
         + "<vmw:Description>The database</vmw:Description>"
         + "<Configuration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\">"
         + "<x:Tuning xmlns:x=\"urn:example\" ovf:required=\"false\">fast</x:Tuning>"
         + "</Configuration>"
         + "<vmw:Annotations><vmw:Providers vmw:selected=\"VirtualMachine:vm-7:p2\">"
         + "<vmw:Provider vmw:id=\"VirtualMachine:vm-7:p1\" vmw:autobind=\"false\">"
         + "<vmw:Name>P1</vmw:Name><vmw:Description>first</vmw:Description>"
         + "<vmw:ValidationResult>red</vmw:ValidationResult>"
         + "<vmw:ValidationMessage>no</vmw:ValidationMessage></vmw:Provider>"
         + "<vmw:Provider vmw:id=\"VirtualMachine:vm-7:p2\" vmw:autobind=\"true\">"
         + "<vmw:Name>P2</vmw:Name><vmw:Description>second</vmw:Description>"
         + "<vmw:ValidationResult>green</vmw:ValidationResult></vmw:Provider>"
         + "</vmw:Providers></vmw:Annotations>"
         + "</vmw:vServiceDependencySection>";

   @Test
   public void dependencySectionReadsAndWritesBack() throws Exception {
      // unmarshall returns the bound value, not a JAXBElement wrapper, so it is cast straight to
      // the section type; a different root element would fail here with ClassCastException.
      VServiceDependencySectionType section =
            (VServiceDependencySectionType) XmlBindings.unmarshall(OVF_SECTION);
      checkSection(section);

      // Written back as the OVF consumer does after annotating, then read again.
      String xml = XmlBindings.marshalToDocument(
            XmlBindings.VSM_FACTORY.createVServiceDependencySection(section));
      // The marshalled text is the assertion message, so a failure shows what was written.
      assertTrue(xml, xml.contains("vServiceDependencySection"));
      // Re-reading the written text must give every value the first read gave, which also checks
      // the namespaces and prefixes the writer chose.
      checkSection((VServiceDependencySectionType) XmlBindings.unmarshall(xml));
   }

   /**
    * Asserts each value OVF_SECTION sets; run on both the parsed original and the re-read copy, so
    * a value lost in writing fails the test.
    */
   private static void checkSection(VServiceDependencySectionType section) {
      assertEquals("db", section.getId());
      assertEquals("com.example.db", section.getType());
      assertEquals("Database", section.getName().getValue());
      assertEquals("The database", section.getDescription().getValue());
      assertEquals("A vService dependency", section.getInfo().getValue());
      // The ovf:required="false" attribute on the section maps to isRequired() returning false.
      assertFalse(section.isRequired());
      // Every child was recognised: nothing is left over as an unknown element.
      assertTrue(section.getAny().isEmpty());

      // Configuration children are kept as DOM elements in the any list: here the single Tuning
      // element from a namespace the bindings do not know, with its text.
      List<Object> config = section.getConfiguration().getAny();
      assertEquals(1, config.size());
      assertEquals("Tuning", ((Element) config.get(0)).getLocalName());
      assertEquals("fast", ((Element) config.get(0)).getTextContent());

      VServiceDependencySectionType.Annotations.Providers providers =
            section.getAnnotations().getProviders();
      // The selected attribute names the second provider by id; the provider list follows document
      // order, so index 0 is P1 and index 1 is P2.
      assertEquals("VirtualMachine:vm-7:p2", providers.getSelected());
      assertEquals(2, providers.getProvider().size());
      VServiceProviderType p1 = providers.getProvider().get(0);
      assertEquals("VirtualMachine:vm-7:p1", p1.getId());
      assertEquals("P1", p1.getName());
      assertEquals("first", p1.getDescription());
      // P1 has autobind false and P2 true, which shows the attribute is read for each provider
      // separately.
      assertFalse(p1.isAutobind());
      // The lowercase ValidationResult text "red" maps to the RED constant.
      assertEquals(ValidationResultEnum.RED, p1.getValidationResult());
      assertEquals("no", p1.getValidationMessage());
      VServiceProviderType p2 = providers.getProvider().get(1);
      assertTrue(p2.isAutobind());
      assertEquals(ValidationResultEnum.GREEN, p2.getValidationResult());
   }

   /**
    * Builds a bind result whose private environment holds a GuestApi and a VCenterApi in its any
    * list, writes it as a document, reads it back, then writes that environment alone as a
    * fragment.
    */
   @Test
   public void bindDependencyResultCarriesEnvironmentObjects() throws Exception {
      GuestApi guestApi = XmlBindings.EVS_FACTORY.createGuestApi();
      guestApi.setURL("https://vc.example:443/vsm/extensionService");
      guestApi.setToken("secret");
      guestApi.setX509Thumbprint("AB:CD");
      VCenterApi vCenterApi = XmlBindings.EVS_FACTORY.createVCenterApi();
      vCenterApi.setIP("10.0.0.1");
      vCenterApi.setAddress("vc.example");
      vCenterApi.setHttpPort(80);
      vCenterApi.setHttpsPort(443);
      vCenterApi.setX509Thumbprint("AB:CD");
      vCenterApi.setSelfMoRef("VirtualMachine:vm-7");
      VServiceEnvironmentSectionType env =
            XmlBindings.VSM_FACTORY.createVServiceEnvironmentSectionType();
      env.setBound(true);
      env.setId("db");
      // The API objects go into the lax any list; checkEnvironment's casts pass only if they come
      // back as the same Java types rather than as DOM elements.
      env.getAny().add(guestApi);
      env.getAny().add(vCenterApi);
      BindDependencyResultType result = XmlBindings.VSM_FACTORY.createBindDependencyResultType();
      result.setResult(BindDependencyResultEnum.GREEN);
      result.setMessage("bound");
      result.setPrivateVServiceEnvironment(env);

      String xml = XmlBindings.marshalToDocument(
            XmlBindings.VSM_FACTORY.createBindDependencyResult(result));
      BindDependencyResultType read = (BindDependencyResultType) XmlBindings.unmarshall(xml);

      assertEquals(BindDependencyResultEnum.GREEN, read.getResult());
      // value() gives the lowercase XML form of the constant.
      assertEquals("green", read.getResult().value());
      assertEquals("bound", read.getMessage());
      // The result's own any list stays empty because the environment objects sit inside
      // PrivateVServiceEnvironment, not beside it.
      assertTrue(read.getAny().isEmpty());
      checkEnvironment(read.getPrivateVServiceEnvironment());

      // The section the guest reads, stored as a fragment and read back for the token check.
      String fragment = XmlBindings.marshalToFragment(XmlBindings.VSM_FACTORY
            .createVServiceEnvironmentSection(read.getPrivateVServiceEnvironment()));
      // Unlike the document form, the fragment has no XML declaration; the text is the assertion
      // message.
      assertFalse(fragment, fragment.startsWith("<?xml"));
      checkEnvironment((VServiceEnvironmentSectionType) XmlBindings.unmarshall(fragment));
   }

   /**
    * Indexes 0 and 1 match the order the objects were added, so the casts also check that
    * marshalling keeps that order.
    */
   private static void checkEnvironment(VServiceEnvironmentSectionType env) {
      assertEquals("db", env.getId());
      assertTrue(env.isBound());
      assertEquals(2, env.getAny().size());
      GuestApi guestApi = (GuestApi) env.getAny().get(0);
      assertEquals("secret", guestApi.getToken());
      assertEquals("https://vc.example:443/vsm/extensionService", guestApi.getURL());
      VCenterApi vCenterApi = (VCenterApi) env.getAny().get(1);
      assertEquals(443, vCenterApi.getHttpsPort());
      assertEquals("VirtualMachine:vm-7", vCenterApi.getSelfMoRef());
   }

   /** Requests bind at the same time: each thread writes and reads the same text as one alone. */
   @Test
   public void concurrentCallsWriteAndReadAsOneAlone() throws Exception {
      // The expected text is computed once on this thread. Each of the 200 tasks does a full
      // unmarshall and marshalToFragment, so any interference between concurrent calls shows as a
      // different string or as an exception from get().
      VServiceDependencySectionType section =
            (VServiceDependencySectionType) XmlBindings.unmarshall(OVF_SECTION);
      String expected = XmlBindings.marshalToFragment(
            XmlBindings.VSM_FACTORY.createVServiceDependencySection(section));
      // Four threads for 200 tasks, so calls overlap.
      ExecutorService pool = Executors.newFixedThreadPool(4);
      try {
         List<Future<String>> results = new ArrayList<Future<String>>();
         for (int i = 0; i < 200; i++) {
            results.add(pool.submit(() -> XmlBindings.marshalToFragment(XmlBindings.VSM_FACTORY
                  .createVServiceDependencySection((VServiceDependencySectionType)
                        XmlBindings.unmarshall(OVF_SECTION)))));
         }
         for (Future<String> result : results) {
            // get() rethrows a task's exception inside an ExecutionException, which fails the
            // test.
            assertEquals(expected, result.get());
         }
      } finally {
         // shutdown in finally lets the pool threads end even when an assertion fails.
         pool.shutdown();
      }
   }

   /**
    * Checks that the configuration from Dependency.getEmptyConfiguration is written with the
    * configuration namespace and parses back with no children.
    */
   @Test
   public void emptyConfigurationsReadAndWriteBack() throws Exception {
      // The empty configuration the model falls back to, written and read back as the model does.
      String xml = VServiceConfigurationUtils.vServiceConfigurationToString(Dependency.getEmptyConfiguration());
      assertTrue(xml, xml.contains(VsmConstants.VSERVICE_CONFIGURATION_NAMESPACE));
      assertTrue(VServiceConfigurationUtils.parseVServiceConfiguration(xml).getAny().isEmpty());
   }
}
