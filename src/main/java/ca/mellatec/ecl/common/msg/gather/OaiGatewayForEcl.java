/*
 * Translates a gather request into a call on an OAI-PMH repository and turns the XML reply into a
 * GatherExpose. Both public entry points hand a parameter map to makeRequest, which takes the verb
 * out of the map and dispatches to one handler per verb. Each handler fetches and parses the
 * reply, returns the repository's error element as a result through getError, and otherwise reads
 * the verb's own element. Record metadata passes through oaiToIms, and ListIdentifiers,
 * ListRecords and ListSets store a trailing resumption token on the result. Any exception or a
 * null parse result ends in a GatherException with BAD_ARGUMENT.
 */
package ca.mellatec.ecl.common.msg.gather;

import ca.mellatec.ecl.common.util.InetUtil;
import ca.mellatec.ecl.common.util.JUtil;
import ca.mellatec.ecl.common.util.SchemaMapping;
import ca.mellatec.ecl.common.util.XmlUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.Namespace;

public class OaiGatewayForEcl
{
	public static GatherExpose gatherOaiRepository(String oaiRepository, GatherRequest gatherRequest) throws GatherException
	{
		// The map is passed on as is, so makeRequest will remove the verb entry from whatever map
		// this call returns.
		HashMap params = gatherRequest.getParameters();
		return makeRequest(oaiRepository, params);
	}

	public static GatherExpose gatherOaiRepository(String oaiRepository, HashMap params) throws GatherException
	{
		return makeRequest(oaiRepository, params);
	}

	static GatherExpose makeRequest(String oaiRepository, HashMap params) throws GatherException
	{
		// The verb is removed, not just read, because callOai appends every remaining entry as a
		// query parameter after adding its own verb; leaving it in would send verb twice. The
		// caller's map is changed by this.
		String verb = (String) params.remove("verb");
		// A null repository, a missing verb or any verb other than these six falls through to
		// BAD_VERB; the comparison is case-sensitive, so listrecords is rejected.
		if (oaiRepository != null && verb != null)
		{
			if (verb.equals("GetRecord"))
				return getRecord(oaiRepository, params);
			if (verb.equals("Identify"))
				return getIdentify(oaiRepository);
			if (verb.equals("ListSets"))
				return getListSets(oaiRepository, params);
			if (verb.equals("ListMetadataFormats"))
				return getListMetadataFormats(oaiRepository, params);
			if (verb.equals("ListRecords"))
				return getListRecords(oaiRepository, params);
			if (verb.equals("ListIdentifiers"))
				return getListIdentifiers(oaiRepository, params);
		}
		throw new GatherException(GatherException.BAD_VERB);
	}
	
	public static GatherExpose getListIdentifiers(String oaiRepository, HashMap params) throws GatherException
	{
		try
		{
			Element root = callOai(oaiRepository, "ListIdentifiers", params);
			
			// A null root, like any exception below, ends in BAD_ARGUMENT after the try block.
			if (root != null)
			{
				Namespace ns = root.getNamespace();
				
				// An OAI error reply becomes a normal result carrying its code and message, not an
				// exception.
				GatherExpose ge = getError("ListIdentifiers", root.getChild("error", ns));
				
				if (ge != null)				
					return ge;				
				else
				{
					Element rec = root.getChild("ListIdentifiers", ns);
					
					GatherExpose res = new GatherExposeImpl("ListIdentifiers");					
					// If the reply has no ListIdentifiers element, rec is null and this call
					// throws, which the catch turns into BAD_ARGUMENT.
					List lst = rec.getChildren();

					for (int i = 0; i < lst.size(); i++)
					{
						Element header = (Element) lst.get(i);
						// Children are told apart by name: headers become entries, the
						// resumptionToken is stored on the result, and anything else is ignored.
						if (header.getName().equals("header"))
							res.addListIdentifiersData(
									
								header.getChildTextTrim("identifier", ns),
								header.getChildTextTrim("datestamp", ns),
								getSets(header.getChildren("setSpec", ns))
							);
						else if (header.getName().equals("resumptionToken"))
							setResumptionToken(res, header);
					}					
					return res;
				}				
			}
		}
		catch(Exception e)
		{			
			// Only the message is printed; the cause is not passed into the GatherException.
			System.out.println(e.getMessage());
		}	
		throw new GatherException(GatherException.BAD_ARGUMENT);
	}
	
