/*
 * Tests the text form that Provider and Consumer write with toPersistentString and read back with
 * fromPersistentString, and the PersistedObject helpers that split such text into nested value
 * lists and maps. Before each test an ObjectRepository is built through its private constructor by
 * reflection, with no vCenter connection, and its private _lock is held until the test ends. Test
 * values contain commas, slashes and brackets, so each round trip exercises the escaping done by
 * encode and the list parser.
 */
package com.vmware.vsm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vsm.utils.VServiceConfigurationUtils;
import com.vmware.vsm.xml.vsm.VServiceConfigurationType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The persisted form of the model as ObjectRepository writes it to and reads it from vCenter's
 * extension data, and the value-list rules that loading rests on.
 */
public class PersistedObjectTest {

   /**
    * The element text holds a comma, a slash and brackets, which the persistent form must escape.
    */
   private static final String CONFIGURATION =
         "<Configuration xmlns=\"http://www.vmware.com/schema/vserviceconfiguration\">"
         + "<t:Size xmlns:t=\"urn:test\">a,b/(c)</t:Size></Configuration>";

   private ObjectRepository _repo;
   private ReentrantLock _lock;

   /** A repository without vCenter, locked by this thread as the model's accessors require. */
   @Before
   public void lockRepository() throws Exception {
      Constructor<ObjectRepository> constructor = ObjectRepository.class.getDeclaredConstructor();
      constructor.setAccessible(true);
      _repo = constructor.newInstance();
      // The private _lock field is read by reflection, so the test locks the same ReentrantLock
      // instance the repository uses.
      Field lock = ObjectRepository.class.getDeclaredField("_lock");
      lock.setAccessible(true);
      _lock = (ReentrantLock) lock.get(_repo);
      _lock.lock();
   }

   @After
   public void unlockRepository() {
      // A test that releases the lock must take it again before ending, or this unlock throws
      // IllegalMonitorStateException.
      _lock.unlock();
   }

   @Test
   public void consumerAndProviderSurviveWriteAndRead() throws Exception {
      // Arguments include separators, the escape character and an empty string, to check that each
      // field survives encoding.
      Provider provider = new Provider(_repo, "com.example/ext", "backup,(1)", "type/a",
            "Backup (nightly), v/2", "", true, false, "Priv.(x)");
      provider.setCallbackUrl("https://host:8443/cb?a=(1),b=/x");
      Consumer consumer = new Consumer(_repo, "VirtualMachine:vm-12");
      VServiceConfigurationType cfg =
            VServiceConfigurationUtils.parseVServiceConfiguration(CONFIGURATION);
      Dependency bound = consumer.createDependency("dep,(1)", "type/a", "Name (x)", "d/e,s(c)",
            true, cfg);
      bound.createBinding(provider, "<p a='1,2'/>", "pub (x)/y,");
      consumer.createDependency("dep2", "type/b", "Other", "", false, cfg);

      // The provider is read back first because Consumer.fromPersistentString resolves bindings
      // through a map from unique key to provider.
      Provider readProvider = Provider.fromPersistentString(_repo, provider.toPersistentString());
      Consumer read = Consumer.fromPersistentString(_repo, consumer.toPersistentString(),
            Collections.singletonMap(readProvider.getUniqueKey(), readProvider));

      // Writing the read objects must give the same text, and freshly loaded objects must not be
      // dirty.
      assertEquals(provider.toPersistentString(), readProvider.toPersistentString());
      assertEquals(consumer.toPersistentString(), read.toPersistentString());
      assertFalse(readProvider.isDirty() || read.isDirty());
      Binding binding = read.getDependency("dep,(1)").getBinding();
      // assertSame shows the binding points at the very provider from the map, and the next line
      // shows the provider lists the binding, so both sides of the link are rebuilt.
      assertSame(readProvider, binding.getProvider());
      assertTrue(readProvider.getBindings().contains(binding));
   }

   /** A binding to a provider that is gone is dropped; the dependency itself still loads. */
   @Test
   public void bindingToMissingProviderLoadsDependencyUnbound() throws Exception {
      Provider provider = new Provider(_repo, "ext", "p", "t", "n", "d", false, false, "System.Read");
      Consumer consumer = new Consumer(_repo, "VirtualApp:resgroup-v3");
      consumer.createDependency("d", "t", "n", "", true, null).createBinding(provider, "", "");

      // The empty provider map leaves the binding's provider unresolved.
      Consumer read = Consumer.fromPersistentString(_repo, consumer.toPersistentString(),
            new HashMap<String, Provider>());

      assertFalse(read.getDependency("d").isBound());
   }

   /** A load that fails (here no vCenter connection is set) gives the repository's lock up. */
   @Test
   public void failedLoadReleasesTheLock() {
      // Released first so obtainLock takes the lock itself; with no vCenter connection the load
      // then throws NullPointerException.
      _lock.unlock();
      try {
         _repo.obtainLock();
         fail("loaded without a vCenter connection");
      } catch (NullPointerException expected) {
      }
      // The lock is free again after the failure; it is retaken so the @After unlock still works.
      assertFalse(_lock.isLocked());
      _lock.lock();
   }

   @Test
   public void valueListsNestAndKeepEscapes() throws Exception {
      // In the worked case a slash escapes the next character, so "a/,b" stays one item and "f/)"
      // does not close the list. The inner "(c,(d,e))" is kept whole as raw text, ",," yields an
      // empty item, and escapes are kept, not decoded.
      assertEquals(Arrays.asList("a/,b", "(c,(d,e))", "", "f/)"),
            PersistedObject.stringToValueList("(a/,b,(c,(d,e)),,f/))"));
      // For "()", stringToValueList gives one empty item while stringToValueArray gives none;
      // "(,)" gives two empty items in the array form.
      assertEquals(Arrays.asList(""), PersistedObject.stringToValueList("()"));
      assertTrue(PersistedObject.stringToValueArray("()").isEmpty());
      assertEquals(Arrays.asList("", ""), PersistedObject.stringToValueArray("(,)"));

      String value = "a/b,(c)";
      // encode puts a slash before each slash, comma and bracket: "a/b,(c)" becomes "a//b/,/(c/)".
      assertEquals("a//b/,/(c/)", PersistedObject.encode(value));
      // Items pair up as key, value. getDecodedMapValue removes the escapes, getMapValue returns
      // the raw item (here the nested "(x,y)"), and the three-argument form returns its default
      // for a missing key.
      Map<String, String> map = PersistedObject.stringToValueMap(
            "(k," + PersistedObject.encode(value) + ",n,(x,y))");
      assertEquals(value, PersistedObject.getDecodedMapValue("k", map));
      assertEquals("(x,y)", PersistedObject.getMapValue("n", map));
      assertNull(PersistedObject.getMapValue("missing", map, null));
   }

   @Test
   public void brokenListsAreRejected() {
      // A list missing its closing or its opening bracket is rejected.
      for (String broken : new String[] { "(a,b", "a,b)" }) {
         try {
            PersistedObject.stringToValueList(broken);
            fail("accepted " + broken);
         } catch (PersistenceException expected) {
         }
      }
      try {
         // An odd item count leaves the last key without a value.
         PersistedObject.stringToValueMap("(k,v,lonely)");
         fail("accepted an odd key-value list");
      } catch (PersistenceException expected) {
      }
      try {
         // Without a default, a missing key throws PersistenceException rather than returning
         // null.
         PersistedObject.getDecodedMapValue("a", new HashMap<String, String>());
         fail("accepted a missing key");
      } catch (PersistenceException expected) {
      }
   }
}
