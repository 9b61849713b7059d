/*
 * Feeds SICValidationRulesInjector a servlet config made of map-backed proxies that names two
 * input-type and two parameter-value rule files. It loads them once, then reads the rules back
 * from the SCValidator registered for the proxied context path. Each test asks for rules by name
 * and input type and probes them with sample strings. This checks parsing, default rules, XML
 * rules and which file wins. The static validator is filled in @BeforeClass and shared by both
 * tests.
 */
package com.selnolia.security.xss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.BeforeClass;
import org.junit.Test;

import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;
import com.selnolia.security.xss.rules.SICXmlValidationRule;

/** Rule parsing of SICValidationRulesInjector and SICParamValueValidationRulesInjector (test files beside this class). */
public class RulesInjectorTest {

	private static final String APP = "/rules-injector-test";
	private static final String PV = "HTTPParameterValue";
	private static SCValidator validator;

	/** A plain servlet object: a getter with an argument reads the map by it, one without by its method name. */
	static <T> T plain(Class<T> type, final Map<String, Object> m) {
		// A call with arguments looks up its first argument, as getInitParameter(name) does. A
		// call without arguments looks up its own method name, as getServletContext and
		// getContextPath do. Anything not in the map gives null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, method, a) -> m.get(a == null ? method.getName() : a[0])));
	}

	@BeforeClass
	public static void load() {
		Map<String, Object> cfg = new HashMap<String, Object>();
		// The context path served here is APP, the key under which the validator is fetched below.
		cfg.put("getServletContext", plain(ServletContext.class, Collections.<String, Object>singletonMap("getContextPath", APP)));
		cfg.put("sic-input-type-validation-rule-properties", "it.properties");
		// The extension files are named by classpath paths, one with a leading slash and one
		// without; the base files are named by bare names.
		cfg.put("sic-input-type-validation-rule-properties-extn", "/com/selnolia/security/xss/it-extn.properties");
		cfg.put("sic-param-value-validation-rule-properties", "pv.properties");
		cfg.put("sic-param-value-validation-rule-properties-extn", "com/selnolia/security/xss/pv-extn.properties");
		new SICValidationRulesInjector(plain(ServletConfig.class, cfg)).loadAll();
		validator = SCValidator.getInstanceFor(APP);
	}

	private static boolean valid(List<ISCValidationRule> rules, String input) {
		// Only true when every rule accepts the input; a rule refuses by throwing
		// SCValidationException. An empty list counts as valid.
		try {
			for (ISCValidationRule rule : rules) {
				rule.getValidInput("test", input);
			}
			return true;
		} catch (SCValidationException e) {
			return false;
		}
	}

	@Test
	public void inputTypeRulesAreParsedByKeyAndTheExtensionComesLast() {
		List<ISCValidationRule> ab = validator.getRules("a.b", "T");
		// Key "a.b" of type T yields one rule. It accepts "abc" and the empty string, and refuses
		// upper case, other letters, "a" alone and six letters.
		assertEquals(1, ab.size());
		assertTrue(valid(ab, "abc"));
		assertTrue(valid(ab, ""));
		assertFalse(valid(ab, "aB"));
		assertFalse(valid(ab, "aq"));
		assertFalse(valid(ab, "azz"));
		assertFalse(valid(ab, "a"));
		assertFalse(valid(ab, "abcdef"));

		// The default rules of type T accept "12" and refuse "x".
		List<ISCValidationRule> def = validator.getDefaultRules("T");
		assertTrue(valid(def, "12"));
		assertFalse(valid(def, "x"));

		List<ISCValidationRule> x = validator.getRules("x", "T");
		assertEquals(1, x.size());
		// A key of the XML kind becomes an SICXmlValidationRule named after the key.
		assertTrue(x.get(0) instanceof SICXmlValidationRule);
		assertEquals("x", x.get(0).getName());

		// The extension is applied last, so only one rule is left for "c"; it accepts "e" and
		// refuses "c".
		List<ISCValidationRule> c = validator.getRules("c", "T");
		assertEquals(1, c.size());
		assertTrue(valid(c, "e"));
		assertFalse(valid(c, "c"));
		// A "blank" entry yields no rules at all, which valid would treat as accepting anything.
		assertTrue(validator.getRules("blank", "T").isEmpty());
	}

	@Test
	public void paramValueRulesAreParsedByNameAndTheExtensionWins() {
		// "p1" accepts "12" and the empty string, and refuses "123".
		List<ISCValidationRule> p1 = validator.getRules("p1", PV);
		assertTrue(valid(p1, "12"));
		assertTrue(valid(p1, ""));
		assertFalse(valid(p1, "123"));

		// A parameter-value entry may also give an XML rule, named by its full name "g.n".
		List<ISCValidationRule> g = validator.getRules("g.n", PV);
		assertEquals(1, g.size());
		assertTrue(g.get(0) instanceof SICXmlValidationRule);
		assertEquals("g.n", g.get(0).getName());

		// For "p2" only one rule survives, the one from the extension file: it accepts "b" and
		// refuses "a".
		List<ISCValidationRule> p2 = validator.getRules("p2", PV);
		assertEquals(1, p2.size());
		assertTrue(valid(p2, "b"));
		assertFalse(valid(p2, "a"));
	}
}