	public static GatherExpose getListRecords(String oaiRepository, HashMap params) throws GatherException
	{
		try
		{
			Element root = callOai(oaiRepository, "ListRecords", params);
			
			if (root != null)
			{
				Namespace ns = root.getNamespace();
				
				GatherExpose ge = getError("ListRecords", root.getChild("error", ns));
				
				if (ge != null)				
					return ge;				
				else
				{
					Element rec = root.getChild("ListRecords", ns);
					
					GatherExpose res = new GatherExposeImpl("ListRecords");					
					List lst = rec.getChildren();

					for (int i = 0; i < lst.size(); i++)
					{
						Element record = (Element) lst.get(i);
						// As in getListIdentifiers, children are told apart by name and unknown
						// ones are skipped.
						if (record.getName().equals("record"))
						{
							Element header = record.getChild("header", ns);										
							// Records are converted from oai_dc to the ECL format through the XSL
							// mapping. A record whose metadata is not oai_dc will fail here and
							// abort the whole list; a deleted record, with no metadata, has no LOM.
							String lom = oaiToIms(record.getChild("metadata", ns));
							// Identifier and datestamp come from the header; the sets argument is
							// null when the header has no setSpec.
							res.addListRecordsData(
									
								header.getChildTextTrim("identifier", ns),
								lom, 
								header.getChildTextTrim("datestamp", ns),
								getSets(header.getChildren("setSpec", ns))
							);
						}
						else if (record.getName().equals("resumptionToken"))
							setResumptionToken(res, record);
					}					
					return res;
				}				
			}
		}
		catch(Exception e)
		{			
			System.out.println(e.getMessage());
		}
	
		throw new GatherException(GatherException.BAD_ARGUMENT);
	}

	public static GatherExpose getListMetadataFormats(String oaiRepository, HashMap params) throws GatherException
	{
		try
		{
			Element root = callOai(oaiRepository, "ListMetadataFormats", params);
			
			if (root != null)
			{
				Namespace ns = root.getNamespace();
				
				GatherExpose ge = getError("ListMetadataFormats", root.getChild("error", ns));
				
				if (ge != null)				
					return ge;				
				else
				{
					Element rec = root.getChild("ListMetadataFormats", ns);
					
					GatherExpose res = new GatherExposeImpl("ListMetadataFormats");
					List lst = rec.getChildren();

					// Every child is read as a metadataFormat with no name check, and a missing
					// field yields null for that value.
					for (int i = 0; i < lst.size(); i++)
					{
						Element format = (Element) lst.get(i);
						res.addMetadataFormatData(
								
							format.getChildTextTrim("metadataPrefix", ns),
							format.getChildTextTrim("schema", ns),
							format.getChildTextTrim("metadataNamespace", ns)
						);
					}					
					return res;
				}				
			}
		}
		catch(Exception e)
		{			
			System.out.println(e.getMessage());
		}	
		throw new GatherException(GatherException.BAD_ARGUMENT);
	}

	public static GatherExpose getListSets(String oaiRepository, HashMap params) throws GatherException
	{
		try
		{
			Element root = callOai(oaiRepository, "ListSets", params);
			
			if (root != null)
			{
				Namespace ns = root.getNamespace();
				
				GatherExpose ge = getError("ListSets", root.getChild("error", ns));
				
				if (ge != null)				
					return ge;				
				else
				{
					Element rec = root.getChild("ListSets", ns);
					
					GatherExpose res = new GatherExposeImpl("ListSets");					
					List lst = rec.getChildren();

					for (int i = 0; i < lst.size(); i++)
					{
						Element set = (Element) lst.get(i);
						// A resumptionToken after the sets is the list's own token, not one more set.
						if (set.getName().equals("resumptionToken"))
						{
							setResumptionToken(res, set);
							continue;
						}
						res.addListSetsData(
								
							set.getChildTextTrim("setSpec", ns),
							set.getChildTextTrim("setName", ns),
							set.getChild("setDescription", ns) == null ? null : XmlUtil.getXmlString(set.getChild("setDescription", ns))
						);
					}					
					return res;
				}				
			}
		}
		catch(Exception e)
		{			
			System.out.println(e.getMessage());
		}	
		throw new GatherException(GatherException.BAD_ARGUMENT);
	}
	
