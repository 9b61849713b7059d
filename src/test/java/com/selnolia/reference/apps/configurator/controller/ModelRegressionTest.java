/*
 * Traps a test case from a sample configuration and then drives handleModelRegression through its
 * operations on the trapped key. These are Execute, GetXMLReport, Rebase, GetXMLRequest,
 * GetXMLResponse, GetXMLBaseline, Debug, Delete and Find. The second test points MODEL_REPOSITORY
 * at a temporary copy of the desktop model file and raises one price in it. It then expects
 * Execute to report the differences against the baseline, and Rebase to make the new result the
 * baseline. The finally block restores the repository attribute and deletes the copy, so later
 * requests see the original model again.
 */
package com.selnolia.reference.apps.configurator.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.reference.apps.configurator.WebAppTestBase;

/** ConfiguratorController.trapTestCase and handleModelRegression. */
public class ModelRegressionTest extends WebAppTestBase {
	static final String R = "/sic/configurator/", H = R + "handleModelRegression.action";
	/**
	 * File path of the model relative to the repository root, used both to load the packaged
	 * resource and to place the temporary copy.
	 */
	static final String DESKTOP = "Matrix/PCs/Desktops/MXDS_002D7500.xml";

	/** Traps the sample picks (3.4 GHz processor, two 512 MB DIMMs) and returns the new test case's key from Find. */
	static String trap(String testId) throws Exception {
		// Each trap starts a fresh session so session values from other tests cannot change what
		// is recorded.
		newSession();
		Response r = get(R + "trapTestCase.action", "Model", "Matrix/PCs/Desktops/MXDS_002D7500", "currency", "USD", "enterpriseCode", "Matrix",
				"organizationCode", "Matrix", "oc1", "3", "5", "2", "testId", testId, "groupId", "G10", "description", "two DIMMs");
		assertEquals("{\"success\":true}", r.body.trim());
		// Matches the Find row for this testId: a TK key, group G10, the description, empty
		// columns, a number and a timestamp; group 1 captures the key.
		Matcher m = Pattern.compile("\\[\"(TK\\d+)\",\"G10\",\"" + testId + "\",\"two DIMMs\",\"\",\"\",\"\\d+\",\"\",\"[-0-9: ]+\",\"\",\"\"\\]")
				.matcher(get(H, "operation", "Find", "testId", testId).body);
		assertTrue(m.find());
		return m.group(1);
	}

	static String run(String operation, String key) throws Exception {
		return get(H, "operation", operation, "testKey", key).body.trim();
	}

	@Test
	public void trapAndManageTestCase() throws Exception {
		assertTrue(get(H).body.contains("<h1>Model regression</h1>"));
		// System.nanoTime makes the testId unique per run, so Find matches only the case trapped
		// here.
		String key = trap("T" + System.nanoTime());
		assertTrue(run("Execute", key).matches("\\{\"success\":true,\"totalProblem\":\"0\",\"severity\":\"None\",\"lastTested\":\"[-0-9: ]+\","
				+ "\"testPerformance\":\"\\d+\",\"testKey\":\"" + key + "\"\\}"));
		assertTrue(run("GetXMLReport", key).matches("<Report .*TotalProblem=\"0\"/>"));
		assertTrue(run("Rebase", key).matches("\\{\"success\":true,\"baselineTaken\":\"[-0-9: ]+\",\"basePerformance\":\"\\d+\",\"testKey\":\"" + key + "\"\\}"));
		// After Rebase the report is refused until Execute runs again.
		assertEquals("{\"success\":false,\"error\":\"Test case " + key + " has not been executed since its baseline was taken\"}", run("GetXMLReport", key));

		String request = run("GetXMLRequest", key);
		assertTrue(request.startsWith("<ManagePicks "));
		assertTrue(request.contains("Path=\"Matrix/PCs/Desktops/MXDS_002D7500\""));
		assertTrue(request.contains("<Pick Item=\"MXDS-7500.Processor.P4_3_4GHz\" Quantity=\"1\" Value=\"\"/>"));
		assertTrue(request.contains("<Pick Item=\"MXDS-7500.Memory.DIMM_512MB\" Quantity=\"2\" Value=\"\"/>"));
		for (String op : new String[] { "GetXMLResponse", "GetXMLBaseline" }) {
			assertTrue(run(op, key).matches("<model .*fullName=\"MXDS-7500.Memory.DIMM_512MB\"[^>]* quantity=\"2\".*"));
		}
		String debug = run("Debug", key);
		assertTrue(debug.contains("<td>warning on MXDS-7500.Processor: The 3.4 GHz processor ships in 5 days.</td>"));
		assertTrue(debug.contains("<tr><td>MXDS-7500.Memory.DIMM_512MB</td><td>quantity</td><td>3</td><td>2</td></tr>"));

		assertEquals("{\"success\":true,\"testKey\":\"" + key + "\"}", run("Delete", key));
		assertEquals("{\"success\":false,\"error\":\"No test case with TestKey " + key + "\"}", run("Execute", key));
		// After Delete, Find answers a bare failure with no error text.
		assertEquals("{\"success\":false}", run("Find", key));
		// a failure that is no error document is answered with the exception itself
		String failed = get(R + "trapTestCase.action", "Model", "Matrix/PCs/NoSuchModel", "testId", "T1", "description", "x").body;
		assertTrue(failed, failed.startsWith("{\"success\":false,\"error\":\"") && failed.contains("Matrix/PCs/NoSuchModel"));
	}

