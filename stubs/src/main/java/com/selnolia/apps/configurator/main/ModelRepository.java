// Stand-in for the configurator engine's model repository (com.selnolia.apps.configurator.main); not the product's code.
package com.selnolia.apps.configurator.main;

import com.selnolia.api.apps.configurator.ConfiguratorException;
import com.selnolia.api.appservices.rulesEngine.IProperty;
import com.selnolia.api.context.ConfiguratorContext;
import com.selnolia.api.context.ContextHolder;
import com.selnolia.api.context.IApplicationContext;
import com.selnolia.apps.configurator.bean.AbstractItemBean;
import com.selnolia.apps.configurator.bean.ModelBean;
import com.selnolia.apps.configurator.bean.OptionClassBean;
import com.selnolia.apps.configurator.bean.OptionItemBean;
import com.selnolia.apps.configurator.model.ConfigProperty;
import com.selnolia.appservices.rulesEngine.ListType;
import com.yantra.yfc.date.YTimestamp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads model files from the model repository: the folder named by context attribute MODEL_REPOSITORY
 * (a classpath folder, else a directory on disk), default the classpath folder "/models". Model
 * "Matrix/PCs/Desktops/MXDS_002D7500" is the file "&lt;repository&gt;/Matrix/PCs/Desktops/MXDS_002D7500.xml".
 * <p>File format (all attributes optional except Name; numbers plain, dates ISO yyyy-MM-dd[THH:mm:ss]):
 * <pre>
 * &lt;Model Name Description SKU Price UOM LeadTime ItemKey&gt;
 *   &lt;Property Name Value [Type="string|numeric|integer|list|date"] [Scope="local"]/&gt;
 *   &lt;Input Name Path/&gt; &lt;Output Name Path/&gt;        (properties taken from / handed back to a parent model)
 *   &lt;Tab Name Description&gt;&lt;Class Name/&gt;...&lt;/Tab&gt;   (Description = guiding text; Class names an OptionClass)
 *   &lt;OptionClass Name Description Select="single|multiple" Min Max StartDate EndDate Icon Control&gt;
 *     &lt;Property .../&gt;
 *     &lt;Item Name Description SKU Price UOM LeadTime Quantity(default) ItemKey&gt;&lt;Property .../&gt;&lt;/Item&gt;
 *   &lt;/OptionClass&gt;
 * &lt;/Model&gt;
 * </pre>
 * Ids: model 0, then option classes and items in file order. Full names: "Model.OptionClass.Item" (Model = the
 * Name attribute). Properties the engine reads: item "CONFIG: SUBMODEL NAME" (a sub-model path),
 * "CONFIG: WARNING" / "CONFIG: SUGGESTION" (raised on the option class when the item is picked), option class
 * "CONFIG: SUGGESTION" (raised when none is picked), "UI: VIEWABLE" (no: hidden), "UI: IGNORE IN QUOTE", "CONFIG: RATIO".
 */
public class ModelRepository {
	public static final String DEFAULT_REPOSITORY = "/models";

	public static String getRepository() {
		IApplicationContext ctx = ContextHolder.get();
		Object r = (ctx instanceof ConfiguratorContext) ? ((ConfiguratorContext)ctx).getContextAttribute("MODEL_REPOSITORY") : null;
		String s = (r == null) ? "" : r.toString().trim();
		s = (s.length() == 0) ? DEFAULT_REPOSITORY : s;
		return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
	}

	/** The model file on the classpath, else on disk. */
	private static URL find(String path) {
		String repo = getRepository();
		URL url = ModelRepository.class.getResource((repo.startsWith("/") ? repo : "/" + repo) + "/" + path);
		File f = new File(repo, path);
		try {
			return (url == null && f.isFile()) ? f.toURI().toURL() : url;
		} catch (Exception e) {
			return null;
		}
	}