	public static GatherExpose getIdentify(String oaiRepository) throws GatherException
	{
		try
		{
			// Identify takes no arguments, so the URL is built here from the GatherRequest
			// constants instead of through callOai, and no parameter map is consulted.
			String result = InetUtil.getHttpContents(oaiRepository + "?" + GatherRequest.VERB + "=" + GatherRequest.IDENTIFY);
			Element root = XmlUtil.toXmlElement(result);
			
			if (root != null)
			{
				Namespace ns = root.getNamespace();
				
				GatherExpose ge = getError("Identify", root.getChild("error", ns));
				
				if (ge != null)				
					return ge;	
				else
				{
					Element ident = root.getChild("Identify", ns);
					
					GatherExpose res = new GatherExposeImpl("Identify");
					
					// Only fields present in the reply are put in the table, since a Hashtable
					// rejects null values; a caller must test for each key.
					Hashtable info = new Hashtable();
					
					if (ident.getChildTextTrim("repositoryName", ns) != null) 
						info.put("repositoryName", ident.getChildTextTrim("repositoryName", ns));
					if (ident.getChildTextTrim("baseURL", ns) != null) 
						info.put("baseURL", ident.getChildTextTrim("baseURL", ns));
					if (ident.getChildTextTrim("protocolVersion", ns) != null) 
						info.put("protocolVersion", ident.getChildTextTrim("protocolVersion", ns));					
					if (ident.getChildTextTrim("earliestDatestamp", ns) != null) 
						info.put("earliestDatestamp", ident.getChildTextTrim("earliestDatestamp", ns));					
					if (ident.getChildTextTrim("deletedRecord", ns) != null) 
						info.put("deletedRecord", ident.getChildTextTrim("deletedRecord", ns));					
					if (ident.getChildTextTrim("granularity", ns) != null) 
						info.put("granularity", ident.getChildTextTrim("granularity", ns));					
					List lst = ident.getChildren("adminEmail", ns);
					if (lst.size() > 0)
					{
						// adminEmail and description may repeat, so each is stored as a Vector of
						// trimmed texts, and its key is set only when at least one element exists.
						Vector emails = new Vector();
						for (int i = 0; i < lst.size(); i++)
						{							
							Element child = (Element) lst.get(i);
							if (child.getTextTrim() != null)
								emails.add(child.getTextTrim());
						}
						info.put("adminEmail", emails);
					}					
					if (ident.getChildTextTrim("compression", ns) != null) 
						info.put("compression", ident.getChildTextTrim("compression", ns));										
					lst = ident.getChildren("description", ns);
					if (lst.size() > 0)
					{
						Vector descriptions = new Vector();
						for (int i = 0; i < lst.size(); i++)
						{							
							Element child = (Element) lst.get(i);
							// Only each description's own trimmed text is kept; elements nested
							// inside it are not serialized.
							if (child.getTextTrim() != null)
								descriptions.add(child.getTextTrim());
						}
						info.put("description", descriptions);
					}										
					res.addIdentifyData(info);
					return res;					
				}								
			}
		}
		catch(Exception e)
		{			
			System.out.println(e.getMessage());
		}
		throw new GatherException(GatherException.BAD_ARGUMENT);
	}