	/** Execute compares the re-run with the baseline: none after the same result, problems after the model changed. */
	@Test
	public void executeReportsChangedResult() throws Exception {
		// The context is only used to read and replace the MODEL_REPOSITORY attribute; the old
		// value is kept so finally can restore it.
		ConfiguratorContext ctx = new ConfiguratorContext(null, null, null, null);
		Object repository = ctx.getContextAttribute("MODEL_REPOSITORY");
		Path dir = Files.createTempDirectory("models");
		Path model = dir.resolve(DESKTOP);
		Files.createDirectories(model.getParent());
		// Copies the packaged model into the same relative path under the temporary directory, so
		// the path the controller derives from the model name still resolves.
		try (InputStream in = getClass().getResourceAsStream("/models/" + DESKTOP)) {
			Files.copy(in, model);
		}
		ctx.setContextAttribute("MODEL_REPOSITORY", dir.toString());
		try {
			String key = trap("T" + System.nanoTime());
			assertTrue(run("Execute", key).contains("\"totalProblem\":\"0\",\"severity\":\"None\""));

			String xml = new String(Files.readAllBytes(model), StandardCharsets.UTF_8);
			// Raises the 3.4 GHz processor from 150 to 175 by text replacement, which moves the
			// trapped configuration's total from 2375 to 2400.
			Files.write(model, xml.replace("SKU=\"MXCPU-34\" Price=\"150\"", "SKU=\"MXCPU-34\" Price=\"175\"").getBytes(StandardCharsets.UTF_8));
			String changed = run("Execute", key);
			String report = run("GetXMLReport", key);
			// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
			// exactly the number of Problem elements, e.g. two Problems give three pieces.
			int problems = report.split("<Problem ", -1).length - 1;
			assertTrue(changed, changed.contains("\"totalProblem\":\"" + problems + "\",\"severity\":\"Low\""));
			assertTrue(report.contains("<Problem Actual=\"2400.0\" Attribute=\"TotalPrice\" Expected=\"2375.0\" Path=\"/ConfigurationModel\" Type=\"AttributeChanged\"/>"));
			assertTrue(report.contains("<Problem Actual=\"175.0\" Attribute=\"price\" Expected=\"150.0\" Path=\"/ConfigurationModel/model[1]/item[1]/item[2]\""));

			// Rebase stores the changed result as the new baseline, so the next Execute finds no
			// differences.
			run("Rebase", key);
			assertTrue(run("Execute", key).contains("\"totalProblem\":\"0\",\"severity\":\"None\""));
		} finally {
			ctx.setContextAttribute("MODEL_REPOSITORY", repository);
			// Reverse path order deletes files before their directories, since a directory can
			// only be deleted once empty.
			Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}
}