	/** Loads a fresh bean of the model at that path; throws ConfiguratorException when there is none. */
	public static ModelBean load(String catalogOrgCode, String modelPath) throws ConfiguratorException {
		String p = (modelPath == null) ? "" : modelPath.trim();
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		if (p.length() == 0 || p.indexOf("..") >= 0) {
			throw new ConfiguratorException("Invalid model name: " + modelPath);
		}
		URL url = find(p + ".xml");
		if (url == null) {
			throw new ConfiguratorException("Model not found: " + modelPath);
		}
		Element root;
		try (InputStream in = url.openStream()) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new ConfiguratorException("Model " + modelPath + " cannot be read: " + e.getMessage());
		}
		if (!"Model".equals(root.getTagName())) {
			throw new ConfiguratorException("Model " + modelPath + ": root element is not Model");
		}
		ModelBean model = new ModelBean();
		model.setModelPath(p);
		model.setCatalogOrgCode(catalogOrgCode);
		fill(model, root, model);
		for (Element c : children(root, null)) {
			if ("Tab".equals(c.getTagName())) {
				ModelBean.TabDef tab = new ModelBean.TabDef(c.getAttribute("Name"), attr(c, "Description"));
				for (Element cl : children(c, "Class")) {
					tab.classNames.add(cl.getAttribute("Name"));
				}
				model.getTabDefs().add(tab);
			} else if ("Input".equals(c.getTagName()) || "Output".equals(c.getTagName())) {
				String path = attr(c, "Path");
				("Input".equals(c.getTagName()) ? model.getInputProperties() : model.getOutputProperties())
						.put(c.getAttribute("Name"), (path == null) ? "*" : path);
			} else if ("OptionClass".equals(c.getTagName())) {
				OptionClassBean oc = new OptionClassBean();
				model.addOptionClass(oc);
				fill(oc, c, model);
				oc.setIsSingleSelect(!"multiple".equalsIgnoreCase(c.getAttribute("Select")));
				oc.setMinQuantity((int)num(c, "Min", 0));
				oc.setMaxQuantity((int)num(c, "Max", 0));
				oc.setStartDate(date(attr(c, "StartDate")));
				oc.setEndDate(date(attr(c, "EndDate")));
				oc.setIconGraphic(attr(c, "Icon"));
				oc.setControlName(attr(c, "Control"));
				for (Element ie : children(c, "Item")) {
					OptionItemBean item = new OptionItemBean();
					model.addItem(oc, item);
					fill(item, ie, model);
					item.setDefaultQuantity((int)num(ie, "Quantity", 0));
				}
			}
		}
		return model;
	}

	/** Sets what every object has: name, description, SKU, price, UOM, lead time, item key and properties. */
	private static void fill(AbstractItemBean b, Element e, ModelBean model) {
		b.setName(e.getAttribute("Name"));
		b.setDescription(attr(e, "Description"));
		b.setSku(attr(e, "SKU"));
		b.setPrice(num(e, "Price", 0));
		if (attr(e, "UOM") != null) {
			b.setUOM(attr(e, "UOM"));
		}
		b.setLeadTime(num(e, "LeadTime", 0));
		b.setItemKey(attr(e, "ItemKey"));
		for (Element pe : children(e, "Property")) {
			String name = pe.getAttribute("Name");
			String value = pe.getAttribute("Value");
			String type = pe.getAttribute("Type");
			if ("numeric".equalsIgnoreCase(type)) {
				b.set(new ConfigProperty(name, Double.valueOf(value.trim()), IProperty.NUMERIC));
			} else if ("integer".equalsIgnoreCase(type)) {
				b.set(new ConfigProperty(name, Integer.valueOf(value.trim()), IProperty.INTEGER));
			} else if ("list".equalsIgnoreCase(type)) {
				b.set(new ConfigProperty(name, new ListType(name, value), IProperty.LIST));
			} else if ("date".equalsIgnoreCase(type)) {
				b.set(new ConfigProperty(name, Long.valueOf(date(value)), IProperty.DATE));
			} else {
				b.set(new ConfigProperty(name, value, IProperty.STRING));
			}
			if ("local".equalsIgnoreCase(pe.getAttribute("Scope"))) {
				model.markLocal(name);
			}
		}
	}

	/** Relative paths (without ".xml") of every model file in the repository, sorted. */
	public static List<String> listModels() {
		TreeSet<String> ret = new TreeSet<String>();
		String repo = getRepository();
		try {
			URL url = ModelRepository.class.getResource(repo.startsWith("/") ? repo : "/" + repo);
			File dir = (url == null && new File(repo).isDirectory()) ? new File(repo) : null;
			if (url != null) {
				if ("file".equals(url.getProtocol())) {
					dir = new File(url.toURI());
				} else if (url != null && "jar".equals(url.getProtocol())) {
					JarURLConnection c = (JarURLConnection)url.openConnection();
					String prefix = c.getEntryName() + "/";
					try (JarFile jar = c.getJarFile()) {
						for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
							String n = en.nextElement().getName();
							if (n.startsWith(prefix) && n.endsWith(".xml")) {
								ret.add(n.substring(prefix.length(), n.length() - 4));
							}
						}
					}
				}
			}
			if (dir != null) {
				scan(dir, "", ret);
			}
		} catch (Exception e) {
			// an unreadable repository lists no models
		}
		return new ArrayList<String>(ret);
	}

	private static void scan(File dir, String prefix, TreeSet<String> ret) {
		File[] files = dir.listFiles();
		for (int i = 0; (files != null) && (i < files.length); i++) {
			if (files[i].isDirectory()) {
				scan(files[i], prefix + files[i].getName() + "/", ret);
			} else if (files[i].getName().endsWith(".xml")) {
				ret.add(prefix + files[i].getName().substring(0, files[i].getName().length() - 4));
			}
		}
	}

	static List<Element> children(Element e, String name) {
		List<Element> ret = new ArrayList<Element>();
		for (Node n = (e == null) ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(((Element)n).getTagName()))) {
				ret.add((Element)n);
			}
		}
		return ret;
	}

	static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	static double num(Element e, String name, double dflt) {
		Double d = AbstractItemBean.toDouble(attr(e, name));
		return (d == null) ? dflt : d.doubleValue();
	}

	/** ms of an ISO date or date-time, 0 when empty. */
	static long date(String s) {
		return (s == null || s.trim().length() == 0) ? 0 : YTimestamp.newTimestamp(s.trim()).getTime();
	}
}
