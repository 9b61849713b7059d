package com.selnolia.security.xss.rules;

import com.obbenor.framework.utils.SCXmlUtils;
import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCCodecsManager;
import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;

import org.owasp.esapi.Encoder;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.reference.DefaultEncoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Custom Java validation rule that validates the attributes of XML input.
 */

public class SICXmlValidationRule extends SCJavaValidationRule<SCUIWebValidationContext> {

	/** Logger **/
	private static final YFCLogCategory log = YFCLogCategory.instance(SICXmlValidationRule.class);


	/**
	 * Check if input conforms to the rule. The input must be well-formed XML and every
	 * attribute of every element is validated as an HTTP parameter value.
	 * @param context context where the input takes place (for logging).
	 * @param input input which is to be validated
	 * @return the original input.
	 * @throws SCValidationException
	 */
	@Override
	public String getValidInput(String context, String input) throws SCValidationException {

		// Validates every attribute of the root element and of all its descendants. The input is
		// returned unchanged when it passes.
		if (log.isVerboseEnabled()) {
			log.verbose("Validating XML-Format for context : "
					+ context);
		}
		this.context = context;
		// Empty input, or the literal "null" in any case, is returned without parsing.
		if( (YFCCommon.isVoid(input)) || (input.equalsIgnoreCase("null")) ) return input;

		SCUIWebValidationContext validationContext = getValidationContext();		
			
			Document xmlDoc = SCXmlUtils.createFromString(input);
			
			// A parse that yields no document is rejected with error_input_xml_format. The
			// exception message carries the full input.
			if( xmlDoc == null ){
				throw new SCValidationException(
						"error_input_xml_format",
						"Input does not conform to proper XML format for characters: context"
								+ "=" + context + ", type=" + this.getName()
								+ ", input=" + input,
						context);
			}
			
			// Root attributes are checked first, then the children are walked depth-first.
			// Recursion depth follows the XML nesting depth.
			NamedNodeMap attribs = xmlDoc.getDocumentElement().getAttributes();
			validateXMLAtribs(attribs,validationContext);
			validateChildXMLAtribs(xmlDoc.getDocumentElement(),validationContext);
			
			return input;
	}
	
	private void validateChildXMLAtribs(Element documentElement, SCUIWebValidationContext validationContext) throws SCValidationException{
		Iterator<Element> childElems = SCXmlUtils.getInstance().getChildren(documentElement);
		
		while(childElems.hasNext()){
			Element elem = childElems.next();
			NamedNodeMap attribs = elem.getAttributes();
			validateXMLAtribs(attribs,validationContext);
			validateChildXMLAtribs(elem,validationContext);
		}
				
	}
	
	private void validateXMLAtribs(NamedNodeMap attribs, SCUIWebValidationContext validationContext) throws SCValidationException{
		for (int i = 0; i < attribs.getLength(); i++) {
			Node n = attribs.item(i);
			// The attribute's namespace URI is used as the rule key. When rules exist for it, the
			// value is validated under the namespace; otherwise it is validated under the
			// attribute name.
			String nodeNamespace = n.getNamespaceURI(); //In which namespace this attribute belongs.
			String name = n.getNodeName();
			String value = n.getNodeValue();
			
			// Name and value are decoded before validation, so percent- or JavaScript-encoded text
			// is checked in its decoded form.
			name = myCanonicalize(context, name);
			value = myCanonicalize(context, value);
			
			// Helper and validator are looked up again for every attribute, using the request's
			// application id.
			SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(validationContext.getApplicationId());
			SCValidator scValidator = SCValidator.getInstanceFor(validationContext.getApplicationId());
			ArrayList<ISCValidationRule> rules = scValidator.getRules(nodeNamespace, "HTTPParameterValue");
			
			if (rules == null || rules.size() <= 0) {
				 helper.getValid("HTTP parameter"
						+ " value" + " (Name:" + name + ")", value, name, "HTTPParameterValue", validationContext.getRequest(), validationContext.getResponse());
			}else{
				 helper.getValid("HTTP parameter" + " value" +" (Name:" + name + ")", value, nodeNamespace, "HTTPParameterValue", validationContext.getRequest(), validationContext.getResponse());				
			}
		}
	}

	/**
	 * Holds the context of the latest getValidInput call. myCanonicalize reads it when an
	 * attribute fails to decode.
	 */
	private String context = "";
	/**
	 * Return a safe form of an input which fails validation.
	 * @param context context where the input takes place (for logging).
	 * @param input actual input which failed validation.
	 * @return safe form of the input.
	 */
	@Override
	public String getSafe(String context, String input) {
		// A failing input always maps to an empty string.
		return "";
	}

	/**
	 * Return a canonical form for an input. The input is returned unchanged; the
	 * attribute names and values are canonicalized during validation.
	 * @param context context where the input takes place (for logging).
	 * @param input non caninocal input which may be validated.
	 * @return the input.
	 */
	@Override
	public String canonicalize(String context, String input) {
		// Returns the input unchanged; decoding happens per attribute in myCanonicalize.
		return input;
	}
	
	/**
	 * This method implements canonicalization of query string parts using
	 * percentage and JavaScript decoding.
	 * 
	 * If the string cannot be decoded correctly exception is thrown.
	 * 
	 * @param context used only for logging.
	 * @param input string part to canonicalize.
	 * @return canonicalized string
	 * @throws SCValidationException if canonicalization fails due to encoding issues.
	 */
	private String myCanonicalize( String context, String input ) throws SCValidationException{
		Encoder encoder = getQueryStringEncoder();
		try {
			return encoder.canonicalize(input);
		} catch (IntrusionException e) {
			// Encoding problems reported by ESAPI as IntrusionException are rethrown as
			// SCValidationException.
			throw new SCValidationException(
				(context + ": " + "Invalid query string. Encoding problem detected."),
				"Error canonicalizing query string part"
				, e, context);
		} 
	}
	
	/**
	 * Lazy initialization: the volatile field is read without a lock, and the synchronized method
	 * re-checks it so only one encoder is built.
	 */
	private static Encoder getQueryStringEncoder(){
		if( null != queryStringEncoder ){
			return queryStringEncoder;
		}
		return createAndReturnEncoder();
	}
	
	private synchronized static Encoder createAndReturnEncoder(){
		if( null != queryStringEncoder ){
			return queryStringEncoder;
		}
		ArrayList<String> list = new ArrayList<String>();
		// Codecs are passed by class name, percentage codec before JavaScript codec.
		list.add( SCCodecsManager.getCodec( "percentageCodec" ).getClass().getName() );
		list.add( SCCodecsManager.getCodec( "javascriptCodec" ).getClass().getName() );
		queryStringEncoder = new DefaultEncoder(list);
		return queryStringEncoder;
	}
	
	private static volatile Encoder queryStringEncoder = null;

}