	public static GatherExpose getRecord(String oaiRepository, HashMap params) throws GatherException
	{
		try
		{
			Element root = callOai(oaiRepository, "GetRecord", params);
			
			if (root != null)
			{
				Namespace ns = root.getNamespace();
				
				GatherExpose ge = getError("GetRecord", root.getChild("error", ns));
				
				if (ge != null)				
					return ge;				
				else
				{
					// If the reply lacks GetRecord or record, this chain throws and the catch
					// reports BAD_ARGUMENT.
					Element record = root.getChild("GetRecord", ns).getChild("record", ns);								
					Element header = record.getChild("header", ns);										
					String lom = oaiToIms(record.getChild("metadata", ns));
											
					GatherExpose res = new GatherExposeImpl("GetRecord");								
					// The identifier is taken from the request parameters rather than from the
					// returned header.
					res.addGetRecordData(
									
						(String) params.get("identifier"),	
						lom,
						header.getChildTextTrim("datestamp", ns),
						getSets(header.getChildren("setSpec", ns))
					);
					return res;
				}				
			}
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		throw new GatherException(GatherException.BAD_ARGUMENT);
	}
	
	/**
	 * Returns the trimmed text of each setSpec in order, or null rather than an empty Vector when
	 * there are none; callers pass that null on to the result.
	 */
	private static Vector getSets(List lst)
	{
		if (lst.size() > 0)
		{
			Vector sets = new Vector();
			for (int i = 0; i < lst.size(); i++)
			{							
				Element set = (Element) lst.get(i);
				sets.add(set.getTextTrim());
			}
			return sets;
		}
		else
			return null;
	}

	/**
	 * The token's attributes have no namespace, as the error's code.
	 */
	private static void setResumptionToken(GatherExpose res, Element token)
	{
		// The text is not trimmed; OAI-PMH sends an empty token on the last page of a list, and
		// that empty text is passed on as is.
		res.setResumptionToken(
			token.getText(),
			token.getAttributeValue("expirationDate"),
			JUtil.parseInt(token.getAttributeValue("completeListSize"), 0),
			JUtil.parseInt(token.getAttributeValue("cursor"), 0)
		);
	}

	/**
	 * Fetches base?verb=V&k1=v1&... and parses the body; for example verb ListRecords with
	 * {metadataPrefix=oai_dc} gives base?verb=ListRecords&metadataPrefix=oai_dc. The base must not
	 * already carry a query string, keys are appended unencoded, values are URL-encoded as UTF-8,
	 * and their order follows HashMap iteration.
	 */
	private static Element callOai(String oaiRepository, String verb, HashMap params) throws Exception
	{
		oaiRepository += "?verb=" + verb;
		Iterator it = params.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String) it.next();
			// Every value must be a String; another type fails the cast and the calling handler
			// reports BAD_ARGUMENT.
			oaiRepository += "&" + key + "=" + URLEncoder.encode((String) params.get(key), "UTF-8");
		}
		String result = InetUtil.getHttpContents(oaiRepository);						
		return XmlUtil.toXmlElement(result);
	}

	/**
	 * Serializes the dc element under metadata and maps it with the oai2ecl_gather.xsl stylesheet,
	 * returning the transformed string.
	 */
	private static String oaiToIms(Element md) throws Exception
	{
		// A deleted record has a header and no metadata.
		if (md == null)
			return null;
		// The namespace is found by prefix in scope of the metadata element, so the reply must
		// bind Dublin Core to the prefix oai_dc for dc to be found.
		Namespace dc_ns = md.getNamespace("oai_dc");
		Element dcElem = md.getChild("dc", dc_ns);
		return SchemaMapping.map(XmlUtil.getXmlString(dcElem), "oai2ecl_gather.xsl");
	}

	/**
	 * Returns null when there is no error element, which callers take as success; otherwise a
	 * result of the same verb holding the code attribute and trimmed message.
	 */
	private static GatherExpose getError(String verb, Element error)
	{		
		if (error != null)
		{			
			GatherExposeImpl res = new GatherExposeImpl(verb);			
			res.addErrorData(
				error.getAttributeValue("code"), 
				error.getTextTrim()
			);
			return res;
		}				
		else
			return null;		
	}	
}
